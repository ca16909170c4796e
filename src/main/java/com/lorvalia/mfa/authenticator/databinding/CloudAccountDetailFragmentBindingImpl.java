/*
 * Concrete binding for the account detail screen. It shows the selected cloud account's user,
 * company and web app names and toggles the history list, error text and progress bar. It also
 * routes clicks on the delete area to DetailCallback.onRemoveButtonClick. Each setter stores its
 * value, ORs one bit into mDirtyFlags, notifies under its property id and requests a rebind.
 * executeBindings later takes and clears the flags and updates only the views whose bits are set.
 * The view model's cloudAccount ObservableField is registered as local field 0. Changes to its
 * value therefore set bit 0x1 through onFieldChange and refresh the three account texts without
 * any setter call.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.generated.callback.OnClickListener;

public class CloudAccountDetailFragmentBindingImpl extends CloudAccountDetailFragmentBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Covers views that have no binding expression, at slots 8 to 12; slot 0 is the root and
        // slots 1 to 7 hold the views this class updates or listens to.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_company_logo, 8);
        sViewsWithIds.put(R.id.divider_line, 9);
        sViewsWithIds.put(R.id.txt_operation_history, 10);
        sViewsWithIds.put(R.id.img_delete, 11);
        sViewsWithIds.put(R.id.txt_delete, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView6;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public CloudAccountDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots, indexes 0 to 12, the highest index used by the casts and by
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private CloudAccountDetailFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the one observed slot that updateRegistration(0, ...) fills
        // with viewModel.cloudAccount.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[7]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            );
        this.btnDelete.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The progress bar has no public field; it is kept here because executeBindings sets its
        // visibility.
        this.mboundView6 = (android.widget.ProgressBar) bindings[6];
        this.mboundView6.setTag(null);
        this.signInHistoryList.setTag(null);
        this.txtAccount.setTag(null);
        this.txtCompanyName.setTag(null);
        this.txtError.setTag(null);
        this.txtWebAppName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x40 still refreshes every view, because every block in
                // executeBindings tests a mask that contains 0x40 (0x40, 0x42, 0x48, 0x51, 0x60).
                mDirtyFlags = 0x40L;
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
        // Dispatches on the property id. The boolean ids 12 and 17 unbox through a cast, so a null
        // value for them throws NullPointerException.
        if (12 == variableId) {
            setIsHistoryError((boolean) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.DetailCallback) variable);
        }
        else if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (24 == variableId) {
            setViewModel((com.lorvalia.main.viewmodel.CloudAccountDetailViewModel) variable);
        }
        else if (29 == variableId) {
            setError((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Each setter writes its field before setting its bit under the lock, so the rebind it
     * requests reads the new value; bit 0x2 reaches the visibility block for the history list and
     * txtError.
     */
    public void setIsHistoryError(boolean IsHistoryError) {
        this.mIsHistoryError = IsHistoryError;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    /**
     * Bit 0x4 is in no mask that executeBindings tests, so a new callback changes no view; it is
     * read again when the delete area is clicked.
     */
    public void setCallback(@Nullable com.lorvalia.main.ui.DetailCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    /**
     * Bit 0x8 reaches the progress bar block through mask 0x48.
     */
    public void setIsLoading(boolean IsLoading) {
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    /**
     * Bit 0x10 is in mask 0x51, so a new view model re-reads cloudAccount and moves the observer
     * to the new field.
     */
    public void setViewModel(@Nullable com.lorvalia.main.viewmodel.CloudAccountDetailViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    /**
     * Bit 0x20 is in mask 0x60, which rewrites txtError's text.
     */
    public void setError(@Nullable java.lang.String Error) {
        this.mError = Error;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0, the cloudAccount field, is the only registered observable; other ids
        // return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCloudAccount((androidx.databinding.ObservableField<com.lorvalia.main.model.CloudAccount>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCloudAccount(androidx.databinding.ObservableField<com.lorvalia.main.model.CloudAccount> ViewModelCloudAccount, int fieldId) {
        // Reacts only to field id 0 by setting bit 0x1, so the next pass re-reads the account;
        // returning true tells the base class that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so bits a setter sets during the pass
            // schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean isHistoryError = mIsHistoryError;
        com.lorvalia.main.ui.DetailCallback callback = mCallback;
        boolean isLoading = mIsLoading;
        com.lorvalia.main.viewmodel.CloudAccountDetailViewModel viewModel = mViewModel;
        java.lang.String error = mError;

        int viewModelIsHistoryErrorViewVISIBLEViewModelIsHistoryErrorViewGONE = 0;
        int viewModelIsHistoryErrorViewGONEViewModelIsHistoryErrorViewVISIBLE = 0;
        int viewModelIsLoadingViewVISIBLEViewModelIsLoadingViewGONE = 0;
        // Mask 0x42 runs on an isHistoryError change or a full invalidation. Example: true gives
        // txtError VISIBLE and the list GONE; false gives the reverse.
        if ((dirtyFlags & 0x42L) != 0) {

            if ((dirtyFlags & 0x42L) != 0) {
                if (isHistoryError) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read isHistoryError ? View.VISIBLE : View.GONE
                viewModelIsHistoryErrorViewVISIBLEViewModelIsHistoryErrorViewGONE = ((isHistoryError) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read isHistoryError ? View.GONE : View.VISIBLE
                viewModelIsHistoryErrorViewGONEViewModelIsHistoryErrorViewVISIBLE = ((isHistoryError) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }

        // Mask 0x48: the progress bar is VISIBLE while isLoading is true and GONE otherwise.
        if ((dirtyFlags & 0x48L) != 0) {

            if ((dirtyFlags & 0x48L) != 0) {
                if(isLoading) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // read isLoading ? View.VISIBLE : View.GONE
                viewModelIsLoadingViewVISIBLEViewModelIsLoadingViewGONE = ((isLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }

        java.lang.String viewModelCloudAccountUserName = null;
        java.lang.String viewModelCloudAccountCompanyName = null;
        java.lang.String viewModelCloudAccountWebAppName = null;
        com.lorvalia.main.model.CloudAccount viewModelCloudAccount = null;
        androidx.databinding.ObservableField<com.lorvalia.main.model.CloudAccount> viewModelCloudAccount1 = null;

        // Mask 0x51 covers a changed account value (0x1), a new view model (0x10) and a full
        // invalidation (0x40). Each step is null-checked, so a missing view model, field or
        // account leaves all three names null.
        if ((dirtyFlags & 0x51L) != 0) {


            if (viewModel != null) {
                // read viewModel.cloudAccount
                viewModelCloudAccount1 = viewModel.cloudAccount;
            }
            // Runs even when the field is null, so the observer always tracks the current view
            // model's field rather than one from a replaced view model.
            updateRegistration(0, viewModelCloudAccount1);


            if (viewModelCloudAccount1 != null) {
                // read viewModel.cloudAccount.get()
                viewModelCloudAccount = viewModelCloudAccount1.get();
            }


            if (viewModelCloudAccount != null) {
                // read viewModel.cloudAccount.get().userName
                viewModelCloudAccountUserName = viewModelCloudAccount.userName;
                // read viewModel.cloudAccount.get().companyName
                viewModelCloudAccountCompanyName = viewModelCloudAccount.companyName;
                // read viewModel.cloudAccount.get().webAppName
                viewModelCloudAccountWebAppName = viewModelCloudAccount.webAppName;
            }
        }
        // Only a full invalidation sets 0x40 (no setter does), so the delete listener is attached
        // on the first pass and after invalidateAll.
        if ((dirtyFlags & 0x40L) != 0) {

            this.btnDelete.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x48L) != 0) {

            this.mboundView6.setVisibility(viewModelIsLoadingViewVISIBLEViewModelIsLoadingViewGONE);
        }
        // Both views take their visibility from the same flag, so exactly one of them is shown.
        if ((dirtyFlags & 0x42L) != 0) {

            this.signInHistoryList.setVisibility(viewModelIsHistoryErrorViewGONEViewModelIsHistoryErrorViewVISIBLE);
            this.txtError.setVisibility(viewModelIsHistoryErrorViewVISIBLEViewModelIsHistoryErrorViewGONE);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            // All three texts come from one read of the account, so they always show the same
            // account.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAccount, viewModelCloudAccountUserName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCompanyName, viewModelCloudAccountCompanyName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWebAppName, viewModelCloudAccountWebAppName);
        }
        // Mask 0x60: the error text is rewritten only after setError or a full invalidation,
        // whether or not txtError is visible.
        if ((dirtyFlags & 0x60L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtError, error);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        // viewModel
        com.lorvalia.main.viewmodel.CloudAccountDetailViewModel viewModel = mViewModel;
        // callback
        com.lorvalia.main.ui.DetailCallback callback = mCallback;



        // mCallback and mViewModel were copied into locals above, so both checks and the call use
        // the same references even if a setter runs meanwhile.
        callbackJavaLangObjectNull = (callback) != (null);
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.cloudAccount
        androidx.databinding.ObservableField<com.lorvalia.main.model.CloudAccount> viewModelCloudAccount = null;
        // viewModel.cloudAccount != null
        boolean viewModelCloudAccountJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModelCloudAccount = viewModel.cloudAccount;

            viewModelCloudAccountJavaLangObjectNull = (viewModelCloudAccount) != (null);
        }


        // Fires only when a callback is set and the view model has a cloudAccount field;
        // onRemoveButtonClick receives that field's current value, which is not checked for null.
        if ((callbackJavaLangObjectNull) && (viewModelCloudAccountJavaLangObjectNull)) {




            callback.onRemoveButtonClick((com.lorvalia.main.model.CloudAccount) viewModelCloudAccount.get());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.cloudAccount
        flag 1 (0x2L): isHistoryError
        flag 2 (0x4L): callback
        flag 3 (0x8L): isLoading
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): error
        flag 6 (0x40L): null
        flag 7 (0x80L), flag 9 (0x200L): isHistoryError is false
        flag 8 (0x100L), flag 10 (0x400L): isHistoryError is true
        flag 11 (0x800L): isLoading is false
        flag 12 (0x1000L): isLoading is true
    flag mapping end*/
}
