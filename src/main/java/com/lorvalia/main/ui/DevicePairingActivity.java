/*
 * Shows the progress and outcome of a pairing flow, driven by launch intents and by broadcasts
 * received while resumed. Both carry a PairingState id, a progress value and possibly a
 * registration result; handleIntent and PairingStateReceiver feed these into updatePairingState,
 * updateProgress and showResultDialog. Progress only moves forward, and the stored state decides
 * whether the cancel button shows and which cancel dialog back or cancel opens. The GTBluetooth
 * object created in setupView supplies the device name on each resume and is released in
 * onDestroy. forceBackToMain, read from each intent, decides whether failure and cancel return to
 * MainActivity.
 */
package com.lorvalia.main.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.gt.common.NotExportedReceiver;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.bluetooth.GTBluetooth;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.DevicePairingActivityBinding;
import com.lorvalia.utility.log.Logger;

public class DevicePairingActivity extends BaseActivity implements View.OnClickListener {

  private final String logTag = DevicePairingActivity.class.getSimpleName();
  /**
   * Actions the receiver listens for: a state and progress update, a request to close this screen,
   * and a registration result carrying the two boolean extras below.
   */
  public static final String ACTION_PAIRING_STATE = "com.lorvalia.intent.action.PAIRING_STATE";
  public static final String ACTION_FINISH_PAIRING_PAGE = "com.lorvalia.intent.action.FINISH_PAIRING_PAGE";
  public static final String ACTION_PAIRING_RESULT = "com.lorvalia.intent.action.ACTION_PAIRING_RESULT";
  public static final String EXTRA_PAIRING_STATE = "EXTRA_PAIRING_STATE";
  public static final String EXTRA_PAIRING_PROGRESS = "EXTRA_PAIRING_PROGRESS";
  public static final String EXTRA_REGISTRATION_RESULT = "EXTRA_REGISTRATION_RESULT";
  public static final String EXTRA_REGISTRATION_UNKNOWN_ERROR = "EXTRA_REGISTRATION_UNKNOWN_ERROR";

  private DevicePairingActivityBinding binding;
  private GTBluetooth bluetooth;

  private final PairingStateReceiver pairingReceiver = new PairingStateReceiver();

  /**
   * Progress milestones in increasing order. updateProgress ignores any value that is not above
   * the current one, so a late 10 arriving after 30 leaves the bar at 30.
   */
  public static final int DEVICE_PAIRING_PROGRESS_PAIRED = 10;
  public static final int DEVICE_PAIRING_PROGRESS_CONNECTED = 20;
  public static final int DEVICE_PAIRING_PROGRESS_COMMAND_INFO = 30;
  public static final int DEVICE_PAIRING_PROGRESS_COMMAND_INIT = 60;
  public static final int DEVICE_PAIRING_PROGRESS_COMMAND_FINAL = 99;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");
    binding = DataBindingUtil.setContentView(this, R.layout.device_pairing_activity);
    setupView();
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.log(Logger.LogLevel.Info, logTag, "onNewIntent()...");
    handleIntent(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
    releaseBluetooth();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.log(Logger.LogLevel.Info, logTag, "onPause()...");
    pairingReceiver.unregister();
  }

  @Override
  protected void onResume() {
    super.onResume();
    Logger.log(Logger.LogLevel.Info, logTag, "onResume()...");
    pairingReceiver.register(this);
    // bluetooth is created in setupView from onCreate, so it is set by the time onResume runs.
    binding.setDeviceName(bluetooth.getBTDeviceName());
  }

  public enum PairingState {
    NotStarted(0),
    Pairing(1),
    Completing(2),
    Succeed(3),
    Failed(4),
    Unknown(255);

    private final int id;

    PairingState(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    /**
     * Linear search over the constants; an id with no match, such as 7, maps to Unknown instead of
     * throwing.
     */
    public static final PairingState fromId(int id) {
      for (PairingState type : PairingState.values()) {
        if (id == type.getId()) {
          return type;
        }
      }
      return PairingState.Unknown;
    }
  }

  private PairingState pairingState = PairingState.NotStarted;
  /**
   * Taken from EXTRA_FORCE_BACK_TO_MAIN of the latest intent. When true, the failure and cancel
   * paths start MainActivity before finishing; the success path always does.
   */
  private boolean forceBackToMain = false;
  private class PairingStateReceiver extends BroadcastReceiver {

    private IntentFilter filter;
    private boolean registered = false;
    private Context context;

    public PairingStateReceiver() {
      filter = new IntentFilter();
      filter.addAction(ACTION_PAIRING_STATE);
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
      filter.addAction(ACTION_FINISH_PAIRING_PAGE);
      filter.addAction(ACTION_PAIRING_RESULT);
    }

    public void unregister() {
      if (!registered) {
        return;
      }
      context.unregisterReceiver(this);
      registered = false;
    }

    public void register(Context context) {
      if (registered) {
        return;
      }
      this.context = context;
      // On API 33 and above one registration with RECEIVER_NOT_EXPORTED covers all four actions.
      // Below that, the three app actions go through NotExportedReceiver.register, the system bond
      // broadcast is registered separately with its own filter, and the prebuilt filter is not
      // used.
      if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED); else {
        IntentFilter own = new IntentFilter(ACTION_PAIRING_STATE);
        own.addAction(ACTION_FINISH_PAIRING_PAGE);
        own.addAction(ACTION_PAIRING_RESULT);
        NotExportedReceiver.register(context, this, own);
        context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
      }
      registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Logger.log(Logger.LogLevel.Debug, logTag, "PairingStateReceiver onReceive()... " + action);
      if(action == null) {
        return;
      }
      switch (action) {

        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
          int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
          switch (bondState) {
            case BluetoothDevice.BOND_BONDING:
              Logger.log(Logger.LogLevel.Debug, logTag, "BluetoothBondStateReceiver Bond State: BOND_BONDING");
              break;
            case BluetoothDevice.BOND_BONDED:
              Logger.log(Logger.LogLevel.Debug, logTag, "BluetoothBondStateReceiver Bond State: BOND_BONDED");
              // A completed bond resets the title and raises progress to at least 10.
              binding.setTitle(getString(R.string.device_pairing_title_pairing));
              updateProgress(DEVICE_PAIRING_PROGRESS_PAIRED);
              break;
            case BluetoothDevice.BOND_NONE:
              Logger.log(Logger.LogLevel.Debug, logTag, "BluetoothBondStateReceiver Bond State: BOND_NONE");
              break;
            default:
              break;
          }
          break;

        case ACTION_PAIRING_STATE:
          handleStateIntent(intent);
          break;

        case ACTION_FINISH_PAIRING_PAGE:
          finish();
          break;

        case ACTION_PAIRING_RESULT:
          // Missing extras read as false, so a result broadcast without EXTRA_REGISTRATION_RESULT
          // shows the failure dialog with the general text.
          boolean resultFlag = intent.getBooleanExtra(EXTRA_REGISTRATION_RESULT, false);
          boolean unknownError = intent.getBooleanExtra(EXTRA_REGISTRATION_UNKNOWN_ERROR, false);
          showResultDialog(resultFlag, unknownError);
          break;
      }
    }
  }

  /**
   * Runs for the launch intent and for onNewIntent. A missing state extra yields NotStarted, which
   * shows the cancel button. Unlike handleStateIntent, it also shows a result dialog, but only
   * when EXTRA_REGISTRATION_RESULT is present; containsKey tells an absent key apart from an
   * explicit false.
   */
  private void handleIntent(Intent intent) {
    forceBackToMain = intent.getBooleanExtra("EXTRA_FORCE_BACK_TO_MAIN", false);
    // Get pairing state from intent
    PairingState st = PairingState.fromId(intent.getIntExtra(EXTRA_PAIRING_STATE,
            PairingState.NotStarted.getId()));
    updatePairingState(st);
    Bundle ex = intent.getExtras();
    if (ex == null) {
      return;
    }
    if (ex.containsKey(EXTRA_REGISTRATION_RESULT)) {
      boolean unknownError = intent.getBooleanExtra(EXTRA_REGISTRATION_UNKNOWN_ERROR, false);
      showResultDialog(intent.getBooleanExtra(EXTRA_REGISTRATION_RESULT, false), unknownError);
    }
    if (ex.containsKey(EXTRA_PAIRING_PROGRESS)) {
      // A present but non-int value would read as 0, which updateProgress ignores because progress
      // starts at 0 and never drops.
      updateProgress(intent.getIntExtra(EXTRA_PAIRING_PROGRESS, 0));
    }
  }

  private void updatePairingState(PairingState pairingState) {
    Logger.log(Logger.LogLevel.Debug, logTag, "updatePairingState()... " + pairingState);
    this.pairingState = pairingState;
    // Once the state is Completing, Succeed or Failed the cancel button is hidden; NotStarted,
    // Pairing and Unknown (through default) show it.
    switch (this.pairingState) {
      case Completing:
      case Succeed:
      case Failed:
        binding.setShowCancelButton(false);
        break;
      case NotStarted:
      case Pairing:
      default:
        binding.setShowCancelButton(true);
        break;
    }
  }

  /**
   * Both dialogs are non-cancelable, so OK is the only way out. Success always starts MainActivity
   * with the force-back flag and then finishes. Failure shows the unknown-error text when
   * unknownError is true, and returns to MainActivity only if forceBackToMain is set.
   */
  private void showResultDialog(boolean resultFlag, boolean unknownError) {
    MaterialDialog.Builder dialogBuilder;
    MaterialDialog.SingleButtonCallback buttonCallback;
    if (resultFlag) {
      dialogBuilder = new MaterialDialog.Builder(DevicePairingActivity.this)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(R.string.pairing_completed_title)
              .content(R.string.pairing_completed_description)
              .positiveText(R.string.btn_ok);

      buttonCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          startActivity(new Intent(DevicePairingActivity.this, MainActivity.class)
                  .putExtra("EXTRA_FORCE_BACK_TO_MAIN", true));
          finish();
        }
      };

    } else {
      int contentResId = unknownError ? R.string.pairing_failed_description_unknown : R.string.pairing_failed_description_general;
      dialogBuilder = new MaterialDialog.Builder(DevicePairingActivity.this)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(R.string.pairing_failed_title)
              .content(contentResId)
              .positiveText(R.string.btn_ok);

      buttonCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          if (forceBackToMain) {
            startActivity(new Intent(DevicePairingActivity.this, MainActivity.class)
                    .putExtra("EXTRA_FORCE_BACK_TO_MAIN", true));
          }
          finish();
        }
      };
    }

    dialogBuilder.onPositive(buttonCallback).show();
  }

  /**
   * Broadcast counterpart of handleIntent; it neither updates forceBackToMain nor looks for a
   * registration result.
   */
  private void handleStateIntent(Intent intent) {
    // Get pairing state from intent
    PairingState st = PairingState.fromId(intent.getIntExtra(EXTRA_PAIRING_STATE,
            PairingState.NotStarted.getId()));
    updatePairingState(st);
    Bundle ex = intent.getExtras();
    if (ex == null) {
      return;
    }
    if (ex.containsKey(EXTRA_PAIRING_PROGRESS)) {
      updateProgress(intent.getIntExtra(EXTRA_PAIRING_PROGRESS, 0));
    }
  }

  private void updateProgress(int progress) {
    // Keeps progress monotonic: with the bar at 20, a call with 10 or 20 returns early and a call
    // with 60 raises it.
    if (binding.getProgress() >= progress) {
      return;
    }
    binding.setProgress(progress);
  }

  /**
   * While completing, only an informational OK dialog appears and nothing is cancelled. Otherwise
   * Continue has no handler of its own, and Cancel finishes the activity, going to MainActivity
   * first if forceBackToMain is set.
   */
  private void showCancelDialog(boolean isCompleting) {
    MaterialDialog.Builder dialogBuilder;
    if (isCompleting) {
      dialogBuilder = new MaterialDialog.Builder(DevicePairingActivity.this)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(R.string.pairing_alert_title)
              .content(R.string.pairing_alert_description)
              .positiveText(R.string.btn_ok);
    } else {
      dialogBuilder = new MaterialDialog.Builder(DevicePairingActivity.this)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(R.string.pairing_cancel_confirm_title)
              .positiveText(R.string.btn_continue)
              .negativeText(R.string.btn_cancel)
              .onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                  if (forceBackToMain) {
                    startActivity(new Intent(DevicePairingActivity.this, MainActivity.class)
                            .putExtra("EXTRA_FORCE_BACK_TO_MAIN", true));
                  }
                  finish();
                }
              });
    }
    dialogBuilder.show();
  }

  private void setupView() {
    // Creates the GTBluetooth instance that onResume and onDestroy rely on, then resets title,
    // progress and cancel button before onCreate applies the intent.
    bluetooth = new GTBluetooth(this);
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    getWindow().setStatusBarColor(getResources().getColor(R.color.defaultColorWindowBackground, null));
    binding.setTitle(getString(R.string.device_pairing_title_pairing));
    binding.setProgress(0);
    binding.setShowCancelButton(true);
  }

  private void handleCancel() {
    // Only Completing gets the alert that does not cancel; every other state, including Succeed
    // and Failed, offers the cancel confirmation.
    switch (pairingState) {
      case Completing:
        showCancelDialog(true);
        break;
      case NotStarted:
      case Pairing:
      case Succeed:
      case Failed:
      case Unknown:
      default:
        showCancelDialog(false);
        break;
    }

  }

  private void releaseBluetooth() {
    bluetooth.release();
  }

  @Override
  public void onClick(View view) {
    // The cancel id comes from a different R class; clicks on any other view are ignored.
    if (view.getId() == com.talrelio.mfasdk.R.id.btn_cancel) {
      handleCancel();
    }
  }

  @Override
  public void onBackPressed() {
    // super is never called, so back cannot close the screen directly; it opens the same cancel
    // dialogs as the button.
    Logger.log(Logger.LogLevel.Info, logTag, "onBackPressed()... pairing state: " + pairingState);
    handleCancel();
  }
}
