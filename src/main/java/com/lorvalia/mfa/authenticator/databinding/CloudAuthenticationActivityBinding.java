/*
 * Declares the typed binding for the sign-in request screen: ten views with ids, namely the
 * approve and deny buttons, the company logo and seven text views, plus seven string variables for
 * the request's details. Each variable has an abstract setter and a getter that returns its
 * protected field, so only a subclass setter stores a value. The static inflate and bind overloads
 * end in ViewDataBinding's inflateInternal or bind with R.layout.cloud_authentication_activity;
 * the overloads without a component pass DataBindingUtil's default component.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

/**
 * Typed view holder for R.layout.cloud_authentication_activity: the texts of one MFA sign-in
 * request. The setters are abstract; the getters return the last stored value.
 */
public abstract class CloudAuthenticationActivityBinding extends ViewDataBinding {
  /**
   * Both buttons are plain view fields with no bound variable here, so their click handling has to
   * be set on these fields.
   */
  @NonNull
  public final Button btnApprove;

  @NonNull
  public final Button btnDeny;

  @NonNull
  public final ImageView imgCompanyLogo;

  @NonNull
  public final TextView txtAccount;

  @NonNull
  public final TextView txtCompanyName;

  @NonNull
  public final TextView txtCurrentDate;

  @NonNull
  public final TextView txtCurrentTime;

  @NonNull
  public final TextView txtIpAddress;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtWebAppName;

  /**
   * All seven variables are nullable strings; each getter returns null until its setter has run.
   */
  @Bindable
  protected String mCompanyName;

  @Bindable
  protected String mAccount;

  @Bindable
  protected String mWebAppName;

  @Bindable
  protected String mIpAddress;

  @Bindable
  protected String mLocation;

  @Bindable
  protected String mCurrentDate;

  @Bindable
  protected String mCurrentTime;

  /**
   * The ten views are matched by position alone; seven of them are TextViews, so two swapped
   * arguments would compile and put a value in the wrong text.
   */
  protected CloudAuthenticationActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnApprove, Button btnDeny, ImageView imgCompanyLogo, TextView txtAccount, TextView txtCompanyName, TextView txtCurrentDate, TextView txtCurrentTime, TextView txtIpAddress, TextView txtLocation, TextView txtWebAppName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnApprove = btnApprove;
    this.btnDeny = btnDeny;
    this.imgCompanyLogo = imgCompanyLogo;
    this.txtAccount = txtAccount;
    this.txtCompanyName = txtCompanyName;
    this.txtCurrentDate = txtCurrentDate;
    this.txtCurrentTime = txtCurrentTime;
    this.txtIpAddress = txtIpAddress;
    this.txtLocation = txtLocation;
    this.txtWebAppName = txtWebAppName;
  }

  /**
   * Abstract, so storing the value in mCompanyName and any view update happen in the subclass;
   * getCompanyName only sees what that setter writes.
   */
  public abstract void setCompanyName(@Nullable String companyName);

  @Nullable
  public String getCompanyName() {
    return mCompanyName;
  }

  public abstract void setAccount(@Nullable String account);

  @Nullable
  public String getAccount() {
    return mAccount;
  }

  public abstract void setWebAppName(@Nullable String webAppName);

  @Nullable
  public String getWebAppName() {
    return mWebAppName;
  }

  public abstract void setIpAddress(@Nullable String ipAddress);

  @Nullable
  public String getIpAddress() {
    return mIpAddress;
  }

  public abstract void setLocation(@Nullable String location);

  @Nullable
  public String getLocation() {
    return mLocation;
  }

  public abstract void setCurrentDate(@Nullable String currentDate);

  @Nullable
  public String getCurrentDate() {
    return mCurrentDate;
  }

  public abstract void setCurrentTime(@Nullable String currentTime);

  @Nullable
  public String getCurrentTime() {
    return mCurrentTime;
  }

  /**
   * Creates the view with no parent, so the root's layout attributes are not turned into
   * LayoutParams until the view is added to one.
   */
  @NonNull
  public static CloudAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The parent supplies LayoutParams for the root; with attachToParent true the root is also added
   * to it.
   */
  @NonNull
  public static CloudAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CloudAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<CloudAuthenticationActivityBinding>inflateInternal(inflater, R.layout.cloud_authentication_activity, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static CloudAuthenticationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CloudAuthenticationActivityBinding>inflateInternal(inflater, R.layout.cloud_authentication_activity, null, false, component);
  }

  /**
   * Works on a view that already exists, for example one set with setContentView, rather than
   * inflating a new one.
   */
  public static CloudAuthenticationActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CloudAuthenticationActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from cloud_authentication_activity, whose binding class
    // extends this one.
    return (CloudAuthenticationActivityBinding)bind(component, view, R.layout.cloud_authentication_activity);
  }
}
