package com.gt.rpclientsdk;

import android.content.Context;

import com.gt.fido.uafv1.authenticator.TokenLoginActivity;
import com.gt.rpclientsdk.RPClientCallback.RPClientResultCode;

/**
 * 
 * <b>说明: </b><br>
 * RPClient SDK token 登录线程.
 *
 */
class TokenLoginThread extends Thread {

  /** 客户端. */
  final RPClient client;
  /** 客户端上下文context. */
  final Context context;
  /** 本地处理回调方法. */
  final RPClientCallback callback;

  /**
   * Creates a new instance of TokenLoginThread.
   * 
   * @param client 客户端
   * @param context 客户端上下文
   * @param callback 回调方法处理
   */
  TokenLoginThread(RPClient client, Context context, RPClientCallback callback) {
    this.client = client;
    this.context = context;
    this.callback = callback;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    // The status word is 0x0000 on success. Any other value is an error.
    short sw = TokenLoginActivity.performLogin(context, null, 0L, null);

    RPClientResultCode resultCode;
    if (sw == 0x0000) {
      resultCode = RPClientResultCode.SUCC;
    } else {
      resultCode = RPClientResultCode.CLIENT_ERROR;
    }
    // The raw status word is passed as the result data, so callers can see the exact error code.
    client.postResult(callback, resultCode, sw, null);
  }

}
