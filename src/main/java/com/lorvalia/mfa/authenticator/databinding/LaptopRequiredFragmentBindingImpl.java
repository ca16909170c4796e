/*
 * Fills in the laptop-required binding by tracking pending changes in a bitmask and applying them
 * to the views in executeBindings. Each setter stores its value, sets its own dirty bit under the
 * object's lock, notifies listeners and asks for a rebind; executeBindings then takes and clears
 * the mask and updates only the views whose bits are set. Two click listeners, tagged 1 and 2,
 * send clicks back to _internalCallbackOnClick, which forwards them to the current callback. The
 * constructor ends with invalidateAll, so the first binding pass applies every value and attaches
 * the listeners.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.mfa.authenticator.R;

public class LaptopRequiredFragmentBindingImpl extends LaptopRequiredFragmentBinding implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps views that carry no binding expression to slots 4 to 8 of the bindings array; slots
        // 0 to 3 hold the root, the two buttons and the progress bar, which are found through
        // their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 4);
        sViewsWithIds.put(R.id.txt_description, 5);
        sViewsWithIds.put(R.id.img_description, 6);
        sViewsWithIds.put(R.id.txt_how_to_download, 7);
        sViewsWithIds.put(R.id.txt_download_description, 8);
    }
    // views
    @NonNull
    private final android.widget.ProgressBar mboundView3;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public LaptopRequiredFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 matches the highest slot index, 8, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LaptopRequiredFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable objects are watched, which is why
        // onFieldChange always returns false. Slot 2 is the next button and slot 1 is the
        // send-guide button.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags that mapBindings used to locate these views once they are captured.
        this.btnNext.setTag(null);
        this.btnSendingGuide.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ProgressBar) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is included in every mask that executeBindings tests (0xc, 0x8 and 0x9),
                // so this one bit makes the next pass redo every branch. The assignment also
                // replaces any bits already pending.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is still pending, meaning a change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids must match the ones the setters pass to notifyPropertyChanged. For ids 10 and 17
        // the value must be a Boolean, since the cast unboxes it. Any other id leaves everything
        // unchanged and returns false.
        if (10 == variableId) {
            setEnableSendGuide((boolean) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.LaptopRequiredCallback) variable);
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
    public void setEnableSendGuide(boolean EnableSendGuide) {
        this.mEnableSendGuide = EnableSendGuide;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifying before requestRebind lets observers of property 10 react even if the rebind is
        // deferred.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.LaptopRequiredCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setIsLoading(boolean IsLoading) {
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change can mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the mask under the lock means a setter that runs during this
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean enableSendGuide = mEnableSendGuide;
        com.lorvalia.main.ui.LaptopRequiredCallback callback = mCallback;
        boolean isLoading = mIsLoading;
        int viewVISIBLEViewGONE = 0;
        int viewINVISIBLEViewVISIBLE = 0;

        // 0xc is isLoading (0x4) or a full invalidation (0x8). For example, with isLoading true
        // the progress bar becomes VISIBLE and both buttons INVISIBLE, so they keep their space;
        // with false the progress bar is GONE and both buttons are VISIBLE.
        if ((dirtyFlags & 0xcL) != 0) {
                    if (isLoading) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                    }

                viewVISIBLEViewGONE = ((isLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                viewINVISIBLEViewVISIBLE = ((isLoading) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        // Listeners are attached only on a full invalidation. Setting the callback (0x2) triggers
        // no branch here, because clicks read mCallback at the moment they happen.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnNext.setOnClickListener(mCallback2);
            this.btnSendingGuide.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            this.btnNext.setVisibility(viewINVISIBLEViewVISIBLE);
            this.btnSendingGuide.setVisibility(viewINVISIBLEViewVISIBLE);
            this.mboundView3.setVisibility(viewVISIBLEViewGONE);
        }
        // 0x9 is enableSendGuide (0x1) or a full invalidation (0x8); the next button's enabled
        // state is never changed here.
        if ((dirtyFlags & 0x9L) != 0) {

            this.btnSendingGuide.setEnabled(enableSendGuide);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean callbackJavaLangObjectNull = false;
        // Reading the field once keeps the null check and the call on the same reference even if
        // setCallback runs at the same time.
        com.lorvalia.main.ui.LaptopRequiredCallback callback = mCallback;



        callbackJavaLangObjectNull = (callback) != (null);
        // With no callback set, clicks are ignored.
        if (callbackJavaLangObjectNull) {



            // Any sourceId other than 1 or 2 falls through and does nothing.
            switch(sourceId) {
                case 2: {
                    callback.onNextButtonClick();
                    break;
                }
                case 1: {
                    callback.onSendGuideButtonClick();
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): enableSendGuide
        flag 1 (0x2L): callback
        flag 2 (0x4L): isLoading
        flag 3 (0x8L): null
        flag 4 (0x10L): isLoading false
        flag 5 (0x20L): isLoading true
        flag 6 (0x40L): isLoading false
        flag 7 (0x80L): isLoading true
    flag mapping end*/
}
