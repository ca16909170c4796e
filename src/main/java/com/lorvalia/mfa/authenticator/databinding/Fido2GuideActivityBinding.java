/*
 * Typed handle on the fido2_guide_activity layout, with thirteen view fields and one bindable
 * Fido2GuideUiCallback. The views include a toolbar, a WebView with a progress bar and a refresh
 * button, and two guide buttons. A caller inflates or binds through the static methods and then
 * passes a callback to setCallback, which a subclass implements. That subclass wires the refresh
 * and guide buttons to the callback. The view fields are fixed at construction, and getCallback
 * returns whatever was last stored.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.ui.Fido2GuideUiCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class Fido2GuideActivityBinding extends ViewDataBinding {
  /**
   * btnFacebookGuide and btnGoogleGuide are ConstraintLayouts that the subclass uses as click
   * targets.
   */
  @NonNull
  public final ConstraintLayout btnFacebookGuide;

  @NonNull
  public final ConstraintLayout btnGoogleGuide;

  /**
   * Click target that the subclass routes to the callback's refresh method.
   */
  @NonNull
  public final ImageButton btnRefresh;

  @NonNull
  public final ImageView icError1;

  @NonNull
  public final ImageView imgFacebook;

  @NonNull
  public final ImageView imgGoogle;

  @NonNull
  public final ImageView imgRhombus;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView txtGuideStep1Tips;

  @NonNull
  public final TextView txtGuideStep2Tips;

  @NonNull
  public final TextView txtOr;

  @NonNull
  public final WebView youtubeWebview;

  /**
   * May be null; while it is null, the subclass ignores clicks on the wired buttons.
   */
  @Bindable
  protected Fido2GuideUiCallback mCallback;

  /**
   * The thirteen views arrive in declaration order; _bindingComponent, _root and _localFieldCount
   * go straight to ViewDataBinding.
   */
  protected Fido2GuideActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout btnFacebookGuide, ConstraintLayout btnGoogleGuide, ImageButton btnRefresh,
      ImageView icError1, ImageView imgFacebook, ImageView imgGoogle, ImageView imgRhombus,
      Toolbar myToolbar, ProgressBar progressbar, TextView txtGuideStep1Tips,
      TextView txtGuideStep2Tips, TextView txtOr, WebView youtubeWebview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFacebookGuide = btnFacebookGuide;
    this.btnGoogleGuide = btnGoogleGuide;
    this.btnRefresh = btnRefresh;
    this.icError1 = icError1;
    this.imgFacebook = imgFacebook;
    this.imgGoogle = imgGoogle;
    this.imgRhombus = imgRhombus;
    this.myToolbar = myToolbar;
    this.progressbar = progressbar;
    this.txtGuideStep1Tips = txtGuideStep1Tips;
    this.txtGuideStep2Tips = txtGuideStep2Tips;
    this.txtOr = txtOr;
    this.youtubeWebview = youtubeWebview;
  }

  /**
   * The subclass stores the callback; the button listeners look it up again on each click.
   */
  public abstract void setCallback(@Nullable Fido2GuideUiCallback callback);

  @Nullable
  public Fido2GuideUiCallback getCallback() {
    return mCallback;
  }

  @NonNull
  public static Fido2GuideActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static Fido2GuideActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component; parent supplies layout parameters and receives the
    // root only when attachToParent is true.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static Fido2GuideActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<Fido2GuideActivityBinding>inflateInternal(inflater, R.layout.fido2_guide_activity, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static Fido2GuideActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false leave the root view detached.
    return ViewDataBinding.<Fido2GuideActivityBinding>inflateInternal(inflater, R.layout.fido2_guide_activity, null, false, component);
  }

  public static Fido2GuideActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static Fido2GuideActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fido2_guide_activity.
    return (Fido2GuideActivityBinding)bind(component, view, R.layout.fido2_guide_activity);
  }
}
