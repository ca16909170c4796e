package com.lorvalia.main.proxy;

import com.google.gson.annotations.Expose;

/**
 * The account part of a proxy request: e-mail, SHA-256 hex of the password (null for a
 * third-party account), whether the account is a hidden (third-party) one, the device's
 * ANDROID_ID and the public key that verifies the signatures of later requests.
 */
public class AccountInfo {
    @Expose
    String email;
    @Expose
    String password;
    @Expose
    boolean hidden;
    @Expose
    String deviceId;
    @Expose
    String publicKey;
    @Expose
    long timestamp;

    public void setAccountData(String email, String password, boolean hidden, String deviceId,
                               String publicKey) {
        setAccountData(email, password, hidden, deviceId, publicKey, System.currentTimeMillis());
    }

    public void setAccountData(String email, String password, boolean hidden, String deviceId,
                               String publicKey, long timestamp) {
        this.email = email;
        this.password = password;
        this.hidden = hidden;
        this.deviceId = deviceId;
        this.publicKey = publicKey;
        this.timestamp = timestamp;
    }
}
