/*
 * Implements the reset-password callback for the success dialog, where only Close does anything,
 * dismissing the fragment; email changes and Send do nothing.
 */
package com.lorvalia.main.ui;

import android.text.Editable;

class ResetPasswordSuccessCallbackImpl
    implements ResetPasswordCallback
{

    final ResetPasswordSuccessDialogFragment fragment;

    ResetPasswordSuccessCallbackImpl(ResetPasswordSuccessDialogFragment resetpasswordsuccessdialogfragment)
    {
        fragment = resetpasswordsuccessdialogfragment;
    }

    public void onCloseButtonClick()
    {
        fragment.dismiss();
    }

    public void onEmailTextChanged(Editable editable)
    {
    }

    public void onSendButtonClick()
    {
    }
}
