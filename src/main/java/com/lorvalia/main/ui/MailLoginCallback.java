/*
 * Hooks the login layout calls on email and password edits and on its four tappable controls.
 */
package com.lorvalia.main.ui;

import android.text.Editable;

public interface MailLoginCallback {
    void onEmailTextChanged(Editable editable);

    void onPasswordTextChanged(Editable editable);

    void onNextButtonClick();

    void onChangeOptionButtonClick();

    void onTitleTextClick();

    void onForgetPasswordButtonClick();
}
