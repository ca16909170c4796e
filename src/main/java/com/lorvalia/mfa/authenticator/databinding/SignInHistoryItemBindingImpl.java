/*
 * Fills one sign-in history row: the date and location of an MFASignInHistory go into two text
 * views, and two further views are shown only for the first row. Setters mark bit 0x1 for history
 * or 0x2 for isFirstItem and request a rebind. executeBindings takes and clears the bits under the
 * lock, and 0x4 is the full-refresh bit included in both masks.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SignInHistoryItemBindingImpl extends SignInHistoryItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There are no included layouts and no id-only views, so every mapped view carries a
        // binding.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.LinearLayout mboundView4;

    public SignInHistoryItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 5 slots: 0 and 4 are LinearLayouts, and 1 to 3 are TextViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private SignInHistoryItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Sets bit 0x4 so the first pass fills both texts and both visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // An unknown id returns false; passing null for isFirstItem throws NullPointerException on
        // unboxing.
        if (15 == variableId) {
            setHistory((com.lorvalia.main.model.MFASignInHistory) variable);
        }
        else if (52 == variableId) {
            setIsFirstItem((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHistory(@Nullable com.lorvalia.main.model.MFASignInHistory History) {
        this.mHistory = History;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }
    @Override
    public void setIsFirstItem(boolean IsFirstItem) {
        this.mIsFirstItem = IsFirstItem;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvalia.main.model.MFASignInHistory history = mHistory;
        boolean isFirstItem = mIsFirstItem;
        java.util.Date historyGetDate = null;
        int isFirstItemViewVISIBLEViewGONE = 0;
        java.lang.String historyGetDateToLocaleString = null;
        java.lang.String historyGetLocation = null;

        if ((dirtyFlags & 0x5L) != 0) {


                // A null history leaves date and location null, so both text views receive null.
                if (history != null) {
                    // read history.getDate()
                    historyGetDate = history.getDate();
                    // read history.getLocation()
                    historyGetLocation = history.getLocation();
                }


                // toLocaleString formats the date in the device's default locale and time zone; a
                // record with no date gives null text.
                if (historyGetDate != null) {
                    // read (history.getDate()).toLocaleString()
                    historyGetDateToLocaleString = historyGetDate.toLocaleString();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {
                if ((dirtyFlags & 0x6L) != 0) {
                    if (isFirstItem) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }

                // Example: with isFirstItem true, views 1 and 4 are VISIBLE; with false they are
                // GONE, so later rows omit them without leaving a gap.
                isFirstItemViewVISIBLEViewGONE = isFirstItem ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.mboundView1.setVisibility(isFirstItemViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(isFirstItemViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // Both texts come from one object, so they change together whenever history or the
            // full bit is set.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, historyGetDateToLocaleString);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, historyGetLocation);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
