/*
 * Shows transaction text for confirmation and blocks the calling thread until the user answers or
 * 30 seconds pass. showConfirmation registers a package-local result receiver built with a result
 * holder and a lock, starts this activity, and waits on that lock. The activity answers by
 * broadcasting its result and finishing. The static instance lets the waiting caller close a
 * screen that is still showing after the wait.
 */
package com.gt.fido.uafv1.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gt.common.NotExportedReceiver;
import com.lorvalia.uafv1.client.R;

public class TCDisplayActivity extends Activity {

    static final String TAG = TCDisplayActivity.class.getSimpleName();
    private static TCDisplayActivity instance;

    TextView transactionText;
    Button confirmButton;

    /**
     * Blocks for up to 30000 ms, so it belongs off the main thread. The caller gets 0 if the
     * holder is not updated before the wait ends; confirming sends Activity.RESULT_OK, which is
     * -1, and back sends 5.
     */
    public static int showConfirmation(Context context, String text) {
        final ResultHolder result = new ResultHolder();
        result.result = 0;
        final Object lock = new Object();
        TcDisplayResultReceiver receiver = new TcDisplayResultReceiver(result, lock);
        NotExportedReceiver.register(context, receiver, new IntentFilter("gt.fido.uafv1.authenticator.BROADCAST_ACTION_ACTIVITY_RESULT"));

        Intent intent = new Intent(context, TCDisplayActivity.class);
        // NEW_TASK is needed when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TRANSACTION_TEXT", text);
        context.startActivity(intent);

        synchronized (lock) {
            try {
                lock.wait(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Activity current = instance;
        if (current != null) {
            current.finish();
        }
        context.unregisterReceiver(receiver);

        return result.result;
    }

    public void finishWithResult(int result) {
        Intent intent = new Intent("gt.fido.uafv1.authenticator.BROADCAST_ACTION_ACTIVITY_RESULT");
        // Limits delivery to this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("EXTRA_ACTIVITY_RESULT", result);
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // USER_CANCEL
        finishWithResult(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tcdisplay);
        if (getActionBar() != null) {
            getActionBar().setIcon(android.R.color.transparent);
        }
        // Published so showConfirmation can finish the screen if the wait times out; onDestroy
        // clears it.
        instance = this;
        transactionText = (TextView) findViewById(R.id.txt_transaction_text);
        confirmButton = (Button) findViewById(R.id.btn_transaction_confirm);

        String tt = getIntent().getStringExtra("EXTRA_TRANSACTION_TEXT");
        transactionText.setText(tt);

        confirmButton.setOnClickListener(new ConfirmClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finishWithResult(RESULT_OK);
        }
    }

    static class ResultHolder {
        int result;

        private ResultHolder() {}
    }

}
