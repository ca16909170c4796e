/*
 * Compiled once and reused through SharedSQLiteStatement. The first placeholder is the new
 * ts_auth, and the second is the keyId whose rows receive it.
 */
package com.lorvalia.main.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class Fido2HistoryUpdateStatement extends SharedSQLiteStatement {
  Fido2HistoryUpdateStatement(Fido2HistoryDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    final String _query = "UPDATE fido2_reg_history SET ts_auth=? WHERE keyId=?";
    return _query;
  }

  final Fido2HistoryDao_Impl dao;
}
