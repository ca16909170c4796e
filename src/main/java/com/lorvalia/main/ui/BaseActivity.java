/*
 * Base activity that handles theme choice, connectivity tracking, and shared dialogs for its
 * subclasses. In onCreate, the premium or default theme is applied before super.onCreate. The
 * current Bluetooth and network state is sampled, and a receiver is registered that keeps isBTOn
 * and isNetworkOn current and forwards changes to an optional StateChangeListener. onResume
 * recreates the activity when premium status no longer matches the applied theme. Each dialog kind
 * lives in its own field, so showing one replaces the previous instance, except the deprecation
 * notice, which is left alone while showing. getMissingPermissions lists which entries of
 * BuildConfig.Permissions are not yet granted.
 */
package com.lorvalia.main.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.BuildConfig;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    public static final String NOT_REMIND_DEPRECATED_ANNOUNCE = "NOT_REMIND_DEPRECATED_ANNOUNCE";
    public static final String EXTRA_FORCE_BACK_TO_MAIN = "EXTRA_FORCE_BACK_TO_MAIN";

    private final String tag = getClass().getSimpleName();
    final int permissionRequestCode = 8001;
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    public boolean isBTOn = false;
    public boolean isNetworkOn = false;
    private StateChangeListener stateListener = null;
    private MainApplication app;
    /**
     * Records which theme onCreate applied. onResume compares it with the live premium status.
     */
    boolean premiumTheme = false;

    private void setPremiumTheme(boolean isPremium) {
        premiumTheme = isPremium;
        int theme = premiumTheme ? R.style.PremiumAppTheme : R.style.DefaultAppTheme;
        applyThemeResource(theme);
    }

    private void applyThemeResource(@StyleRes int theme) {
        // On M and later, onApplyThemeResource is called with first=false. On earlier versions,
        // setTheme is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onApplyThemeResource(getTheme(), theme, false);
        } else {
            setTheme(theme);
        }
    }

    /**
     * Receives changes detected by ConnectivityReceiver. Because the receiver is registered
     * without a Handler, callbacks run on the main thread.
     */
    interface StateChangeListener {
        void onNetworkChanged(boolean state);
        void onBluetoothChanged(boolean state);
    }

    /**
     * Both actions share one receiver and filter. Unregistering must be paired with the single
     * registration made in onCreate.
     */
    private void registerStateReceiver(boolean isRegister) {
        if(isRegister) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, filter);
        } else {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields 0. Only STATE_ON and STATE_OFF update isBTOn.
                // Transitional states and 0 hit the default branch and return without notifying
                // the listener.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        isBTOn = true;
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        isBTOn = false;
                        break;
                    default:
                        return;
                }
                if(stateListener != null) stateListener.onBluetoothChanged(isBTOn);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // If the extra is absent it reads false, so the network is treated as on.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                isNetworkOn = !noConnectivity;
                if(stateListener != null) stateListener.onNetworkChanged(isNetworkOn);
            }
        }
    }

    @Nullable
    String[] getMissingPermissions() {
        // Returns null below Android M, and otherwise an array that is empty when everything is
        // granted. Callers must handle both cases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        ArrayList<String> requestPermissions = new ArrayList<>();
        for (String permission : BuildConfig.Permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
                Logger.log(Logger.LogLevel.Debug, "", "required: " + permission);
            }
        }
        if (requestPermissions.size() == 0) {
            Logger.log(Logger.LogLevel.Debug, "", "checkRequiredPermission()PERMISSION_GRANTED all");
        }
        return requestPermissions.toArray(new String[requestPermissions.size()]);
    }

    private void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter short-circuits to false. Otherwise the result is enable()'s return value,
        // and false shows the unavailable toast.
        boolean isEnabled = bluetoothAdapter != null && bluetoothAdapter.enable();
        Logger.log(Logger.LogLevel.Debug, tag, "Enable bluetooth: " +isEnabled);
        if (!isEnabled) {
            Toast.makeText(getApplicationContext(), getString(R.string.bluetooth_unavailable_dialog_content), Toast.LENGTH_LONG).show();
        }
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Takes an initial snapshot, because the receiver only updates the flags when a broadcast
     * arrives.
     */
    private void refreshConnectionState() {
        isBTOn = isBluetoothEnabled();
        isNetworkOn = isNetworkConnected();
    }

    void setStateListener(StateChangeListener listener) {
        stateListener = listener;
    }

    private MaterialDialog networkDialog;
    private MaterialDialog bluetoothDialog;
    private MaterialDialog deprecatedDialog;
    private MaterialDialog secureLockDialog;

    /**
     * Dismissing and nulling the field lets showBluetoothDialog replace any earlier instance. The
     * network and secure-lock helpers work the same way.
     */
    private void dismissBluetoothDialog() {
        if (bluetoothDialog != null) {
            bluetoothDialog.dismiss();
            bluetoothDialog = null;
        }
    }

    private void dismissNetworkDialog() {
        if (networkDialog != null) {
            networkDialog.dismiss();
            networkDialog = null;
        }
    }

    void dismissSecureLockDialog() {
        if (secureLockDialog != null) {
            secureLockDialog.dismiss();
            secureLockDialog = null;
        }
    }

    String getLanguageQuery() {
        //set language query string
        String locale = Locale.getDefault().toLanguageTag();
        // For example, "ja-JP" gives "?lang=ja", while "en-US" gives "".
        return locale.startsWith("ja") ? "?lang=ja" : "";
    }

    void showBluetoothDialog() {
        dismissBluetoothDialog();
        bluetoothDialog = new MaterialDialog.Builder(this)
                .title(R.string.bluetooth_unavailable_dialog_title)
                .content(R.string.bluetooth_unavailable_dialog_content)
                .positiveText(R.string.btn_enable)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, which) -> enableBluetooth())
                .build();
        bluetoothDialog.show();
    }

    void showNetworkDialog() {
        dismissNetworkDialog();
        networkDialog = new MaterialDialog.Builder(this)
                .title(R.string.network_unavailable_dialog_title)
                .content(R.string.network_unavailable_dialog_content)
                .positiveText(R.string.btn_go_to_settings)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, which) -> {
                    // Opens the top-level system Settings screen rather than a network-specific
                    // page.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                })
                .build();
        networkDialog.show();
    }

    void showSecureLockDialog() {
        dismissSecureLockDialog();
        // Not cancelable, so the only way out is the positive button, which is handled by
        // SettingsNavigationCallback.
        secureLockDialog = new MaterialDialog.Builder(this)
                .cancelable(false)
                .title(R.string.activate_secure_lock_dialog_title)
                .content(" - " + getString(R.string.activate_secure_lock_dialog_content))
                .positiveText(R.string.btn_go_to_settings)
                .onPositive(new SettingsNavigationCallback(this))
                .build();
        secureLockDialog.show();
    }

    public void onClickEnableBluetooth(View v) {
        showBluetoothDialog();
    }

    public void onClickGoToSettings(View v) {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views created afterwards use it.
        app = (MainApplication)getApplication();
        setPremiumTheme(app.isPremiumUser());
        super.onCreate(savedInstanceState);
        refreshConnectionState();
        registerStateReceiver(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver stays registered for the
        // activity's whole lifetime, not only while it is resumed.
        registerStateReceiver(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isPremium = app.isPremiumUser();
        // recreate() runs onCreate again, which applies the theme that matches the current status.
        if (premiumTheme != isPremium) recreate();
    }

    protected void showDeprecatedAnnounceDialog(Boolean showCheckBox) {
        // Unlike the other dialogs, a notice that is already showing is kept, and no second one is
        // built.
        if (deprecatedDialog != null && deprecatedDialog.isShowing()) return;

        deprecatedDialog = new MaterialDialog.Builder(this)
                .positiveText(R.string.btn_ok)
                .cancelable(false)
                .title(R.string.deprecated_announce_dialog_title)
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.announce_dialog, true)
                .onPositive((dialog, which) -> {
                    View inflatedView = dialog.getCustomView();
                    // The preference is saved only when OK is pressed with the checkbox ticked.
                    if (inflatedView != null && ((CheckBox) inflatedView.findViewById(R.id.remind_checkbox)).isChecked()) {
                        Globals.savePreference(this, BaseActivity.NOT_REMIND_DEPRECATED_ANNOUNCE, true);
                    }
                })
                .build();
        View dialogView = deprecatedDialog.getCustomView();
        // When showCheckBox is false the checkbox is hidden, so the reminder cannot be turned off
        // from this dialog.
        if (dialogView != null && !showCheckBox) {
            dialogView.findViewById(R.id.remind_checkbox).setVisibility(View.GONE);
        }
        deprecatedDialog.show();
    }
}
