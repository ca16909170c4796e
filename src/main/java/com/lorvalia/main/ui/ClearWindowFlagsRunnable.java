/*
 * Runnable that, when run, clears the window flags in mask 0x200080 on the Fido2UpgradeNowActivity
 * it was built with.
 */
package com.lorvalia.main.ui;

class ClearWindowFlagsRunnable
    implements Runnable
{

    final Fido2UpgradeNowActivity activity;

    ClearWindowFlagsRunnable(Fido2UpgradeNowActivity fido2upgradenowactivity)
    {
        activity = fido2upgradenowactivity;
    }

    public void run()
    {
        activity.getWindow().clearFlags(0x200080);
    }
}
