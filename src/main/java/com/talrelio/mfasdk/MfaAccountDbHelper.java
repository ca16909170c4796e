/*
 * Keeps registered MFA accounts in a local SQLite table and returns them as JSONObjects with the
 * keys username, url, webAppName, companyName, companyLogo and userType. The read methods fetch
 * columns by position, so they depend on the column order that onCreate declares and that
 * onUpgrade keeps by appending columns in that same order. saveAccount looks rows up by username
 * alone and overwrites a match instead of adding a second row, while deleteAccount and getAccount
 * need both username and url to match. Schema version 4 is handed to the base helper, which runs
 * onCreate or onUpgrade on the first database open.
 */
package com.talrelio.mfasdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SQLite helper for the MfaAccount table.
 */
class MfaAccountDbHelper extends SQLiteOpenHelper {

    /**
     * Tag used by every Log.d call in this class.
     */
    private static final String logTag = "d";

    public MfaAccountDbHelper(Context context) {
        // Version 4 is the current schema: a new file gets onCreate, and an existing file at a
        // lower version gets onUpgrade on the first getReadableDatabase or getWritableDatabase
        // call.
        super(context, "MfaAccount.db", null, 4);
    }

    /**
     * A userType of 0 returns every row; any other value filters on it. For example, 2 builds the
     * query "...WHERE userType='2'".
     */
    public ArrayList<JSONObject> getAccounts(int userType) {
        ArrayList<JSONObject> accountList = new ArrayList<>();

        String selectQuery = (userType == 0) ? "Select * FROM MfaAccount" :
                "Select * FROM MfaAccount WHERE userType='" + String.valueOf(userType) + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor dbCursor = db.rawQuery(selectQuery, null);

        try {
            if (dbCursor.moveToFirst()) {
                do {
                    JSONObject account = new JSONObject();
                    // Positions follow onCreate: 1 username, 2 url, 3 companyName, 4 companyLogo,
                    // 5 webAppName, 6 userType, which is why webAppName is read from index 5
                    // although it is put third.
                    account.put("username", dbCursor.getString(1));
                    account.put("url", dbCursor.getString(2));
                    account.put("webAppName", dbCursor.getString(5));
                    account.put("companyName", dbCursor.getString(3));
                    account.put("companyLogo", dbCursor.getString(4));
                    account.put("userType", dbCursor.getInt(6));

                    accountList.add(account);
                } while (dbCursor.moveToNext());
            }
        } catch (Exception e) {
            // An exception ends the loop, and the accounts added before it are still returned, so
            // the list can be partial.
            Log.d(logTag, "Meet exception when reading Mfa accounts" + e);
            e.printStackTrace();
        } finally {
            // Only the cursor is closed here; the database handle stays open, unlike in
            // saveAccount and deleteAccount.
            dbCursor.close();
        }
        return accountList;
    }

    public void saveAccount(String username, String url, String webAppName, String companyName,
                            String companyLogo, int userType) {

        // Returns without saving when username or url is null or empty, or when userType is
        // anything but 1 or 2. For example, userType 0 stores nothing.
        if (username == null || url == null || username.length() == 0 || url.length() == 0
                || (userType != 1 && userType != 2))
            return;

        SQLiteDatabase db = this.getWritableDatabase();

        // The match is on username only: saving "alice" with url B while "alice" with url A exists
        // rewrites the url A row and adds no new one.
        String queryString = "Select * FROM MfaAccount WHERE username=?";

        Cursor dbCursor = db.rawQuery(queryString, new String[]{username});

        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("url", url);
        values.put("webAppName", webAppName);
        values.put("companyName", companyName);
        values.put("companyLogo", companyLogo);
        values.put("userType", userType);

        if (!dbCursor.moveToFirst()) {
            db.insert("MfaAccount", null, values);
        } else {
            Log.d(logTag, "Overwrite MfaAccoutInfo (" +
                    dbCursor.getString(1) + ", " + dbCursor.getString(2) + ")");

            // Column 0 is the id, so only the first row found for this username is updated.
            db.update("MfaAccount", values, "id" + "=" + dbCursor.getInt(0), null);
        }

        dbCursor.close();
        db.close();
    }

    /**
     * Returns true only when a row with this exact username and url existed and was deleted.
     */
    public boolean deleteAccount(String username, String url) {
        SQLiteDatabase db = this.getWritableDatabase();

        String queryString = "Select * FROM MfaAccount WHERE username=? AND url=?";

        // String.valueOf turns a null argument into the text "null", so a null username matches
        // only a row that stores that literal text.
        Cursor dbCursor = db.rawQuery(queryString,
                new String[]{String.valueOf(username), String.valueOf(url)});

        boolean findRecord = false;
        if (dbCursor.moveToFirst()) {
            // Only the first matching row is deleted, by its id.
            db.delete("MfaAccount", "id" + " = ?",
                    new String[]{dbCursor.getString(0)});
            findRecord = true;
        }

        dbCursor.close();
        db.close();

        return findRecord;
    }

    /**
     * Uses the same column positions as getAccounts. Returns null when no row matches, and returns
     * the partly filled object if a put throws after it was created.
     */
    public JSONObject getAccount(String username, String url) {
        String selectQuery = "Select * FROM MfaAccount WHERE username=? AND url=?";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor dbCursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(username), String.valueOf(url)});
        JSONObject account = null;
        try {
            if (dbCursor.moveToFirst()) {
                account = new JSONObject();
                account.put("username", dbCursor.getString(1));
                account.put("url", dbCursor.getString(2));
                account.put("webAppName", dbCursor.getString(5));
                account.put("companyName", dbCursor.getString(3));
                account.put("companyLogo", dbCursor.getString(4));
                account.put("userType", dbCursor.getInt(6));
            }
        } catch (Exception e) {
            Log.d(logTag, "Meet exception when reading Mfa accounts" + e);
            e.printStackTrace();
        } finally {
            dbCursor.close();
        }

        return account;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indices that getAccounts and getAccount read.
        String sql = "CREATE TABLE MfaAccount(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "username TEXT,url TEXT,companyName TEXT,companyLogo TEXT,webAppName TEXT,userType INTEGER)";

        db.execSQL(sql);
        Log.d(logTag, "create table with sql:" + sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old version 3 adds userType; version 2 adds webAppName then userType; version 1 adds
        // companyName, companyLogo, webAppName and userType. The cases do not fall through, so
        // each one lists every column it needs to reach the version 4 layout.
        if (newVersion > oldVersion) {
            Log.d(logTag, "need to upgrade from v" + oldVersion + " to v" + newVersion);

            db.beginTransaction();

            boolean success = true;
            switch (oldVersion) {
                case 3:
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN userType INTEGER;");
                    break;
                case 2:
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN webAppName TEXT;");
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN userType INTEGER;");
                    break;
                case 1:
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN companyName TEXT;");
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN companyLogo TEXT;");
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN webAppName TEXT;");
                    db.execSQL("ALTER TABLE MfaAccount ADD COLUMN userType INTEGER;");
                    break;
                // For any other old version the transaction is never marked successful, so
                // endTransaction rolls back and the table stays as it was.
                default:
                    success = false;
                    break;
            }

            if (success) {
                Log.d(logTag, "Upgrade successfully");
                db.setTransactionSuccessful();
            }

            // Commits only if setTransactionSuccessful ran above.
            db.endTransaction();

        } else {
            // Taken when newVersion is not above oldVersion; it builds the table from scratch.
            onCreate(db);
        }
    }
}
