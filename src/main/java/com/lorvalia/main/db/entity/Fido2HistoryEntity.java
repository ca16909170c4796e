/*
 * Stores one row per FIDO2 credential in fido2_reg_history, keyed by keyid, with the appid it
 * belongs to plus ts_reg and ts_auth dates. The appid column links each row to fido2_service_list
 * through Fido2HistoryJoinEntity.
 */
package com.lorvalia.main.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "fido2_reg_history")
public class Fido2HistoryEntity {

    @ColumnInfo(name = "appid")
    private String appId;

    /**
     * keyid is the primary key, so each credential id appears once in this table.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "keyid")
    private String keyId;

    @ColumnInfo(name = "ts_auth")
    private Date ts_auth;

    @ColumnInfo(name = "ts_reg")
    private Date ts_reg;

    public String getAppId() {
        return appId;
    }

    public String getKeyId() {
        return keyId;
    }

    public Date getTs_auth() {
        return ts_auth;
    }

    public Date getTs_reg() {
        return ts_reg;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setTs_auth(Date authenticatedTime) {
        this.ts_auth = authenticatedTime;
    }

    public void setTs_reg(Date registeredTime) {
        this.ts_reg = registeredTime;
    }
}
