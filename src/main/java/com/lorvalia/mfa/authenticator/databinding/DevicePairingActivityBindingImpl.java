/*
 * Binds four values onto device_pairing_activity: title and deviceName become text, progress
 * drives the progress bar, and showCancelButton switches the cancel button between VISIBLE and
 * INVISIBLE. Each setter stores its value, ORs in a dirty bit under the instance lock, notifies
 * the property id and requests a rebind. executeBindings then swaps the flags out and writes only
 * the views whose own bit, or the full-pass bit 0x10, is set. Four views are tied to these values;
 * the other three are only looked up by id.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

public class DevicePairingActivityBindingImpl extends DevicePairingActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.txt_cancel, 5);
        sViewsWithIds.put(R.id.txt_description, 6);
        sViewsWithIds.put(R.id.img_pairing, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public DevicePairingActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root in slot 0 and seven views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DevicePairingActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: btnCancel is slot 1, txtTitle slot 2,
        // txtDeviceName slot 3 and progressPairing slot 4.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tag on each view that executeBindings writes, and on the root.
        this.btnCancel.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressPairing.setTag(null);
        this.txtDeviceName.setTag(null);
        this.txtTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone gives a full pass because every mask in executeBindings includes it.
                mDirtyFlags = 0x10L;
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
        // Each id leads to one setter, and the same id is later sent through
        // notifyPropertyChanged. Unknown ids return false. A null variable throws at the cast to
        // int or boolean.
        if (47 == variableId) {
            setProgress((int) variable);
        }
        else if (28 == variableId) {
            setTitle((String) variable);
        }
        else if (4 == variableId) {
            setDeviceName((String) variable);
        }
        else if (30 == variableId) {
            setShowCancelButton((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter follows the same order: store the field, set its bit under the lock, notify with
     * its property id, then request a rebind. This way the bit is already set when the rebind pass
     * reads the flags.
     */
    @Override
    public void setProgress(int Progress) {
        this.mProgress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setDeviceName(@Nullable String DeviceName) {
        this.mDeviceName = DeviceName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setShowCancelButton(boolean ShowCancelButton) {
        this.mShowCancelButton = ShowCancelButton;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Example: after only setTitle, dirtyFlags is 0x2; of the masks below only 0x12 matches,
        // so txtTitle is the only view written.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int progressJavaLangIntegerNull = 0;
        java.lang.String titleJavaLangStringNull = null;
        java.lang.String deviceNameJavaLangStringNull = null;
        // All four fields are read on every pass whatever bits are set; only the view writes below
        // are filtered by the masks.
        progressJavaLangIntegerNull = mProgress;
        titleJavaLangStringNull = mTitle;
        deviceNameJavaLangStringNull = mDeviceName;
        boolean showCancelButtonJavaLangBooleanFalse = false;
        boolean showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE = false;
        boolean showCancelButton = mShowCancelButton;

        // 0x18 matches when showCancelButton changed (0x8) or a full pass is due (0x10).
        if ((dirtyFlags & 0x18L) != 0) {
                if (showCancelButton) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
        }

        if ((dirtyFlags & 0x18L) != 0) {
            // Example: showCancelButton false gives true here and INVISIBLE below;
            // showCancelButton true gives false here and VISIBLE below.
            showCancelButtonJavaLangBooleanFalse = (showCancelButton) == (false);
            if((dirtyFlags & 0x18L) != 0) {
                if(showCancelButtonJavaLangBooleanFalse) {
                        showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE = true;
                    }
                    else {
                        showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE = false;
                    }
            }
        }
        int showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE1 = 0;

        if ((dirtyFlags & 0x18L) != 0) {
            if(showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE) {
                    showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE1 = View.INVISIBLE;
                }
                else {
                    showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE1 = View.VISIBLE;
                }
        }
        if ((dirtyFlags & 0x18L) != 0) {
                // INVISIBLE hides the button but still leaves its space in the layout, unlike
                // GONE.
                this.btnCancel.setVisibility(showCancelButtonJavaLangBooleanFalseViewINVISIBLEViewVISIBLE1);
        }
        // 0x11 matches when progress changed or a full pass is due.
        if ((dirtyFlags & 0x11L) != 0) {
            this.progressPairing.setProgress(progressJavaLangIntegerNull);
        }
        // 0x14 matches when deviceName changed or a full pass is due; a null name is handed to
        // TextViewBindingAdapter.setText as it is.
        if ((dirtyFlags & 0x14L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDeviceName, deviceNameJavaLangStringNull);
        }
        // 0x12 matches when title changed or a full pass is due.
        if ((dirtyFlags & 0x12L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtTitle, titleJavaLangStringNull);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): progress
        flag 1 (0x2L): title
        flag 2 (0x4L): deviceName
        flag 3 (0x8L): showCancelButton
        flag 4 (0x10L): null
        flag 5 (0x20L): showCancelButton ? View.VISIBLE : View.INVISIBLE
        flag 6 (0x40L): showCancelButton ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
