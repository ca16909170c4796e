/*
 * Reads and writes app registrations in the table defined by AppRegistrationSchema, through a
 * writable database opened once in the constructor and released by close. Key handles are stored
 * as Base64 text and decoded back to bytes on read. getAllRegistrations folds the rows into one
 * AppKeyIds entry per app ID, each listing that app's key IDs.
 */
package com.gt.fido.uafv1.asm.registration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gt.common.Base64Codec;
import com.gt.fido.uafv1.core.AppKeyIds;

import java.util.ArrayList;
import java.util.List;

public class AppRegistrationStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;
    public static final int NO_ROW = -1;
    public static final int ONE_ROW = 1;
    public static final int EMPTY_COUNT = 0;

    private Context context;
    private SQLiteDatabase database;

    public AppRegistrationStore(Context context) {
        this.context = context;
        database = DbOpenHelper.open(context);
    }

    /**
     * Deletes only rows matching both appId and keyId, which are bound as selection arguments, and
     * returns the number of rows removed.
     */
    public int delete(String appId, String keyId) {
        String[] values = {appId, keyId};

        return database.delete(AppRegistrationSchema.TABLE_NAME, AppRegistrationSchema.Columns.COLUMN_APP_ID + "=" + "? AND " + AppRegistrationSchema.Columns.COLUMN_KEY_ID + "=?", values);
    }

    /**
     * 把 keyHandle 编码成字符串, 再插入到数据库.
     *
     * @return 在数据库中的行 ID.
     */
    public long insert(String appId, String keyId, byte[] keyHandle) {

        final String strKeyHandle = Base64Codec.encode(keyHandle);

        ContentValues values = new ContentValues();
        values.put(AppRegistrationSchema.Columns.COLUMN_APP_ID, appId);
        values.put(AppRegistrationSchema.Columns.COLUMN_KEY_ID, keyId);
        values.put(AppRegistrationSchema.Columns.COLUMN_KEY_HANDLE, strKeyHandle);
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails.
        long insertID = database.insert(AppRegistrationSchema.TABLE_NAME, null, values);

        return insertID;
    }

    /**
     * Nulls the field, so no other method may be called on this store afterwards.
     */
    public void close() {
        database.close();
        database = null;
    }

    /**
     * 得到 keyId 对应的 keyHandle.
     */
    public byte[] getKeyHandle(String keyIdBase64) {
        final String[] columns = AppRegistrationSchema.getColumnNames();
        // Matches on key ID alone across all apps; if several rows share it, only the first row
        // the cursor returns is used.
        final String where = AppRegistrationSchema.Columns.COLUMN_KEY_ID + "=?";
        final String[] selectionArgs = {keyIdBase64};
        byte[] keyHandle = null;

        Cursor cursor = this.database.query(AppRegistrationSchema.TABLE_NAME, columns, where, selectionArgs, null, null, null);
        if (cursor == null) {
            return keyHandle;
        }

        // An empty result leaves keyHandle null, and null is returned.
        boolean b = cursor.moveToFirst();
        if (b) {
            keyHandle = Base64Codec.decode(cursor.getString(AppRegistrationSchema.ColumnIndex.KEY_HANDLE_INDEX));
        }
        cursor.close();

        return keyHandle;
    }

    /**
     * 得到所有的注册数据, 按 appId 分组 KeyID.
     */
    public AppKeyIds[] getAllRegistrations() {
        final String[] columns = AppRegistrationSchema.getColumnNames();
        // Rows come grouped by app ID in ascending order, newest row first within each app. The
        // single pass below relies on this to see each app's rows one after another.
        final String sortOrder = AppRegistrationSchema.Columns.COLUMN_APP_ID + ", " + AppRegistrationSchema.Columns.COLUMN_ID + " DESC";

        Cursor cursor = this.database.query(AppRegistrationSchema.TABLE_NAME, columns, null, null, null, null, sortOrder);
        if (cursor == null) {
            return new AppKeyIds[0];
        }

        List<AppKeyIds> list = new ArrayList<AppKeyIds>();

        String appId;
        String keyID;
        String lastAppId = null;
        List<String> keyIDs = new ArrayList<String>();
        while (cursor.moveToNext()) {
            appId = cursor.getString(AppRegistrationSchema.ColumnIndex.APP_ID_INDEX);
            keyID = cursor.getString(AppRegistrationSchema.ColumnIndex.KEY_ID_INDEX);
            // Example: rows A/k3 (_id 3), A/k1 (_id 1) and B/k2 (_id 2) arrive as A/k3, A/k1,
            // B/k2. A starts the first list and k1 joins it; B then flushes A with [k3, k1] and
            // starts a new list.
            if (!appId.equals(lastAppId)) {
                //appId has changed
                if (lastAppId == null) {
                    //first row
                    lastAppId = appId;
                    keyIDs = new ArrayList<String>(); //create the list
                } else {
                    //new appId has come
                    String strs[] = keyIDs.toArray(new String[keyIDs.size()]);
                    list.add(new AppKeyIds(lastAppId, strs));
                    //update
                    keyIDs = new ArrayList<String>(); //create the list again
                    lastAppId = appId;
                }
            }
            //add keyID to list
            keyIDs.add(keyID);

        }
        cursor.close();
        // Flushes the last group, here B with [k2]; with an empty table lastAppId stays null and
        // an empty array is returned.
        String strs[] = keyIDs.toArray(new String[keyIDs.size()]);
        if (lastAppId != null) list.add(new AppKeyIds(lastAppId, strs));

        return list.toArray(new AppKeyIds[list.size()]);
    }
}
