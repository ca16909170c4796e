/*
 * Declares the typed binding for the cloud account list layout: its six views with ids as final
 * fields, the isLoading and callback variables, and static factories. The inflate and bind
 * overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads, which call ViewDataBinding's inflateInternal or bind with
 * R.layout.cloud_account_list_fragment. The setters are abstract, so a subclass must write
 * mIsLoading and mCallback for the getters to return the new values.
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

import com.lorvalia.main.ui.CloudAccountListCallback;
import com.lorvalia.mfa.authenticator.R;

/**
 * Typed view holder for R.layout.cloud_account_list_fragment, with the isLoading and callback
 * variables. The setters are left to the subclass.
 */
public abstract class CloudAccountListFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout btnAddCloudAccount;

  @NonNull
  public final RecyclerView cloudAccountList;

  @NonNull
  public final ImageView imgAdd;

  @NonNull
  public final TextView txtAdd;

  @NonNull
  public final TextView txtGroupName;

  @NonNull
  public final TextView txtNewFeature;

  /**
   * Written only by the subclass setter, so getIsLoading returns false until setIsLoading runs.
   */
  @Bindable
  protected boolean mIsLoading;

  @Bindable
  protected CloudAccountListCallback mCallback;

  /**
   * Views arrive already found and are matched by position alone; swapping two of the three
   * TextView arguments would compile and bind the wrong views.
   */
  protected CloudAccountListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout btnAddCloudAccount, RecyclerView cloudAccountList, ImageView imgAdd,
      TextView txtAdd, TextView txtGroupName, TextView txtNewFeature) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddCloudAccount = btnAddCloudAccount;
    this.cloudAccountList = cloudAccountList;
    this.imgAdd = imgAdd;
    this.txtAdd = txtAdd;
    this.txtGroupName = txtGroupName;
    this.txtNewFeature = txtNewFeature;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  public abstract void setCallback(@Nullable CloudAccountListCallback callback);

  @Nullable
  public CloudAccountListCallback getCallback() {
    return mCallback;
  }

  @NonNull
  public static CloudAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no parent to build LayoutParams from, so
    // they are dropped until the view is added to one.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CloudAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The parent supplies LayoutParams for the root; with attachToParent true the root is also
    // added to it.
    return ViewDataBinding.<CloudAccountListFragmentBinding>inflateInternal(inflater, R.layout.cloud_account_list_fragment, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static CloudAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CloudAccountListFragmentBinding>inflateInternal(inflater, R.layout.cloud_account_list_fragment, null, false, component);
  }

  /**
   * Binds a view that already exists, such as one inflated elsewhere from this layout, instead of
   * inflating a new one.
   */
  public static CloudAccountListFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudAccountListFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (CloudAccountListFragmentBinding)bind(component, view, R.layout.cloud_account_list_fragment);
  }
}
