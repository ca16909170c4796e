/*
 * Holds the display details for one relying party in fido2_service_list: its name and icon string,
 * keyed by appid.
 */
package com.lorvalia.main.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "fido2_service_list")
public class Fido2ServiceListEntity {

    /**
     * As the primary key, appid is unique here, which is why the relation in
     * Fido2HistoryJoinEntity finds at most one service per history row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "appid")
    private String appId;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "icon")
    private String icon;

    public String getAppId() {
        return appId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }
}
