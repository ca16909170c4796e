/*
 * Declares the binding for one sign-in history row: a history record and a flag marking the first
 * row as bindable variables, with getters and abstract setters, plus static factories for the
 * sign_in_history_item layout. It exposes no view fields, so the bound views stay inside the
 * concrete subclass.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.model.MFASignInHistory;
import com.lorvalia.mfa.authenticator.R;

public abstract class SignInHistoryItemBinding extends ViewDataBinding {
  /**
   * Both fields are written by the subclass setters and read back by the getters.
   */
  @Bindable
  protected MFASignInHistory mHistory;

  @Bindable
  protected boolean mIsFirstItem;

  protected SignInHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHistory(@Nullable MFASignInHistory history);

  @Nullable
  public MFASignInHistory getHistory() {
    return mHistory;
  }

  public abstract void setIsFirstItem(boolean isFirstItem);

  public boolean getIsFirstItem() {
    return mIsFirstItem;
  }

  @NonNull
  public static SignInHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SignInHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SignInHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout parameters.
    return ViewDataBinding.<SignInHistoryItemBinding>inflateInternal(inflater, R.layout.sign_in_history_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SignInHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SignInHistoryItemBinding>inflateInternal(inflater, R.layout.sign_in_history_item, null, false, component);
  }

  public static SignInHistoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SignInHistoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from sign_in_history_item.
    return (SignInHistoryItemBinding)bind(component, view, R.layout.sign_in_history_item);
  }
}
