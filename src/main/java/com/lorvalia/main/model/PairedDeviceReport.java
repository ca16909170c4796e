package com.lorvalia.main.model;

import java.util.Date;

/** A computer pairing waiting to be reported to the account proxy (PairedDeviceReportEntity). */
public interface PairedDeviceReport {
    int getId();

    String getLaptopId();

    String getLaptopManufacturer();

    String getLaptopModel();

    String getOs();

    Date getTimestamp();

    String getUserId();
}
