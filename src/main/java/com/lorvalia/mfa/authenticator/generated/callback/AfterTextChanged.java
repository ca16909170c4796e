/*
 * Adapts the after-text-changed callback into a call on a shared Listener, passing the viewId
 * fixed at construction so one listener can serve several views and tell which one's text changed.
 */
package com.lorvalia.mfa.authenticator.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class AfterTextChanged implements TextViewBindingAdapter.AfterTextChanged {
    final Listener listener;
    final int viewId;

    public AfterTextChanged(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }
    @Override public void afterTextChanged(android.text.Editable s) {
        listener._internalCallbackAfterTextChanged(viewId, s);
    }

    public interface Listener {
        void _internalCallbackAfterTextChanged(int viewId, android.text.Editable s);
    }
}
