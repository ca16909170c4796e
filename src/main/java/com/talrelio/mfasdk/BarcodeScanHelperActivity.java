package com.talrelio.mfasdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Started by Mfa with the boolean extra "register". Runs ScanBarcodeActivity for a result; the
 * scanned text is then registered through Mfa (register) or handed to the callback as it is.
 * It shows nothing of its own.
 */
public class BarcodeScanHelperActivity extends Activity {
    private static ISdkCallback callback;
    private static String qrData;
    private static Mfa mfa;
    private static String tag;

    public static void setCallback(ISdkCallback callback) {
        BarcodeScanHelperActivity.callback = callback;
    }

    /**
     * Hands the callback over and clears it, so a scan cancelled from ScanBarcodeActivity's
     * button is not reported a second time here.
     */
    public static ISdkCallback getCallback() {
        ISdkCallback result = callback;
        callback = null;
        return result;
    }

    public static void setQrData(String qrData) {
        BarcodeScanHelperActivity.qrData = qrData;
    }

    public static void setMfa(Mfa mfa) {
        BarcodeScanHelperActivity.mfa = mfa;
    }

    public static void setTag(String tag) {
        BarcodeScanHelperActivity.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // qrData is the text shown over the camera preview.
            ScanBarcodeActivity.setStatusText(qrData);
            new IntentIntegrator(this).setCaptureActivity(ScanBarcodeActivity.class)
                    .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).setBeepEnabled(false)
                    .initiateScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null) {
            return;
        }
        ISdkCallback cb = getCallback();
        String scanned = result.getContents();
        if (cb != null) {
            if (scanned == null) {
                cb.onResult(10002, 10003, null);
            } else if (getIntent().getBooleanExtra("register", false)) {
                mfa.mfaRegister(scanned, tag, cb);
            } else {
                cb.onResult(0, 0, scanned);
            }
        }
        finish();
    }
}
