package com.lorvalia.main.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lorvalia.main.model.PairedDeviceReport;

import java.util.Date;

@Entity(tableName = "paired_device_reports")
public class PairedDeviceReportEntity implements PairedDeviceReport {

    /**
     * With autoGenerate, an id of 0 is treated as unset on insert. Objects from the constructor,
     * which leaves id at 0, therefore receive the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * This column is non-null. The constructor does not check its argument, so a null userId is
     * only rejected when the row is inserted.
     */
    @NonNull
    @ColumnInfo(name = "user_id")
    private String userId;

    /**
     * Stored in a column named os, after the field; timestamp is named the same way.
     */
    private String os;

    @ColumnInfo(name = "laptop_id")
    private String laptopId;

    @ColumnInfo(name = "laptop_model")
    private String laptopModel;

    @ColumnInfo(name = "laptop_manufacturer")
    private String laptopManufacturer;

    private Date timestamp;

    public PairedDeviceReportEntity() {}

    @Ignore
    public PairedDeviceReportEntity(String userId, String os, String laptopId, String laptopModel, String laptopManufacturer, Date timestamp) {
        this.userId = userId;
        this.os = os;
        this.laptopId = laptopId;
        this.laptopModel = laptopModel;
        this.laptopManufacturer = laptopManufacturer;
        this.timestamp = timestamp;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLaptopId() {
        return laptopId;
    }

    @Override
    public String getLaptopManufacturer() {
        return laptopManufacturer;
    }

    @Override
    public String getLaptopModel() {
        return laptopModel;
    }

    @Override
    public String getOs() {
        return os;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public String getUserId() {
        return userId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLaptopId(String laptopId) {
        this.laptopId = laptopId;
    }

    public void setLaptopManufacturer(String laptopManufacturer) {
        this.laptopManufacturer = laptopManufacturer;
    }

    public void setLaptopModel(String laptopModel) {
        this.laptopModel = laptopModel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }
}
