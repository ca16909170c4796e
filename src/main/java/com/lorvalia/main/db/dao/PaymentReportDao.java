/*
 * Declares the Room DAO for payment_reports. It offers list and varargs forms of insert and
 * delete, plus four SELECTs that return every row or one user's rows, each as observable LiveData
 * or as a plain list read on the caller's thread.
 */
package com.lorvalia.main.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorvalia.main.db.entity.PaymentReportEntity;

import java.util.List;

@Dao
public interface PaymentReportDao {
    /**
     * With REPLACE, a stored row that clashes on its primary or unique key is overwritten instead
     * of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PaymentReportEntity> paymentReports);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PaymentReportEntity... paymentReports);

    /**
     * Room matches each entity to delete by its primary key.
     */
    @Delete
    void deleteAll(List<PaymentReportEntity> paymentReports);

    @Delete
    void deleteAll(PaymentReportEntity... paymentReports);

    @Query("SELECT * FROM payment_reports")
    LiveData<List<PaymentReportEntity>> loadAll();

    /**
     * A null userId matches no rows, because user_id = NULL is never true.
     */
    @Query("SELECT * FROM payment_reports WHERE user_id = :userId")
    LiveData<List<PaymentReportEntity>> loadPaymentReports(String userId);

    @Query("SELECT * FROM payment_reports")
    List<PaymentReportEntity> loadAllSync();

    @Query("SELECT * FROM payment_reports WHERE user_id = :userId")
    List<PaymentReportEntity> loadPaymentReportsSync(String userId);

}
