/*
 * Forwards each checked-state change to a shared Listener together with the viewId given at
 * construction, so one listener can handle many compound buttons and branch on that id; the button
 * and new state pass through unchanged.
 */
package com.lorvalia.mfa.authenticator.generated.callback;

public final class OnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final Listener listener;
    final int viewId;

    public OnCheckedChangeListener(Listener listener, int viewId) {
        this.listener = listener;
        this.viewId = viewId;
    }
    @Override public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
        listener._internalCallbackOnCheckedChanged(viewId, arg0, arg1);
    }

    public interface Listener {
        void _internalCallbackOnCheckedChanged(int viewId, android.widget.CompoundButton arg0, boolean arg1);
    }
}
