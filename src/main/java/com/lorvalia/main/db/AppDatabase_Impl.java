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

/**
 * Opens and creates the schema, checks an existing file against the expected tables, clears all
 * data, and hands out one instance of each DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile ComputerDeviceDao _computerDeviceDao;

  private volatile UnlockHistoryDao _unlockHistoryDao;

  private volatile PaymentReportDao _paymentReportDao;

  private volatile PairedDeviceReportDao _pairedDeviceReportDao;

  private volatile Fido2ServiceListDao _fido2ServiceListDao;

  private volatile Fido2HistoryDao _fido2HistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version must equal @Database version 4. On open, Room compares the first hash argument
    // with the one stored in room_master_table, and a mismatch fails the open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `computer_devices` (`id` INTEGER NOT NULL, `serial_no` TEXT NOT NULL, `os` TEXT, `device_id` TEXT, `device_model` TEXT, `manufacturer` TEXT, `first_unlock_time` INTEGER, PRIMARY KEY(`id`))");
        // ON DELETE CASCADE removes a device's unlock histories when the device row goes. SQLite
        // enforces this only while foreign_keys is on, which onOpen sets.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `unlock_histories` (`id` INTEGER NOT NULL, `device_id` INTEGER NOT NULL, `unlocked_time` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`device_id`) REFERENCES `computer_devices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Validation expects this exact index name and column, so renaming it breaks the open of
        // existing files.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_unlock_histories_device_id` ON `unlock_histories` (`device_id`)");
        // This definition must equal the table MigrationV1ToV2 creates plus the timestamp column
        // from MigrationV2ToV3. If it differs, upgraded databases fail validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `payment_reports` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, `laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, `purchase_token` TEXT, `subscription_type` INTEGER NOT NULL, `subscription_price` REAL NOT NULL, `currency` TEXT, `order_no` TEXT, `subscription_id` TEXT, `timestamp` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paired_device_reports` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, `laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, `timestamp` INTEGER, PRIMARY KEY(`id`))");
        // Both fido2 definitions must stay identical to MigrationV3ToV4, or upgraded files will
        // differ from fresh ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fido2_service_list` (`appid` TEXT NOT NULL, `name` TEXT, `icon` TEXT, PRIMARY KEY(`appid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fido2_reg_history` (`keyid` TEXT NOT NULL, `appid` TEXT, `ts_reg` INTEGER, `ts_auth` INTEGER, PRIMARY KEY(`keyid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3f6c90586d5643f64a8857125642f1e2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. Callbacks are told only after every table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `computer_devices`");
        _db.execSQL("DROP TABLE IF EXISTS `unlock_histories`");
        _db.execSQL("DROP TABLE IF EXISTS `payment_reports`");
        _db.execSQL("DROP TABLE IF EXISTS `paired_device_reports`");
        _db.execSQL("DROP TABLE IF EXISTS `fido2_service_list`");
        _db.execSQL("DROP TABLE IF EXISTS `fido2_reg_history`");
        // mCallbacks is null when no callback was registered, so every loop guards against it.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite turns foreign keys off on every new connection. Without this, the cascade from
        // computer_devices never fires.
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any Migration, so migrations see the schema without Room's sync triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Column arguments are name, type, NOT NULL and primary key position, where 1 is the first
      // key column and 0 is not a key. The first table that differs returns failure with the
      // expected and found descriptions.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count: 7 columns here, 3 below.
        final HashMap<String, TableInfo.Column> _columnsComputerDevices = new HashMap<String, TableInfo.Column>(7);
        _columnsComputerDevices.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsComputerDevices.put("serial_no", new TableInfo.Column("serial_no", "TEXT", true, 0));
        _columnsComputerDevices.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsComputerDevices.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0));
        _columnsComputerDevices.put("device_model", new TableInfo.Column("device_model", "TEXT", false, 0));
        _columnsComputerDevices.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
        _columnsComputerDevices.put("first_unlock_time", new TableInfo.Column("first_unlock_time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComputerDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComputerDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComputerDevices = new TableInfo("computer_devices", _columnsComputerDevices, _foreignKeysComputerDevices, _indicesComputerDevices);
        final TableInfo _existingComputerDevices = TableInfo.read(_db, "computer_devices");
        if (!_infoComputerDevices.equals(_existingComputerDevices)) {
          return new RoomOpenHelper.ValidationResult(false, "computer_devices(com.lorvalia.main.db.entity.ComputerDeviceEntity).\n"
                  + " Expected:\n" + _infoComputerDevices + "\n"
                  + " Found:\n" + _existingComputerDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsUnlockHistories = new HashMap<String, TableInfo.Column>(3);
        _columnsUnlockHistories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUnlockHistories.put("device_id", new TableInfo.Column("device_id", "INTEGER", true, 0));
        _columnsUnlockHistories.put("unlocked_time", new TableInfo.Column("unlocked_time", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnlockHistories = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, onDelete, onUpdate, child columns and parent
        // columns. They must match the CREATE statement, including CASCADE.
        _foreignKeysUnlockHistories.add(new TableInfo.ForeignKey("computer_devices", "CASCADE", "NO ACTION",Arrays.asList("device_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesUnlockHistories = new HashSet<TableInfo.Index>(1);
        // false means not unique, matching the plain CREATE INDEX above.
        _indicesUnlockHistories.add(new TableInfo.Index("index_unlock_histories_device_id", false, Arrays.asList("device_id")));
        final TableInfo _infoUnlockHistories = new TableInfo("unlock_histories", _columnsUnlockHistories, _foreignKeysUnlockHistories, _indicesUnlockHistories);
        final TableInfo _existingUnlockHistories = TableInfo.read(_db, "unlock_histories");
        if (!_infoUnlockHistories.equals(_existingUnlockHistories)) {
          return new RoomOpenHelper.ValidationResult(false, "unlock_histories(com.lorvalia.main.db.entity.UnlockHistoryEntity).\n"
                  + " Expected:\n" + _infoUnlockHistories + "\n"
                  + " Found:\n" + _existingUnlockHistories);
        }
        final HashMap<String, TableInfo.Column> _columnsPaymentReports = new HashMap<String, TableInfo.Column>(12);
        _columnsPaymentReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPaymentReports.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsPaymentReports.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_id", new TableInfo.Column("laptop_id", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_model", new TableInfo.Column("laptop_model", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_manufacturer", new TableInfo.Column("laptop_manufacturer", "TEXT", false, 0));
        _columnsPaymentReports.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0));
        _columnsPaymentReports.put("subscription_type", new TableInfo.Column("subscription_type", "INTEGER", true, 0));
        // REAL NOT NULL, so a migrated table declaring this column nullable would fail validation.
        _columnsPaymentReports.put("subscription_price", new TableInfo.Column("subscription_price", "REAL", true, 0));
        _columnsPaymentReports.put("currency", new TableInfo.Column("currency", "TEXT", false, 0));
        _columnsPaymentReports.put("order_no", new TableInfo.Column("order_no", "TEXT", false, 0));
        _columnsPaymentReports.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", false, 0));
        _columnsPaymentReports.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaymentReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaymentReports = new TableInfo("payment_reports", _columnsPaymentReports, _foreignKeysPaymentReports, _indicesPaymentReports);
        final TableInfo _existingPaymentReports = TableInfo.read(_db, "payment_reports");
        if (!_infoPaymentReports.equals(_existingPaymentReports)) {
          return new RoomOpenHelper.ValidationResult(false, "payment_reports(com.lorvalia.main.db.entity.PaymentReportEntity).\n"
                  + " Expected:\n" + _infoPaymentReports + "\n"
                  + " Found:\n" + _existingPaymentReports);
        }
        final HashMap<String, TableInfo.Column> _columnsPairedDeviceReports = new HashMap<String, TableInfo.Column>(7);
        _columnsPairedDeviceReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPairedDeviceReports.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsPairedDeviceReports.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsPairedDeviceReports.put("laptop_id", new TableInfo.Column("laptop_id", "TEXT", false, 0));
        _columnsPairedDeviceReports.put("laptop_model", new TableInfo.Column("laptop_model", "TEXT", false, 0));
        _columnsPairedDeviceReports.put("laptop_manufacturer", new TableInfo.Column("laptop_manufacturer", "TEXT", false, 0));
        _columnsPairedDeviceReports.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPairedDeviceReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPairedDeviceReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPairedDeviceReports = new TableInfo("paired_device_reports", _columnsPairedDeviceReports, _foreignKeysPairedDeviceReports, _indicesPairedDeviceReports);
        final TableInfo _existingPairedDeviceReports = TableInfo.read(_db, "paired_device_reports");
        if (!_infoPairedDeviceReports.equals(_existingPairedDeviceReports)) {
          return new RoomOpenHelper.ValidationResult(false, "paired_device_reports(com.lorvalia.main.db.entity.PairedDeviceReportEntity).\n"
                  + " Expected:\n" + _infoPairedDeviceReports + "\n"
                  + " Found:\n" + _existingPairedDeviceReports);
        }
        final HashMap<String, TableInfo.Column> _columnsFido2ServiceList = new HashMap<String, TableInfo.Column>(3);
        _columnsFido2ServiceList.put("appid", new TableInfo.Column("appid", "TEXT", true, 1));
        _columnsFido2ServiceList.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFido2ServiceList.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFido2ServiceList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFido2ServiceList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFido2ServiceList = new TableInfo("fido2_service_list", _columnsFido2ServiceList, _foreignKeysFido2ServiceList, _indicesFido2ServiceList);
        final TableInfo _existingFido2ServiceList = TableInfo.read(_db, "fido2_service_list");
        if (!_infoFido2ServiceList.equals(_existingFido2ServiceList)) {
          return new RoomOpenHelper.ValidationResult(false, "fido2_service_list(com.lorvalia.main.db.entity.Fido2ServiceListEntity).\n"
                  + " Expected:\n" + _infoFido2ServiceList + "\n"
                  + " Found:\n" + _existingFido2ServiceList);
        }
        final HashMap<String, TableInfo.Column> _columnsFido2RegHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsFido2RegHistory.put("keyid", new TableInfo.Column("keyid", "TEXT", true, 1));
        _columnsFido2RegHistory.put("appid", new TableInfo.Column("appid", "TEXT", false, 0));
        _columnsFido2RegHistory.put("ts_reg", new TableInfo.Column("ts_reg", "INTEGER", false, 0));
        _columnsFido2RegHistory.put("ts_auth", new TableInfo.Column("ts_auth", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFido2RegHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFido2RegHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFido2RegHistory = new TableInfo("fido2_reg_history", _columnsFido2RegHistory, _foreignKeysFido2RegHistory, _indicesFido2RegHistory);
        final TableInfo _existingFido2RegHistory = TableInfo.read(_db, "fido2_reg_history");
        if (!_infoFido2RegHistory.equals(_existingFido2RegHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "fido2_reg_history(com.lorvalia.main.db.entity.Fido2HistoryEntity).\n"
                  + " Expected:\n" + _infoFido2RegHistory + "\n"
                  + " Found:\n" + _existingFido2RegHistory);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3f6c90586d5643f64a8857125642f1e2", "052b950f3c57d5641358d18f6636c1bd");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite helper backs the database. Only the
    // name and callback are set here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Every table must be listed, or observers of an unlisted table are never told it changed.
    return new InvalidationTracker(this, "computer_devices","unlock_histories","payment_reports","paired_device_reports","fido2_service_list","fido2_reg_history");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From API 21, foreign key checks are deferred to commit, so the order of deletes inside the
    // transaction cannot trip a constraint.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys only lasts for the current transaction, so it must be set after
        // beginTransaction.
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
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // The checkpoint writes the WAL back into the main file so VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped if the caller still holds one open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ComputerDeviceDao computerDeviceDao() {
    // Each DAO is built once. The field is volatile, so the unlocked fast path never sees a
    // half-built object.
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
