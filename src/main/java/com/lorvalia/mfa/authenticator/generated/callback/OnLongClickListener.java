package com.lorvalia.mfa.authenticator.generated.callback;

/**
 * Adds the construction-time viewId to each long click so one Listener can handle several views.
 */
public final class OnLongClickListener implements android.view.View.OnLongClickListener {
    final Listener listener;
    final int viewId;

    public OnLongClickListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }
    @Override public boolean onLongClick(android.view.View arg0) {
        return listener._internalCallbackOnLongClick(viewId, arg0);
    }

    public interface Listener {
        boolean _internalCallbackOnLongClick(int viewId, android.view.View arg0);
    }
}
