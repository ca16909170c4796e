/*
 * Implements the subscription screen binding by tracking changed values in a bit mask and pushing
 * only those into the views on the next rebind. Each setter stores its value, ORs one bit into
 * mDirtyFlags under the object lock, notifies observers with its property id and requests a
 * rebind. executeBindings later takes and clears the mask, works out visibility for the
 * subscribed, unsubscribed and error views, and writes the text. Bit 0x200 stands for a full
 * refresh and is in every mask tested, so invalidateAll updates every view and is the only path
 * that installs the four click listeners. Clicks come back through _internalCallbackOnClick, which
 * reads the current callback at click time.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.mfa.authenticator.R;

public class SubscriptionActivityBindingImpl extends SubscriptionActivityBinding implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings needs only the id table below.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views that have an id but no bound
        // expression. Slots 13 to 27 follow slots 0 to 12, which hold the bound views, making 28
        // slots in all, the count passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.my_toolbar, 13);
        sViewsWithIds.put(R.id.layout_banner, 14);
        sViewsWithIds.put(R.id.img_subscription_banner, 15);
        sViewsWithIds.put(R.id.txt_banner_title, 16);
        sViewsWithIds.put(R.id.txt_banner_description, 17);
        sViewsWithIds.put(R.id.layout_highlight, 18);
        sViewsWithIds.put(R.id.layout_recommend_plan, 19);
        sViewsWithIds.put(R.id.txt_recommended_plan, 20);
        sViewsWithIds.put(R.id.txt_annual_free_trial, 21);
        sViewsWithIds.put(R.id.txt_annual_unit, 22);
        sViewsWithIds.put(R.id.txt_month_free_trial, 23);
        sViewsWithIds.put(R.id.txt_month_unit, 24);
        sViewsWithIds.put(R.id.txt_subscription_terms, 25);
        sViewsWithIds.put(R.id.txt_subscription_plan, 26);
        sViewsWithIds.put(R.id.layout_website_link, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout layoutRoot;
    /**
     * Error text whose content follows errorMsg and whose visibility follows queryPurchasesError
     * and isSubscribed.
     */
    @NonNull
    private final android.widget.TextView txtErrorMsg;
    @NonNull
    private final android.widget.Button btnPrivacyPolicy;
    @NonNull
    private final android.widget.Button btnTermsOfService;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout layoutSubscribed;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout layoutUnsubscribed;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout layoutYearlySubscription;
    @NonNull
    private final android.widget.TextView txtSubscribedPeriod;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Listener built with source id 1 and attached to the yearly plan layout.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;

    /**
     * mapBindings walks the root hierarchy and fills a 28-slot array, using sViewsWithIds for
     * views found by id; the private constructor then unpacks that array by slot index.
     */
    public SubscriptionActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private SubscriptionActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, since no bound value here is observable, and hands the base class
        // the views by slot: slot 5 is the monthly plan card, and slots 4 and 6 are the yearly and
        // monthly price texts.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.cardview.widget.CardView) bindings[18]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[27]
            , (androidx.appcompat.widget.Toolbar) bindings[13]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[25]
            );
        // Each bound view has its tag cleared after mapping; views found only by id, in slots 13
        // to 27, are not touched.
        this.layoutMonthlySubscription.setTag(null);
        this.layoutRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.txtErrorMsg = (android.widget.TextView) bindings[1];
        this.txtErrorMsg.setTag(null);
        this.btnPrivacyPolicy = (android.widget.Button) bindings[12];
        this.btnPrivacyPolicy.setTag(null);
        this.btnTermsOfService = (android.widget.Button) bindings[11];
        this.btnTermsOfService.setTag(null);
        this.layoutSubscribed = (androidx.constraintlayout.widget.ConstraintLayout) bindings[7];
        this.layoutSubscribed.setTag(null);
        this.layoutUnsubscribed = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.layoutUnsubscribed.setTag(null);
        this.layoutYearlySubscription = (androidx.constraintlayout.widget.ConstraintLayout) bindings[3];
        this.layoutYearlySubscription.setTag(null);
        this.txtSubscribedPeriod = (android.widget.TextView) bindings[8];
        this.txtSubscribedPeriod.setTag(null);
        this.txtAnnualPrice.setTag(null);
        this.txtMonthPrice.setTag(null);
        this.txtSubscribedPrice.setTag(null);
        this.txtSubscribedPriceUnit.setTag(null);
        // Marks the root so that a later bind on the same view can find this binding.
        setRootTag(root);
        // listeners
        mCallback5 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 3);
        mCallback7 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        mCallback6 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 4);
        mCallback4 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 2);
        // Makes the first executeBindings run every branch by replacing the all-ones starting mask
        // with just the full-refresh bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, because 0x200 already selects every branch in executeBindings,
        // which makes any per-value bits redundant.
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit means at least one value has changed since executeBindings last cleared
        // the mask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Each numeric id is the one its setter passes to notifyPropertyChanged; for example, 20
        // routes to setQueryPurchasesError, which notifies 20. An unknown id changes nothing and
        // returns false, so the caller can tell the variable is not on this layout.
        boolean variableSet = true;
        if (20 == variableId) {
            // The cast unboxes to boolean, so a null value for id 20 or id 6 throws
            // NullPointerException.
            setQueryPurchasesError((boolean) variable);
        }
        else if (16 == variableId) {
            setMonthlyPrice((java.lang.String) variable);
        }
        else if (42 == variableId) {
            setSubscribedPrice((java.lang.String) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.SubscriptionCallback) variable);
        }
        else if (11 == variableId) {
            setYearlyPrice((java.lang.String) variable);
        }
        else if (6 == variableId) {
            setIsSubscribed((boolean) variable);
        }
        else if (26 == variableId) {
            setSubscribedPeriod((java.lang.String) variable);
        }
        else if (38 == variableId) {
            setErrorMsg((java.lang.String) variable);
        }
        else if (50 == variableId) {
            setSubscribedPriceUnit((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setQueryPurchasesError(boolean QueryPurchasesError) {
        // The value is stored before its bit is set, and executeBindings clears the mask before
        // reading values, so a change made during a pass leaves its bit for the next pass.
        this.mQueryPurchasesError = QueryPurchasesError;
        synchronized(this) {
            // Bit 0x1 feeds the 0x221 mask, which recomputes the visibility of the error text and
            // the unsubscribed layout.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }
    @Override
    public void setMonthlyPrice(@Nullable java.lang.String MonthlyPrice) {
        this.mMonthlyPrice = MonthlyPrice;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setSubscribedPrice(@Nullable java.lang.String SubscribedPrice) {
        this.mSubscribedPrice = SubscribedPrice;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.SubscriptionCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // Bit 0x8 is in no mask in executeBindings. The click handlers read mCallback when a
            // click happens, so swapping the callback needs no view update.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setYearlyPrice(@Nullable java.lang.String YearlyPrice) {
        this.mYearlyPrice = YearlyPrice;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setIsSubscribed(boolean IsSubscribed) {
        this.mIsSubscribed = IsSubscribed;
        synchronized(this) {
            // Bit 0x20 is in both the 0x220 and 0x221 masks, so it refreshes all three views whose
            // visibility is controlled.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setSubscribedPeriod(@Nullable java.lang.String SubscribedPeriod) {
        this.mSubscribedPeriod = SubscribedPeriod;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setErrorMsg(@Nullable java.lang.String ErrorMsg) {
        this.mErrorMsg = ErrorMsg;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    @Override
    public void setSubscribedPriceUnit(@Nullable java.lang.String SubscribedPriceUnit) {
        this.mSubscribedPriceUnit = SubscribedPriceUnit;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: with zero local fields nothing observable is registered, so no field
        // change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the mask and clears it under the lock, so a setter running during
        // this pass sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Copies the values into locals so every view in this pass sees one consistent set, even
        // if a setter replaces a field mid-pass.
        java.lang.String monthlyPrice = mMonthlyPrice;
        java.lang.String subscribedPrice = mSubscribedPrice;
        com.lorvalia.main.ui.SubscriptionCallback callback = mCallback;
        java.lang.String yearlyPrice = mYearlyPrice;
        int layoutIsSubscribedViewGoneLayoutIsSubscribedViewVisible = 0;
        boolean isSubscribed = mIsSubscribed;
        java.lang.String subscribedPeriod = mSubscribedPeriod;
        boolean queryPurchasesError = mQueryPurchasesError;
        int txtErrorMsgViewVisibleTxtErrorMsgViewGone = 0;
        java.lang.String errorMsg = mErrorMsg;
        boolean queryPurchasesErrorOrIsSubscribed = false;
        java.lang.String subscribedPriceUnit = mSubscribedPriceUnit;
        int layoutSubscribedViewVisibleLayoutSubscribedViewGone = 0;

        // The subscribed panel is shown only when isSubscribed is true; the view itself is written
        // later, in the 0x220 branch.
        if ((dirtyFlags & 0x220L) != 0) {
            // read isSubscribed ? View.VISIBLE : View.GONE
            layoutSubscribedViewVisibleLayoutSubscribedViewGone = ((isSubscribed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Worked cases: with an error and no subscription, the error text is VISIBLE and the
        // unsubscribed panel is GONE. With no error and no subscription, the error text is GONE
        // and the unsubscribed panel is VISIBLE. When subscribed, both are GONE whatever the error
        // flag, and the 0x220 branch shows the subscribed panel. So the unsubscribed panel appears
        // only when neither flag is set.
        if ((dirtyFlags & 0x221L) != 0) {
            if (queryPurchasesError) {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x80000L;
            }
            else {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
            }

            // read (queryPurchasesError && !isSubscribed) ? View.VISIBLE : View.GONE
            txtErrorMsgViewVisibleTxtErrorMsgViewGone = ((queryPurchasesError && !isSubscribed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read queryPurchasesError ? true : isSubscribed
            queryPurchasesErrorOrIsSubscribed = ((queryPurchasesError) ? (true) : (isSubscribed));
            // read (queryPurchasesError ? true : isSubscribed) ? View.GONE : View.VISIBLE
            layoutIsSubscribedViewGoneLayoutIsSubscribedViewVisible = ((queryPurchasesErrorOrIsSubscribed) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Only the full-refresh bit installs listeners, so they are set after invalidateAll and
        // stay unchanged through later partial passes.
        if ((dirtyFlags & 0x200L) != 0) {
            this.layoutMonthlySubscription.setOnClickListener(mCallback4);
            this.btnPrivacyPolicy.setOnClickListener(mCallback6);
            this.btnTermsOfService.setOnClickListener(mCallback5);
            this.layoutYearlySubscription.setOnClickListener(mCallback7);
        }
        if ((dirtyFlags & 0x280L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtErrorMsg, errorMsg);
        }
        // Applies the visibilities computed above; both views depend on the same two flags, so
        // they always update together.
        if ((dirtyFlags & 0x221L) != 0) {
            this.layoutUnsubscribed.setVisibility(layoutIsSubscribedViewGoneLayoutIsSubscribedViewVisible);
            this.txtErrorMsg.setVisibility(txtErrorMsgViewVisibleTxtErrorMsgViewGone);
        }
        if ((dirtyFlags & 0x220L) != 0) {
            this.layoutSubscribed.setVisibility(layoutSubscribedViewVisibleLayoutSubscribedViewGone);
        }
        if ((dirtyFlags & 0x240L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSubscribedPeriod, subscribedPeriod);
        }
        if ((dirtyFlags & 0x202L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtMonthPrice, monthlyPrice);
        }
        if ((dirtyFlags & 0x210L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAnnualPrice, yearlyPrice);
        }
        if ((dirtyFlags & 0x204L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSubscribedPrice, subscribedPrice);
        }
        // Mask 0x300 pairs the unit bit 0x100 with the full-refresh bit, following the pattern of
        // every text branch: value bit plus 0x200.
        if ((dirtyFlags & 0x300L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtSubscribedPriceUnit, subscribedPriceUnit);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The source id is the number each listener was built with in the constructor. Every case
        // reads mCallback once into a local and does nothing if no callback is set, so clicks
        // before setCallback are ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.lorvalia.main.ui.SubscriptionCallback callback = mCallback;

                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {

                    // Source id 1: the yearly plan layout.
                    callback.onYearlySubscriptionButtonClick();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // callback
                com.lorvalia.main.ui.SubscriptionCallback callback = mCallback;
                // callback != null
                boolean callbackJavaLangObjectNull = false;

                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {

                    // Source id 3: the terms of service button.
                    callback.onTermsOfServiceButtonClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // callback != null
                boolean callbackJavaLangObjectNull = false;
                // callback
                com.lorvalia.main.ui.SubscriptionCallback callback = mCallback;

                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {

                    // Source id 4: the privacy policy button.
                    callback.onPrivacyPolicyButtonClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // callback
                com.lorvalia.main.ui.SubscriptionCallback callback = mCallback;
                // callback != null
                boolean callbackJavaLangObjectNull = false;

                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {

                    // Source id 2: the monthly plan card.
                    callback.onMonthlySubscriptionButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): queryPurchasesError
        flag 1 (0x2L): monthlyPrice
        flag 2 (0x4L): subscribedPrice
        flag 3 (0x8L): callback
        flag 4 (0x10L): yearlyPrice
        flag 5 (0x20L): isSubscribed
        flag 6 (0x40L): subscribedPeriod
        flag 7 (0x80L): errorMsg
        flag 8 (0x100L): subscribedPriceUnit
        flag 9 (0x200L): null
    flag mapping end*/
}
