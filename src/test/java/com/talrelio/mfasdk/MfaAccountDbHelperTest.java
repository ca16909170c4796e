package com.talrelio.mfasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MfaAccountDbHelperTest {

    @Test
    public void savedAccountIsReadBackByUserTypeAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MfaAccountDbHelper helper = new MfaAccountDbHelper(context);

        helper.saveAccount("alice", "http://127.0.0.1:1/", "Web", "Company", "", 1);
        helper.saveAccount("bob", "http://127.0.0.1:2/", "Web2", "Company2", "", 2);
        helper.saveAccount("carol", "http://127.0.0.1:3/", "Web3", "Company3", "", 3);

        assertEquals(2, helper.getAccounts(0).size());
        JSONObject bob = helper.getAccounts(2).get(0);
        assertEquals("bob", bob.getString("username"));
        assertEquals("Company2", bob.getString("companyName"));

        assertEquals(true, helper.deleteAccount("alice", "http://127.0.0.1:1/"));
        assertNull(helper.getAccount("alice", "http://127.0.0.1:1/"));
        assertEquals("com.lorvalia.mfa.authenticator.consumer.lorvalia", context.getPackageName());
    }
}
