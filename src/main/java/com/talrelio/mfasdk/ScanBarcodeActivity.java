/*
 * Shows a full-screen QR code scanner that hands the capture lifecycle to the scanner library's
 * CaptureManager, which reads its settings from the starting Intent. Each lifecycle call is passed
 * on to the manager. A cancel button closes the screen and reports the cancellation through the
 * callback held by BarcodeScanHelperActivity. The text under the viewfinder comes from a static
 * field that must be set before the activity starts.
 */
package com.talrelio.mfasdk;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Barcode scanning using the Google ZXing library
 */
@SuppressWarnings("deprecation")
public class ScanBarcodeActivity extends AppCompatActivity implements View.OnClickListener {
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeView;
    /**
     * Static, so the value stays for every later scan screen until it is changed; null selects the
     * default string resource.
     */
    private static String statusText = null;


    public static void setStatusText(String text) {
        ScanBarcodeActivity.statusText = text;
    }

    @Override
    public void onClick(View v) {
        // The screen is closed before the callback runs, and no callback at all means the
        // cancellation is not reported.
        if (v.getId() == R.id.btn_cancel_scan) {
            // The cancellation is processed
            this.finish();
            ISdkCallback callback = BarcodeScanHelperActivity.getCallback();
            if (callback != null) {
                // Status 10002 with detail 10003, the same detail code that user cancellation gets
                // in the RPClient mapping.
                callback.onResult(10002, 10003, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scanbarcode);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        String text = ScanBarcodeActivity.statusText;
        if (text == null) {
            barcodeView.setStatusText(getString(R.string.scan_qr_activity_default_text));
        } else {
            barcodeView.setStatusText(text);
        }

        captureManager = new CaptureManager(this, barcodeView);
        // The manager must be set up from the Intent before decode starts one scan.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles keys first; only keys it ignores reach the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so that the manager can go on once the camera permission has been granted.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up action behaves like the back key and always reports that it was handled.
        onBackPressed();
        return true;
    }
}
