/*
 * Concrete binding for the clear-data dialog that wires its two buttons to a DialogCallback. The
 * constructor maps the inflated views into a five-slot array and takes the buttons and text views
 * from it. It then creates one click listener per button, each tagged with a source id, and calls
 * invalidateAll so that the first executeBindings run attaches those listeners. setCallback only
 * stores the callback and marks a flag. The callback is read fresh on every click in
 * _internalCallbackOnClick, so a callback set later takes effect without reattaching anything.
 * mDirtyFlags is shared between the setters and executeBindings and is guarded by synchronizing on
 * this.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.generated.callback.OnClickListener;

public class ClearDataDialogBindingImpl extends ClearDataDialogBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Puts the two text views at slots 3 and 4 of the bindings array; mapBindings fills slots
        // 0 to 2 (root and buttons) without entries here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.txt_title, 3);
        sViewsWithIds.put(R.id.txt_description, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ClearDataDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: root at 0, clear button at 1, cancel button at 2, title at 3, description at
        // 4, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ClearDataDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Resets the tags of the mapped views to null once they have been taken from the array.
        this.btnCancel.setTag(null);
        this.btnClear.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2, the bit executeBindings checks before attaching the listeners;
                // assigning rather than OR-ing drops a pending 0x1, which no block reads.
                mDirtyFlags = 0x2L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only id 48, the same id setCallback passes to notifyPropertyChanged; any other
        // id returns false to say the variable is not part of this layout.
        if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.DialogCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setCallback(@Nullable com.lorvalia.main.ui.DialogCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property listeners hear id 48 before a rebind is scheduled; that rebind changes no view
        // because executeBindings does not test 0x1.
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable is registered and every change returns
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setter that runs during the pass
            // marks a new pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.lorvalia.main.ui.DialogCallback callback = mCallback;
        // Runs only from invalidateAll or the initial all-ones flags; a later setCallback alone
        // does not reattach the listeners.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnCancel.setOnClickListener(mCallback2);
            this.btnClear.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            // Cancel button: reads mCallback at click time and calls onPositiveButtonClick only
            // when it is non-null.
            case 2: {
                // callback
                com.lorvalia.main.ui.DialogCallback callback_1 = mCallback;
                // callback != null
                boolean callbackJavaLangObjectNull_1 = false;

                callbackJavaLangObjectNull_1 = (callback_1) != (null);
                if (callbackJavaLangObjectNull_1) {

                    callback_1.onPositiveButtonClick();
                }
                break;
            }
            // Clear button: same null check on the current mCallback, then onNegativeButtonClick.
            case 1: {
                // callback
                com.lorvalia.main.ui.DialogCallback callback_2 = mCallback;
                // callback != null
                boolean callbackJavaLangObjectNull_2 = false;

                callbackJavaLangObjectNull_2 = (callback_2) != (null);
                if (callbackJavaLangObjectNull_2) {

                    callback_2.onNegativeButtonClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): callback
        flag 1 (0x2L): null
    flag mapping end*/
}
