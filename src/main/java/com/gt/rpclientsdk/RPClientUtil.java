package com.gt.rpclientsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvalia.biose.BioType;
import com.lorvalia.uafv1.client.R;

/**
 * 
 * <b>说明: </b><br>
 * RPClient 相关的业务方法类.
 *
 */
public class RPClientUtil {

  /**
   * <b>说明: </b><br>
   * 返回: 获取、生成并返回 Fido sdk Shared preferences 对象实例. <br>
   * 
   * 
   * @param context 当前context
   * @return 返回 Fido sdk Shared preferences 对象实例
   */
  public static SharedPreferences getSharedPreferences(Context context) {
    // All SDK settings on this page share this one private preferences file, so the key names
    // below must stay unique within it.
    return context.getSharedPreferences("lorvalia_pref", Context.MODE_PRIVATE);
  }

  /** 删除所有UAF 注册信息. */
  public static void clearFidoRegisteredInfo(Context context) {
    // Clears both stores that hold login state: every registration row in the database, then the
    // remembered last login user.
    new RegisteredInfoDbHelper(context).deleteAll();
    getSharedPreferences(context).edit().remove("LAST_LOGIN_USER").apply();
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取Fido SDK BioType 配置信息(仅临时使用). <br>
   * 
   * 
   * @deprecated 仅临时使用
   * 
   * @param context 当前context
   * @return Fido SDK BioType 配置信息
   */
  @Deprecated
  public static BioType getBioType(Context context) {
    SharedPreferences preferences = getSharedPreferences(context);
    String s = preferences.getString("PREF_TEMP_BIO_TYPE", null);
    // Returns null when nothing is stored, and also when the stored name no longer matches a
    // BioType constant.
    if (s == null) {
      return null;
    }
    try {
      return BioType.valueOf(s);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取Fido SDK Version code. <br>
   * 
   * 
   * @return Fido SDK Version code
   */
  public static int getFidoSdkVersionCode() {
    return 30612;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取Fido SDK Version Name. <br>
   * 
   * 
   * @return Fido SDK Version Name
   */
  public static String getFidoSdkVersionName() {
    return "3.6.13";
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取Fido 最后登入用户名. <br>
   * 
   * 
   * @param context 当前context
   * @return Fido 最后登入用户名
   */
  public static String getLastLoginUser(Context context) {
    return getSharedPreferences(context).getString("LAST_LOGIN_USER", null);
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取license code. <br>
   * 
   * 
   * @param context 当前context
   * @return license code
   */
  public static String getLicenseCode(Context context) {
    return getSharedPreferences(context).getString("PREF_LICENSE_CODE", null);
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取license服务器地址. <br>
   * 
   * 
   * @param context 当前context
   * @return license服务器地址
   */
  public static String getLicenseServerUrl(Context context) {
    String res = context.getString(R.string.LICENSE_SERVER_URL);
    // A saved value always wins. The string resource is only the fallback when the key has never
    // been written.
    return getSharedPreferences(context).getString("PREF_LICENSE_SERVER_URL", res);
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取RP SERVER地址. <br>
   * 
   * 
   * @param context 当前context
   * @return RP SERVER地址
   */
  public static String getUAFServerURL(Context context) {
    String res = context.getString(R.string.UAF_SERVER_URL);
    // Same rule as the license URL: a value saved by saveUAFServerURL overrides the resource
    // default.
    return getSharedPreferences(context).getString("UAF_SERVER_URL", res);
  }

  /**
   * <b>说明: </b><br>
   * 任务: 在后台线程中初始化TOKEN.<br>
   * 
   * @param context 当前context
   */
  public static void initTokenInBackground(Context context) {
    new InitTokenThread(context).start();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 保存最后登入用户名. <br>
   * 
   * @param context 当前context
   * @param lastLoginUser 最后登入用户名
   */
  public static void saveLastLoginUser(Context context, String lastLoginUser) {
    getSharedPreferences(context).edit().putString("LAST_LOGIN_USER",
        lastLoginUser).apply();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 保存RP SERVER 地址. <br>
   * 
   * @param context 当前context
   * @param serverUrl RP SERVER地址
   */
  public static void saveUAFServerURL(Context context, String serverUrl) {
    getSharedPreferences(context).edit().putString("UAF_SERVER_URL", serverUrl)
        .apply();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 保存 Fido SDK BioType 配置信息(仅临时使用).<br>
   * 
   * @deprecated 仅临时使用
   * 
   * @param context 当前context
   * @param bioType Fido SDK BioType 配置信息
   */
  @Deprecated
  public static void setBioType(Context context, BioType bioType) {
    SharedPreferences preferences = getSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    // Passing null removes the key, so getBioType then returns null.
    if (bioType == null) {
      editor.remove("PREF_TEMP_BIO_TYPE");
    } else {
      editor.putString("PREF_TEMP_BIO_TYPE", bioType.toString());
    }
    editor.apply();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 保存 Fido Finger Dialog 标题和内容. <br>
   * 
   * @param context 当前context
   * @param title 标题
   * @param content 内容
   */
  public static void setFingerDialogText(Context context, String title, String content) {
    SharedPreferences preferences = getSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    // For each text, null removes the key and anything else overwrites it. Each apply commits the
    // edits made so far.
    if (title == null) {
      editor.remove("PREF_FINGER_DIALOG_TITLE");
    } else {
      editor.putString("PREF_FINGER_DIALOG_TITLE", title);
    }
    editor.apply();

    if (content == null) {
      editor.remove("PREF_FINGER_DIALOG_CONTENT");
    } else {
      editor.putString("PREF_FINGER_DIALOG_CONTENT", content);
    }
    editor.apply();
  }

  /**
   * <b>说明: </b><br>
   * 任务: 初始化Fido Licensing信息. <br>
   * 
   * @param context 当前context
   * @param licenseServerUrl license server 地址, 为null时使用默认地址
   * @param licenseCode license code
   */
  public static void setLicenseInit(Context context, String licenseServerUrl, String licenseCode) {
    SharedPreferences preferences = getSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    // A null URL resets the stored address to the resource default; it does not keep the old
    // stored value.
    if (licenseServerUrl == null) {
      editor.putString("PREF_LICENSE_SERVER_URL",
          context.getString(R.string.LICENSE_SERVER_URL));
    } else {
      editor.putString("PREF_LICENSE_SERVER_URL", licenseServerUrl);
    }
    editor.apply();
    // A null code leaves any previously stored license code as it is.
    if (licenseCode != null) {
      editor.putString("PREF_LICENSE_CODE", licenseCode).apply();
    }
  }

}
