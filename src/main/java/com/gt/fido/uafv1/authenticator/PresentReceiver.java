/*
 * Handles the broadcast that asks for user verification of the stored session. On Android 9 or
 * later, with a bio type other than PIN, it hands the session handle to the BioPromptWrapper and
 * starts its prompt. Otherwise it launches TokenLoginActivity, passing the handle and the bio type
 * as a forced authentication type.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.gt.fido.uafv1.asm.AsmHelper;
import com.lorvalia.biose.BioType;

final class PresentReceiver extends BroadcastReceiver {
    final BioPromptWrapper controller;
    final long sessionHandle;

    PresentReceiver(BioPromptWrapper controller, long sessionHandle) {
        this.controller = controller;
        this.sessionHandle = sessionHandle;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TokenLoginActivity.getTag(), "presentReceiver.onReceive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && AsmHelper.getBioType() != BioType.PIN) {
            Log.d(TokenLoginActivity.getTag(), "Start BioPrompt");
            controller.setSessionHandle(sessionHandle);
            controller.startAuthentication();
        } else {
            Log.d(TokenLoginActivity.getTag(), "Start TokenLoginActivity");
            Intent activityIntent = new Intent(context, TokenLoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context;
            // SINGLE_TOP reuses an instance already on top.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent.putExtra("EXTRA_SESSION_HANDLE", sessionHandle);
            activityIntent.putExtra("EXTRA_FORCE_AUTH_TYPE", AsmHelper.getBioType());
            context.startActivity(activityIntent);
        }
    }

}
