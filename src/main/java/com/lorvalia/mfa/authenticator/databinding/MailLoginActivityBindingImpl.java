/*
 * Binds the mail-login screen's views to fourteen values and routes its clicks and text edits to a
 * MailLoginCallback. Each setter stores its value, sets one bit in mDirtyFlags under the object
 * lock and asks for a rebind. executeBindings later takes the flags and updates only the views
 * whose mask overlaps them. Bit 0x4000 is set by invalidateAll from the constructor and matches
 * every mask, so the first pass writes every view and attaches the listeners. Each listener object
 * carries a numeric source ID, and the two _internalCallback methods switch on that ID to pick the
 * callback method.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.lorvalia.mfa.authenticator.R;

public class MailLoginActivityBindingImpl extends MailLoginActivityBinding implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener, com.lorvalia.mfa.authenticator.generated.callback.AfterTextChanged.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an ID but no binding expression get fixed slots in the bindings array:
        // btn_enterprise_login at 14 and layout_or at 15. This is why mapBindings is asked for 16
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_enterprise_login, 14);
        sViewsWithIds.put(R.id.layout_or, 15);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final ProgressBar mboundView13;
    /**
     * This field and the next five hold listener objects, not views. IDs 1, 4, 5 and 6 are click
     * listeners for txtTitle, btnNext, btnForgetPassword and btnChangeOption. IDs 2 and 3 are
     * after-text-changed listeners for editTxtMail and editTxtPassword.
     */
    @Nullable
    private final android.view.View.OnClickListener mboundView1;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mboundView2;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mboundView3;
    @Nullable
    private final android.view.View.OnClickListener mboundView4;
    @Nullable
    private final android.view.View.OnClickListener mboundView5;
    @Nullable
    private final android.view.View.OnClickListener mboundView6;

    public MailLoginActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 16-slot array with the views it finds, which the
        // private constructor then casts into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private MailLoginActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero tracked observable fields are passed here, and each slot is cast to its widget type
        // in the order the base constructor takes them.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[11]
            , (com.google.android.gms.common.SignInButton) bindings[2]
            , (android.widget.Button) bindings[9]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            );
        // Each bound view's tag is cleared once mapBindings has resolved it into the array.
        // mboundView0 and mboundView13 are not passed to the base constructor, so this class keeps
        // them itself.
        this.btnChangeOption.setTag(null);
        this.btnForgetPassword.setTag(null);
        this.btnGoogleSignIn.setTag(null);
        this.btnNext.setTag(null);
        this.editTxtMail.setTag(null);
        this.editTxtPassword.setTag(null);
        this.imgWarning.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView13 = (android.widget.ProgressBar) bindings[13];
        this.mboundView13.setTag(null);
        this.txtEmailError.setTag(null);
        this.txtPasswordError.setTag(null);
        this.txtServerError.setTag(null);
        this.txtStartNotice.setTag(null);
        this.txtTitle.setTag(null);
        // Tags the root with this binding so the binding can be looked up from the root view
        // later.
        setRootTag(root);
        // listeners
        this.mboundView1 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        this.mboundView5 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 5);
        this.mboundView2 = new com.lorvalia.mfa.authenticator.generated.callback.AfterTextChanged(this, 2);
        this.mboundView3 = new com.lorvalia.mfa.authenticator.generated.callback.AfterTextChanged(this, 3);
        this.mboundView6 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 6);
        this.mboundView4 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 4);
        // This runs last, so every field above is set before the first full pass is requested. It
        // also replaces the initial -1 flag value with just 0x4000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are replaced rather than ORed, because 0x4000 already forces every branch of
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including the initial -1 or 0x4000, means a pass has been requested but has
        // not yet run.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes a value to the typed setter chosen by its numeric ID, and returns false for an
     * unknown ID without changing any state. Boolean values are unboxed by the cast, so null for
     * one of them throws NullPointerException, and a value of the wrong type throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (31 == variableId) {
            setChangeOptionText((java.lang.String) variable);
        }
        else if (46 == variableId) {
            setIsEmailValid((boolean) variable);
        }
        else if (23 == variableId) {
            setEnableNextBtn((boolean) variable);
        }
        else if (21 == variableId) {
            setIsPasswordValid((boolean) variable);
        }
        else if (33 == variableId) {
            setPasswordError((java.lang.String) variable);
        }
        else if (39 == variableId) {
            setEmailError((java.lang.String) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.MailLoginCallback) variable);
        }
        else if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (25 == variableId) {
            setShowForgetPassword((boolean) variable);
        }
        else if (1 == variableId) {
            setShowEULAText((boolean) variable);
        }
        else if (8 == variableId) {
            setShowServerError((boolean) variable);
        }
        else if (40 == variableId) {
            setNextBtnText((java.lang.String) variable);
        }
        else if (35 == variableId) {
            setServerError((java.lang.String) variable);
        }
        else if (28 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows this pattern with its own bit, from 0x1 up to 0x2000. It stores the
     * value, then ORs the bit under the lock so a concurrent executeBindings cannot lose it. It
     * then notifies listeners with the same ID that setVariable uses, and finally requests a
     * rebind. Several sets made before the next pass merge into one update.
     */
    @Override
    public void setChangeOptionText(@Nullable java.lang.String ChangeOptionText) {
        this.mChangeOptionText = ChangeOptionText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }
    @Override
    public void setIsEmailValid(boolean IsEmailValid) {
        this.mIsEmailValid = IsEmailValid;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setEnableNextBtn(boolean EnableNextBtn) {
        this.mEnableNextBtn = EnableNextBtn;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setIsPasswordValid(boolean IsPasswordValid) {
        this.mIsPasswordValid = IsPasswordValid;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setPasswordError(@Nullable java.lang.String PasswordError) {
        this.mPasswordError = PasswordError;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Override
    public void setEmailError(@Nullable java.lang.String EmailError) {
        this.mEmailError = EmailError;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.MailLoginCallback Callback) {
        // Bit 0x40 appears in no mask of executeBindings, so a new callback changes no view. The
        // handlers below read mCallback when the event fires, so the new callback takes effect on
        // the next click or edit.
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setIsLoading(boolean IsLoading) {
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setShowForgetPassword(boolean ShowForgetPassword) {
        this.mShowForgetPassword = ShowForgetPassword;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setShowEULAText(boolean ShowEULAText) {
        this.mShowEULAText = ShowEULAText;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setShowServerError(boolean ShowServerError) {
        this.mShowServerError = ShowServerError;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setNextBtnText(@Nullable java.lang.String NextBtnText) {
        this.mNextBtnText = NextBtnText;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }
    @Override
    public void setServerError(@Nullable java.lang.String ServerError) {
        this.mServerError = ServerError;
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    /**
     * Returns false because the constructor registered zero observable fields, so no field change
     * can mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means this pass owns exactly the bits set
        // so far. A setter that runs during the view updates sets bits for the next pass instead
        // of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each value is read into a local once, so every branch of this pass sees the same
        // snapshot.
        java.lang.String changeOptionText = mChangeOptionText;
        boolean isEmailValid = mIsEmailValid;
        boolean enableNextBtn = mEnableNextBtn;
        boolean isPasswordValid = mIsPasswordValid;
        java.lang.String passwordError = mPasswordError;
        java.lang.String emailError = mEmailError;
        com.lorvalia.main.ui.MailLoginCallback callback = mCallback;
        boolean isLoading = mIsLoading;
        boolean showForgetPassword = mShowForgetPassword;
        boolean showEULAText = mShowEULAText;
        boolean showServerError = mShowServerError;
        java.lang.String nextBtnText = mNextBtnText;
        java.lang.String serverError = mServerError;
        java.lang.String title = mTitle;
        // Each mask is 0x4000 plus the bits of the values it reads, so a full invalidation runs
        // every branch. For example, setIsLoading(true) leaves 0x80, which matches 0x4080 and
        // 0x4180 but no other mask.
        if ((dirtyFlags & 0x4001L) != 0) {
            TextViewBindingAdapter.setText(this.btnChangeOption, changeOptionText);
        }
        // Listeners are attached only on a full invalidation because the listener fields are final
        // and never change after construction.
        if ((dirtyFlags & 0x4000L) != 0) {
            this.btnChangeOption.setOnClickListener(mboundView6);
            this.btnForgetPassword.setOnClickListener(mboundView5);
            this.btnNext.setOnClickListener(mboundView4);
            // Only the after-text-changed hook is set, and the inverse listener is null. Edits
            // therefore reach the callback but are never written back into a bound value.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTxtMail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mboundView2, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTxtPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mboundView3, (androidx.databinding.InverseBindingListener)null);
            this.txtTitle.setOnClickListener(mboundView1);
        }
        // While loading, the action buttons become INVISIBLE so they keep their space, the
        // progress bar shows, and the inputs and Google button are disabled. When not loading, the
        // bar is GONE.
        if ((dirtyFlags & 0x4080L) != 0) {
            this.btnChangeOption.setVisibility(isLoading ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
            this.btnGoogleSignIn.setEnabled(!isLoading);
            this.btnNext.setVisibility(isLoading ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
            this.editTxtMail.setEnabled(!isLoading);
            this.editTxtPassword.setEnabled(!isLoading);
            this.mboundView13.setVisibility(isLoading ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        // Either value can hide this button, so both bits trigger the branch. Loading true or
        // showForgetPassword false gives GONE, and only loading false with showForgetPassword true
        // gives VISIBLE.
        if ((dirtyFlags & 0x4180L) != 0) {
            this.btnForgetPassword.setVisibility(((isLoading) || (!showForgetPassword)) ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if ((dirtyFlags & 0x4800L) != 0) {
            TextViewBindingAdapter.setText(this.btnNext, nextBtnText);
        }
        if ((dirtyFlags & 0x4004L) != 0) {
            this.btnNext.setEnabled(enableNextBtn);
        }
        // A valid email keeps the selector background and hides the error text with INVISIBLE
        // rather than GONE. Its space stays reserved, so the layout does not shift when validity
        // flips.
        if ((dirtyFlags & 0x4002L) != 0) {
            ViewBindingAdapter.setBackground(this.editTxtMail, (isEmailValid) ? (ViewDataBinding.getDrawableFromResource(this.editTxtMail, R.drawable.edit_text_bg_selector)) : (ViewDataBinding.getDrawableFromResource(this.editTxtMail, R.drawable.edit_text_bg_warning)));
            this.txtEmailError.setVisibility((isEmailValid) ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
        }
        // The same rule applies to the password field, driven by bit 0x8.
        if ((dirtyFlags & 0x4008L) != 0) {
            ViewBindingAdapter.setBackground(this.editTxtPassword, (isPasswordValid) ? (ViewDataBinding.getDrawableFromResource(this.editTxtPassword, R.drawable.edit_text_bg_selector)) : (ViewDataBinding.getDrawableFromResource(this.editTxtPassword, R.drawable.edit_text_bg_warning)));
            this.txtPasswordError.setVisibility((isPasswordValid) ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
        }
        // The icon and the server error text share one flag, so they appear and disappear
        // together.
        if ((dirtyFlags & 0x4400L) != 0) {
            this.imgWarning.setVisibility((showServerError) ? android.view.View.VISIBLE : android.view.View.GONE);
            this.txtServerError.setVisibility((showServerError) ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0x4020L) != 0) {
            TextViewBindingAdapter.setText(this.txtEmailError, emailError);
        }
        if ((dirtyFlags & 0x4010L) != 0) {
            TextViewBindingAdapter.setText(this.txtPasswordError, passwordError);
        }
        // 0x5000 is 0x4000 plus the serverError bit 0x1000. The text is written even while
        // showServerError keeps it hidden.
        if ((dirtyFlags & 0x5000L) != 0) {
            TextViewBindingAdapter.setText(this.txtServerError, serverError);
        }
        if ((dirtyFlags & 0x4200L) != 0) {
            this.txtStartNotice.setVisibility((showEULAText) ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if ((dirtyFlags & 0x6000L) != 0) {
            TextViewBindingAdapter.setText(this.txtTitle, title);
        }
    }

    /**
     * Every click listener lands here with its source ID, and the View argument is ignored. An ID
     * with no case, or a null callback, turns the click into a no-op.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize the callback so the null check and the call use the same instance
            com.lorvalia.main.ui.MailLoginCallback callback = mCallback;
            boolean callbackRequiredNullCheck = callback != null;
        switch(sourceId) {
            case  1: {
                if(callbackRequiredNullCheck) {
                    callback.onTitleTextClick();
                }
                break; 
                }
            case  5: {
                if(callbackRequiredNullCheck) {
                    callback.onForgetPasswordButtonClick();
                }
                break; 
                }
            case  6: {
                if(callbackRequiredNullCheck) {
                    callback.onChangeOptionButtonClick();
                }
                break; 
                }
            case  4: {
                if(callbackRequiredNullCheck) {
                    callback.onNextButtonClick();
                }
                break; 
                }
        }
    }

    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize the callback so the null check and the call use the same instance
            com.lorvalia.main.ui.MailLoginCallback callback = mCallback;
            boolean callbackRequiredNullCheck = callback != null;
        // IDs 2 and 3 come from the email and password fields, and the Editable is passed on
        // unchanged.
        switch(sourceId) {
            case  2: {
                if(callbackRequiredNullCheck) {
                    callback.onEmailTextChanged(callbackArg_0);
                }
                break; 
                }
            case  3: {
                if(callbackRequiredNullCheck) {
                    callback.onPasswordTextChanged(callbackArg_0);
                }
                break; 
                }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): changeOptionText
        flag 1 (0x2L): isEmailValid
        flag 2 (0x4L): enableNextBtn
        flag 3 (0x8L): isPasswordValid
        flag 4 (0x10L): passwordError
        flag 5 (0x20L): emailError
        flag 6 (0x40L): callback
        flag 7 (0x80L): isLoading
        flag 8 (0x100L): showForgetPassword
        flag 9 (0x200L): showEULAText
        flag 10 (0x400L): showServerError
        flag 11 (0x800L): nextBtnText
        flag 12 (0x1000L): serverError
        flag 13 (0x2000L): title
        flag 14 (0x4000L): invalidate all
    flag mapping end*/
}
