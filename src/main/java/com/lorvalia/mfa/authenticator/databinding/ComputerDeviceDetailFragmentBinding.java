/*
 * Declares the view references and bindable variables for the computer device detail layout, along
 * with the static factories that inflate that layout or attach to an already inflated one. The
 * inflate and bind overloads without a component fill in DataBindingUtil.getDefaultComponent() and
 * pass to the forms that take one. Those forms call into ViewDataBinding with
 * R.layout.computer_device_detail_fragment. The three variable setters are abstract: a subclass
 * stores each value, marks what must be redrawn and writes to the views held in the final fields.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvalia.main.ui.DetailCallback;
import com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel;
import com.lorvalia.mfa.authenticator.R;

public abstract class ComputerDeviceDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnDelete;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageView imgDelete;

  @NonNull
  public final ImageView imgUnlockMode;

  @NonNull
  public final TextView txtDelete;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtOperationHistory;

  @NonNull
  public final TextView txtUnlockMode;

  @NonNull
  public final TextView txtUnlockModeDescription;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final RecyclerView unlockHistoryList;

  /**
   * Read by the subclass when the delete button is clicked; getCallback returns whatever was last
   * set, null before any call.
   */
  @Bindable
  protected DetailCallback mCallback;

  /**
   * Backs the layout's isLoading variable; getIsLoading returns the last value stored by
   * setIsLoading, false before any call.
   */
  @Bindable
  protected boolean mIsLoading;

  /**
   * Supplies the observable device entity the subclass draws from; null until setViewModel runs.
   */
  @Bindable
  protected ComputerDeviceDetailViewModel mViewModel;

  /**
   * The views arrive already located by the caller, in the order listed; _localFieldCount tells
   * ViewDataBinding how many observable fields the subclass will register for change tracking.
   */
  protected ComputerDeviceDetailFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout btnDelete, View dividerLine, ImageView imgDelete,
      ImageView imgUnlockMode, TextView txtDelete, TextView txtDeviceName,
      TextView txtOperationHistory, TextView txtUnlockMode, TextView txtUnlockModeDescription,
      TextView txtUserName, RecyclerView unlockHistoryList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDelete = btnDelete;
    this.dividerLine = dividerLine;
    this.imgDelete = imgDelete;
    this.imgUnlockMode = imgUnlockMode;
    this.txtDelete = txtDelete;
    this.txtDeviceName = txtDeviceName;
    this.txtOperationHistory = txtOperationHistory;
    this.txtUnlockMode = txtUnlockMode;
    this.txtUnlockModeDescription = txtUnlockModeDescription;
    this.txtUserName = txtUserName;
    this.unlockHistoryList = unlockHistoryList;
  }

  public abstract void setCallback(@Nullable DetailCallback callback);

  @Nullable
  public DetailCallback getCallback() {
    return mCallback;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  public abstract void setViewModel(@Nullable ComputerDeviceDetailViewModel viewModel);

  @Nullable
  public ComputerDeviceDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ComputerDeviceDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated tree is added to root; root may be null, in which case
    // nothing is attached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComputerDeviceDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, through the two-argument overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComputerDeviceDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding object created for R.layout.computer_device_detail_fragment, typed as
    // this abstract class.
    return ViewDataBinding.<ComputerDeviceDetailFragmentBinding>inflateInternal(inflater, R.layout.computer_device_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ComputerDeviceDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComputerDeviceDetailFragmentBinding>inflateInternal(inflater, R.layout.computer_device_detail_fragment, null, false, component);
  }

  public static ComputerDeviceDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComputerDeviceDetailFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // view must be the root of a tree inflated from R.layout.computer_device_detail_fragment,
    // since the result is cast to this binding type.
    return (ComputerDeviceDetailFragmentBinding)bind(component, view, R.layout.computer_device_detail_fragment);
  }
}
