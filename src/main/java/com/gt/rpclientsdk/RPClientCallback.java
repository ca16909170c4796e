package com.gt.rpclientsdk;

/**
 * <b>说明: </b><br>
 * GT RPClient SDK AUTH/REG/DEREG 操作结果回调接口.
 */
public interface RPClientCallback {

  /**
   * <b>说明: </b><br>
   * 操作结果代码.
   */
  public enum RPClientResultCode {

    /** 操作成功. */
    SUCC,

    /** 客户端错误. */
    CLIENT_ERROR,

    /** 服务器错误. */
    SERVER_ERROR,

    /** 其他错误. */
    OTHER_ERROR
  }

  /** 
   * 由客户端调用该接口方法返回操作结果.
   * 
   * @param resultCode 操作结果代码
   * @param result 操作结果数据
   * @param detail 操作的详细结果
   */
  public void onResult(RPClientResultCode resultCode, Object result, Object detail);

}
