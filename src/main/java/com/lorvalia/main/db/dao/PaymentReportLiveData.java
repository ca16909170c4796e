/*
 * Backs a LiveData list of the payment_reports rows selected by the given query. compute runs on
 * the executor passed to the constructor. On its first run it registers a weakly held invalidation
 * observer for payment_reports; every run then re-executes the same statement and maps each row
 * into a PaymentReportEntity, turning the nullable timestamp column into a Date. The statement is
 * shared across runs and freed only in finalize, while each run's cursor is closed before compute
 * returns.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PaymentReportEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

class PaymentReportLiveData extends ComputableLiveData<List<PaymentReportEntity>> {
    /**
     * Kept in a field because addWeakObserver holds only a weak reference; without this strong
     * reference the observer could be garbage collected and table changes would stop reaching this
     * LiveData.
     */
    private InvalidationTracker.Observer _observer;

    /**
     * Reused on every recompute, so it is not released after each query.
     */
    final RoomSQLiteQuery query;

    /**
     * Gives access to the __db database, which both the observer registration and the query use.
     */
    final PaymentReportDao_Impl daoImpl;

    PaymentReportLiveData(final PaymentReportDao_Impl daoImpl,
                          Executor executor, final RoomSQLiteQuery query) {
        super(executor);
        this.daoImpl = daoImpl;
        this.query = query;
    }

    @Override
    protected List<PaymentReportEntity> compute() {
        // Registration happens once, on the first compute, not in the constructor.
        if (_observer == null) {
            _observer = new InvalidationForwardingObserver(this, "payment_reports");
            daoImpl.__db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute re-runs the same statement, so the list reflects the table as it stands at
        // that moment.
        final Cursor _cursor = daoImpl.__db.query(query);
        try {
            // getColumnIndexOrThrow throws if the result lacks a column, which aborts the
            // computation.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
            final int _cursorIndexOfLaptopId = _cursor.getColumnIndexOrThrow("laptop_id");
            final int _cursorIndexOfLaptopModel = _cursor.getColumnIndexOrThrow("laptop_model");
            final int _cursorIndexOfLaptopManufacturer = _cursor.getColumnIndexOrThrow("laptop_manufacturer");
            final int _cursorIndexOfPurchaseToken = _cursor.getColumnIndexOrThrow("purchase_token");
            final int _cursorIndexOfSubscriptionType = _cursor.getColumnIndexOrThrow("subscription_type");
            final int _cursorIndexOfSubscriptionPrice = _cursor.getColumnIndexOrThrow("subscription_price");
            final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
            final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("order_no");
            final int _cursorIndexOfSubscriptionId = _cursor.getColumnIndexOrThrow("subscription_id");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            // An empty table yields an empty list, not null.
            final List<PaymentReportEntity> _result = new ArrayList<PaymentReportEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PaymentReportEntity _item;
                _item = new PaymentReportEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpOs;
                _tmpOs = _cursor.getString(_cursorIndexOfOs);
                _item.setOs(_tmpOs);
                final String _tmpLaptopId;
                _tmpLaptopId = _cursor.getString(_cursorIndexOfLaptopId);
                _item.setLaptopId(_tmpLaptopId);
                final String _tmpLaptopModel;
                _tmpLaptopModel = _cursor.getString(_cursorIndexOfLaptopModel);
                _item.setLaptopModel(_tmpLaptopModel);
                final String _tmpLaptopManufacturer;
                _tmpLaptopManufacturer = _cursor.getString(_cursorIndexOfLaptopManufacturer);
                _item.setLaptopManufacturer(_tmpLaptopManufacturer);
                final String _tmpPurchaseToken;
                _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
                _item.setPurchaseToken(_tmpPurchaseToken);
                final int _tmpSubscriptionType;
                _tmpSubscriptionType = _cursor.getInt(_cursorIndexOfSubscriptionType);
                _item.setSubscriptionType(_tmpSubscriptionType);
                // Price is read as a double, so decimal amounts keep their fraction but are
                // subject to floating-point rounding.
                final double _tmpSubscriptionPrice;
                _tmpSubscriptionPrice = _cursor.getDouble(_cursorIndexOfSubscriptionPrice);
                _item.setSubscriptionPrice(_tmpSubscriptionPrice);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                _item.setCurrency(_tmpCurrency);
                final String _tmpOrderNo;
                _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
                _item.setOrderNo(_tmpOrderNo);
                final String _tmpSubscriptionId;
                _tmpSubscriptionId = _cursor.getString(_cursorIndexOfSubscriptionId);
                _item.setSubscriptionId(_tmpSubscriptionId);
                // The isNull check keeps a NULL timestamp as a null Date instead of epoch zero; a
                // stored 1700 becomes new Date(1700).
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimestamp)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
                }
                final Date _tmpTimestamp;
                _tmpTimestamp = DateConverter.toDate(_tmp);
                _item.setTimestamp(_tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Only the cursor is closed; the query stays acquired for the next compute.
            _cursor.close();
        }
    }

    @Override
    protected void finalize() {
        // Returns the pooled statement when the garbage collector finalizes this object, which may
        // happen late or not at all before the process exits.
        query.release();
    }
}
