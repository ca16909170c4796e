/*
 * Placeholder screen for the client. onCreate shows the SDK name, adds the package version to the
 * window title when DEBUG.ENABLE_SHOW_TITLE is set, and tells the user to call it from another app
 * with startActivityForResult. Results returned to it are only logged. The static hexDump helpers
 * format byte arrays as numbered hex rows for display.
 */
package com.gt.fido.uafv1.client;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalia.uafv1.client.R;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TestActivity extends Activity {
    /**
     * Points at the live activity from onCreate until onDestroy.
     */
    private static TestActivity instance;
    private TextView statusText;
    private LinearLayout actionContainer;
    private final String baseUrl = "https://203.0.113.16:8443";
    private final String regReceivePath = "/uaf/v1/reg/receive";
    private final String regSendPath = "/uaf/v1/reg/send";
    private final String authReceivePath = "/uaf/v1/auth/receive";
    private final String authSendPath = "/uaf/v1/auth/send";
    private final String regListPath = "/uaf/v1/reg/list";
    private final String regDeletePath = "/uaf/v1/reg/delete";
    private final int firstCode = 101;
    private final int secondCode = 102;
    private final int thirdCode = 103;
    private final int fourthCode = 104;
    private final int fifthCode = 105;
    private final String logTag = "dev:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_test);
        instance = this;
        statusText = (TextView) findViewById(R.id.txt_status);
        actionContainer = (LinearLayout) findViewById(R.id.action_container);

        // If package info cannot be found, only the version suffix is left off; the exception is
        // swallowed.
        String ver = getString(R.string.sdk_name);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ver += "  v" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}
        if (DEBUG.ENABLE_SHOW_TITLE)
            setTitle(ver);

        statusText.setText("Please exit and call from RPClient by startActivityForResult()");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_test, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are logged only; nothing is dispatched on requestCode.
        Log.d(logTag, "requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this activity, so a newer instance that already
        // replaced it is not wiped when an older one is destroyed.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /**
     * Null input gives an empty string rather than the "binary data: " header.
     */
    public static String hexDump(byte[] data) {
        if (data == null)
            return "";
        else
            return hexDump(data, data.length);
    }

    /**
     * n is clipped to the array length, and a negative n prints only the header. Rows of 16 bytes
     * are numbered in decimal from 01, since the label is the row index plus one. A "-" marks the
     * start of the ninth byte of each row. For 20 bytes the rows start "01:" and "02:".
     */
    public static String hexDump(byte[] data, int n) {
        if (data == null)
            return "";

        if (n > data.length)
            n = data.length;

        StringBuilder sb = new StringBuilder("binary data: ");
        for (int i = 0 ; i < n; i++) {
            if (i % 16  == 0)
                sb.append("\n" + String.format("%02d", i / 16+1) + ":");
            else if (i % 8 == 0)
                sb.append("-");
            sb.append(String.format("%02x ", data[i]));
        }
        sb.append("\n");
        return sb.toString();
    }

    public class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
