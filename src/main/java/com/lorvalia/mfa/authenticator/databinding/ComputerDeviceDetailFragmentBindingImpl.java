/*
 * Implements the detail binding. It records pending work as bits in mDirtyFlags, recomputes the
 * device name, user name and unlock-mode icon and texts from the view model's observable device
 * entity, and routes delete-button clicks to the callback. Setters and the field-change hook set
 * bits and request a rebind; executeBindings later takes and clears the mask under the object's
 * lock and writes only the views the set bits cover. The view model's computerDevice field is
 * watched as local field 0 and re-registered on each pass that reads it. As a result, replacing
 * either the view model or the entity inside the field redraws the views.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.generated.callback.OnClickListener;

public class ComputerDeviceDetailFragmentBindingImpl extends ComputerDeviceDetailFragmentBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        // Views with an id but no binding expression get slots 7 to 11 in the bindings array;
        // slots 0 to 6 hold the root and the six views this class writes to or listens on.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider_line, 7);
        sViewsWithIds.put(R.id.txt_operation_history, 8);
        sViewsWithIds.put(R.id.unlock_history_list, 9);
        sViewsWithIds.put(R.id.img_delete, 10);
        sViewsWithIds.put(R.id.txt_delete, 11);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ComputerDeviceDetailFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 12-slot array, indexes 0 to 11, from the inflated tree; the private
        // constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludedLayouts, sViewsWithIds));
    }
    private ComputerDeviceDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observable fields watched, matching the single registration slot 0
        // used for viewModel.computerDevice.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[6]
            , (android.view.View) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[9]
            );
        // The tags on the mapped views are cleared once they are located, and setRootTag then ties
        // this binding to root.
        this.btnDelete.setTag(null);
        this.imgUnlockMode.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtDeviceName.setTag(null);
        this.txtUnlockMode.setTag(null);
        this.txtUnlockModeDescription.setTag(null);
        this.txtUserName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        // invalidateAll sets the full-rebind bit, so the first pass sets the click listener and
        // every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: 0x10 alone satisfies both masks in executeBindings
                // (0x10 and 0x19), so other pending bits add nothing.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Nonzero means a setter or field change has marked work that executeBindings has not yet
     * taken.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Ids 48, 17 and 24 go to setCallback, setIsLoading and setViewModel; any other id returns
     * false and changes nothing. A value of the wrong type throws ClassCastException, and a null
     * for id 17 throws on unboxing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.DetailCallback) variable);
        }
        else if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (24 == variableId) {
            setViewModel((com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.DetailCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // 0x2 lies outside masks 0x19 and 0x10, so a new callback changes no view; the click
            // handler reads mCallback at the moment of the click instead.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setIsLoading(boolean IsLoading) {
        // Only the field is written: no dirty bit, no notification and no rebind, and
        // executeBindings never reads mIsLoading, so no view depends on it.
        this.mIsLoading = IsLoading;
    }
    @Override
    public void setViewModel(@Nullable com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 falls inside mask 0x19, so the next pass re-reads viewModel.computerDevice and
            // moves the observation to the new view model's field.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    /**
     * Local field 0 is the only one registered, by updateRegistration in executeBindings; any
     * other id returns false and schedules nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelComputerDevice((androidx.databinding.ObservableField<com.lorvalia.main.db.entity.ComputerDeviceEntity>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelComputerDevice(androidx.databinding.ObservableField<com.lorvalia.main.db.entity.ComputerDeviceEntity> ViewModelComputerDevice, int fieldId) {
        // field id 0 means the whole observable changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            // Returning true makes ViewDataBinding schedule a rebind for the 0x1 bit just set; a
            // change reported with a nonzero fieldId returns false and is ignored.
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass sets
            // fresh bits and causes another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<com.lorvalia.main.db.entity.ComputerDeviceEntity> viewModelComputerDevice = null;
        java.lang.String viewModelComputerDeviceDomainName = null;
        boolean viewModelComputerDeviceUnlockModeEqual1 = false;
        com.lorvalia.main.ui.DetailCallback callback = mCallback;
        com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel viewModel = mViewModel;
        int viewModelComputerDeviceUnlockMode = 0;
        android.graphics.drawable.Drawable imgUnlockModeAndroidDrawableComputerDeviceDetailFragmentImgUnlockModeAndroidDrawableUnlockModeImgTrustImgUnlockModeAndroidDrawableUnlockModeImgFast = null;
        com.lorvalia.main.db.entity.ComputerDeviceEntity viewModelComputerDeviceJavaLangObjectNull = null;
        java.lang.String txtUnlockModeAndroidStringComputerDeviceDetailFragmentTxtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast = null;
        java.lang.String viewModelComputerDeviceUserName = null;
        java.lang.String txtUnlockModeDescriptionAndroidStringComputerDeviceDetailFragmentTxtUnlockModeDescriptionAndroidStringDeviceInfoUnlockModeTrustDescriptionAndroidStringDeviceInfoUnlockModeFastDescription = null;

        // Mask 0x19 is the view model (0x8), the device field (0x1) or a full rebind (0x10); only
        // these can change the texts and icon.
        if ((dirtyFlags & 0x19L) != 0) {


                if (viewModel != null) {
                    // read viewModel.computerDevice
                    viewModelComputerDevice = viewModel.computerDevice;
                }
                // Runs even when viewModelComputerDevice is null, which drops the listener on a
                // previous view model's field; with a field present, a later set() on it reaches
                // onFieldChange.
                updateRegistration(0, viewModelComputerDevice);


                if (viewModelComputerDevice != null) {
                    // read viewModel.computerDevice.get()
                    viewModelComputerDeviceJavaLangObjectNull = viewModelComputerDevice.get();
                }


                // If the view model, its field or the entity is null, both names stay null and the
                // mode stays 0, so the text views get null text and the fast-mode icon and strings
                // are chosen.
                if (viewModelComputerDeviceJavaLangObjectNull != null) {
                    // read viewModel.computerDevice.get().getDomainName()
                    viewModelComputerDeviceDomainName = viewModelComputerDeviceJavaLangObjectNull.getDomainName();
                    // read viewModel.computerDevice.get().getUserName()
                    viewModelComputerDeviceUserName = viewModelComputerDeviceJavaLangObjectNull.getUserName();
                    // read viewModel.computerDevice.get().getUnlockMode()
                    viewModelComputerDeviceUnlockMode = viewModelComputerDeviceJavaLangObjectNull.getUnlockMode();
                }


                // read viewModel.computerDevice.get().getUnlockMode() == 1
                viewModelComputerDeviceUnlockModeEqual1 = (viewModelComputerDeviceUnlockMode) == (1);
            if((dirtyFlags & 0x19L) != 0) {
                if(viewModelComputerDeviceUnlockModeEqual1) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x19L) != 0) {
                if(viewModelComputerDeviceUnlockModeEqual1) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read viewModel.computerDevice.get().getUnlockMode() == 1 ? @drawable/unlock_mode_img_trust : @drawable/unlock_mode_img_fast
                imgUnlockModeAndroidDrawableComputerDeviceDetailFragmentImgUnlockModeAndroidDrawableUnlockModeImgTrustImgUnlockModeAndroidDrawableUnlockModeImgFast = ((viewModelComputerDeviceUnlockModeEqual1) ? (getDrawableFromResource(imgUnlockMode, R.drawable.unlock_mode_img_trust)) : (getDrawableFromResource(imgUnlockMode, R.drawable.unlock_mode_img_fast)));
                // read viewModel.computerDevice.get().getUnlockMode() == 1 ? @string/txt_unlock_mode_trust : @string/txt_unlock_mode_fast
                txtUnlockModeAndroidStringComputerDeviceDetailFragmentTxtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast = ((viewModelComputerDeviceUnlockModeEqual1) ? (txtUnlockMode.getResources().getString(R.string.txt_unlock_mode_trust)) : (txtUnlockMode.getResources().getString(R.string.txt_unlock_mode_fast)));
                // read viewModel.computerDevice.get().getUnlockMode() == 1 ? @string/device_info_unlock_mode_trust_description : @string/device_info_unlock_mode_fast_description
                txtUnlockModeDescriptionAndroidStringComputerDeviceDetailFragmentTxtUnlockModeDescriptionAndroidStringDeviceInfoUnlockModeTrustDescriptionAndroidStringDeviceInfoUnlockModeFastDescription = ((viewModelComputerDeviceUnlockModeEqual1) ? (txtUnlockModeDescription.getResources().getString(R.string.device_info_unlock_mode_trust_description)) : (txtUnlockModeDescription.getResources().getString(R.string.device_info_unlock_mode_fast_description)));
        }
        // Only invalidateAll sets 0x10, so the delete listener is attached on the first pass and
        // after each full invalidation, not on ordinary updates.
        if ((dirtyFlags & 0x10L) != 0) {

            // mCallback1 was built once in the constructor with this binding as its listener and
            // source id 1.
            this.btnDelete.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x19L) != 0) {

                // Example: an entity with unlockMode 1 gets unlock_mode_img_trust,
                // txt_unlock_mode_trust and device_info_unlock_mode_trust_description; unlockMode
                // 0, 2 or any other value gets the fast drawable and both fast strings.
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgUnlockMode, imgUnlockModeAndroidDrawableComputerDeviceDetailFragmentImgUnlockModeAndroidDrawableUnlockModeImgTrustImgUnlockModeAndroidDrawableUnlockModeImgFast);
                // The device name view shows the entity's domain name.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtDeviceName, viewModelComputerDeviceDomainName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtUnlockMode, txtUnlockModeAndroidStringComputerDeviceDetailFragmentTxtUnlockModeAndroidStringTxtUnlockModeTrustTxtUnlockModeAndroidStringTxtUnlockModeFast);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtUnlockModeDescription, txtUnlockModeDescriptionAndroidStringComputerDeviceDetailFragmentTxtUnlockModeDescriptionAndroidStringDeviceInfoUnlockModeTrustDescriptionAndroidStringDeviceInfoUnlockModeFastDescription);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtUserName, viewModelComputerDeviceUserName);
        }
    }
    /**
     * Reads mCallback and mViewModel when the click happens, so it uses the values last set rather
     * than those the last pass bound. Nothing happens unless the callback, the view model and its
     * computerDevice field are all non-null, but the entity is passed even when get() returns
     * null. sourceId is not checked.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // callback
        com.lorvalia.main.ui.DetailCallback callback = mCallback;
        // viewModel.computerDevice != null
        boolean viewModelComputerDeviceJavaLangObjectNull = false;
        // viewModel
        com.lorvalia.main.viewmodel.ComputerDeviceDetailViewModel viewModel = mViewModel;
        // viewModel.computerDevice
        androidx.databinding.ObservableField<com.lorvalia.main.db.entity.ComputerDeviceEntity> viewModelComputerDevice = null;
        // viewModel.computerDevice.get()
        com.lorvalia.main.db.entity.ComputerDeviceEntity viewModelComputerDeviceJavaLangObjectNull1 = null;



        callbackJavaLangObjectNull = (callback) != (null);
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (callbackJavaLangObjectNull) {


            if (viewModelJavaLangObjectNull) {



                    // read viewModel.computerDevice
                    viewModelComputerDevice = viewModel.computerDevice;


                    viewModelComputerDeviceJavaLangObjectNull = (viewModelComputerDevice) != (null);
                if (viewModelComputerDeviceJavaLangObjectNull) {


                    // read viewModel.computerDevice.get()
                    viewModelComputerDeviceJavaLangObjectNull1 = viewModelComputerDevice.get();

                    callback.onRemoveButtonClick(viewModelComputerDeviceJavaLangObjectNull1);
                }
            }
        }
    }
    // dirty flags: bit 0 viewModel.computerDevice, bit 1 callback, bit 3 viewModel, bit 4 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
