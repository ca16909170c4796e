/*
 * Declares the binding for one row of R.layout.unlock_history_item, holding the UnlockHistory
 * entry to display and a flag for whether the row is the first one. The setters are abstract, so a
 * subclass stores each value and schedules a rebind. The inflate and bind overloads fill in
 * DataBindingUtil's default component before delegating to the versions that take a component.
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

import com.lorvalia.main.model.UnlockHistory;
import com.lorvalia.mfa.authenticator.R;

public abstract class UnlockHistoryItemBinding extends ViewDataBinding {
  @Bindable
  protected UnlockHistory mUnlockHistory;

  /**
   * A primitive, so it reads false until setIsFirstItem is called.
   */
  @Bindable
  protected boolean mIsFirstItem;

  /**
   * Takes no view arguments, so this class exposes no individual views of the row.
   */
  protected UnlockHistoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setUnlockHistory(@Nullable UnlockHistory unlockHistory);

  @Nullable
  public UnlockHistory getUnlockHistory() {
    return mUnlockHistory;
  }

  public abstract void setIsFirstItem(boolean isFirstItem);

  public boolean getIsFirstItem() {
    return mIsFirstItem;
  }

  @NonNull
  public static UnlockHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the returned root is not attached anywhere.
   */
  @NonNull
  public static UnlockHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UnlockHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<UnlockHistoryItemBinding>inflateInternal(inflater, R.layout.unlock_history_item, null, false, component);
  }

  @Deprecated
  @NonNull
  public static UnlockHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<UnlockHistoryItemBinding>inflateInternal(inflater, R.layout.unlock_history_item, root, attachToRoot, component);
  }

  /**
   * Wraps an existing row view instead of inflating a new one.
   */
  public static UnlockHistoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UnlockHistoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (UnlockHistoryItemBinding)bind(component, view, R.layout.unlock_history_item);
  }
}
