/*
 * Implements the device row binding. It shows the device's full name and its unlock-mode label,
 * checks the switch for mode 1, and sends row clicks and switch toggles to the callback.
 * setComputerDevice and setCallback set bits in mDirtyFlags and request a rebind; executeBindings
 * takes and clears the mask under the lock and rewrites the views only when the device or a full
 * rebind is pending. No observable fields are watched, so a change inside the same ComputerDevice
 * object appears only after setComputerDevice or invalidateAll runs again.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.generated.callback.OnCheckedChangeListener;
import com.lorvalia.mfa.authenticator.generated.callback.OnClickListener;

public class ComputerDeviceItemBindingImpl extends ComputerDeviceItemBinding implements OnClickListener.Listener, OnCheckedChangeListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        // layout_account has an id but no binding expression and takes slot 4; slots 0 to 3 are
        // the root, the two TextViews and the switch.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_account, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // listeners
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public ComputerDeviceItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 5-slot array, indexes 0 to 4, from the inflated tree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludedLayouts, sViewsWithIds));
    }
    private ComputerDeviceItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are registered, which is why onFieldChange returns false for
        // every input.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Switch) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.switchUnlockMode.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.lorvalia.mfa.authenticator.generated.callback.OnCheckedChangeListener(this, 2);
        // Source ids 1 for the click wrapper and 2 for the checked-change wrapper; the two
        // handlers below do not read the id.
        mCallback6 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone satisfies both masks in executeBindings (0x4 and 0x5), so the first
                // pass attaches the listeners and fills every view.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Ids 34 and 48 go to setComputerDevice and setCallback, the same ids those setters pass to
     * notifyPropertyChanged; other ids return false. A value of the wrong type throws
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (34 == variableId) {
            setComputerDevice((com.lorvalia.main.model.ComputerDevice) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.ComputerDeviceUiCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setComputerDevice(@Nullable com.lorvalia.main.model.ComputerDevice ComputerDevice) {
        this.mComputerDevice = ComputerDevice;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.ComputerDeviceUiCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // 0x2 lies outside masks 0x4 and 0x5, so a new callback schedules a pass that changes
            // no view; both handlers read mCallback at event time.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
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
            // Copied and cleared under the lock so bits set during this pass lead to another pass
            // instead of being lost.
            mDirtyFlags = 0;
        }
        com.lorvalia.main.model.ComputerDevice computerDevice = mComputerDevice;
        java.lang.String fullName = null;
        com.lorvalia.main.ui.ComputerDeviceUiCallback callback = mCallback;
        boolean computerDeviceUnlockModeEqual1 = false;
        java.lang.String txtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast = null;
        int computerDeviceUnlockMode = 0;
        boolean computerDeviceUnlockModeEqual10 = false;

        // With a null device, fullName stays null and the mode stays 0, giving the fast label and
        // an unchecked switch.
        if ((dirtyFlags & 0x5L) != 0) {


                if (computerDevice != null) {
                    // read computerDevice.getFullName()
                    fullName = computerDevice.getFullName();
                    // read computerDevice.getUnlockMode()
                    computerDeviceUnlockMode = computerDevice.getUnlockMode();
                }


                // read computerDevice.getUnlockMode() == 1
                computerDeviceUnlockModeEqual1 = (computerDeviceUnlockMode) == (1);
            if((dirtyFlags & 0x5L) != 0) {
                if(computerDeviceUnlockModeEqual1) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read computerDevice.getUnlockMode() == 1 ? @string/txt_unlock_mode_trust : @string/txt_unlock_mode_fast
                txtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast = ((computerDeviceUnlockModeEqual1) ? (mboundView2.getResources().getString(R.string.txt_unlock_mode_trust)) : (mboundView2.getResources().getString(R.string.txt_unlock_mode_fast)));

                // read computerDevice.getUnlockMode() == 1 ? true : false
                computerDeviceUnlockModeEqual10 = ((computerDeviceUnlockMode) == (1)) ? (true) : (false);
        }
        // Listeners are attached only on a full rebind; passing null as the InverseBindingListener
        // means the switch state is never written back into computerDevice.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback6);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchUnlockMode, mCallback5, (androidx.databinding.InverseBindingListener)null);
        }
        if ((dirtyFlags & 0x5L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, fullName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, txtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast);
                // Example: a device with unlockMode 1 gets txt_unlock_mode_trust and a checked
                // switch, while mode 0 or 2 gets txt_unlock_mode_fast and an unchecked switch. The
                // switch listener is already attached by now, so a change of checked state made
                // here also reaches onSwitchCheckedChanged.
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchUnlockMode, computerDeviceUnlockModeEqual10);
        }
    }
    /**
     * callbackArg_1 is the switch's new checked state, sent with the device from the last
     * setComputerDevice, which may be null. With no callback the toggle is dropped, though the
     * switch keeps its new position.
     */
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // callback
        com.lorvalia.main.ui.ComputerDeviceUiCallback callback = mCallback;
        // computerDevice
        com.lorvalia.main.model.ComputerDevice computerDevice = mComputerDevice;
        // callback != null
        boolean callbackJavaLangObjectNull = false;



        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {


            callback.onSwitchCheckedChanged(computerDevice, callbackArg_1);
        }
    }
    /**
     * Fired by clicks on the root view; passes the current device, possibly null, to onClick, and
     * does nothing when no callback is set.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // callback
        com.lorvalia.main.ui.ComputerDeviceUiCallback callback = mCallback;
        // computerDevice
        com.lorvalia.main.model.ComputerDevice computerDevice = mComputerDevice;



        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {


            callback.onClick(computerDevice);
        }
    }
    // dirty flags: bit 0 computerDevice, bit 1 callback, bit 2 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
