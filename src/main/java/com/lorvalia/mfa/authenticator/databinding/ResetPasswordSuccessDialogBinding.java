/*
 * Declares the success dialog's binding: its views as public final fields, five bindable variables
 * with getters, and static factories that inflate or bind the reset_password_success_dialog
 * layout. The setters are abstract, so storing a value and updating the views is left to the
 * concrete subclass, while the getters return the stored fields directly.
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

import com.lorvalia.main.ui.ResetPasswordCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class ResetPasswordSuccessDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClose;

  @NonNull
  public final ImageView imgWarning;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWarning;

  @Bindable
  protected ResetPasswordCallback mCallback;

  @Bindable
  protected String mDescription;

  @Bindable
  protected boolean mIsLoading;

  @Bindable
  protected boolean mShowWarning;

  @Bindable
  protected String mWarning;

  /**
   * The views arrive already found by the subclass. _localFieldCount is handed to ViewDataBinding
   * as the number of observed fields.
   */
  protected ResetPasswordSuccessDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnClose, ImageView imgWarning, TextView txtDescription, TextView txtTitle,
      TextView txtWarning) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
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

  public abstract void setDescription(@Nullable String description);

  @Nullable
  public String getDescription() {
    return mDescription;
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

  @NonNull
  public static ResetPasswordSuccessDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // The convenience overloads fill in DataBindingUtil's default component and delegate. This one
    // inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ResetPasswordSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ResetPasswordSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding. With attachToRoot false, root
    // only supplies layout parameters and the view is not added to it.
    return ViewDataBinding.<ResetPasswordSuccessDialogBinding>inflateInternal(inflater, R.layout.reset_password_success_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ResetPasswordSuccessDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ResetPasswordSuccessDialogBinding>inflateInternal(inflater, R.layout.reset_password_success_dialog, null, false, component);
  }

  public static ResetPasswordSuccessDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ResetPasswordSuccessDialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Wraps a view that is already inflated; the cast assumes the view came from
    // reset_password_success_dialog.
    return (ResetPasswordSuccessDialogBinding)bind(component, view, R.layout.reset_password_success_dialog);
  }
}
