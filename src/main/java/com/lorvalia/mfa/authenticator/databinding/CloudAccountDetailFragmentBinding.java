/*
 * Declares the binding for the cloud_account_detail_fragment layout. It holds eleven view fields
 * found in that layout and five bindable values: a DetailCallback, an error string, history-error
 * and loading flags, and a CloudAccountDetailViewModel. Getters return the stored values directly,
 * while every setter is abstract, so the subclass decides which views to refresh when a value
 * changes. The static inflate and bind overloads mirror each other. Those without a component pass
 * DataBindingUtil's default component through to inflateInternal or bind with
 * R.layout.cloud_account_detail_fragment.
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
import com.lorvalia.main.viewmodel.CloudAccountDetailViewModel;
import com.lorvalia.mfa.authenticator.R;

public abstract class CloudAccountDetailFragmentBinding extends ViewDataBinding {
  /**
   * A RelativeLayout rather than a button; the subclass attaches the delete click listener to it.
   */
  @NonNull
  public final RelativeLayout btnDelete;

  @NonNull
  public final View dividerLine;

  @NonNull
  public final ImageView imgCompanyLogo;

  @NonNull
  public final ImageView imgDelete;

  /**
   * The subclass sets it to the opposite visibility of txtError, both driven by mIsHistoryError.
   */
  @NonNull
  public final RecyclerView signInHistoryList;

  @NonNull
  public final TextView txtAccount;

  @NonNull
  public final TextView txtCompanyName;

  @NonNull
  public final TextView txtDelete;

  /**
   * Shows mError, and is visible only while mIsHistoryError is true.
   */
  @NonNull
  public final TextView txtError;

  @NonNull
  public final TextView txtOperationHistory;

  @NonNull
  public final TextView txtWebAppName;

  /**
   * Read at click time by the subclass rather than when views are bound.
   */
  @Bindable
  protected DetailCallback mCallback;

  @Bindable
  protected String mError;

  /**
   * Primitive, so it starts false: the first binding pass shows the history list and hides
   * txtError until this is set to true.
   */
  @Bindable
  protected boolean mIsHistoryError;

  /**
   * Starts false, so the first binding pass hides the progress bar.
   */
  @Bindable
  protected boolean mIsLoading;

  /**
   * Its cloudAccount field supplies the user, company and web app names, and the account handed to
   * the delete callback.
   */
  @Bindable
  protected CloudAccountDetailViewModel mViewModel;

  /**
   * Views arrive in the declared parameter order, which the subclass must match slot by slot when
   * it casts from its bindings array.
   */
  protected CloudAccountDetailFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout btnDelete, View dividerLine, ImageView imgCompanyLogo,
      ImageView imgDelete, RecyclerView signInHistoryList, TextView txtAccount,
      TextView txtCompanyName, TextView txtDelete, TextView txtError,
      TextView txtOperationHistory, TextView txtWebAppName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDelete = btnDelete;
    this.dividerLine = dividerLine;
    this.imgCompanyLogo = imgCompanyLogo;
    this.imgDelete = imgDelete;
    this.signInHistoryList = signInHistoryList;
    this.txtAccount = txtAccount;
    this.txtCompanyName = txtCompanyName;
    this.txtDelete = txtDelete;
    this.txtError = txtError;
    this.txtOperationHistory = txtOperationHistory;
    this.txtWebAppName = txtWebAppName;
  }

  public abstract void setCallback(@Nullable DetailCallback callback);

  @Nullable
  public DetailCallback getCallback() {
    return mCallback;
  }

  public abstract void setError(@Nullable String error);

  @Nullable
  public String getError() {
    return mError;
  }

  public abstract void setIsHistoryError(boolean isHistoryError);

  public boolean getIsHistoryError() {
    return mIsHistoryError;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  public abstract void setViewModel(@Nullable CloudAccountDetailViewModel viewModel);

  @Nullable
  public CloudAccountDetailViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static CloudAccountDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudAccountDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is attached to nothing.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudAccountDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CloudAccountDetailFragmentBinding>inflateInternal(inflater, R.layout.cloud_account_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CloudAccountDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CloudAccountDetailFragmentBinding>inflateInternal(inflater, R.layout.cloud_account_detail_fragment, null, false, component);
  }

  public static CloudAccountDetailFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudAccountDetailFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes that bind returns the binding for cloud_account_detail_fragment, since that
    // layout id is passed with the view.
    return (CloudAccountDetailFragmentBinding)bind(component, view, R.layout.cloud_account_detail_fragment);
  }
}
