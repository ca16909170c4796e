/*
 * Connects three buttons of fido2_guide_activity to a Fido2GuideUiCallback. The constructor builds
 * one click listener per button, each holding a source id, and the first full pass attaches them.
 * A click then comes back through _internalCallbackOnClick, which reads the current mCallback and
 * calls the matching method. Because the callback is looked up at click time, setCallback only has
 * to store it and no listener is reattached. The other ten views are looked up by id and receive
 * no bound value.
 */
package com.lorvalia.mfa.authenticator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lorvalia.mfa.authenticator.R;

public class Fido2GuideActivityBindingImpl extends Fido2GuideActivityBinding implements com.lorvalia.mfa.authenticator.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.my_toolbar, 4);
        sViewsWithIds.put(R.id.youtube_webview, 5);
        sViewsWithIds.put(R.id.progressbar, 6);
        sViewsWithIds.put(R.id.img_google, 7);
        sViewsWithIds.put(R.id.img_facebook, 8);
        sViewsWithIds.put(R.id.img_rhombus, 9);
        sViewsWithIds.put(R.id.txt_or, 10);
        sViewsWithIds.put(R.id.ic_error1, 11);
        sViewsWithIds.put(R.id.txt_guide_step1_tips, 12);
        sViewsWithIds.put(R.id.txt_guide_step2_tips, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener facebookGuideClickListener;
    @Nullable
    private final android.view.View.OnClickListener refreshClickListener;
    @Nullable
    private final android.view.View.OnClickListener googleGuideClickListener;

    public Fido2GuideActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots: the root plus thirteen views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private Fido2GuideActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is btnFacebookGuide, slot 2 btnGoogleGuide and slot 1 btnRefresh, the same
        // numbers used as their listeners' source ids.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.webkit.WebView) bindings[5]
            );
        this.btnFacebookGuide.setTag(null);
        this.btnGoogleGuide.setTag(null);
        this.btnRefresh.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        facebookGuideClickListener = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 3);
        refreshClickListener = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 1);
        googleGuideClickListener = new com.lorvalia.mfa.authenticator.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x2 makes executeBindings attach the listeners.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 48 leads to setCallback, and any other id returns false; a variable of another type
        // throws at the cast.
        if (48 == variableId) {
            setCallback((com.lorvalia.main.ui.Fido2GuideUiCallback) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x1 and requests a rebind, but executeBindings acts only on 0x2, so no listeners
     * are set again. The new callback is reached on the next click through mCallback.
     */
    @Override
    public void setCallback(@Nullable com.lorvalia.main.ui.Fido2GuideUiCallback Callback) {
        this.mCallback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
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
        com.lorvalia.main.ui.Fido2GuideUiCallback callback = mCallback;
        // Listeners are attached only on a full pass, which invalidateAll starts. They hold no
        // callback reference, so a later setCallback does not require reattaching them.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnFacebookGuide.setOnClickListener(facebookGuideClickListener);
            this.btnGoogleGuide.setOnClickListener(googleGuideClickListener);
            this.btnRefresh.setOnClickListener(refreshClickListener);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        boolean callbackJavaLangObjectNull = false;
        // Read once into a local, so the null check and the call in this click use the same object
        // even if setCallback runs in between.
        com.lorvalia.main.ui.Fido2GuideUiCallback callback = mCallback;

        callbackJavaLangObjectNull = (callback) != (null);
        // Example: a tap on btnRefresh arrives with sourceId 1 and calls
        // onWebViewRefreshButtonClick; if the callback is null, nothing happens. A source id
        // outside 1 to 3 falls through every branch and is ignored.
        if (sourceId == 1) {
            if (callbackJavaLangObjectNull) {
                callback.onWebViewRefreshButtonClick();
            }
        }
        else if (sourceId == 2) {
            if (callbackJavaLangObjectNull) {
                callback.onGoogleGuideButtonClick();
            }
        }
        else if (sourceId == 3) {
            if (callbackJavaLangObjectNull) {
                callback.onFacebookGuideButtonClick();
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
