/*
 * Shows one computer device as a no-title dialog with its unlock history. forComputerDevice stores
 * the machine id in the arguments. onCreateView builds the binding and the history adapter, and
 * onActivityCreated then creates the view model from that id and observes it, so the binding and
 * adapter must exist before observeModel runs. A tap on remove goes through removeCallback, which
 * posts message 100 to MainHandler, and the handler passes the device to
 * MainActivity.showConfirmRemoveDialog.
 */
package com.lorvalia.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.ComputerDeviceDetailFragmentBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

public class ComputerDeviceDetailFragment  extends DialogFragment {
  private final String tag = ComputerDeviceDetailFragment.class.getSimpleName();
  /**
   * Holds the fragment only weakly, so queued messages do not keep a discarded fragment reachable,
   * and a message that arrives after it is collected is dropped; only code 100 is acted on.
   */
  private static class MainHandler extends Handler {
    private final String tag = "ComputerDeviceDetailFragment MainHandler";
    private final WeakReference<ComputerDeviceDetailFragment> fragmentRef;
    MainHandler(ComputerDeviceDetailFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
      Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what);
      ComputerDeviceDetailFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      switch (msg.what) {
        case 100: {
          // Both the activity and the payload are checked because the message may run after the
          // fragment has detached; the cast requires the host to be a MainActivity.
          if (fragment.getActivity() != null && msg.obj != null) {
            ((MainActivity) fragment.getActivity()).showConfirmRemoveDialog((ComputerDevice) msg.obj);
          }
          break;
        }
      }
    }
  }

  /**
   * Created in a field initializer, so the handler binds to the Looper of the thread that
   * constructs the fragment.
   */
  private final MainHandler handler = new MainHandler(this);

  private ComputerDeviceDetailFragmentBinding binding;
  private UnlockHistoryAdapter unlockHistoryAdapter;
  private RecyclerView unlockHistoryRecyclerView;

  /**
   * Both observers are tied to the view lifecycle, so they stop when the view is destroyed and are
   * added again on each onActivityCreated. A null history list means loading, while any non-null
   * list, even an empty one, clears the loading flag.
   */
  private void observeModel(final ComputerDeviceDetailViewModel model) {
    model.getObservableComputerDevice().observe(getViewLifecycleOwner(), new Observer<ComputerDeviceEntity>() {
      @Override
      public void onChanged(@Nullable final ComputerDeviceEntity computerDevice) {
        // Each device emission, including null, is handed back to the model.
        model.setComputerDevice(computerDevice);
      }
    });
    model.getObservableUnlockHistories().observe(getViewLifecycleOwner(), unlockHistoryList -> {
      if (unlockHistoryList != null) {
        binding.setIsLoading(false);
        unlockHistoryAdapter.setUnlockHistoryList(unlockHistoryList);
        // Scrolls to the top only when a row exists; with an empty list the position is left
        // alone.
        if (unlockHistoryList.size() > 0) {
          unlockHistoryRecyclerView.smoothScrollToPosition(0);
        }
      } else {
        binding.setIsLoading(true);
      }
    });
  }

  public static ComputerDeviceDetailFragment forComputerDevice(String machineId) {
    ComputerDeviceDetailFragment fragment = new ComputerDeviceDetailFragment();
    Bundle args = new Bundle();
    args.putString("machine_id", machineId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Ignores a null device; otherwise it defers the dialog through the handler instead of calling
   * the activity directly.
   */
  private final DetailCallback<ComputerDevice> removeCallback = new DetailCallback<ComputerDevice>() {
    @Override
    public void onRemoveButtonClick(ComputerDevice device) {
      if (device != null) {
        Message.obtain(handler, 100, device).sendToTarget();
      }
    }
  };

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getArguments() is set only by forComputerDevice, and the machine id read here keys the view
    // model; ViewModelProviders.of(this, factory) returns the same model for this fragment while
    // it lives.
    ComputerDeviceDetailViewModel.Factory factory =
            new ComputerDeviceDetailViewModel.Factory(getActivity().getApplication(), getArguments().getString("machine_id"));
    final ComputerDeviceDetailViewModel model =
            ViewModelProviders.of(this, factory).get(ComputerDeviceDetailViewModel.class);
    binding.setViewModel(model);
    observeModel(model);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance keeps this fragment object across configuration changes.
    setRetainInstance(true);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogLightTheme);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.computer_device_detail_fragment, container, false);
    // The same view is reached twice, by id for scrolling and as binding.unlockHistoryList for the
    // adapter, because the binding field is generated from the unlock_history_list id.
    unlockHistoryRecyclerView = binding.getRoot().findViewById(R.id.unlock_history_list);
    unlockHistoryAdapter = new UnlockHistoryAdapter();
    binding.unlockHistoryList.setAdapter(unlockHistoryAdapter);
    binding.setCallback(removeCallback);
    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.log(Logger.LogLevel.Info, tag, "onResume()...");
  }
}
