/*
 * Puts the given text into the activity's status view; showText posts it through runOnUiThread
 * because it touches a view.
 */
package com.lorvalia.utility;

class SetStatusRunnable implements Runnable {
    final UnitTestActivity activity;
    final String text;
    SetStatusRunnable(UnitTestActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.statusText.setText(text);
    }
}
