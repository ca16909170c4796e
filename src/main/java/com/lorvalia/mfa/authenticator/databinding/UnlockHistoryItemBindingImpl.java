/*
 * Binds one unlock-history row: an UnlockHistory value fills a text view with its unlock time, and
 * a boolean shows or hides two other views together. Each setter stores its value, sets a bit in
 * mDirtyFlags under the instance lock and requests a rebind. executeBindings later takes and
 * clears those bits, then updates only the parts whose bits were set. invalidateAll marks
 * everything stale, and the constructor relies on it for the first full bind.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class UnlockHistoryItemBindingImpl extends UnlockHistoryItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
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
    private final android.widget.LinearLayout mboundView3;

    public UnlockHistoryItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout root holds four bound views, indexed 0 to 3; both mapping tables are null, so
        // no included layouts or id-only views are mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private UnlockHistoryItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // Each view's tag is cleared once the view has been captured into its field.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Runs last so the first rebind finds every view field assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: flag 0x4 alone falls under both the 0x5 and 0x6 masks
                // in executeBindings, so it refreshes both the text and the visibility.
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
        // An unknown id returns false so the caller can tell the variable was not taken; a null
        // passed for id 52 fails when unboxed to boolean.
        if (13 == variableId) {
            setUnlockHistory((com.lorvalia.main.model.UnlockHistory) variable);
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
    public void setUnlockHistory(@Nullable com.lorvalia.main.model.UnlockHistory UnlockHistory) {
        this.mUnlockHistory = UnlockHistory;
        synchronized(this) {
            // Bit 0x1 selects only the text branch, because 0x1 & 0x5 is nonzero while 0x1 & 0x6
            // is zero, so visibility is left as it was.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setIsFirstItem(boolean IsFirstItem) {
        this.mIsFirstItem = IsFirstItem;
        synchronized(this) {
            // Bit 0x2 selects only the visibility branch, because 0x2 & 0x6 is nonzero and 0x2 &
            // 0x5 is zero.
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
            // Reading and clearing in one locked step means a setter that runs after this point
            // leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.Date unlockHistoryUnlockTime = null;
        java.lang.String unlockHistoryUnlockTimeToLocaleStringUnlockHistoryUnlockTime = null;
        com.lorvalia.main.model.UnlockHistory unlockHistory = mUnlockHistory;
        int isFirstItemVISIBLEViewGONE = 0;
        boolean isFirstItem = mIsFirstItem;

        if ((dirtyFlags & 0x5L) != 0) {



                if (unlockHistory != null) {
                    // read unlockHistory.unlockTime
                    unlockHistoryUnlockTime = unlockHistory.getUnlockTime();
                }


                // A null history or a null unlock time leaves the string null, and that null is
                // what is passed to the text view.
                if (unlockHistoryUnlockTime != null) {
                    // read unlockHistory.unlockTime.toLocaleString()
                    unlockHistoryUnlockTimeToLocaleStringUnlockHistoryUnlockTime = unlockHistoryUnlockTime.toLocaleString();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                if((dirtyFlags & 0x6L) != 0) {
                    if(isFirstItem) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }


                // read isFirstItem ? View.VISIBLE : View.GONE
                isFirstItemVISIBLEViewGONE = ((isFirstItem) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x6L) != 0) {

            this.mboundView1.setVisibility(isFirstItemVISIBLEViewGONE);
            this.mboundView3.setVisibility(isFirstItemVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, unlockHistoryUnlockTimeToLocaleStringUnlockHistoryUnlockTime);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): unlockHistory
        flag 1 (0x2L): isFirstItem
        flag 2 (0x4L): null
        flag 3 (0x8L): android.view.View.GONE
        flag 4 (0x10L): android.view.View.VISIBLE
    flag mapping end*/
}
