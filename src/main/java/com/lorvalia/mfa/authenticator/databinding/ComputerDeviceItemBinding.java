/*
 * Declares the row layout's switch and account container, the callback and device variables, and
 * the static factories that inflate R.layout.computer_device_item or bind an existing tree to it.
 * The overloads without a component pass DataBindingUtil.getDefaultComponent() down to the forms
 * that call ViewDataBinding. The variable setters are abstract and left to a subclass.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.model.ComputerDevice;
import com.lorvalia.main.ui.ComputerDeviceUiCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class ComputerDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout layoutAccount;

  @NonNull
  public final Switch switchUnlockMode;

  /**
   * Receives row clicks and switch changes in the subclass; while it is null both events have no
   * effect.
   */
  @Bindable
  protected ComputerDeviceUiCallback mCallback;

  /**
   * Source of the row's texts and switch state; getComputerDevice returns the last value set, null
   * initially.
   */
  @Bindable
  protected ComputerDevice mComputerDevice;

  /**
   * _localFieldCount is the number of observable fields the subclass registers for change
   * tracking.
   */
  protected ComputerDeviceItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutAccount, Switch switchUnlockMode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutAccount = layoutAccount;
    this.switchUnlockMode = switchUnlockMode;
  }

  public abstract void setCallback(@Nullable ComputerDeviceUiCallback callback);

  @Nullable
  public ComputerDeviceUiCallback getCallback() {
    return mCallback;
  }

  public abstract void setComputerDevice(@Nullable ComputerDevice computerDevice);

  @Nullable
  public ComputerDevice getComputerDevice() {
    return mComputerDevice;
  }

  @NonNull
  public static ComputerDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComputerDeviceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ComputerDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ComputerDeviceItemBinding>inflateInternal(inflater, R.layout.computer_device_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ComputerDeviceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ComputerDeviceItemBinding>inflateInternal(inflater, R.layout.computer_device_item, null, false, component);
  }

  public static ComputerDeviceItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComputerDeviceItemBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a tree inflated from R.layout.computer_device_item, since the
    // result is cast to this type.
    return (ComputerDeviceItemBinding)bind(component, view, R.layout.computer_device_item);
  }
}
