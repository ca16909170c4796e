/*
 * Phone and laptop details of a paired-device report. ProxyHandler merges these exposed fields
 * with the account's into one request body.
 */
package com.lorvalia.main.proxy;

import com.google.gson.annotations.Expose;

/**
 * The phone and the laptop of a paired-device report.
 */
public class PairInfo {
    @Expose
    String os;
    @Expose
    String model;
    @Expose
    String manufacturer;
    @Expose
    String laptopId;
    @Expose
    String laptopModel;
    @Expose
    String laptopManufacturer;

    /**
     * A part left unset goes out as JSON null, because the serializer keeps nulls.
     */
    public void setDeviceData(String os, String model, String manufacturer) {
        this.os = os;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    public void setLaptopData(String laptopId, String laptopModel, String laptopManufacturer) {
        this.laptopId = laptopId;
        this.laptopModel = laptopModel;
        this.laptopManufacturer = laptopManufacturer;
    }
}
