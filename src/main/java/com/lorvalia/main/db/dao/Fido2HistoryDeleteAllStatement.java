/*
 * Holds one compiled DELETE with no WHERE clause, so executing it through SharedSQLiteStatement's
 * acquire and release removes every row of fido2_reg_history.
 */
package com.lorvalia.main.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class Fido2HistoryDeleteAllStatement extends SharedSQLiteStatement {
  Fido2HistoryDeleteAllStatement(Fido2HistoryDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM fido2_reg_history";
    return _query;
  }

  final Fido2HistoryDao_Impl dao;
}
