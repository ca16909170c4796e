/*
 * Handles the new-feature text in CloudAccountListFragment by showing a MaterialDialog with the
 * fido2_new_feature_dialog layout. The close button dismisses it. The more button opens
 * Fido2GuideActivity and then dismisses the dialog.
 */
package com.lorvalia.main.ui;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvalia.mfa.authenticator.R;

class NewFeatureCallbackAdapter implements CloudAccountListCallback {
    final CloudAccountListFragment fragment;

    NewFeatureCallbackAdapter(CloudAccountListFragment instance) {
        this.fragment = instance;
    }

    @Override
    public void onNewFeatureTextClick() {
        final MaterialDialog dialog = new MaterialDialog.Builder(fragment.getActivity())
                .customView(R.layout.fido2_new_feature_dialog, false)
                .show();

        // show() returns the dialog already on screen, and getCustomView() returns the inflated
        // layout because customView was set.
        dialog.getCustomView().findViewById(R.id.btn_close).setOnClickListener(
                v -> dialog.dismiss());

        dialog.getCustomView().findViewById(R.id.btn_more).setOnClickListener(v -> {
            Intent intent = new Intent(fragment.getActivity(), Fido2GuideActivity.class);
            fragment.startActivity(intent);
            dialog.dismiss();
        });
    }
}
