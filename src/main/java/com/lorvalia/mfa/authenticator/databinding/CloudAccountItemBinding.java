/*
 * Declares the binding for the cloud_account_item layout. It holds an arrow image and a
 * LinearLayout for the account, plus two bindable values: the CloudAccount to show and a
 * CloudAccountUiCallback. The setters are abstract and the getters return the stored fields, so
 * the subclass implementing the setters decides how the views react to a new account or callback.
 * The static inflate overloads and bind delegate to inflateInternal or bind with
 * R.layout.cloud_account_item. When no component is given, they fill in DataBindingUtil's default
 * component.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.model.CloudAccount;
import com.lorvalia.main.ui.CloudAccountUiCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class CloudAccountItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgArrowRight;

  @NonNull
  public final LinearLayout layoutAccount;

  /**
   * Stored per inflated binding; the getter returns the last value set, or null before any set.
   */
  @Bindable
  protected CloudAccountUiCallback mCallback;

  /**
   * Each inflated binding keeps its own account; until setCloudAccount is called, getCloudAccount
   * returns null.
   */
  @Bindable
  protected CloudAccount mCloudAccount;

  /**
   * Stores the two views the subclass passes in, which must come in this order: arrow image, then
   * account layout.
   */
  protected CloudAccountItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgArrowRight, LinearLayout layoutAccount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgArrowRight = imgArrowRight;
    this.layoutAccount = layoutAccount;
  }

  public abstract void setCallback(@Nullable CloudAccountUiCallback callback);

  @Nullable
  public CloudAccountUiCallback getCallback() {
    return mCallback;
  }

  public abstract void setCloudAccount(@Nullable CloudAccount cloudAccount);

  @Nullable
  public CloudAccount getCloudAccount() {
    return mCloudAccount;
  }

  @NonNull
  public static CloudAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CloudAccountItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is attached to nothing.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CloudAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CloudAccountItemBinding>inflateInternal(inflater, R.layout.cloud_account_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CloudAccountItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CloudAccountItemBinding>inflateInternal(inflater, R.layout.cloud_account_item, null, false, component);
  }

  public static CloudAccountItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudAccountItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that bind returns the binding for cloud_account_item, since that layout id
    // is passed with the view.
    return (CloudAccountItemBinding)bind(component, view, R.layout.cloud_account_item);
  }
}
