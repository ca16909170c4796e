package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

/**
 * Binds cloud_account_list_fragment: the loading spinner follows isLoading, and a click on the
 * new-feature text goes to the callback.
 */
public class CloudAccountListFragmentBindingImpl extends CloudAccountListFragmentBinding
        implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 2 are the root, the new-feature text and the spinner; views with ids but no
        // expressions take slots 3 to 7.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.txt_group_name, 3);
        sViewsWithIds.put(R.id.cloud_account_list, 4);
        sViewsWithIds.put(R.id.btn_add_cloud_account, 5);
        sViewsWithIds.put(R.id.img_add, 6);
        sViewsWithIds.put(R.id.txt_add, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.ProgressBar mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public CloudAccountListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CloudAccountListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        this.txtNewFeature.setTag(null);
        setRootTag(root);
        // listeners
        mCallback9 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is in both masks, 0x5 and 0x4, so every block runs on the first pass.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 17 and 48 are isLoading and callback. Any other id returns false.
        if (17 == variableId) {
            setIsLoading((boolean) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.CloudAccountListCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setIsLoading(boolean IsLoading) {
        this.mIsLoading = IsLoading;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.CloudAccountListCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // No block tests bit 0x2. The handler reads mCallback when a click fires.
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
            mDirtyFlags = 0;
        }
        boolean isLoading = mIsLoading;
        int isLoadingViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x5L) != 0) {

                // read isLoading ? View.VISIBLE : View.GONE
                isLoadingViewVISIBLEViewGONE = ((isLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.txtNewFeature.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView2.setVisibility(isLoadingViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback
        com.lorvalia.main.ui.CloudAccountListCallback callback = mCallback;
        // A null callback ignores the click.
        if ((callback) != (null)) {

            callback.onNewFeatureTextClick();
        }
    }
    // dirty flags: bit 0 isLoading, bit 1 callback, bit 2 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
