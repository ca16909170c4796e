/*
 * Single shared access point to the app database that forwards inserts, updates, deletes and loads
 * for computer devices, paired-device reports, payment reports and unlock history to the matching
 * DAOs, and hands out two DAOs directly. The device list that observers get is a MediatorLiveData
 * merging the DAO's live query with the database-created flag. Methods ending in Sync return plain
 * values to the caller, while LiveData methods deliver results to observers.
 */
package com.lorvalia.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorvalia.main.db.AppDatabase;
import com.lorvalia.main.db.dao.Fido2HistoryDao;
import com.lorvalia.main.db.dao.Fido2ServiceListDao;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.util.List;

public class DataRepository {

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static DataRepository instance;

    private final AppDatabase database;

    /**
     * The only source of the list returned by loadComputerDevices; the constructor feeds it from
     * two sources.
     */
    private MediatorLiveData<List<ComputerDeviceEntity>> computerDevices;

    private DataRepository(AppDatabase database) {
        this.database = database;

        // Observers get device lists only after getDatabaseCreated holds a value. A list that
        // arrives earlier is passed on when the flag is set.
        computerDevices = new MediatorLiveData<>();
        // The query is created once and shared by both sources below, so the flag callback can
        // read its latest value.
        final LiveData<List<ComputerDeviceEntity>> devices = this.database.computerDeviceDao().loadAll();
        // Runs when the created flag changes: if the list [A, B] loaded before the flag was set,
        // it is forwarded now. If the query has no value yet, nothing is posted and the list
        // source posts it later.
        computerDevices.addSource(this.database.getDatabaseCreated(), created -> {
            if (devices.getValue() != null) {
                computerDevices.postValue(devices.getValue());
            }
        });
        computerDevices.addSource(devices,
                list -> {
                    // postValue hands the list to the main thread, so several lists posted before
                    // that runs collapse into the last one.
                    if (this.database.getDatabaseCreated().getValue() != null) {
                        computerDevices.postValue(list);
                    }
                });
    }

    /**
     * Double-checked creation takes the lock only while no instance exists. The database argument
     * is used only on the first call; later calls return the existing repository whatever database
     * they pass.
     */
    public static DataRepository getInstance(final AppDatabase database) {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository(database);
                }
            }
        }
        return instance;
    }

    public void deleteComputerDevices(List<ComputerDeviceEntity> entities) {
        database.computerDeviceDao().deleteAll(entities);
    }

    public void deleteComputerDevices(ComputerDeviceEntity... entities) {
        database.computerDeviceDao().deleteAll(entities);
    }

    /**
     * Loads the reports for uid with a blocking query, then deletes exactly those rows in a second
     * call; reports inserted between the two calls are not removed.
     */
    public void deletePairedDeviceReports(String uid) {
        List<PairedDeviceReportEntity> list = database.pairedDeviceReportDao()
                .loadPairedDeviceReportsSync(uid);
        database.pairedDeviceReportDao().deleteAll(list);
    }

    public void deletePairedDeviceReports(PairedDeviceReportEntity... entities) {
        database.pairedDeviceReportDao().deleteAll(entities);
    }

    /**
     * Same two-step load-then-delete as deletePairedDeviceReports, using the payment report DAO.
     */
    public void deletePaymentReports(String uid) {
        List<PaymentReportEntity> list = database.paymentReportDao()
                .loadPaymentReportsSync(uid);
        database.paymentReportDao().deleteAll(list);
    }

    public void deletePaymentReports(PaymentReportEntity... entities) {
        database.paymentReportDao().deleteAll(entities);
    }

    /**
     * Returns the DAO from fido2RegHistoryDao itself, so callers query history without going
     * through this class.
     */
    public Fido2HistoryDao getFido2HistoryDao() {
        return database.fido2RegHistoryDao();
    }

    public Fido2ServiceListDao getFido2ServiceListDao() {
        return database.fido2ServiceListDao();
    }

    public void insertComputerDevice(ComputerDeviceEntity... entities) {
        database.computerDeviceDao().insertAll(entities);
    }

    public void insertPairedDeviceReport(PairedDeviceReportEntity... entities) {
        database.pairedDeviceReportDao().insertAll(entities);
    }

    public void insertPaymentReport(PaymentReportEntity... entities) {
        database.paymentReportDao().insertAll(entities);
    }

    public void insertUnlockHistory(UnlockHistoryEntity... entities) {
        database.unlockHistoryDao().insertAll(entities);
    }

    public LiveData<ComputerDeviceEntity> loadComputerDevice(String uid) {
        return database.computerDeviceDao().loadComputerDevice(uid);
    }

    public ComputerDeviceEntity loadComputerDeviceSync(String uid) {
        return database.computerDeviceDao().loadComputerDeviceSync(uid);
    }

    /**
     * Returns the shared mediator rather than a new query, so all observers see the same
     * flag-gated list.
     */
    public LiveData<List<ComputerDeviceEntity>> loadComputerDevices() {
        return computerDevices;
    }

    public List<ComputerDeviceEntity> loadComputerDevicesSync() {
        return database.computerDeviceDao().loadAllSync();
    }

    public ComputerDeviceEntity loadFirstPairedComputerDeviceSync() {
        return database.computerDeviceDao().loadFirstPairedComputerDeviceSync();
    }

    public ComputerDeviceEntity loadFirstUnlockedComputerDeviceSync() {
        return database.computerDeviceDao().loadFirstUnlockedComputerDeviceSync();
    }

    public List<PairedDeviceReportEntity> loadPairedDeviceReportsSync() {
        return database.pairedDeviceReportDao().loadAllSync();
    }

    public List<PaymentReportEntity> loadPaymentReportsSync() {
        return database.paymentReportDao().loadAllSync();
    }

    public LiveData<List<UnlockHistoryEntity>> loadUnlockHistories(String uid) {
        return database.unlockHistoryDao().loadUnlockHistories(uid);
    }

    public void updateComputerDevices(List<ComputerDeviceEntity> entities) {
        database.computerDeviceDao().updateAll(entities);
    }

    public void updateComputerDevices(ComputerDeviceEntity... entities) {
        database.computerDeviceDao().updateAll(entities);
    }

}
