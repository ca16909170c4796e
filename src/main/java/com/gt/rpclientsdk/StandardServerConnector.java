/*
 * Sends FIDO UAF registration, authentication and deregistration messages to a server by HTTP POST
 * and returns the reply text through a caller-supplied StringBuilder. Request operations build a
 * GetUAFRequest, optionally with JSON such as the user name, and post it to the base URL plus
 * "/Get". Response operations fold device details into a SendUAFResponse's context and post it to
 * "/Send/Reg" or "/Send/Auth". The base URL is the static mServerUrl shared by all connectors, so
 * setServerUrl must run before any call. Each send records its payload in mSentData, and
 * getServerResponseField reads whatever ServerResponse was last passed to setServerResponse.
 */
package com.gt.rpclientsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.gt.common.MyHttpClient;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.GetUAFRequest;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.SendUAFResponse;
import com.gt.fido.uafv1.core.ServerResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * <b>说明: </b><br>
 * RPClient 负责和UAF 服务器通信模块.
 * 
 */
public class StandardServerConnector extends UAFServerConnector {
  
  /** 上下文ctx. */
  private Context context;

  /** uaf协议中定义的服务器响应数据信息类型. */
  private ServerResponse serverResponse;

  /** 请求相关path信息. */
  private final String getPath = "/Get";

  /** 请求相关path信息. */
  private final String regSendPath = "/Send/Reg";

  /** 请求相关path信息. */
  private final String regGetPath = "/Get";

  /** 请求相关path信息. */
  private final String authSendPath = "/Send/Auth";

  /** 请求相关path信息. */
  private final String authGetPath = "/Get";

  /** 编码. */
  private final String encoding = "UTF-8";

  /** 设备信息的json key. */
  private final String deviceInfoKey = "gt_extra";

  /** 指定使用设备信息. */
  private final boolean useDeviceInfo = true;

  /**
   * Creates a new instance of StandardServerConnector.
   * 
   * @param context 上下文ctx
   */
  public StandardServerConnector(Context context) {
    // The context is kept for the connector's lifetime and is used by the HTTP client, the device
    // id lookup and the signature lookup.
    this.context = context;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#authreq(java.lang.String, java.lang.String, java.lang.StringBuilder)
   */
  @Override
  public int authreq(String userName, String transaction, StringBuilder response) {
    // Starts at UNEXPECT_ERROR (-1), so any exception, including a missing URL, returns -1;
    // otherwise the value comes directly from doPost.
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      JSONObject optional = null;
      // Three cases. With a transaction, both userName and transaction are placed in the optional
      // JSON and userName is required. With only userName, just that key is sent. With neither,
      // optional stays null and the request carries no extra data.
      if (transaction != null) {
        if (userName == null) {
          throw new FidoException("User name could not be null for transaction");
        }
        optional = new JSONObject();
        optional.put(JK_userName, userName);
        optional.put(JK_transaction, transaction);
      } else if (userName != null) {
        optional = new JSONObject();
        optional.put(JK_userName, userName);
      }
      GetUAFRequest getRequest = new GetUAFRequest(Operation.Auth, optional);
      String url = mServerUrl + getPath;
      // mSentData is set before the post, so getSentData shows the attempted request even when the
      // HTTP call fails.
      mSentData = getRequest.toString();
      // UTF-8 encoding means a non-ASCII character such as "é" becomes two bytes in the body.
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#authresp(com.gt.fido.uafv1.core.SendUAFResponse, java.lang.StringBuilder)
   */
  @Override
  public int authresp(SendUAFResponse uafResponse, StringBuilder response) {
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      // Device details are merged under the gt_extra key into any existing context instead of
      // replacing it. A failure here is only logged, so the response is still sent without them.
      if (useDeviceInfo) {
        try {
          JSONObject object = uafResponse.getContext();
          if (object == null) {
            object = new JSONObject();
          }
          object.put(deviceInfoKey, getDeviceInfo());
          uafResponse.setContext(object);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Authentication responses go to "/Send/Auth", while the matching request went to "/Get".
      String url = mServerUrl + authSendPath;
      mSentData = uafResponse.toString();
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#dereg(java.lang.String, java.lang.String, java.lang.String, java.lang.StringBuilder)
   */
  @Override
  public int dereg(String userName, String transaction, String ref, StringBuilder response) {
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      // Unlike the two-argument overload, this version rejects a null user name and also attaches
      // device details under gt_extra.
      if (userName == null) {
        throw new FidoException("userName could not be null for deregistration");
      }
      JSONObject optional = new JSONObject();
      optional.put(JK_userName, userName);
      optional.put(deviceInfoKey, getDeviceInfo());
      GetUAFRequest getRequest = new GetUAFRequest(Operation.Dereg, optional);
      String url = mServerUrl + getPath;
      mSentData = getRequest.toString();
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * <b>说明: </b><br>
   * 任务: 发送注销请求, 不附带设备信息. <br>
   * 
   * @param userName 用户名
   * @param response 响应数据信息
   * @return 操作是否成功返回码
   */
  public int dereg(String userName, StringBuilder response) {
    // Same flow as the four-argument dereg, but only the user name goes into the optional JSON and
    // it is not checked for null first.
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      JSONObject optional = new JSONObject();
      optional.put(JK_userName, userName);
      GetUAFRequest getRequest = new GetUAFRequest(Operation.Dereg, optional);
      String url = mServerUrl + getPath;
      mSentData = getRequest.toString();
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取设备id为字符串返回. <br>
   * 
   * @return 返回设备id
   */
  public String getDeviceId() {
    // Reads Settings.Secure.ANDROID_ID through the content resolver and returns it without
    // changes.
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取设备相关信息. <br>
   * 
   * @return 设备相关的设备信息:device_id,device_model等
   */
  public JSONObject getDeviceInfo() {
    JSONObject obj = new JSONObject();
    try {
      String device_id = getDeviceId();
      // Joined with an underscore; for example, manufacturer "maker" and model "M1" give
      // "maker_M1".
      String device_model = Build.MANUFACTURER + "_" + Build.MODEL;
      String device_appid = context.getPackageName();

      obj.put("device_id", device_id);
      obj.put("device_model", device_model);
      obj.put("device_appid", device_appid);
      obj.put("apk_signing_key", getSigningKeyHash(device_appid));
    } catch (JSONException e) {
      // A JSONException stops filling the object and returns only the keys added so far.
      return obj;
    }

    return obj;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#getServerResponseField(java.lang.String)
   */
  @Override
  public String getServerResponseField(String field) {
    // Precondition: setServerResponse must have supplied a response whose extra-info array has at
    // least one entry, since only element 0 is read. Field names other than the three known keys
    // return null.
    if (JK_userName.equals(field)) {
      return serverResponse.getExtraInfo()[0].userName;
    }
    if (JK_aaid.equals(field)) {
      return serverResponse.getExtraInfo()[0].aaid;
    }
    if (JK_keyID.equals(field)) {
      return serverResponse.getExtraInfo()[0].keyID;
    }
    return null;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取当前应用签名证书的SHA1 hash (Base64). <br>
   * 
   * @param packageName 包名(未使用, 始终取当前应用的包名)
   * @return 证书hash字符串, 失败时返回"(null)"
   */
  public String getSigningKeyHash(String packageName) {
    try {
      String mPackageName = context.getPackageName();
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
      int idx = 0;
      // Only the first signature is hashed, so for an app signed with several certificates the
      // result reflects just that one.
      byte[] certBytes = packageInfo.signatures[idx].toByteArray();
      InputStream input = new ByteArrayInputStream(certBytes);
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      X509Certificate c = (X509Certificate) cf.generateCertificate(input);
      // SHA-1 gives 20 bytes. Base64 normally prints these as 28 characters ending in one "=", and
      // NO_PADDING drops it, leaving 27 characters with no line breaks.
      final MessageDigest md = MessageDigest.getInstance("SHA1");
      final byte[] certHash = md.digest(c.getEncoded());
      return Base64.encodeToString(certHash, Base64.NO_PADDING | Base64.NO_WRAP);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only after an exception, so the device info carries the literal text "(null)" rather
    // than a Java null.
    return "(null)";
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#regreq(java.lang.String, java.lang.StringBuilder)
   */
  @Override
  public int regreq(String userName, StringBuilder response) {
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      // For registration the user name is always placed in the optional JSON, with no null check
      // here.
      JSONObject optional = new JSONObject();
      optional.put(JK_userName, userName);
      GetUAFRequest getRequest = new GetUAFRequest(Operation.Reg, optional);
      // Registration requests share the "/Get" endpoint with authentication and deregistration;
      // the Operation value inside GetUAFRequest distinguishes them.
      String url = mServerUrl + getPath;
      mSentData = getRequest.toString();
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#regresp(com.gt.fido.uafv1.core.SendUAFResponse, java.lang.StringBuilder)
   */
  @Override
  public int regresp(SendUAFResponse uafResponse, StringBuilder response) {
    int res = UNEXPECT_ERROR;
    try {
      if (mServerUrl == null || mServerUrl.isEmpty()) {
        throw new FidoException("Server URL not set!");
      }
      if (useDeviceInfo) {
        try {
          JSONObject object = uafResponse.getContext();
          if (object == null) {
            object = new JSONObject();
          }
          object.put(deviceInfoKey, getDeviceInfo());
          uafResponse.setContext(object);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Registration responses go to "/Send/Reg", after device info is added the same way as in
      // authresp.
      String url = mServerUrl + regSendPath;
      mSentData = uafResponse.toString();
      byte[] b = mSentData.getBytes(encoding);
      MyHttpClient rest = new MyHttpClient(context);
      res = rest.doPost(url, b, null, response);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /** 
   * {@inheritDoc}
   * 
   * @see com.gt.rpclientsdk.UAFServerConnector#setServerResponse(com.gt.fido.uafv1.core.ServerResponse)
   */
  @Override
  public void setServerResponse(ServerResponse res) {
    // Replaces the stored response; getServerResponseField reads only this latest one.
    serverResponse = res;
  }

}
