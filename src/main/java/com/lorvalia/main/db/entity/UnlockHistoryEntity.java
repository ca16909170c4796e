/*
 * Logs each unlock attempt on a computer as a row of unlock_histories: which machine, whether it
 * succeeded, and when. The machine_id foreign key ties each row to a computer_devices row. Through
 * the cascade, deleting that device also deletes its history.
 */
package com.lorvalia.main.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.lorvalia.main.model.UnlockHistory;

import java.util.Date;

/**
 * The index on machine_id lets lookups of one device's history, and the cascade delete, find child
 * rows without scanning the whole table.
 */
@Entity(
        tableName = "unlock_histories",
        foreignKeys = {
                @ForeignKey(
                        entity = ComputerDeviceEntity.class,
                        parentColumns = "machine_id",
                        childColumns = "machine_id",
                        onDelete = ForeignKey.CASCADE
                )
        },
        indices = {@Index("machine_id")}
)
public class UnlockHistoryEntity implements UnlockHistory {

    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "machine_id")
    private String machineId;

    @ColumnInfo(name = "is_success")
    private boolean isSuccess;

    @ColumnInfo(name = "unlock_time")
    private Date unlockTime;

    public UnlockHistoryEntity(){}

    @Ignore
    public UnlockHistoryEntity(String machineId, boolean success, Date unlockTime) {
        this.machineId = machineId;
        this.isSuccess = success;
        this.unlockTime = unlockTime;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean getIsSuccess() {
        return isSuccess;
    }

    @Override
    public String getMachineId() {
        return machineId;
    }

    @Override
    public Date getUnlockTime() {
        return unlockTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    // The setter is named setSuccess while the getter is getIsSuccess. Both work on the isSuccess
    // field.
    public void setSuccess(boolean success) {
        this.isSuccess = success;
    }

    public void setUnlockTime(Date unlockTime) {
        this.unlockTime = unlockTime;
    }
}
