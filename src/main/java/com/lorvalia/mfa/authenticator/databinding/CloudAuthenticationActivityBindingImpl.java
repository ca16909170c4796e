/*
 * Puts seven nullable strings into seven TextViews of one layout, writing only the texts that
 * changed. Each setter stores its value, sets that value's own bit in mDirtyFlags, notifies
 * listeners under the same id that setVariable accepts, and asks for a rebind. executeBindings
 * later takes the flags and clears them under the lock, then writes only the texts whose bit or
 * the full-rebind bit is set. The constructor maps eleven views from the root and ends with
 * invalidateAll, so the first pass fills every text.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

/**
 * Binds cloud_authentication_activity: each String variable goes into the text of its TextView.
 * The buttons reach the activity through android:onClick in the layout, and the activity finds
 * the logo by id, so there is no callback variable.
 */
public class CloudAuthenticationActivityBindingImpl extends CloudAuthenticationActivityBinding {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 1 to 7 are the tagged texts; the logo and the two buttons have ids only.
        sViewsWithIds = new SparseIntArray();
        // Slots 8 to 10 must agree with the casts in the private constructor and stay below the
        // array size of 11 passed to mapBindings.
        sViewsWithIds.put(R.id.img_company_logo, 8);
        sViewsWithIds.put(R.id.btn_approve, 9);
        sViewsWithIds.put(R.id.btn_deny, 10);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CloudAuthenticationActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-slot array: slot 0 is the root, slots 1 to 7 come from view
        // tags, and slots 8 to 10 come from the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CloudAuthenticationActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order: slot 9
        // (btn_approve) comes first and slot 1 fifth. The 0 means no observable fields are
        // watched, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.Button) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tags only let mapBindings find the slots, so they are cleared before setRootTag ties
        // this binding to the root view.
        this.mboundView0.setTag(null);
        this.txtAccount.setTag(null);
        this.txtCompanyName.setTag(null);
        this.txtCurrentDate.setTag(null);
        this.txtCurrentTime.setTag(null);
        this.txtIpAddress.setTag(null);
        this.txtLocation.setTag(null);
        this.txtWebAppName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass writes all seven texts, null values included.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Setters and executeBindings each take this lock on mDirtyFlags, so no bit set during a
        // pass is lost.
        synchronized(this) {
                // 0x80 is the full-rebind bit; every text block tests it.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True for any pending bit, including the full-rebind bit.
            return mDirtyFlags != 0;
        }
    }

    /**
     * Routes each known variable id to its setter; the cast fails for a value that is not a
     * String. An unknown id changes nothing and returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setCompanyName((java.lang.String) variable);
        }
        else if (51 == variableId) {
            setAccount((java.lang.String) variable);
        }
        else if (37 == variableId) {
            setWebAppName((java.lang.String) variable);
        }
        else if (14 == variableId) {
            setIpAddress((java.lang.String) variable);
        }
        else if (49 == variableId) {
            setLocation((java.lang.String) variable);
        }
        else if (3 == variableId) {
            setCurrentDate((java.lang.String) variable);
        }
        else if (18 == variableId) {
            setCurrentTime((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCompanyName(@Nullable java.lang.String CompanyName) {
        // The value is written before the bit is set under the lock, so a pass that takes the lock
        // afterwards and sees the bit also reads this value.
        this.mCompanyName = CompanyName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id that setVariable maps to setCompanyName.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setAccount(@Nullable java.lang.String Account) {
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    @Override
    public void setWebAppName(@Nullable java.lang.String WebAppName) {
        this.mWebAppName = WebAppName;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(37);
        super.requestRebind();
    }
    @Override
    public void setIpAddress(@Nullable java.lang.String IpAddress) {
        this.mIpAddress = IpAddress;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setLocation(@Nullable java.lang.String Location) {
        this.mLocation = Location;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    @Override
    public void setCurrentDate(@Nullable java.lang.String CurrentDate) {
        this.mCurrentDate = CurrentDate;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setCurrentTime(@Nullable java.lang.String CurrentTime) {
        this.mCurrentTime = CurrentTime;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so no field change can trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and reset in one step; a setter that runs during this pass sets a fresh
        // bit and requests another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Each field is read once into a local, so a text gets the value read here even if a
        // setter runs during the writes.
        java.lang.String companyName = mCompanyName;
        java.lang.String account = mAccount;
        java.lang.String webAppName = mWebAppName;
        java.lang.String ipAddress = mIpAddress;
        java.lang.String location = mLocation;
        java.lang.String currentDate = mCurrentDate;
        java.lang.String currentTime = mCurrentTime;
        // Example: after only setAccount the flags are 0x2; 0x81 & 0x2 is 0, so the company name
        // is skipped, while 0x82 & 0x2 is not 0, so the account is written. After invalidateAll,
        // 0x80 matches all seven tests.
        if ((dirtyFlags & 0x81L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCompanyName, companyName);
        }
        if ((dirtyFlags & 0x82L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtAccount, account);
        }
        if ((dirtyFlags & 0x84L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtWebAppName, webAppName);
        }
        if ((dirtyFlags & 0x88L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtIpAddress, ipAddress);
        }
        if ((dirtyFlags & 0x90L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtLocation, location);
        }
        if ((dirtyFlags & 0xa0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCurrentDate, currentDate);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.txtCurrentTime, currentTime);
        }
    }
    // dirty flags: bits 0 to 6 companyName, account, webAppName, ipAddress, location, currentDate, currentTime; bit 7 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
