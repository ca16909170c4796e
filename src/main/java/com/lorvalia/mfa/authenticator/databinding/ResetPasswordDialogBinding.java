/*
 * Abstract binding for the reset-password dialog layout. It holds six views from that layout and
 * five bindable values, leaves each setter to a subclass, and returns the stored fields from its
 * getters. The static inflate and bind factories all resolve against
 * R.layout.reset_password_dialog. The overloads without a component use
 * DataBindingUtil.getDefaultComponent() and delegate to the overloads that take one.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.ui.ResetPasswordCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class ResetPasswordDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSend;

  @NonNull
  public final EditText editTxtMail;

  @NonNull
  public final ImageView imgWarning;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWarning;

  /**
   * These bindable fields are written only by subclass setters, and the getters below just return
   * them.
   */
  @Bindable
  protected ResetPasswordCallback mCallback;

  @Bindable
  protected boolean mEnableSendBtn;

  @Bindable
  protected boolean mIsLoading;

  @Bindable
  protected boolean mShowWarning;

  @Bindable
  protected String mWarning;

  /**
   * A subclass calls this with views already found in the inflated layout, and _localFieldCount is
   * passed straight through to ViewDataBinding.
   */
  protected ResetPasswordDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSend, EditText editTxtMail, ImageView imgWarning, TextView txtDescription,
      TextView txtTitle, TextView txtWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSend = btnSend;
    this.editTxtMail = editTxtMail;
    this.imgWarning = imgWarning;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
    this.txtWarning = txtWarning;
  }

  public abstract void setCallback(@Nullable ResetPasswordCallback callback);

  @Nullable
  public ResetPasswordCallback getCallback() {
    return mCallback;
  }

  public abstract void setEnableSendBtn(boolean enableSendBtn);

  public boolean getEnableSendBtn() {
    return mEnableSendBtn;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  public abstract void setShowWarning(boolean showWarning);

  public boolean getShowWarning() {
    return mShowWarning;
  }

  public abstract void setWarning(@Nullable String warning);

  @Nullable
  public String getWarning() {
    return mWarning;
  }

  /**
   * Adds the inflated layout to root when attachToRoot is true; otherwise root only supplies
   * layout parameters.
   */
  @NonNull
  public static ResetPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ResetPasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ResetPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ResetPasswordDialogBinding>inflateInternal(inflater, R.layout.reset_password_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ResetPasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root view receives no layout parameters from a
    // parent.
    return ViewDataBinding.<ResetPasswordDialogBinding>inflateInternal(inflater, R.layout.reset_password_dialog, null, false, component);
  }

  public static ResetPasswordDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ResetPasswordDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to an existing view inflated from reset_password_dialog, and the cast relies on that
    // layout yielding this binding type.
    return (ResetPasswordDialogBinding)bind(component, view, R.layout.reset_password_dialog);
  }
}
