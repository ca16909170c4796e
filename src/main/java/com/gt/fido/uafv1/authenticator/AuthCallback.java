/*
 * Turns BiometricPrompt callbacks into login results for the owning BioPromptWrapper. Success
 * hands off to loginWithBioSe, most errors map to a status code sent to the owner's callback, and
 * some errors report nothing.
 */
package com.gt.fido.uafv1.authenticator;

import android.hardware.biometrics.BiometricPrompt;
import android.util.Log;

class AuthCallback extends BiometricPrompt.AuthenticationCallback {

    final BioPromptWrapper owner;

    AuthCallback(BioPromptWrapper wrapper) {
        owner = wrapper;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);

        String msg=  errString == null? "" : errString.toString();
        Log.w(owner.tag, "onAuthenticationError: " + errorCode + ", " + msg);

        int result;
        // No enrolled biometrics switches to the device lock and sends no result, leaving that
        // fallback to report.
        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
            // 没有录入生物特征, 改用设备锁
            owner.fallbackToDeviceLock();
            return;
        } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
            // 用户点击取消键
            if (owner.deviceLockChosen) {
                owner.deviceLockChosen = false;
                return;
            }
            // USER_CANCEL
            result = 5;
        } else {
            // ACCESS_DENIED
            result = 2;
        }

        owner.callback.onLoginResult((short) result, msg, owner.cryptoObject);
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        Log.w(owner.tag, "onAuthenticationFailed");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        super.onAuthenticationHelp(helpCode, helpString);
        Log.d(owner.tag, "onAuthenticationHelp: " + helpCode + ", " + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Log.i(owner.tag, "onAuthenticationSucceeded");
        super.onAuthenticationSucceeded(result);
        owner.loginWithBioSe();
        Log.d(owner.tag, "onAuthenticationSucceeded() End.");
    }
}
