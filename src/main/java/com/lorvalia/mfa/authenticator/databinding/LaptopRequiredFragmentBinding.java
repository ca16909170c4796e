/*
 * Holds typed references to the views of the laptop_required_fragment layout, plus three bindable
 * values: a click callback, whether the send-guide button is enabled, and a loading state. The
 * setters are abstract, so a concrete subclass decides how a change reaches the views, while each
 * getter only returns the last stored field. The static inflate and bind helpers all end in
 * ViewDataBinding's inflateInternal or bind with this layout's resource id, using the default
 * binding component unless one is passed.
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

import com.lorvalia.main.ui.LaptopRequiredCallback;
import com.lorvalia.mfa.authenticator.R;

/**
 * Each view field is final and set once in the constructor, so it stays valid for the life of the
 * binding.
 */
public abstract class LaptopRequiredFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final Button btnSendingGuide;

  @NonNull
  public final ImageView imgDescription;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtDownloadDescription;

  @NonNull
  public final TextView txtHowToDownload;

  @NonNull
  public final TextView txtTitle;

  /**
   * The subclass's click dispatch reads this field when a click happens, so a replaced callback
   * takes effect without rebinding the listeners.
   */
  @Bindable
  protected LaptopRequiredCallback mCallback;

  /**
   * Defaults to false until set, so the send-guide button starts disabled once the first bindings
   * run.
   */
  @Bindable
  protected boolean mEnableSendGuide;

  /**
   * Defaults to false, which shows the buttons and hides the progress bar on the first pass.
   */
  @Bindable
  protected boolean mIsLoading;

  /**
   * The view arguments are stored in the order they are passed, so a subclass must give them in
   * this order or a cast view lands in the wrong field.
   */
  protected LaptopRequiredFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnNext, Button btnSendingGuide, ImageView imgDescription, TextView txtDescription,
      TextView txtDownloadDescription, TextView txtHowToDownload, TextView txtTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.btnSendingGuide = btnSendingGuide;
    this.imgDescription = imgDescription;
    this.txtDescription = txtDescription;
    this.txtDownloadDescription = txtDownloadDescription;
    this.txtHowToDownload = txtHowToDownload;
    this.txtTitle = txtTitle;
  }

  /**
   * Implementations are expected to store the value and schedule a rebind; the matching getter
   * below does neither.
   */
  public abstract void setCallback(@Nullable LaptopRequiredCallback callback);

  @Nullable
  public LaptopRequiredCallback getCallback() {
    return mCallback;
  }

  public abstract void setEnableSendGuide(boolean enableSendGuide);

  public boolean getEnableSendGuide() {
    return mEnableSendGuide;
  }

  public abstract void setIsLoading(boolean isLoading);

  public boolean getIsLoading() {
    return mIsLoading;
  }

  @NonNull
  public static LaptopRequiredFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; null means no custom component is applied.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LaptopRequiredFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which inflates with no parent and does not attach.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LaptopRequiredFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding; when attachToRoot is true the
    // inflated view is added to root.
    return ViewDataBinding.<LaptopRequiredFragmentBinding>inflateInternal(inflater, R.layout.laptop_required_fragment, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LaptopRequiredFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view whose layout params are not
    // resolved against a parent.
    return ViewDataBinding.<LaptopRequiredFragmentBinding>inflateInternal(inflater, R.layout.laptop_required_fragment, null, false, component);
  }

  /**
   * Binds an already inflated view instead of inflating a new one.
   */
  public static LaptopRequiredFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LaptopRequiredFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from laptop_required_fragment.
    return (LaptopRequiredFragmentBinding)bind(component, view, R.layout.laptop_required_fragment);
  }
}
