package com.gt.rpclientsdk;

import com.gt.fido.uafv1.core.SendUAFResponse;
import com.gt.fido.uafv1.core.ServerResponse;

/**
 * 
 * <b>说明: </b><br>
 * UAF协议中服务器响应接口类定义.
 *
 */
public abstract class UAFServerConnector {

  /** 服务器相关地址信息. */
  protected static String mServerUrl;

  /** userName field name. */
  public static final String JK_userName = "userName";

  /** transaction field name. */
  public static final String JK_transaction = "transaction";

  /** aaid field name. */
  public static final String JK_aaid = "aaid";

  /** keyID field name. */
  public static final String JK_keyID = "keyID";
  
  /** UNEXPECT_ERROR 常量定义. */
  protected final int UNEXPECT_ERROR = -1;

  /** 最近一次发送的请求数据. */
  protected String mSentData = "";

  /**
   * Creates a new instance of UAFServerConnector.
   */
  public UAFServerConnector() {

  }

  /**
   * <b>说明: </b><br>
   * 任务: 设置UAF服务器地址. <br>
   * 
   * @param serverUrl uaf服务器地址并赋值到mServerUrl
   */
  public static void setServerUrl(String serverUrl) {
    // The field is static, so one URL is shared by every connector instance. Until it is set to a
    // non-empty value, every request returns UNEXPECT_ERROR.
    UAFServerConnector.mServerUrl = serverUrl;
  }

  /**
   * 
   * <b>说明: </b><br>
   * 任务: UAF协议登入请求处理定义. <br>
   * 
   * @param userName 用户名
   * @param transaction 交易事物
   * @param response 用于接受服务器响应数据信息
   * @return 操作是否成功返回码
   */
  public abstract int authreq(String userName, String transaction, StringBuilder response);

  /**
   * <b>说明: </b><br>
   * 任务: UAF协议请求后响应处理定义 <br>
   * 
   * @param uafResponse uaf协议响应处理
   * @param response 用于接受服务器响应数据信息
   * @return 操作是否成功返回码
   */
  public abstract int authresp(SendUAFResponse uafResponse, StringBuilder response);

  /**
   * <b>说明: </b><br>
   * 任务: UAF协议deregistra请求处理定义 <br>
   * 
   * @param userName 用户名
   * @param tx 交易事物
   * @param ref 备注
   * @param response 用于接受服务器响应数据信息
   * @return 操作是否成功返回码
   */
  public abstract int dereg(String userName, String tx, String ref, StringBuilder response);

  /**
   * <b>说明: </b><br>
   * 返回: 获取最近一次发送的请求数据. <br>
   * 
   * @return 最近一次发送的请求数据. 
   */
  public String getSentData() {
    // Holds the body of the latest request built by this instance. It is an empty string until the
    // first request.
    return mSentData;
  }

  /**
   * <b>说明: </b><br>
   * 返回: 获取服务器响应数据结构体信息. <br>
   * 
   * @param field 获取UAF服务器响应数据信息
   * @return 返回UAF服务器响应数据信息为string
   */
  public abstract String getServerResponseField(String field);

  /**
   * <b>说明: </b><br>
   * 返回: UAF协议注册请求处理. <br>
   * 
   * @param userName 注册用户名
   * @param response 用于接受服务器响应数据信息
   * @return 操作是否成功返回码
   */
  public abstract int regreq(String userName, StringBuilder response);

  /**
   * <b>说明: </b><br>
   * 任务: UAF协议注册请求后响应处理. <br>
   * 
   * @param uafResponse uaf协议注册响应
   * @param response 用于接受服务器响应数据信息
   * @return 操作是否成功返回码
   */
  public abstract int regresp(SendUAFResponse uafResponse, StringBuilder response);

  /**
   * <b>说明: </b><br>
   * 任务: 设置uaf服务器响应数据信息. <br>
   *  
   * @param serverResponse uaf服务器响应数据信息
   */
  public abstract void setServerResponse(ServerResponse serverResponse);

}
