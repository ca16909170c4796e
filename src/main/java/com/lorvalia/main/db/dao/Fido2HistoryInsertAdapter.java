/*
 * Binds a Fido2HistoryEntity's key id, app id and two dates to an insert into fido2_reg_history.
 * Room prepares createQuery's SQL once and calls bind for each entity.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;

class Fido2HistoryInsertAdapter extends EntityInsertionAdapter<Fido2HistoryEntity> {
  Fido2HistoryInsertAdapter(Fido2HistoryDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // OR FAIL stops this insert with an error on a constraint conflict instead of replacing the
    // existing row, so the caller sees an exception.
    return "INSERT OR FAIL INTO `fido2_reg_history`(`keyid`,`appid`,`ts_reg`,`ts_auth`) VALUES (?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Fido2HistoryEntity entity) {
    if (entity.getKeyId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getKeyId());
    }
    if (entity.getAppId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getAppId());
    }
    // ts_reg and ts_auth are converted by DateConverter, and a null result is bound as SQL NULL,
    // mirroring the null checks on the two string columns.
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(entity.getTs_reg());
    if (_tmp == null) {
      statement.bindNull(3);
    } else {
      statement.bindLong(3, _tmp);
    }
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(entity.getTs_auth());
    if (_tmp_1 == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, _tmp_1);
    }
  }

  final Fido2HistoryDao_Impl dao;
}
