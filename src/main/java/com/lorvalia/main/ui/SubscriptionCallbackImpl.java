/*
 * Handles the subscription screen's buttons. The monthly and yearly buttons share one path: with
 * no network they post what 100 to the activity's handler, with network but no Play service
 * connection they post what 101, and otherwise they set reportPending and subscriptionType before
 * calling the view model's purchase with the matching SKU details. The policy and terms buttons
 * open a VIEW intent for a resource URI with the activity's language query appended.
 */
package com.lorvalia.main.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.lorvalia.main.proxy.PayInfo;
import com.lorvalia.mfa.authenticator.R;

class SubscriptionCallbackImpl
    implements SubscriptionCallback
{

    final SubscriptionActivity activity;

    SubscriptionCallbackImpl(SubscriptionActivity subscriptionactivity)
    {
        activity = subscriptionactivity;
    }

    public void onMonthlySubscriptionButtonClick()
    {
        if (activity.isNetworkOn)
        {
            if (activity.application.isPlayServiceConnected())
            {
                // Both fields are set before purchase is called, so any handling of the result in
                // the activity already sees which plan was chosen here.
                activity.reportPending = true;
                activity.subscriptionType = PayInfo.SubscriptionType.Month;
                activity.viewModel.purchase(activity.instance, activity.monthlySkuDetails);
            } else
            {
                Message.obtain(activity.handler, 101).sendToTarget();
            }
        } else
        {
            Message.obtain(activity.handler, 100).sendToTarget();
        }
    }

    public void onPrivacyPolicyButtonClick()
    {
        // The URI is the privacy-policy string with getLanguageQuery() appended as is; the system
        // picks which app opens the VIEW intent.
        activity.startActivity((new Intent("android.intent.action.VIEW")).setData(Uri.parse((new StringBuilder()).append(activity.getString(R.string.uri_privacy_policy)).append(activity.getLanguageQuery()).toString())));
    }

    public void onTermsOfServiceButtonClick()
    {
        activity.startActivity((new Intent("android.intent.action.VIEW")).setData(Uri.parse((new StringBuilder()).append(activity.getString(R.string.uri_terms_of_use)).append(activity.getLanguageQuery()).toString())));
    }

    public void onYearlySubscriptionButtonClick()
    {
        if (activity.isNetworkOn)
        {
            if (activity.application.isPlayServiceConnected())
            {
                // Same order as the monthly path, with Year and yearlySkuDetails in place of Month
                // and monthlySkuDetails.
                activity.reportPending = true;
                activity.subscriptionType = PayInfo.SubscriptionType.Year;
                activity.viewModel.purchase(activity.instance, activity.yearlySkuDetails);
            } else
            {
                Message.obtain(activity.handler, 101).sendToTarget();
            }
        } else
        {
            Message.obtain(activity.handler, 100).sendToTarget();
        }
    }
}
