/*
 * Creates, drops and checks the SQLite schema of an app database for an androidx.room open helper,
 * and passes create and open events on to the owning database's callbacks. createAllTables writes
 * six tables, one index and a master row holding an identity hash, and dropAllTables removes the
 * same six tables. validateMigration reads each table's real shape back and throws if it differs
 * from the shape written here. onOpen binds the connection to the owner, turns on foreign-key
 * enforcement and starts invalidation tracking before any callback runs.
 */
package com.lorvalia.main.db;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Supplies the schema-specific steps that RoomOpenHelper calls while it creates, opens or migrates
 * the database file.
 */
class SchemaOpenDelegate extends RoomOpenHelper.Delegate {
    /**
     * Owning database whose callbacks, connection slot and invalidation tracker are used here.
     * Each method's SupportSQLiteDatabase parameter is also named database, so the field is always
     * reached as this.database.
     */
    final AppDatabase_Impl database;

    SchemaOpenDelegate(AppDatabase_Impl database, int version) {
        // The version goes to the base delegate, which keeps it with the schema that this class
        // describes.
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase database) {
        // computer_devices has a text primary key, machine_id. platform and unlock_mode are NOT
        // NULL integers, and the three time columns are nullable integers.
        database.execSQL("CREATE TABLE IF NOT EXISTS `computer_devices` (`machine_id` TEXT NOT NULL, `hardware_id` TEXT, `domain_name` TEXT, `account_name` TEXT, `user_name` TEXT, `manufacturer` TEXT, `model_name` TEXT, `platform` INTEGER NOT NULL, `unlock_mode` INTEGER NOT NULL, `registered_time` INTEGER, `first_unlock_time` INTEGER, `last_active_time` INTEGER, PRIMARY KEY(`machine_id`))");
        // The foreign key uses ON DELETE CASCADE, so deleting a computer_devices row also removes
        // its history rows. This happens only when foreign keys are enforced, which onOpen turns
        // on.
        database.execSQL("CREATE TABLE IF NOT EXISTS `unlock_histories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` TEXT, `is_success` INTEGER NOT NULL, `unlock_time` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `computer_devices`(`machine_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unlike the table statements, this one has no IF NOT EXISTS. It indexes the foreign-key
        // column so that lookups and cascades by machine_id need not scan the whole table.
        database.execSQL("CREATE  INDEX `index_unlock_histories_machine_id` ON `unlock_histories` (`machine_id`)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `payment_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, `laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, `purchase_token` TEXT, `subscription_type` INTEGER NOT NULL, `subscription_price` REAL NOT NULL, `currency` TEXT, `order_no` TEXT, `subscription_id` TEXT, `timestamp` INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `paired_device_reports` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, `laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, `timestamp` INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `fido2_service_list` (`appid` TEXT NOT NULL, `name` TEXT, `icon` TEXT, PRIMARY KEY(`appid`))");
        database.execSQL("CREATE TABLE IF NOT EXISTS `fido2_reg_history` (`keyid` TEXT NOT NULL, `appid` TEXT, `ts_reg` INTEGER, `ts_auth` INTEGER, PRIMARY KEY(`keyid`))");
        // room_master_table is part of Room's bookkeeping rather than the app's data, so it is
        // left out of dropAllTables and validateMigration.
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id overwrites any earlier row, so running this again
        // still leaves exactly one identity row.
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3f6c90586d5643f64a8857125642f1e2\")");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase database) {
        // Only the six app tables are dropped. Each index goes away with its table, and
        // room_master_table is kept.
        database.execSQL("DROP TABLE IF EXISTS `computer_devices`");
        database.execSQL("DROP TABLE IF EXISTS `unlock_histories`");
        database.execSQL("DROP TABLE IF EXISTS `payment_reports`");
        database.execSQL("DROP TABLE IF EXISTS `paired_device_reports`");
        database.execSQL("DROP TABLE IF EXISTS `fido2_service_list`");
        database.execSQL("DROP TABLE IF EXISTS `fido2_reg_history`");
    }

    @Override
    protected void onCreate(SupportSQLiteDatabase database) {
        // A null callback list means no callbacks were registered, so the loop is skipped.
        if (this.database.callbacks() != null) {
            // The size is read once before the loop and each element is fetched by index.
            // Callbacks run in list order.
            for (int _i = 0, _size = this.database.callbacks().size(); _i < _size; ++_i) {
                this.database.callbacks().get(_i).onCreate(database);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase database) {
        // The connection is stored first, so the owning database and any callback below can use
        // it.
        this.database.setDatabase(database);
        // SQLite does not enforce foreign keys unless this is set on each connection. Without it,
        // the cascade from computer_devices to unlock_histories would not happen.
        database.execSQL("PRAGMA foreign_keys = ON");
        this.database.internalInitInvalidationTracker(database);
        // Open callbacks run last and get a connection that is already set up.
        if (this.database.callbacks() != null) {
            for (int _i = 0, _size = this.database.callbacks().size(); _i < _size; ++_i) {
                this.database.callbacks().get(_i).onOpen(database);
            }
        }
    }

    @Override
    protected void validateMigration(SupportSQLiteDatabase database) {
        // The map's capacity matches the twelve columns. Keys are the column names, so the
        // expected shape has no order and can be compared to what is read back.
        final HashMap<String, TableInfo.Column> _columnsComputerDevices = new HashMap<String, TableInfo.Column>(12);
        // The arguments are name, declared type, NOT NULL flag and position in the primary key.
        // Here 1 marks machine_id as the first and only key column, and 0 means a column is not
        // part of the key.
        _columnsComputerDevices.put("machine_id", new TableInfo.Column("machine_id", "TEXT", true, 1));
        _columnsComputerDevices.put("hardware_id", new TableInfo.Column("hardware_id", "TEXT", false, 0));
        _columnsComputerDevices.put("domain_name", new TableInfo.Column("domain_name", "TEXT", false, 0));
        _columnsComputerDevices.put("account_name", new TableInfo.Column("account_name", "TEXT", false, 0));
        _columnsComputerDevices.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsComputerDevices.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", false, 0));
        _columnsComputerDevices.put("model_name", new TableInfo.Column("model_name", "TEXT", false, 0));
        // platform is NOT NULL in the DDL, so its flag is true. A migration that leaves it
        // nullable would fail the check below.
        _columnsComputerDevices.put("platform", new TableInfo.Column("platform", "INTEGER", true, 0));
        _columnsComputerDevices.put("unlock_mode", new TableInfo.Column("unlock_mode", "INTEGER", true, 0));
        _columnsComputerDevices.put("registered_time", new TableInfo.Column("registered_time", "INTEGER", false, 0));
        _columnsComputerDevices.put("first_unlock_time", new TableInfo.Column("first_unlock_time", "INTEGER", false, 0));
        _columnsComputerDevices.put("last_active_time", new TableInfo.Column("last_active_time", "INTEGER", false, 0));
        // Empty sets mean this table must have no foreign keys and no indices. Any extra one in
        // the file counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysComputerDevices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComputerDevices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComputerDevices = new TableInfo("computer_devices", _columnsComputerDevices, _foreignKeysComputerDevices, _indicesComputerDevices);
        // This reads the table's actual columns, foreign keys and indices from the open
        // connection.
        final TableInfo _existingComputerDevices = TableInfo.read(database, "computer_devices");
        // Each table is compared in turn, and the first mismatch throws. Tables after it are not
        // checked, and the message prints both the expected and the found shapes.
        if (!_infoComputerDevices.equals(_existingComputerDevices)) {
            throw new IllegalStateException("Migration didn't properly handle computer_devices(com.lorvalia.main.db.entity.ComputerDeviceEntity).\n"
                    + " Expected:\n" + _infoComputerDevices + "\n"
                    + " Found:\n" + _existingComputerDevices);
        }
        final HashMap<String, TableInfo.Column> _columnsUnlockHistories = new HashMap<String, TableInfo.Column>(4);
        _columnsUnlockHistories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUnlockHistories.put("machine_id", new TableInfo.Column("machine_id", "TEXT", false, 0));
        _columnsUnlockHistories.put("is_success", new TableInfo.Column("is_success", "INTEGER", true, 0));
        _columnsUnlockHistories.put("unlock_time", new TableInfo.Column("unlock_time", "INTEGER", false, 0));
        // unlock_histories is the only table checked here that has a foreign key.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnlockHistories = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are referenced table, on-delete action, on-update action, local columns
        // and referenced columns. They must match the CASCADE and NO ACTION clauses in the CREATE
        // TABLE statement exactly.
        _foreignKeysUnlockHistories.add(new TableInfo.ForeignKey("computer_devices", "CASCADE", "NO ACTION",Arrays.asList("machine_id"), Arrays.asList("machine_id")));
        final HashSet<TableInfo.Index> _indicesUnlockHistories = new HashSet<TableInfo.Index>(1);
        // The name and the non-unique flag must match the CREATE INDEX statement in
        // createAllTables. Renaming the index in one place only would make validation fail.
        _indicesUnlockHistories.add(new TableInfo.Index("index_unlock_histories_machine_id", false, Arrays.asList("machine_id")));
        final TableInfo _infoUnlockHistories = new TableInfo("unlock_histories", _columnsUnlockHistories, _foreignKeysUnlockHistories, _indicesUnlockHistories);
        final TableInfo _existingUnlockHistories = TableInfo.read(database, "unlock_histories");
        if (!_infoUnlockHistories.equals(_existingUnlockHistories)) {
            throw new IllegalStateException("Migration didn't properly handle unlock_histories(com.lorvalia.main.db.entity.UnlockHistoryEntity).\n"
                    + " Expected:\n" + _infoUnlockHistories + "\n"
                    + " Found:\n" + _existingUnlockHistories);
        }
        // Thirteen columns are expected, and id is the only primary-key column. The AUTOINCREMENT
        // keyword is not part of what a Column records.
        final HashMap<String, TableInfo.Column> _columnsPaymentReports = new HashMap<String, TableInfo.Column>(13);
        _columnsPaymentReports.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPaymentReports.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsPaymentReports.put("os", new TableInfo.Column("os", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_id", new TableInfo.Column("laptop_id", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_model", new TableInfo.Column("laptop_model", "TEXT", false, 0));
        _columnsPaymentReports.put("laptop_manufacturer", new TableInfo.Column("laptop_manufacturer", "TEXT", false, 0));
        _columnsPaymentReports.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0));
        _columnsPaymentReports.put("subscription_type", new TableInfo.Column("subscription_type", "INTEGER", true, 0));
        // subscription_price is the only REAL column in the schema, and it is NOT NULL.
        _columnsPaymentReports.put("subscription_price", new TableInfo.Column("subscription_price", "REAL", true, 0));
        _columnsPaymentReports.put("currency", new TableInfo.Column("currency", "TEXT", false, 0));
        _columnsPaymentReports.put("order_no", new TableInfo.Column("order_no", "TEXT", false, 0));
        _columnsPaymentReports.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", false, 0));
        _columnsPaymentReports.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentReports = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaymentReports = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaymentReports = new TableInfo("payment_reports", _columnsPaymentReports, _foreignKeysPaymentReports, _indicesPaymentReports);
        final TableInfo _existingPaymentReports = TableInfo.read(database, "payment_reports");
        if (!_infoPaymentReports.equals(_existingPaymentReports)) {
            throw new IllegalStateException("Migration didn't properly handle payment_reports(com.lorvalia.main.db.entity.PaymentReportEntity).\n"
                    + " Expected:\n" + _infoPaymentReports + "\n"
                    + " Found:\n" + _existingPaymentReports);
        }
        // paired_device_reports has the same first six columns as payment_reports plus timestamp,
        // and the two are checked as separate tables.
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
        final TableInfo _existingPairedDeviceReports = TableInfo.read(database, "paired_device_reports");
        if (!_infoPairedDeviceReports.equals(_existingPairedDeviceReports)) {
            throw new IllegalStateException("Migration didn't properly handle paired_device_reports(com.lorvalia.main.db.entity.PairedDeviceReportEntity).\n"
                    + " Expected:\n" + _infoPairedDeviceReports + "\n"
                    + " Found:\n" + _existingPairedDeviceReports);
        }
        // appid is the text primary key, and name and icon are nullable.
        final HashMap<String, TableInfo.Column> _columnsFido2ServiceList = new HashMap<String, TableInfo.Column>(3);
        _columnsFido2ServiceList.put("appid", new TableInfo.Column("appid", "TEXT", true, 1));
        _columnsFido2ServiceList.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFido2ServiceList.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFido2ServiceList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFido2ServiceList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFido2ServiceList = new TableInfo("fido2_service_list", _columnsFido2ServiceList, _foreignKeysFido2ServiceList, _indicesFido2ServiceList);
        final TableInfo _existingFido2ServiceList = TableInfo.read(database, "fido2_service_list");
        if (!_infoFido2ServiceList.equals(_existingFido2ServiceList)) {
            throw new IllegalStateException("Migration didn't properly handle fido2_service_list(com.lorvalia.main.db.entity.Fido2ServiceListEntity).\n"
                    + " Expected:\n" + _infoFido2ServiceList + "\n"
                    + " Found:\n" + _existingFido2ServiceList);
        }
        // keyid is the primary key. appid here is a plain nullable column with no foreign key to
        // fido2_service_list, so the expected set below stays empty.
        final HashMap<String, TableInfo.Column> _columnsFido2RegHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsFido2RegHistory.put("keyid", new TableInfo.Column("keyid", "TEXT", true, 1));
        _columnsFido2RegHistory.put("appid", new TableInfo.Column("appid", "TEXT", false, 0));
        _columnsFido2RegHistory.put("ts_reg", new TableInfo.Column("ts_reg", "INTEGER", false, 0));
        _columnsFido2RegHistory.put("ts_auth", new TableInfo.Column("ts_auth", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFido2RegHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFido2RegHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFido2RegHistory = new TableInfo("fido2_reg_history", _columnsFido2RegHistory, _foreignKeysFido2RegHistory, _indicesFido2RegHistory);
        final TableInfo _existingFido2RegHistory = TableInfo.read(database, "fido2_reg_history");
        // This is the last check. If it passes, validateMigration returns normally and the
        // migrated schema is accepted.
        if (!_infoFido2RegHistory.equals(_existingFido2RegHistory)) {
            throw new IllegalStateException("Migration didn't properly handle fido2_reg_history(com.lorvalia.main.db.entity.Fido2HistoryEntity).\n"
                    + " Expected:\n" + _infoFido2RegHistory + "\n"
                    + " Found:\n" + _existingFido2RegHistory);
        }
    }
}
