/*
 * Dialog click listener that finishes the Fido2UpgradeNowActivity it was built with for any
 * button, because the button index i is ignored.
 */
package com.lorvalia.main.ui;

import android.content.DialogInterface;

class FinishOnClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Fido2UpgradeNowActivity activity;

    FinishOnClickListener(Fido2UpgradeNowActivity fido2upgradenowactivity)
    {
        activity = fido2upgradenowactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }
}
