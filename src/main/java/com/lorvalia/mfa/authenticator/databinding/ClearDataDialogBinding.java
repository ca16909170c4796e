/*
 * Declares the binding for the clear_data_dialog layout. It holds the two buttons and two text
 * views found in that layout, plus a bindable DialogCallback, and offers static inflate and bind
 * factories. The overloads without a component fill in DataBindingUtil's default component and
 * pass it to the component-taking overloads, which call inflateInternal or bind with
 * R.layout.clear_data_dialog. Only the getter for the callback is defined here, so a subclass must
 * implement setCallback.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.ui.DialogCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class ClearDataDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  /**
   * Shared with the subclass, which writes it in setCallback and reads it again on each click;
   * while it is null, clicks do nothing.
   */
  @Bindable
  protected DialogCallback mCallback;

  /**
   * Receives views the subclass has already located, in the order cancel, clear, description,
   * title; passing them in another order would put the wrong widget in each final field.
   */
  protected ClearDataDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCancel, Button btnClear, TextView txtDescription, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  public abstract void setCallback(@Nullable DialogCallback callback);

  @Nullable
  public DialogCallback getCallback() {
    return mCallback;
  }

  @NonNull
  public static ClearDataDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ClearDataDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is attached to nothing.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ClearDataDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ClearDataDialogBinding>inflateInternal(inflater, R.layout.clear_data_dialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ClearDataDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ClearDataDialogBinding>inflateInternal(inflater, R.layout.clear_data_dialog, null, false, component);
  }

  public static ClearDataDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes that bind returns the binding for clear_data_dialog, since that layout id is
   * passed with the view.
   */
  @Deprecated
  public static ClearDataDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (ClearDataDialogBinding)bind(component, view, R.layout.clear_data_dialog);
  }
}
