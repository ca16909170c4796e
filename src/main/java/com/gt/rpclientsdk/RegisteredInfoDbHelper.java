/*
 * Stores each RegisteredInfo as JSON text in one row of the SQLite table FidoRegInfo, looked up by
 * username, so registrations persist across app restarts. saveInfo updates the row for a username
 * if one exists and inserts one otherwise. The delete methods select matching rows first and then
 * delete them by id. The read methods parse the info column back into RegisteredInfo objects.
 * Every method opens its own database handle through the helper, and onCreate builds the table the
 * first time the database is opened.
 */
package com.gt.rpclientsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gt.fido.uafv1.client.RegisteredInfo;

import java.util.ArrayList;

/**
 * <b>说明: </b><br>
 * 操作注册信息存储类, 用于客户端注册数据存储.
 */
class RegisteredInfoDbHelper extends SQLiteOpenHelper {

  /** TAG 常量定义. */
  private static final String TAG = "RegInfoDBHandler";

  /**
   * Creates a new instance of RegisteredInfoDbHelper.
   * 
   * @param context 当前上下文
   */
  public RegisteredInfoDbHelper(Context context) {
    // Schema version 1 with no cursor factory; raising the number sends existing databases through
    // onUpgrade, which leaves the schema as it is.
    super(context, "FidoRegInfo.db", null, 1);
  }

  /**
   * <b>说明: </b><br>
   * 任务: 操作并保存注册信息. <br>
   * 
   * @param regInfo 注册信息
   */
  public void saveInfo(RegisteredInfo regInfo) {
    // A null record is ignored without writing anything.
    if (regInfo == null) {
      return;
    }
    String username = regInfo.getUserName();
    SQLiteDatabase db = this.getWritableDatabase();
    String sql = "Select * FROM " + "FidoRegInfo" + " " + "WHERE username" + "=?";
    // String.valueOf turns a null username into the text "null", so the query never binds a null
    // argument.
    Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(username)});

    ContentValues values = new ContentValues();
    values.put("username", username);
    values.put("info", regInfo.getJSONObject().toString());

    // With no matching row a new row is inserted; otherwise the first match is overwritten in
    // place, so one username keeps one row id. Example: saving user1 twice leaves a single row
    // whose info holds the second JSON.
    if (!cursor.moveToFirst()) {
      db.insert("FidoRegInfo", null, values);
    } else {
      // Column indexes follow the CREATE TABLE order: 0 is id, 1 is username and 2 is info.
      Log.d(TAG,
          "Overwrite RegisteredInfo (" + cursor.getString(1) + ", " + cursor.getString(2) + ")");
      db.update("FidoRegInfo", values, ("id=" + cursor.getInt(0)), null);
    }
    cursor.close();
    db.close();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 删除所以注册信息. <br>
   * 
   * @return 操作是否成功删除所以注册信息返回码
   */
  public boolean deleteAll() {
    boolean result = false;
    SQLiteDatabase db = this.getWritableDatabase();
    Cursor cursor = db.rawQuery("Select * FROM " + "FidoRegInfo", null);
    // Each row is deleted by its id while the cursor walks the table; result becomes true on the
    // first deletion, so an empty table returns false.
    if (cursor.moveToFirst()) {
      do {
        db.delete("FidoRegInfo", "id" + " = ?", new String[] {cursor.getString(0)});
        result = true;
      } while (cursor.moveToNext());
    }
    cursor.close();
    db.close();
    return result;
  }

  /**
   * <b>说明: </b><br>
   * 任务: 删除指定username的注册信息(首条匹配记录). <br>
   * 
   * @param username 需要删除的用户名
   * @return 操作是否成功删除指定username注册信息返回码
   */
  public boolean deleteByUserName(String username) {
    boolean result = false;
    SQLiteDatabase db = this.getWritableDatabase();
    String sql = "Select * FROM " + "FidoRegInfo" + " " + "WHERE username" + "=?";
    Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(username)});
    // Only the first matching row is removed; because saveInfo keeps one row per username, this
    // normally clears that user.
    if (cursor.moveToFirst()) {
      db.delete("FidoRegInfo", "id" + " = ?", new String[] {cursor.getString(0)});
      result = true;
    }
    cursor.close();
    db.close();
    return result;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取注册信息. <br>
   * 
   * @param username 用户名
   * @return 返回获取注册信息
   */
  public RegisteredInfo getByUserName(String username) {
    RegisteredInfo r = null;
    String sql = "Select * FROM " + "FidoRegInfo" + " " + "WHERE username" + "=?";
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(username)});
    try {
      // If several rows match, each is parsed and the last one wins; with no match r stays null. A
      // parse error stops the loop and returns the previous row's value, or null if it was the
      // first row.
      if (cursor.moveToFirst()) {
        do {
          r = new RegisteredInfo().parse(cursor.getString(2));
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Log.d(TAG, "Exception happened when read RegisteredInfo by username(" + username + ") " + e);
      e.printStackTrace();
    } finally {
      cursor.close();
    }
    return r;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取所有注册信息. <br>
   * 
   * @return 返回所有注册信息
   */
  public ArrayList<RegisteredInfo> getAll() {
    ArrayList<RegisteredInfo> arrayList = new ArrayList<RegisteredInfo>();
    SQLiteDatabase db = this.getReadableDatabase();
    Cursor cursor = db.rawQuery("Select * FROM " + "FidoRegInfo", null);
    try {
      // A parse failure on any row ends the walk and returns the records parsed so far instead of
      // raising an error.
      if (cursor.moveToFirst()) {
        do {
          RegisteredInfo r = new RegisteredInfo().parse(cursor.getString(2));
          arrayList.add(r);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Log.d(TAG, "Exception happened when read RegisteredInfo() " + e);
      e.printStackTrace();
    } finally {
      cursor.close();
      db.close();
    }
    return arrayList;
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // id is the autoincrement key used by update and delete. username has no uniqueness
    // constraint, so saveInfo checks for an existing row itself.
    String sql = "CREATE TABLE "
        + "FidoRegInfo"
        + "("
        + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "username" + " TEXT,"
        + "info" + " TEXT" + ")";
    db.execSQL(sql);
  }

  /**
   * {@inheritDoc}
   * 
   * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }

}
