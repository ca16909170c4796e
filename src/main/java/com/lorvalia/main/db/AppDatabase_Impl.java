/*
 * Concrete Room database behind AppDatabase. createOpenHelper wires a RoomOpenHelper with a
 * version 4 SchemaOpenDelegate into the configured SQLite helper factory, which performs creation,
 * migration and validation on first open. Each DAO accessor lazily builds its implementation once
 * per database using double-checked locking. The invalidation tracker watches the six tables, so
 * observable queries refresh on writes. clearAllTables empties all six in one transaction and then
 * reclaims space.
 */
package com.lorvalia.main.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorvalia.main.db.dao.ComputerDeviceDao;
import com.lorvalia.main.db.dao.ComputerDeviceDao_Impl;
import com.lorvalia.main.db.dao.Fido2HistoryDao;
import com.lorvalia.main.db.dao.Fido2HistoryDao_Impl;
import com.lorvalia.main.db.dao.Fido2ServiceListDao;
import com.lorvalia.main.db.dao.Fido2ServiceListDao_Impl;
import com.lorvalia.main.db.dao.PairedDeviceReportDao;
import com.lorvalia.main.db.dao.PairedDeviceReportDao_Impl;
import com.lorvalia.main.db.dao.PaymentReportDao;
import com.lorvalia.main.db.dao.PaymentReportDao_Impl;
import com.lorvalia.main.db.dao.UnlockHistoryDao;
import com.lorvalia.main.db.dao.UnlockHistoryDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field stays null until first requested and is then reused for this database's
   * lifetime.
   */
  private volatile ComputerDeviceDao _computerDeviceDao;

  private volatile UnlockHistoryDao _unlockHistoryDao;

  private volatile PaymentReportDao _paymentReportDao;

  private volatile PairedDeviceReportDao _pairedDeviceReportDao;

  private volatile Fido2ServiceListDao _fido2ServiceListDao;

  private volatile Fido2HistoryDao _fido2HistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to the delegate must equal the @Database version, or Room sees a schema
    // mismatch on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new SchemaOpenDelegate(this, 4), "3f6c90586d5643f64a8857125642f1e2", "052b950f3c57d5641358d18f6636c1bd");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The database is not opened here; that happens on the first call for a readable or writable
    // database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // SchemaOpenDelegate is not a RoomDatabase subclass, so it reaches these members through here.
  java.util.List<Callback> callbacks() {
    return mCallbacks;
  }

  void setDatabase(SupportSQLiteDatabase db) {
    // Called by the delegate during open to hand the opened database to RoomDatabase's mDatabase
    // field.
    mDatabase = db;
  }

  @Override
  protected void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
    super.internalInitInvalidationTracker(db);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Table names must match the entity tables exactly, since writes to an unlisted table would
    // not refresh observers.
    return new InvalidationTracker(this, "computer_devices","unlock_histories","payment_reports","paired_device_reports","fido2_service_list","fido2_reg_history");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `computer_devices`");
      _db.execSQL("DELETE FROM `unlock_histories`");
      _db.execSQL("DELETE FROM `payment_reports`");
      _db.execSQL("DELETE FROM `paired_device_reports`");
      _db.execSQL("DELETE FROM `fido2_service_list`");
      _db.execSQL("DELETE FROM `fido2_reg_history`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws, and without setTransactionSuccessful the transaction rolls
      // back, so no table is left half cleared.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint moves write-ahead log pages into the main file before VACUUM rebuilds it.
      // VACUUM fails inside a transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ComputerDeviceDao computerDeviceDao() {
    // The unsynchronized read is the fast path. The lock on this database makes concurrent first
    // calls share one DAO instance.
    if (_computerDeviceDao != null) {
      return _computerDeviceDao;
    } else {
      synchronized(this) {
        if(_computerDeviceDao == null) {
          _computerDeviceDao = new ComputerDeviceDao_Impl(this);
        }
        return _computerDeviceDao;
      }
    }
  }

  @Override
  public UnlockHistoryDao unlockHistoryDao() {
    if (_unlockHistoryDao != null) {
      return _unlockHistoryDao;
    } else {
      synchronized(this) {
        if(_unlockHistoryDao == null) {
          _unlockHistoryDao = new UnlockHistoryDao_Impl(this);
        }
        return _unlockHistoryDao;
      }
    }
  }

  @Override
  public PaymentReportDao paymentReportDao() {
    if (_paymentReportDao != null) {
      return _paymentReportDao;
    } else {
      synchronized(this) {
        if(_paymentReportDao == null) {
          _paymentReportDao = new PaymentReportDao_Impl(this);
        }
        return _paymentReportDao;
      }
    }
  }

  @Override
  public PairedDeviceReportDao pairedDeviceReportDao() {
    if (_pairedDeviceReportDao != null) {
      return _pairedDeviceReportDao;
    } else {
      synchronized(this) {
        if(_pairedDeviceReportDao == null) {
          _pairedDeviceReportDao = new PairedDeviceReportDao_Impl(this);
        }
        return _pairedDeviceReportDao;
      }
    }
  }

  @Override
  public Fido2ServiceListDao fido2ServiceListDao() {
    if (_fido2ServiceListDao != null) {
      return _fido2ServiceListDao;
    } else {
      synchronized(this) {
        if(_fido2ServiceListDao == null) {
          _fido2ServiceListDao = new Fido2ServiceListDao_Impl(this);
        }
        return _fido2ServiceListDao;
      }
    }
  }

  @Override
  public Fido2HistoryDao fido2RegHistoryDao() {
    if (_fido2HistoryDao != null) {
      return _fido2HistoryDao;
    } else {
      synchronized(this) {
        if(_fido2HistoryDao == null) {
          _fido2HistoryDao = new Fido2HistoryDao_Impl(this);
        }
        return _fido2HistoryDao;
      }
    }
  }
}
