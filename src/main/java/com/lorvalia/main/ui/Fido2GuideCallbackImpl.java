/*
 * Routes the Fido2 guide screen's buttons back to Fido2GuideActivity. The two guide buttons open a
 * full web view with a title and a URI taken from string resources, and the refresh button reloads
 * the guide HTML.
 */
package com.lorvalia.main.ui;

import com.lorvalia.mfa.authenticator.R;

class Fido2GuideCallbackImpl
    implements Fido2GuideUiCallback
{
    final Fido2GuideActivity activity;

    Fido2GuideCallbackImpl(Fido2GuideActivity fido2guideactivity)
    {
        activity = fido2guideactivity;
    }

    public void onFacebookGuideButtonClick()
    {
        activity.openFullWebView(activity.getString(R.string.txt_facebook), activity.getString(R.string.uri_fido2_guide_facebook));
    }

    public void onGoogleGuideButtonClick()
    {
        activity.openFullWebView(activity.getString(R.string.txt_google), activity.getString(R.string.uri_fido2_guide_google));
    }

    public void onWebViewRefreshButtonClick()
    {
        activity.loadGuideHtml();
    }
}
