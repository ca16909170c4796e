/*
 * Turns each click into a call on a shared Listener carrying the viewId set at construction, so
 * one listener can dispatch clicks from several views by that id.
 */
package com.lorvalia.mfa.authenticator.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int viewId;

    public OnClickListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }
    @Override public void onClick(android.view.View arg0) {
        listener._internalCallbackOnClick(viewId, arg0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int viewId, android.view.View arg0);
    }
}
