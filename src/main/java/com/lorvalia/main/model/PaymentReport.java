package com.lorvalia.main.model;

import java.util.Date;

/** A subscription purchase waiting to be reported to the account proxy (PaymentReportEntity). */
public interface PaymentReport {
    String getCurrency();

    int getId();

    String getLaptopId();

    String getLaptopManufacturer();

    String getLaptopModel();

    String getOrderNo();

    String getOs();

    String getPurchaseToken();

    String getSubscriptionId();

    double getSubscriptionPrice();

    int getSubscriptionType();

    Date getTimestamp();

    String getUserId();
}
