package com.gt.rpclientsdk;

import com.gt.rpclientsdk.RPClientCallback.RPClientResultCode;

/**
 * 
 * <b>说明: </b><br>
 * RPClient SDK 结果回调操作.
 *
 */
class ResultNotifier implements Runnable {

  /**
   * 客户端.
   */
  final RPClient client;
  /**
   * 回调处理方法.
   */
  final RPClientCallback callback;
  /**
   * 客户端结果代码.
   */
  final RPClientResultCode code;
  /**
   * 客户端结果信息.
   */
  final Object data;
  /** 
   * 附加的结果描述.
   */
  final Object detail;

  /**
   * Creates a new instance of ResultNotifier.
   * @param client 客户端
   * @param callback 回调处理方法
   * @param code 客户端结果代码
   * @param data 客户端结果信息
   * @param detail 附加的结果描述
   */
  ResultNotifier(RPClient client, RPClientCallback callback, RPClientResultCode code,
      Object data, Object detail) {
    // Holds a finished result so it can be run later as a Runnable on whatever thread runs it.
    this.client = client;
    this.callback = callback;
    this.code = code;
    this.data = data;
    this.detail = detail;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // callback must not be null. client is kept but not used here.
    callback.onResult(code, data, detail);
  }

}
