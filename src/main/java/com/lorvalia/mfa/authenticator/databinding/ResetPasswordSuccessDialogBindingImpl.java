/*
 * Binds the reset-password success dialog's views to five variables and sends close-button clicks
 * to a ResetPasswordCallback. Each setter stores a value, marks one bit in mDirtyFlags and
 * requests a rebind. executeBindings takes and clears the bits under the lock and updates only the
 * views whose inputs changed. Bit 0x20 is the full-refresh bit: every update mask contains it, and
 * it alone attaches the click listener. The click handler reads mCallback when the click arrives,
 * so replacing the callback needs no view update.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.mfa.authenticator.R;

public class ResetPasswordSuccessDialogBindingImpl extends ResetPasswordSuccessDialogBinding implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the title has an id without a binding, and it gets slot 6.
        sViewsWithIds.put(R.id.txt_title, 6);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ResetPasswordSuccessDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 7 slots: 0 is the root, 1 to 5 are the bound views, and 6 is the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ResetPasswordSuccessDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order must match the base constructor: 4 is the close button, 3 the warning icon, 1 the
        // description, 6 the title and 2 the warning text.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            );
        this.btnClose.setTag(null);
        this.imgWarning.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.txtDescription.setTag(null);
        this.txtWarning.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        // The single click wrapper uses source id 1 and routes clicks to _internalCallbackOnClick.
        // The full-refresh bit set here makes the first pass attach it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone is part of every mask below, so setting it forces a full pass.
                mDirtyFlags = 0x20L;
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
        // An unknown id returns false and changes nothing. Passing null for showWarning or
        // isLoading throws NullPointerException on unboxing.
        if (7 == variableId) {
            setWarning((String) variable);
        }
        else if (45 == variableId) {
            setShowWarning((boolean) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.ResetPasswordCallback) variable);
        }
        else if (27 == variableId) {
            setDescription((String) variable);
        }
        else if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWarning(@Nullable String Warning) {
        // Bits in this class are 0x1 warning, 0x2 showWarning, 0x4 callback, 0x8 description and
        // 0x10 isLoading. In ResetPasswordDialogBindingImpl, 0x10 belongs to enableSendBtn
        // instead, so masks cannot be copied between the two classes.
        this.mWarning = Warning;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setShowWarning(boolean ShowWarning) {
        this.mShowWarning = ShowWarning;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.ResetPasswordCallback Callback) {
        // The callback bit is in no update mask; the value is read only when a click arrives.
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setDescription(@Nullable String Description) {
        this.mDescription = Description;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }
    @Override
    public void setIsLoading(boolean IsLoading) {
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock keeps a setter that runs during this pass from
        // losing its bit.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String warning = mWarning;
        boolean showWarning = mShowWarning;
        com.lorvalia.main.ui.ResetPasswordCallback callback = mCallback;
        java.lang.String description = mDescription;
        boolean isLoading = mIsLoading;
        int isLoadingViewINVISIBLEViewVISIBLE = 0;
        int isLoadingViewVISIBLEViewGONE = 0;
        int showWarningViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x22L) != 0) {
                if ((dirtyFlags & 0x22L) != 0) {
                    if (showWarning) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                // GONE on false removes the icon and the text from the layout altogether.
                showWarningViewVISIBLEViewGONE = showWarning ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x30L) != 0) {
                if ((dirtyFlags & 0x30L) != 0) {
                    if (isLoading) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }

                // Example: with isLoading true the close button is INVISIBLE, keeping its space,
                // and the progress bar is shown. With false the button is shown and the bar is
                // GONE.
                isLoadingViewVISIBLEViewGONE = isLoading ? android.view.View.VISIBLE : android.view.View.GONE;
                isLoadingViewINVISIBLEViewVISIBLE = isLoading ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Attached only on a full refresh, since only the 0x20 bit reaches this branch.
            this.btnClose.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.btnClose.setVisibility(isLoadingViewINVISIBLEViewVISIBLE);
            this.mboundView5.setVisibility(isLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.imgWarning.setVisibility(showWarningViewVISIBLEViewGONE);
            this.txtWarning.setVisibility(showWarningViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            // The description and warning texts update independently of the visibility bits, under
            // masks 0x28 and 0x21.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDescription, description);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWarning, warning);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // If no callback is set the click is ignored. sourceId is not checked because only one
        // listener exists.
        com.lorvalia.main.ui.ResetPasswordCallback callback = mCallback;
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {
                callback.onCloseButtonClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
