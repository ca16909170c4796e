/*
 * Lists computer devices and routes actions on them to the host MainActivity. onCreateView creates
 * the binding, the adapter built around uiCallback, and the mainApplication reference;
 * onActivityCreated then starts observing ComputerDeviceListViewModel. mainHandler acts on message
 * codes 100 (show detail), 101 (confirm removal) and 102 (change unlock mode, with the mode in
 * arg1). Between onResume and onPause a receiver watches Bluetooth bond changes and opens
 * DevicePairingActivity once a bond completes.
 */
package com.lorvalia.main.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.UnlockMode;
import com.lorvalia.main.viewmodel.ComputerDeviceListViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceListFragmentBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public class ComputerDeviceListFragment extends Fragment {
  final String tag = ComputerDeviceListFragment.class.getSimpleName();
  private ComputerDeviceAdapter computerDeviceAdapter;
  private ComputerDeviceListFragmentBinding binding;
  private MaterialDialog dialog;
  private BluetoothBondStateReceiver bluetoothReceiver = new BluetoothBondStateReceiver();

  /**
   * The weak reference lets a discarded fragment be collected while messages are still queued;
   * such messages are logged and dropped.
   */
  static class MainHandler extends Handler {
    private final String tag = "ComputerDeviceListFragment MainHandler";
    private final WeakReference<ComputerDeviceListFragment> fragmentRef;
    MainHandler(ComputerDeviceListFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
      Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what);
      ComputerDeviceListFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      switch (msg.what) {
        case 100: {
          // instanceof also rejects a null obj, so a message without a device does nothing.
          if (msg.obj instanceof ComputerDevice) {
            if (fragment.getActivity() == null) {
              return;
            }
            ((MainActivity)fragment.getActivity()).showComputerDeviceDetailFragment((ComputerDevice)msg.obj);
          }
          break;
        }
        case 101: {
          if (msg.obj instanceof ComputerDevice) {
            if (fragment.getActivity() == null) {
              return;
            }
            ((MainActivity)fragment.getActivity()).showConfirmRemoveDialog((ComputerDevice)msg.obj);
          }
          break;
        }
        // arg1 carries the requested mode. For non-premium users the change is never applied:
        // asking for TrustMode opens the try-it dialog, and any other mode returns silently. This
        // reads fragment.mainApplication, which is only set once onCreateView has run.
        case 102: {
          int unlockMode = msg.arg1;
          if (msg.obj instanceof ComputerDevice) {
            ComputerDevice computerDevice = (ComputerDevice) msg.obj;
            Logger.log(Logger.LogLevel.Debug, tag, "Switch unlock modes... original: " + computerDevice.getUnlockMode() + ", new: " + unlockMode);
            if (!fragment.mainApplication.isPremiumUser()) {
              if (unlockMode == UnlockMode.TrustMode.getId()) {
                fragment.showTryItDialog(computerDevice);
              }
              // Returning here skips setUnlockMode, so the device keeps its stored mode.
              return;
            }
            if (fragment.getActivity() == null) {
              return;
            }
            // Premium path: the device object is changed in place and then passed to
            // MainActivity.updateComputerDevice.
            computerDevice.setUnlockMode(unlockMode);
            ((MainActivity)fragment.getActivity()).updateComputerDevice(computerDevice);
          }
          break;
        }
      }
    }
  }

  final MainHandler mainHandler = new MainHandler(this);

  /**
   * The registered flag makes register and unregister no-ops when repeated, so the
   * onResume/onPause pair never registers twice or unregisters a receiver that was never added.
   * The context given to register is kept so that unregister uses the same one.
   */
  private class BluetoothBondStateReceiver extends BroadcastReceiver {
    private IntentFilter filter;
    private boolean registered = false;
    private Context context;

    public BluetoothBondStateReceiver() {
      filter = new IntentFilter();
      filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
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
      context.registerReceiver(this, filter);
      registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      Logger.log(Logger.LogLevel.Debug, tag, "BluetoothBondStateReceiver onReceive()... " + action);
      if(action == null) {
        return;
      }
      switch (action) {
        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
          // A missing extra defaults to BOND_NONE, which only logs.
          int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
          switch (bondState) {
            case BluetoothDevice.BOND_BONDING:
              Logger.log(Logger.LogLevel.Debug, tag, "BluetoothBondStateReceiver Bond State: BOND_BONDING");
              break;
            case BluetoothDevice.BOND_BONDED:
              Logger.log(Logger.LogLevel.Debug, tag, "BluetoothBondStateReceiver Bond State: BOND_BONDED");
              // A completed bond opens DevicePairingActivity already in the Pairing state with
              // progress 10, equal to DEVICE_PAIRING_PROGRESS_PAIRED. It uses the fragment's
              // getActivity and startActivity, which registration limited to the resumed period
              // keeps attached.
              Intent it = new Intent(getActivity(), DevicePairingActivity.class);
              it.putExtra(DevicePairingActivity.EXTRA_PAIRING_STATE, DevicePairingActivity.PairingState.Pairing.getId());
              it.putExtra(DevicePairingActivity.EXTRA_PAIRING_PROGRESS, 10);
              startActivity(it);
              break;
            case BluetoothDevice.BOND_NONE:
              Logger.log(Logger.LogLevel.Debug, tag, "BluetoothBondStateReceiver Bond State: BOND_NONE");
              break;
            default:
              break;
          }
          break;
      }
    }
  }

  /**
   * Built during construction with this fragment, and handed to the adapter created in
   * onCreateView.
   */
  private final ComputerDeviceUiCallback uiCallback = new ComputerDeviceListClickHandler(this);

  private MainApplication mainApplication;

  /**
   * Cancelling passes the device back to updateComputerDevice, with its mode unchanged by the
   * handler. The subscribe button calls showDeprecatedAnnounceDialog(false) and then dismisses the
   * dialog and clears the field.
   */
  private void showTryItDialog(final ComputerDevice device) {
    if (getActivity() == null) {
      return;
    }
    dialog = new MaterialDialog.Builder(getActivity())
            .customView(R.layout.try_it_dialog, true)
            .cancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                ((MainActivity)getActivity()).updateComputerDevice(device);
              }
            })
            .show();
    // The custom view exists only after show(), built from try_it_dialog.
    View view = dialog.getCustomView();
    view.findViewById(R.id.btn_subscribe).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainActivity)getActivity()).showDeprecatedAnnounceDialog(false);
        if (dialog != null) {
          dialog.dismiss();
          dialog = null;
        }
      }
    });
  }

  private void observeModel(ComputerDeviceListViewModel model) {
    model.getObservableComputerDevices().observe(getViewLifecycleOwner(), new Observer<List<ComputerDeviceEntity>>() {
      @Override
      public void onChanged(@Nullable List<ComputerDeviceEntity> computerDevices) {
        // A null list from LiveData is shown as loading. executePendingBindings applies the
        // loading flag at once instead of on the next frame.
        if (computerDevices != null) {
          binding.setIsLoading(false);
          computerDeviceAdapter.updateDevices(computerDevices);
        } else {
          binding.setIsLoading(true);
        }
        binding.executePendingBindings();
      }
    });
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to this fragment and created without a factory.
    final ComputerDeviceListViewModel viewModel =
            ViewModelProviders.of(this).get(ComputerDeviceListViewModel.class);
    observeModel(viewModel);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    Logger.log(Logger.LogLevel.Info, tag, "onCreateView()...");
    binding = DataBindingUtil.inflate(inflater, R.layout.computer_device_list_fragment, container, false);
    // Cached here because the handler's premium check and onResume's queryPurchase read it;
    // getActivity must be non-null at this point.
    mainApplication = (MainApplication) getActivity().getApplication();
    computerDeviceAdapter = new ComputerDeviceAdapter(uiCallback);
    binding.computerDeviceList.setAdapter(computerDeviceAdapter);
    return binding.getRoot();
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.log(Logger.LogLevel.Info, tag, "onPause()...");
    // Pairs with the registration in onResume, so bond broadcasts open the pairing screen only
    // while this list is resumed.
    bluetoothReceiver.unregister();
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log(Logger.LogLevel.Info, tag, "onResume()...");
    bluetoothReceiver.register(getActivity());
    // Asks the application to query purchases on every resume.
    mainApplication.queryPurchase();
  }
}
