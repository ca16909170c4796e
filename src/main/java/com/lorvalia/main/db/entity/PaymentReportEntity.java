package com.lorvalia.main.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lorvalia.main.model.PaymentReport;

import java.util.Date;

@Entity(tableName = "payment_reports")
public class PaymentReportEntity implements PaymentReport {

    @PrimaryKey(autoGenerate = true)
    private int id;

    /**
     * This column is required. A null passed through the constructor is only rejected when the row
     * is inserted.
     */
    @NonNull
    @ColumnInfo(name = "user_id")
    private String userId;

    private String os;

    @ColumnInfo(name = "laptop_id")
    private String laptopId;

    @ColumnInfo(name = "laptop_model")
    private String laptopModel;

    @ColumnInfo(name = "laptop_manufacturer")
    private String laptopManufacturer;

    /**
     * Held as text, along with orderNo and subscriptionId. Nothing in this class checks their
     * format.
     */
    @ColumnInfo(name = "purchase_token")
    private String purchaseToken;

    @NonNull
    @ColumnInfo(name = "subscription_type")
    private int subscriptionType;

    /**
     * Stored as a double, so a price such as 0.1 is kept as the nearest binary value rather than
     * an exact decimal. Its currency is held separately in its own column.
     */
    @NonNull
    @ColumnInfo(name = "subscription_price")
    private double subscriptionPrice;

    private String currency;

    @ColumnInfo(name = "order_no")
    private String orderNo;

    @ColumnInfo(name = "subscription_id")
    private String subscriptionId;

    /**
     * The time of the report, as supplied by the caller. Nothing in this class sets it
     * automatically.
     */
    private Date timestamp;

    public PaymentReportEntity() {}

    /**
     * The parameters follow the order of the fields, from userId through timestamp.
     * subscriptionType and subscriptionPrice are the only primitives, so they cannot be passed as
     * null.
     */
    @Ignore
    public PaymentReportEntity(String userId, String os, String laptopId, String laptopModel, String laptopManufacturer, String purchaseToken, int subscriptionType, double subscriptionPrice, String currency, String orderNo, String subscriptionId, Date timestamp) {
        this.userId = userId;
        this.os = os;
        this.laptopId = laptopId;
        this.laptopModel = laptopModel;
        this.laptopManufacturer = laptopManufacturer;
        this.purchaseToken = purchaseToken;
        this.subscriptionType = subscriptionType;
        this.subscriptionPrice = subscriptionPrice;
        this.currency = currency;
        this.orderNo = orderNo;
        this.subscriptionId = subscriptionId;
        this.timestamp = timestamp;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @NonNull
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
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public String getOs() {
        return os;
    }

    @Override
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @Override
    public double getSubscriptionPrice() {
        return subscriptionPrice;
    }

    @Override
    public int getSubscriptionType() {
        return subscriptionType;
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

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionPrice(double subscriptionPrice) {
        this.subscriptionPrice = subscriptionPrice;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }
}
