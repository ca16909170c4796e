/*
 * Click actions of the subscription screen: privacy policy, terms of service, and the monthly and
 * yearly subscribe buttons.
 */
package com.lorvalia.main.ui;

public interface SubscriptionCallback {
    void onPrivacyPolicyButtonClick();
    void onTermsOfServiceButtonClick();
    void onMonthlySubscriptionButtonClick();
    void onYearlySubscriptionButtonClick();
}
