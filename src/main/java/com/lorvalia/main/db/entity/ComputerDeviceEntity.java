/*
 * Defines the Room row for one paired computer in the computer_devices table, keyed by machine_id,
 * and exposes it through the ComputerDevice interface. Room loads rows through the no-argument
 * constructor and the setters. The two @Ignore constructors are for application code that builds
 * new rows. Each object column except machine_id may hold null, while platform and unlock_mode are
 * plain ints.
 */
package com.lorvalia.main.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lorvalia.main.model.ComputerDevice;

import java.util.Date;

@Entity(tableName = "computer_devices")
public class ComputerDeviceEntity implements ComputerDevice {

    @ColumnInfo(name = "account_name")
    private String accountName;

    @ColumnInfo(name = "domain_name")
    private String domainName;

    @ColumnInfo(name = "first_unlock_time")
    private Date firstUnlockTime;

    @ColumnInfo(name = "hardware_id")
    private String hardwareId;

    @ColumnInfo(name = "last_active_time")
    private Date lastActiveTime;

    /**
     * This is the primary key, so each row has a distinct machine id. UnlockHistoryEntity rows
     * point at it through their machine_id foreign key.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "machine_id")
    private String machineId;

    private String manufacturer;

    @ColumnInfo(name = "model_name")
    private String modelName;

    @ColumnInfo(name = "registered_time")
    private Date registeredTime;

    private int platform;

    @ColumnInfo(name = "unlock_mode")
    private int unlockMode;

    @ColumnInfo(name = "user_name")
    private String userName;

    /**
     * Room uses this constructor to load rows, then fills each field through its setter.
     */
    public ComputerDeviceEntity() {}

    /**
     * The short form leaves hardwareId, accountName, manufacturer, modelName and all three dates
     * null. Its int arguments end with platform, then unlockMode.
     */
    @Ignore
    public ComputerDeviceEntity(@NonNull String machineId,
                                String domainName, String userName, int platform, int unlockMode) {
        this.machineId = machineId;
        this.domainName = domainName;
        this.userName = userName;
        this.platform = platform;
        this.unlockMode = unlockMode;
    }


    /**
     * The full form is for a newly registered device. Here unlockMode comes before platform, the
     * reverse of the short constructor, so swapped int arguments still compile. firstUnlockTime
     * stays null.
     */
    @Ignore
    public ComputerDeviceEntity(@NonNull String machineId, String hardwareId,
              String domainName, String accountName, String userName, String manufacturer, String modelName, int unlockMode, int platform, Date registeredTime) {
        this.machineId = machineId;
        this.hardwareId = hardwareId;
        this.domainName = domainName;
        this.accountName = accountName;
        this.userName = userName;
        this.manufacturer = manufacturer;
        this.modelName = modelName;
        this.platform = platform;
        this.unlockMode = unlockMode;
        this.registeredTime = registeredTime;
        // A new device starts with its last activity equal to its registration time, so both dates
        // hold the same value after construction.
        this.lastActiveTime = registeredTime;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    @Override
    public String getDomainName() {
        return domainName;
    }

    @Override
    public Date getFirstUnlockTime() {
        return firstUnlockTime;
    }

    /**
     * There is no fullName field; the value returned is userName, the same as getUserName.
     */
    @Ignore
    @Override
    public String getFullName() {
        return userName;
    }

    @Override
    public String getHardwareId() {
        return hardwareId;
    }

    @Override
    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    @NonNull
    @Override
    public String getMachineId() {
        return machineId;
    }

    @Override
    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String getModelName() {
        return modelName;
    }

    @Override
    public int getPlatform() {
        return platform;
    }

    @Override
    public Date getRegisteredTime() {
        return registeredTime;
    }

    @Override
    public int getUnlockMode() {
        return unlockMode;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public void setFirstUnlockTime(Date firstUnlockTime) {
        this.firstUnlockTime = firstUnlockTime;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setLastActiveTime(Date lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setMachineId(@NonNull String machineId) {
        this.machineId = machineId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setRegisteredTime(Date registeredTime) {
        this.registeredTime = registeredTime;
    }

    @Override
    public void setUnlockMode(int unlockMode) {
        this.unlockMode = unlockMode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
