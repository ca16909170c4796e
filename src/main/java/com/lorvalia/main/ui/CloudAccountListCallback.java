/*
 * Single click hook for a new-feature text, set on the account list's binding.
 */
package com.lorvalia.main.ui;

public interface CloudAccountListCallback {
    void onNewFeatureTextClick();
}
