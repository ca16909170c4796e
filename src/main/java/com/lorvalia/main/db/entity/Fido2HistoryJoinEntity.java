/*
 * A query result, not a table: Room embeds one history row's columns.
 */
package com.lorvalia.main.db.entity;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class Fido2HistoryJoinEntity {

    @Embedded
    public Fido2HistoryEntity historyEntity;

    /**
     * Attaches each fido2_service_list row whose appid equals the history row's appid. Because
     * appid is that table's primary key, the list holds at most one element, or none when no match
     * exists.
     */
    @Relation(
            parentColumn = "appid",
            entityColumn = "appid"
    )
    public List<Fido2ServiceListEntity> serviceEntity;

}
