/*
 * Hooks a reset-password screen calls on email edits, close and send.
 */
package com.lorvalia.main.ui;

import android.text.Editable;

public interface ResetPasswordCallback {
    void onEmailTextChanged(Editable editable);
    void onCloseButtonClick();
    void onSendButtonClick();
}
