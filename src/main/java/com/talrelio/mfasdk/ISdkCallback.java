package com.talrelio.mfasdk;

/**
 * Result of an Mfa call. resultCode: 0 success, 10001 server error, 10002 client error, 10003
 * other; protocolCode gives the detail (see {@link MfaResultCode}).
 */
public interface ISdkCallback {
    void onResult(int resultCode, int protocolCode, Object data);
}
