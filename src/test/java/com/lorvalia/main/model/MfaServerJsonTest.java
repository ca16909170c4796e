/*
 * Feeds JSON text into CloudAccount, MfaPushPayload and MFASignInHistory, in the form the MFA
 * server and Mfa's stored account list produce it, and checks what each object exposes. A stored
 * account and a push for the same user must agree on the user name. CloudAccount and
 * MFASignInHistory throw JSONException when a required field is missing. A push that is not JSON
 * instead yields an object with no user and a zero expiry.
 */
package com.lorvalia.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The model classes read what the MFA server sends and what Mfa stores from it. */
@RunWith(RobolectricTestRunner.class)
public class MfaServerJsonTest {

    @Test
    public void storedAccountBecomesCloudAccountThatMatchesItsPush() throws Exception {
        // One entry of Mfa.mfaGetRegisteredAccounts(), as MfaAccountDbHelper reads it back.
        JSONObject stored = new JSONObject("{\"username\":\"alice\",\"url\":\"http://127.0.0.1:8080/\",\"webAppName\":\"Mail\","
                + "\"companyName\":\"Example Ltd\",\"companyLogo\":\"\",\"userType\":1}");

        // accountInfo keeps the account as JSON text, and the url is read back from it below.
        CloudAccount account = new CloudAccount(stored);
        MfaPushPayload push = new MfaPushPayload("{\"protocol\":\"gtfido_v1\",\"event\":\"e_1000\",\"expired\":1765880000000,"
                + "\"url\":\"http://127.0.0.1:8080/\",\"username\":\"alice\",\"providerId\":\"p1\"}");

        assertEquals(push.userName, account.userName);
        assertEquals(1765880000000L, push.expiredTime);
        assertEquals("Example Ltd", account.companyName);
        assertEquals("Mail", account.webAppName);
        // Deregistration and history take the account back as JSON text with its server url.
        assertEquals("http://127.0.0.1:8080/", new JSONObject(account.accountInfo).getString("url"));
        // An empty companyLogo string yields no logo at all.
        assertNull(account.getCompanyLogo());
    }

    @Test(expected = JSONException.class)
    public void accountWithoutUsernameIsRefused() throws Exception {
        new CloudAccount(new JSONObject("{\"url\":\"http://127.0.0.1:8080/\"}"));
    }

    @Test
    public void payloadThatIsNotJsonHasNoUser() {
        // Text that is not JSON does not throw here; the fields keep their defaults of null and 0.
        MfaPushPayload payload = new MfaPushPayload("not json");
        assertNull(payload.userName);
        assertEquals(0L, payload.expiredTime);
    }

    @Test
    public void historyEntryIsReadAndEntryWithoutTimeRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MFASignInHistory entry = new MFASignInHistory(context,
                new JSONObject("{\"time\":1765880000000,\"city\":\"Taipei\",\"country\":\"Taiwan\",\"status\":\"approved\"}"));
        assertEquals(1765880000000L, entry.getDate().getTime());
        // The location joins city and country with a comma and a space.
        assertEquals("Taipei, Taiwan", entry.getLocation());
        assertEquals("approved", entry.getStatus());
        try {
            new MFASignInHistory(context, new JSONObject("{\"city\":\"Taipei\"}"));
            throw new AssertionError("an entry without time must be skipped");
        } catch (JSONException expected) {
        }
    }
}
