/*
 * Typed handle on the device_pairing_activity layout, with seven view fields and four bindable
 * values: deviceName, progress, showCancelButton and title. A caller inflates or binds through the
 * static methods and then pushes state with the setters. A concrete subclass implements those
 * setters, and they write the protected fields that the getters read. Overloads without a
 * component use DataBindingUtil's default component; the deprecated ones take it explicitly and
 * pass the layout id to ViewDataBinding.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

public abstract class DevicePairingActivityBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnCancel;

  @NonNull
  public final ImageView imgPairing;

  @NonNull
  public final ProgressBar progressPairing;

  @NonNull
  public final TextView txtCancel;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtDeviceName;

  @NonNull
  public final TextView txtTitle;

  /**
   * Text the subclass writes into txtDeviceName; it may be null.
   */
  @Bindable
  protected String mDeviceName;

  /**
   * Value the subclass passes to progressPairing.setProgress; no range check is made on the way.
   */
  @Bindable
  protected int mProgress;

  /**
   * In the subclass, true makes btnCancel VISIBLE and false makes it INVISIBLE; a fresh binding
   * holds false until this is set.
   */
  @Bindable
  protected boolean mShowCancelButton;

  /**
   * Text the subclass writes into txtTitle; it may be null.
   */
  @Bindable
  protected String mTitle;

  /**
   * The fields are final and set only here, so a binding keeps the same view objects for its whole
   * life.
   */
  protected DevicePairingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnCancel, ImageView imgPairing, ProgressBar progressPairing, TextView txtCancel,
      TextView txtDescription, TextView txtDeviceName, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.imgPairing = imgPairing;
    this.progressPairing = progressPairing;
    this.txtCancel = txtCancel;
    this.txtDescription = txtDescription;
    this.txtDeviceName = txtDeviceName;
    this.txtTitle = txtTitle;
  }

  /**
   * The subclass stores the name, marks its dirty bit and requests a rebind.
   */
  public abstract void setDeviceName(@Nullable String deviceName);

  @Nullable
  public String getDeviceName() {
    return mDeviceName;
  }

  /**
   * The subclass stores the value and schedules a rebind; getProgress returns the stored value
   * even before that rebind runs.
   */
  public abstract void setProgress(int progress);

  public int getProgress() {
    return mProgress;
  }

  public abstract void setShowCancelButton(boolean showCancelButton);

  public boolean getShowCancelButton() {
    return mShowCancelButton;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  @NonNull
  public static DevicePairingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DevicePairingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DevicePairingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Inflates device_pairing_activity; parent supplies layout parameters and receives the root
    // only when attachToParent is true.
    return ViewDataBinding.<DevicePairingActivityBinding>inflateInternal(inflater, R.layout.device_pairing_activity, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static DevicePairingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the root view detached.
    return ViewDataBinding.<DevicePairingActivityBinding>inflateInternal(inflater, R.layout.device_pairing_activity, null, false, component);
  }

  public static DevicePairingActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DevicePairingActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from device_pairing_activity.
    return (DevicePairingActivityBinding)bind(component, view, R.layout.device_pairing_activity);
  }
}
