/*
 * Binds the reset-password dialog's views to five variables and forwards the email field's text
 * changes and the send button's clicks to a ResetPasswordCallback. Each setter stores its value,
 * marks one bit in mDirtyFlags and requests a rebind. executeBindings later takes and clears those
 * bits under the object's lock and updates only the views whose inputs changed. Bit 0x20 stands
 * for a full refresh: invalidateAll sets it, every update mask includes it, and it alone attaches
 * the two listeners. The listeners read mCallback when an event arrives, so changing the callback
 * needs no view update.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.mfa.authenticator.R;

public class ResetPasswordDialogBindingImpl extends ResetPasswordDialogBinding implements com.lorvalia.mfa.authenticator.generated.callback.AfterTextChanged.Listener, com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression, keyed by id with their slot in the
        // bindings array; slots 6 and 7 become the title and description passed to the base
        // constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 6);
        sViewsWithIds.put(R.id.txt_description, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView5;
    // listeners
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ResetPasswordDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's views into an array of 8 slots: 0 is the root, 1 to 5
        // are the bound views, and 6 and 7 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ResetPasswordDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the base constructor's parameters: 4 is the send button, 3 the
        // email field, 2 the warning icon, 7 the description, 6 the title and 1 the warning text;
        // the 0 is the count of observed fields, and this binding has none.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing each tag drops the marker that was used to find the view during mapping, so the
        // view's tag is free again.
        this.btnSend.setTag(null);
        this.editTxtMail.setTag(null);
        this.imgWarning.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.txtWarning.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.lorvalia.mfa.authenticator.generated.callback.AfterTextChanged(this, 1);
        // Each wrapper carries a source id (1 for text, 2 for click) and routes its event back to
        // this object's _internalCallback methods.
        mCallback2 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 2);
        // Sets the full-refresh bit so the first executeBindings pass fills in every view and
        // attaches both listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x20 is part of every mask in executeBindings, so this
                // single bit already forces every view update.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the full-refresh bit, means executeBindings still has work to
            // do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids are the same ones the setters pass to notifyPropertyChanged. An unknown id
        // changes nothing and returns false, and a null passed for a boolean variable throws
        // NullPointerException when it is unboxed.
        if (7 == variableId) {
            setWarning((String) variable);
        }
        else if (45 == variableId) {
            setShowWarning((boolean) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.ResetPasswordCallback) variable);
        }
        else if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (5 == variableId) {
            setEnableSendBtn((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWarning(@Nullable String Warning) {
        // Every setter follows the same order: store the value, mark its bit, notify observers,
        // then schedule a rebind. Bit 0x1 is read only by the 0x21 mask, which sets the warning
        // text.
        this.mWarning = Warning;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setShowWarning(boolean ShowWarning) {
        // Bit 0x2 feeds the 0x22 mask, which controls the email field's background and the
        // visibility of the warning icon and text.
        this.mShowWarning = ShowWarning;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.ResetPasswordCallback Callback) {
        // Bit 0x4 appears in no update mask. The new callback is read only when a text change or
        // click arrives.
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setIsLoading(boolean IsLoading) {
        // Bit 0x8 feeds the 0x28 mask, which controls the send button's visibility, the email
        // field's enabled state and the progress bar.
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setEnableSendBtn(boolean EnableSendBtn) {
        // Bit 0x10 feeds the 0x30 mask, which only toggles whether the send button is enabled.
        this.mEnableSendBtn = EnableSendBtn;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared together under the lock. A setter that runs during this
        // pass marks a fresh bit and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each variable is read once into a local and used for the whole pass.
        java.lang.String warning = mWarning;
        boolean showWarning = mShowWarning;
        com.lorvalia.main.ui.ResetPasswordCallback callback = mCallback;
        boolean isLoading = mIsLoading;
        boolean enableSendBtn = mEnableSendBtn;
        android.graphics.drawable.Drawable editTxtMailAndroidDrawableEditTextBgWarningEditTxtMailAndroidDrawableEditTextBgSelector = null;
        int showWarningViewVISIBLEViewGONE = 0;
        boolean IsLoading1 = false;
        int isLoadingViewVISIBLEViewGONE = 0;
        int isLoadingViewINVISIBLEViewVISIBLE = 0;

        if ((dirtyFlags & 0x22L) != 0) {
                if ((dirtyFlags & 0x22L) != 0) {
                    if (showWarning) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }

                // Example: with showWarning true the field gets the warning background and the
                // warning views become VISIBLE. With false it gets the selector background and the
                // views become GONE, so the hidden warning takes no space.
                editTxtMailAndroidDrawableEditTextBgWarningEditTxtMailAndroidDrawableEditTextBgSelector = showWarning ? androidx.databinding.ViewDataBinding.getDrawableFromResource(editTxtMail, R.drawable.edit_text_bg_warning) : androidx.databinding.ViewDataBinding.getDrawableFromResource(editTxtMail, R.drawable.edit_text_bg_selector);
                showWarningViewVISIBLEViewGONE = showWarning ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x28L) != 0) {
                if ((dirtyFlags & 0x28L) != 0) {
                    if (isLoading) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
                }

                // Loading is inverted into the email field's enabled state. With isLoading true
                // the field is disabled, the button is INVISIBLE and keeps its place in the
                // layout, and the progress bar is VISIBLE. With false all three are reversed and
                // the bar is GONE.
                IsLoading1 = !isLoading;
                isLoadingViewVISIBLEViewGONE = isLoading ? android.view.View.VISIBLE : android.view.View.GONE;
                isLoadingViewINVISIBLEViewVISIBLE = isLoading ? android.view.View.INVISIBLE : android.view.View.VISIBLE;
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // This runs only when enableSendBtn or the full bit changed. A loading change never
            // touches enabled, so the hidden button keeps its last enabled state.
            this.btnSend.setEnabled(enableSendBtn);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are attached once per full refresh. Only the after-text-changed hook is
            // installed; the other TextWatcher hooks and the inverse-binding listener are passed
            // as null.
            this.btnSend.setOnClickListener(mCallback2);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTxtMail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback1, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            this.btnSend.setVisibility(isLoadingViewINVISIBLEViewVISIBLE);
            this.editTxtMail.setEnabled(IsLoading1);
            this.mboundView5.setVisibility(isLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.editTxtMail, editTxtMailAndroidDrawableEditTextBgWarningEditTxtMailAndroidDrawableEditTextBgSelector);
            this.imgWarning.setVisibility(showWarningViewVISIBLEViewGONE);
            this.txtWarning.setVisibility(showWarningViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // The warning text updates separately from its visibility, so text set while the
            // warning is hidden appears as soon as showWarning turns true.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWarning, warning);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // mCallback is read at event time, and if no callback is set the edited text is ignored.
        // sourceId is not checked because this is the only text listener.
        com.lorvalia.main.ui.ResetPasswordCallback callback = mCallback;
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {
            callback.onEmailTextChanged(callbackArg_0);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // The send button follows the same pattern: a click with no callback set does nothing.
        com.lorvalia.main.ui.ResetPasswordCallback callback = mCallback;
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {
                callback.onSendButtonClick();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
