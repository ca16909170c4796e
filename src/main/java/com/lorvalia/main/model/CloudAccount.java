package com.lorvalia.main.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered cloud (MFA) account, read from one entry of Mfa.mfaGetRegisteredAccounts():
 * {username, url, webAppName, companyName, companyLogo, userType}.
 */
public class CloudAccount {
    /** The account JSON as text, as Mfa's deregister and history calls take it. */
    public final String accountInfo;
    public final String userName;
    public final String companyName;
    public final String webAppName;
    private final String companyLogo;

    /** @throws JSONException when the entry has no username */
    public CloudAccount(JSONObject account) throws JSONException {
        accountInfo = account.toString();
        userName = account.getString("username");
        companyName = account.optString("companyName", "");
        webAppName = account.optString("webAppName", "");
        companyLogo = account.optString("companyLogo", "");
    }

    public Bitmap getCompanyLogo() {
        return getCompanyLogo(companyLogo);
    }

    /** The logo from its Base64 image text, or null when there is none or it is not an image. */
    public static Bitmap getCompanyLogo(String companyLogo) {
        if (companyLogo == null || companyLogo.isEmpty()) {
            return null;
        }
        try {
            byte[] image = Base64.decode(companyLogo, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
