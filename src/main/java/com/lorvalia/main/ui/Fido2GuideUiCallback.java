package com.lorvalia.main.ui;

/**
 * Button handlers bound into fido2_guide_activity.
 */
public interface Fido2GuideUiCallback {
    void onFacebookGuideButtonClick();
    void onGoogleGuideButtonClick();
    void onWebViewRefreshButtonClick();
}
