package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

/**
 * Binds one cloud_account_item row: the account's user, company and web app names, a row click
 * and a row long click, both handed to the UI callback with the row's account.
 */
public class CloudAccountItemBindingImpl extends CloudAccountItemBinding
        implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener,
        com.lorvalia.mfa.authenticator.generated.callback.OnLongClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludedLayouts = null;
        // layout_account and img_arrow_right have ids but no binding, so they take slots 4 and 5
        // after the root and the three tagged TextViews.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_account, 4);
        sViewsWithIds.put(R.id.img_arrow_right, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnLongClickListener mCallback8;

    public CloudAccountItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludedLayouts, sViewsWithIds));
    }
    private CloudAccountItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        mCallback8 = new com.lorvalia.mfa.authenticator.generated.callback.OnLongClickListener(this, 2);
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
        // Ids 44 and 48 are cloudAccount and callback. Any other id returns false.
        if (44 == variableId) {
            setCloudAccount((com.lorvalia.main.model.CloudAccount) variable);
        }
        else if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.CloudAccountUiCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCloudAccount(@Nullable com.lorvalia.main.model.CloudAccount CloudAccount) {
        this.mCloudAccount = CloudAccount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.CloudAccountUiCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            // No block tests bit 0x2. The handlers read mCallback when an event fires.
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
        com.lorvalia.main.model.CloudAccount cloudAccount = mCloudAccount;
        java.lang.String cloudAccountUserName = null;
        java.lang.String cloudAccountCompanyName = null;
        java.lang.String cloudAccountWebAppName = null;

        // 0x5 = cloudAccount (0x1) | full rebind (0x4). A null account clears the three texts.
        if ((dirtyFlags & 0x5L) != 0) {

                if (cloudAccount != null) {
                    // read cloudAccount.userName
                    cloudAccountUserName = cloudAccount.userName;
                    // read cloudAccount.companyName
                    cloudAccountCompanyName = cloudAccount.companyName;
                    // read cloudAccount.webAppName
                    cloudAccountWebAppName = cloudAccount.webAppName;
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.mboundView0.setOnClickListener(mCallback7);
            this.mboundView0.setOnLongClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x5L) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, cloudAccountUserName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, cloudAccountCompanyName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, cloudAccountWebAppName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // callback
        com.lorvalia.main.ui.CloudAccountUiCallback callback = mCallback;
        // cloudAccount
        com.lorvalia.main.model.CloudAccount cloudAccount = mCloudAccount;
        // No callback means no action; the account may be null and is passed as is.
        if ((callback) != (null)) {

            callback.onClick(cloudAccount);
        }
    }
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // callback
        com.lorvalia.main.ui.CloudAccountUiCallback callback = mCallback;
        // cloudAccount
        com.lorvalia.main.model.CloudAccount cloudAccount = mCloudAccount;
        // Without a callback the long click is not consumed.
        if ((callback) != (null)) {

            return callback.onLongClick(cloudAccount);
        }
        return false;
    }
    // dirty flags: bit 0 cloudAccount, bit 1 callback, bit 2 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
