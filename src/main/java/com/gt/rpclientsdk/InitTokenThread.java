package com.gt.rpclientsdk;

import android.content.Context;
import android.util.Log;

import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;

/**
 * 
 * <b>说明: </b><br>
 * RPClient SDK Token初始化线程.
 *
 */
final class InitTokenThread extends Thread {

  /** 上下文. */
  final Context context;

  /**
   * Creates a new instance of InitTokenThread.
   * 
   * @param context 上下文
   */
  InitTokenThread(Context context) {
    this.context = context;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Thread#run()
   */
  @Override
  public void run() {
    long t0 = System.currentTimeMillis();
    try {
      TokenApi tokenApi = new TokenApi(context);
      // Errors are only logged. Nothing reports failure to the caller.
      tokenApi.init();
    } catch (Exception e) {
      e.printStackTrace();
    }
    long t1 = System.currentTimeMillis();
    // The elapsed time is logged whether or not init succeeded.
    Log.d("RPClientUtil", "END initToken_bg. time elapse = " + (t1 - t0));
  }

}
