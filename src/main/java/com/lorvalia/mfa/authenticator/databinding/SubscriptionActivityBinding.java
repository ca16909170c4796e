/*
 * Declares the typed handle for the subscription screen layout. Its final fields each hold one
 * view from that layout. Its protected fields hold the values the screen shows: prices,
 * subscription state, an error message and a click handler. The setters are abstract, so a
 * subclass stores each value and schedules a rebind, while the getters here just return the stored
 * field. The static inflate and bind methods create a binding for R.layout.subscription_activity
 * or attach one to an existing view, and the shorter overloads fill in DataBindingUtil's default
 * component before delegating.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.main.ui.SubscriptionCallback;
import com.lorvalia.mfa.authenticator.R;

public abstract class SubscriptionActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgSubscriptionBanner;

  @NonNull
  public final ConstraintLayout layoutBanner;

  @NonNull
  public final CardView layoutHighlight;

  @NonNull
  public final CardView layoutMonthlySubscription;

  @NonNull
  public final ConstraintLayout layoutRecommendPlan;

  @NonNull
  public final LinearLayout layoutWebsiteLink;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final TextView txtAnnualFreeTrial;

  @NonNull
  public final TextView txtAnnualPrice;

  @NonNull
  public final TextView txtAnnualUnit;

  @NonNull
  public final TextView txtBannerDescription;

  @NonNull
  public final TextView txtBannerTitle;

  @NonNull
  public final TextView txtMonthFreeTrial;

  @NonNull
  public final TextView txtMonthPrice;

  @NonNull
  public final TextView txtMonthUnit;

  @NonNull
  public final TextView txtRecommendedPlan;

  @NonNull
  public final TextView txtSubscribedPrice;

  @NonNull
  public final TextView txtSubscribedPriceUnit;

  @NonNull
  public final TextView txtSubscriptionPlan;

  @NonNull
  public final TextView txtSubscriptionTerms;

  /**
   * These values change only through the abstract setters, and the getters return whatever was
   * last stored, so they read null or false until a setter runs.
   */
  @Bindable
  protected String mErrorMsg;

  @Bindable
  protected SubscriptionCallback mCallback;

  @Bindable
  protected boolean mQueryPurchasesError;

  @Bindable
  protected boolean mIsSubscribed;

  @Bindable
  protected String mSubscribedPeriod;

  @Bindable
  protected String mYearlyPrice;

  @Bindable
  protected String mMonthlyPrice;

  @Bindable
  protected String mSubscribedPriceUnit;

  @Bindable
  protected String mSubscribedPrice;

  /**
   * Stores the views already found in the inflated hierarchy, in parameter order. The three
   * leading arguments go straight to ViewDataBinding, where _localFieldCount tells the base class
   * how many observable local fields it tracks.
   */
  protected SubscriptionActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSubscriptionBanner, ConstraintLayout layoutBanner, CardView layoutHighlight,
      CardView layoutMonthlySubscription, ConstraintLayout layoutRecommendPlan,
      LinearLayout layoutWebsiteLink, Toolbar myToolbar, TextView txtAnnualFreeTrial,
      TextView txtAnnualPrice, TextView txtAnnualUnit, TextView txtBannerDescription,
      TextView txtBannerTitle, TextView txtMonthFreeTrial, TextView txtMonthPrice,
      TextView txtMonthUnit, TextView txtRecommendedPlan, TextView txtSubscribedPrice,
      TextView txtSubscribedPriceUnit, TextView txtSubscriptionPlan, TextView txtSubscriptionTerms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSubscriptionBanner = imgSubscriptionBanner;
    this.layoutBanner = layoutBanner;
    this.layoutHighlight = layoutHighlight;
    this.layoutMonthlySubscription = layoutMonthlySubscription;
    this.layoutRecommendPlan = layoutRecommendPlan;
    this.layoutWebsiteLink = layoutWebsiteLink;
    this.myToolbar = myToolbar;
    this.txtAnnualFreeTrial = txtAnnualFreeTrial;
    this.txtAnnualPrice = txtAnnualPrice;
    this.txtAnnualUnit = txtAnnualUnit;
    this.txtBannerDescription = txtBannerDescription;
    this.txtBannerTitle = txtBannerTitle;
    this.txtMonthFreeTrial = txtMonthFreeTrial;
    this.txtMonthPrice = txtMonthPrice;
    this.txtMonthUnit = txtMonthUnit;
    this.txtRecommendedPlan = txtRecommendedPlan;
    this.txtSubscribedPrice = txtSubscribedPrice;
    this.txtSubscribedPriceUnit = txtSubscribedPriceUnit;
    this.txtSubscriptionPlan = txtSubscriptionPlan;
    this.txtSubscriptionTerms = txtSubscriptionTerms;
  }

  /**
   * Implementations store the message and schedule a rebind rather than touching views directly,
   * and null is accepted.
   */
  public abstract void setErrorMsg(@Nullable String errorMsg);

  @Nullable
  public String getErrorMsg() {
    return mErrorMsg;
  }

  public abstract void setCallback(@Nullable SubscriptionCallback callback);

  @Nullable
  public SubscriptionCallback getCallback() {
    return mCallback;
  }

  /**
   * A primitive flag, so it reads false until set; together with the subscribed flag it decides,
   * in the subclass, which parts of the screen are visible.
   */
  public abstract void setQueryPurchasesError(boolean queryPurchasesError);

  public boolean getQueryPurchasesError() {
    return mQueryPurchasesError;
  }

  public abstract void setIsSubscribed(boolean isSubscribed);

  public boolean getIsSubscribed() {
    return mIsSubscribed;
  }

  public abstract void setSubscribedPeriod(@Nullable String subscribedPeriod);

  @Nullable
  public String getSubscribedPeriod() {
    return mSubscribedPeriod;
  }

  public abstract void setYearlyPrice(@Nullable String yearlyPrice);

  @Nullable
  public String getYearlyPrice() {
    return mYearlyPrice;
  }

  public abstract void setMonthlyPrice(@Nullable String monthlyPrice);

  @Nullable
  public String getMonthlyPrice() {
    return mMonthlyPrice;
  }

  public abstract void setSubscribedPriceUnit(@Nullable String subscribedPriceUnit);

  @Nullable
  public String getSubscribedPriceUnit() {
    return mSubscribedPriceUnit;
  }

  public abstract void setSubscribedPrice(@Nullable String subscribedPrice);

  @Nullable
  public String getSubscribedPrice() {
    return mSubscribedPrice;
  }

  /**
   * Uses DataBindingUtil's default component; when attachToRoot is false, root only supplies
   * layout parameters and the caller adds the view itself.
   */
  @NonNull
  public static SubscriptionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent, so the returned binding's root view is detached and gets no parent
   * layout parameters.
   */
  @NonNull
  public static SubscriptionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null root and false for attaching, leaving inflateInternal to build the binding for
   * the subscription layout with the given component.
   */
  @Deprecated
  @NonNull
  public static SubscriptionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SubscriptionActivityBinding>inflateInternal(inflater, R.layout.subscription_activity, null, false, component);
  }

  @Deprecated
  @NonNull
  public static SubscriptionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SubscriptionActivityBinding>inflateInternal(inflater, R.layout.subscription_activity, root, attachToRoot, component);
  }

  /**
   * Wraps an already inflated view of this layout instead of inflating a new one.
   */
  public static SubscriptionActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubscriptionActivityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base class result to this layout's binding type.
    return (SubscriptionActivityBinding)bind(component, view, R.layout.subscription_activity);
  }
}
