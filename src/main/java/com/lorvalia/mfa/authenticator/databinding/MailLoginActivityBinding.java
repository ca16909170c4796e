/*
 * Holds typed references to the views of the mail_login_activity layout: two text inputs, a Google
 * sign-in button, several action buttons, error and notice texts, a warning image and an "or" row.
 * It also holds bindable state for the screen: a click callback, texts for the title, buttons and
 * errors, and flags for validity, loading, visibility and enabling. All setters are abstract, so a
 * concrete subclass decides how each value reaches the views, while each getter only returns the
 * last stored field. The static inflate and bind helpers end in ViewDataBinding's inflateInternal
 * or bind with this layout's resource id, using the default binding component unless one is given.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.common.SignInButton;
import com.lorvalia.main.ui.MailLoginCallback;
import com.lorvalia.mfa.authenticator.R;

/**
 * Instances come from inflate or bind, not from direct construction, because the constructor is
 * protected.
 */
public abstract class MailLoginActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button btnChangeOption;

  @NonNull
  public final Button btnEnterpriseLogin;

  @NonNull
  public final Button btnForgetPassword;

  /**
   * SignInButton is the Google Play services sign-in button, so this layout needs that library at
   * runtime.
   */
  @NonNull
  public final SignInButton btnGoogleSignIn;

  @NonNull
  public final Button btnNext;

  /**
   * These fields only reference the inputs; user input is read from the views themselves, not from
   * a bindable field here.
   */
  @NonNull
  public final EditText editTxtMail;

  @NonNull
  public final EditText editTxtPassword;

  @NonNull
  public final ImageView imgWarning;

  @NonNull
  public final LinearLayout layoutOr;

  @NonNull
  public final TextView txtEmailError;

  @NonNull
  public final TextView txtPasswordError;

  @NonNull
  public final TextView txtServerError;

  @NonNull
  public final TextView txtStartNotice;

  @NonNull
  public final TextView txtTitle;

  /**
   * The object that receives click events from this screen; it stays null until setCallback is
   * called.
   */
  @Bindable
  protected MailLoginCallback mCallback;

  /**
   * The String values are null until set, and the getters return null in that state.
   */
  @Bindable
  protected String mChangeOptionText;

  @Bindable
  protected String mEmailError;

  /**
   * The boolean values default to false until their setters are called.
   */
  @Bindable
  protected boolean mEnableNextBtn;

  @Bindable
  protected boolean mIsEmailValid;

  @Bindable
  protected boolean mIsLoading;

  @Bindable
  protected boolean mIsPasswordValid;

  @Bindable
  protected String mNextBtnText;

  @Bindable
  protected String mPasswordError;

  /**
   * mServerError holds the message text, while mShowServerError below is a separate flag, so each
   * must be set on its own.
   */
  @Bindable
  protected String mServerError;

  @Bindable
  protected boolean mShowEULAText;

  @Bindable
  protected boolean mShowForgetPassword;

  @Bindable
  protected boolean mShowServerError;

  @Bindable
  protected String mTitle;

  /**
   * The views are stored in the order given, so a subclass must pass them in this order or a view
   * lands in the wrong field.
   */
  protected MailLoginActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnChangeOption, Button btnEnterpriseLogin, Button btnForgetPassword,
      SignInButton btnGoogleSignIn, Button btnNext, EditText editTxtMail, EditText editTxtPassword,
      ImageView imgWarning, LinearLayout layoutOr, TextView txtEmailError, TextView txtPasswordError,
      TextView txtServerError, TextView txtStartNotice, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChangeOption = btnChangeOption;
    this.btnEnterpriseLogin = btnEnterpriseLogin;
    this.btnForgetPassword = btnForgetPassword;
    this.btnGoogleSignIn = btnGoogleSignIn;
    this.btnNext = btnNext;
    this.editTxtMail = editTxtMail;
    this.editTxtPassword = editTxtPassword;
    this.imgWarning = imgWarning;
    this.layoutOr = layoutOr;
    this.txtEmailError = txtEmailError;
    this.txtPasswordError = txtPasswordError;
    this.txtServerError = txtServerError;
    this.txtStartNotice = txtStartNotice;
    this.txtTitle = txtTitle;
  }

  /**
   * Only the abstract setter can change this value; the getter never triggers a rebind.
   */
  public abstract void setCallback(@Nullable MailLoginCallback callback);

  @Nullable
  public MailLoginCallback getCallback() {
    return mCallback;
  }

  public abstract void setChangeOptionText(@Nullable String changeOptionText);

  @Nullable
  public String getChangeOptionText() {
    return mChangeOptionText;
  }

  public abstract void setEmailError(@Nullable String emailError);

  @Nullable
  public String getEmailError() {
    return mEmailError;
  }

  /**
   * This is a plain flag, separate from the isEmailValid and isPasswordValid values, so callers
   * must keep them consistent themselves.
   */
  public abstract void setEnableNextBtn(boolean enableNextBtn);

  public boolean getEnableNextBtn() {
    return mEnableNextBtn;
  }

  public abstract void setIsEmailValid(boolean isEmailValid);

  public boolean getIsEmailValid() {
    return mIsEmailValid;
  }

  /**
   * The loading state is stored here like the others; what it changes on screen is left to the
   * subclass.
   */
  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  public abstract void setIsPasswordValid(boolean isPasswordValid);

  public boolean getIsPasswordValid() {
    return mIsPasswordValid;
  }

  public abstract void setNextBtnText(@Nullable String nextBtnText);

  @Nullable
  public String getNextBtnText() {
    return mNextBtnText;
  }

  public abstract void setPasswordError(@Nullable String passwordError);

  @Nullable
  public String getPasswordError() {
    return mPasswordError;
  }

  public abstract void setServerError(@Nullable String serverError);

  @Nullable
  public String getServerError() {
    return mServerError;
  }

  public abstract void setShowEULAText(boolean showEULAText);

  public boolean getShowEULAText() {
    return mShowEULAText;
  }

  public abstract void setShowForgetPassword(boolean showForgetPassword);

  public boolean getShowForgetPassword() {
    return mShowForgetPassword;
  }

  public abstract void setShowServerError(boolean showServerError);

  public boolean getShowServerError() {
    return mShowServerError;
  }

  /**
   * Uses the same null rule as the other String setters: a null title is accepted.
   */
  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static MailLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; null means no custom component is applied.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MailLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MailLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates mail_login_activity and returns its binding; root is used only as a
    // parent when attachToRoot is true.
    return ViewDataBinding.<MailLoginActivityBinding>inflateInternal(inflater, R.layout.mail_login_activity, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MailLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view that the caller must add to a
    // hierarchy or set as content.
    return ViewDataBinding.<MailLoginActivityBinding>inflateInternal(inflater, R.layout.mail_login_activity, null, false, component);
  }

  public static MailLoginActivityBinding bind(@NonNull View view) {
    // Binds an already inflated view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MailLoginActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from mail_login_activity.
    return (MailLoginActivityBinding)bind(component, view, R.layout.mail_login_activity);
  }
}
