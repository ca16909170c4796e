/*
 * Dialog cancel listener that finishes the Fido2UpgradeNowActivity it was built with, so
 * cancelling the dialog also ends that activity.
 */
package com.lorvalia.main.ui;

import android.content.DialogInterface;

class FinishOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Fido2UpgradeNowActivity activity;

    FinishOnCancelListener(Fido2UpgradeNowActivity fido2upgradenowactivity)
    {
        activity = fido2upgradenowactivity;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        activity.finish();
    }
}
