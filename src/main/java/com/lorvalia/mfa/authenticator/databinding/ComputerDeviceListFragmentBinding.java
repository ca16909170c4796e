/*
 * Gives typed access to the views of the computer_device_list_fragment layout and to one bindable
 * isLoading flag. A caller creates a binding through the static inflate or bind methods, which go
 * through ViewDataBinding with the layout id and DataBindingUtil's default component unless a
 * component is given. The object returned is a concrete subclass that implements setIsLoading. The
 * five view fields are set once in the constructor, and the flag is read back through
 * getIsLoading.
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

import com.lorvalia.mfa.authenticator.R;

public abstract class ComputerDeviceListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnAddComputerDevice;

  @NonNull
  public final RecyclerView computerDeviceList;

  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final TextView txtAdd;

  @NonNull
  public final TextView txtGroupName;

  /**
   * Backing value for getIsLoading; only a subclass writes it, through its setIsLoading override.
   */
  @Bindable
  protected boolean mIsLoading;

  /**
   * Keeps the views the subclass has already located in the inflated layout; the first three
   * arguments go straight to ViewDataBinding.
   */
  protected ComputerDeviceListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnAddComputerDevice, RecyclerView computerDeviceList, ImageView imgAdd,
      TextView txtAdd, TextView txtGroupName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddComputerDevice = btnAddComputerDevice;
    this.computerDeviceList = computerDeviceList;
    this.imgAdd = imgAdd;
    this.txtAdd = txtAdd;
    this.txtGroupName = txtGroupName;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  /**
   * Creates the root without a parent by way of the two-argument overload, using the default
   * component.
   */
  @NonNull
  public static ComputerDeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ComputerDeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters and receives the root view only when attachToParent is
    // true.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ComputerDeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ComputerDeviceListFragmentBinding>inflateInternal(inflater, R.layout.computer_device_list_fragment, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static ComputerDeviceListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the inflated root view detached.
    return ViewDataBinding.<ComputerDeviceListFragmentBinding>inflateInternal(inflater, R.layout.computer_device_list_fragment, null, false, component);
  }

  /**
   * Wraps a view already inflated from computer_device_list_fragment, using the default component.
   */
  public static ComputerDeviceListFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ComputerDeviceListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from computer_device_list_fragment.
    return (ComputerDeviceListFragmentBinding)bind(component, view, R.layout.computer_device_list_fragment);
  }
}
