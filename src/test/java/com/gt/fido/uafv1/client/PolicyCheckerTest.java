/*
 * Exercises the three PolicyChecker.filter forms against one authenticator. The auth form takes an
 * appID, a policy and registered AuthenticatorRecords, returns the matching records and cuts each
 * record's key IDs down to those the policy accepts for that appID. The reg form matches
 * AuthenticatorHolders against the policy's criteria using their AuthenticatorInfo fields. The
 * AppId header form keeps the holders with keys for that app ID. All three return null in the
 * no-match cases tested here.
 */
package com.gt.fido.uafv1.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.gt.fido.uafv1.core.AppId;
import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.fido.uafv1.core.AuthenticatorInfo;
import com.gt.fido.uafv1.core.DelimitedPair;
import com.gt.fido.uafv1.core.Policy;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class PolicyCheckerTest {
    /**
     * accepted is a list of alternatives, each a list of criteria sets; disallowed is a flat list
     * of criteria sets.
     */
    static Policy policy(String json) throws Exception {
        return new Policy().fromJson(new JSONObject(json));
    }

    /**
     * app-1 owns keys k1 and k2, and app-2 owns k3.
     */
    static AppKeyIds[] facets() {
        return new AppKeyIds[]{new AppKeyIds("app-1", new String[]{"k1", "k2"}), new AppKeyIds("app-2", new String[]{"k3"})};
    }

    @Test
    public void authPicksTheRegisteredKeysThePolicyAccepts() throws Exception {
        AuthenticatorRecord record = new AuthenticatorRecord();
        record.setAaid("0019#1005");
        record.setFacets(facets());
        ArrayList<AuthenticatorRecord> records = new ArrayList<>(Arrays.asList(record));
        PolicyChecker checker = new PolicyChecker();

        // An aaid-only match returns the record and leaves it with every key it has under app-1.
        assertSame(record, checker.filter("app-1", policy("{\"accepted\":[[{\"aaid\":[\"0019#1005\"]}]]}"), records).get(0));
        assertArrayEquals(new String[]{"k1", "k2"}, record.getKeyIds());
        // k3 is accepted but also disallowed and belongs to app-2, so of the keys k2 and k3 only
        // k2 is left; filter writes the result into the record itself.
        checker.filter("app-1", policy("{\"accepted\":[[{\"keyIDs\":[\"k2\",\"k3\"]}]],\"disallowed\":[{\"keyIDs\":[\"k3\"]}]}"), records);
        assertArrayEquals(new String[]{"k2"}, record.getKeyIds());

        // A record with no keys for app-3 gives null, and so does an accepted aaid that differs
        // from the record's.
        assertNull(checker.filter("app-3", policy("{\"accepted\":[[{\"aaid\":[\"0019#1005\"]}]]}"), records));
        assertNull(checker.filter("app-1", policy("{\"accepted\":[[{\"aaid\":[\"0019#0005\"]}]]}"), records));
    }

    @Test
    public void regPolicyPicksOrRefusesByAuthenticatorInfo() throws Exception {
        AuthenticatorInfo info = new AuthenticatorInfo();
        info.aaid = new DelimitedPair("0019#1005");
        info.userVerification = 2;
        info.keyProtection = 6;
        info.assertionScheme = "UAFV1TLV";
        info.attestationTypes = new short[]{0x3e07};
        AuthenticatorHolder holder = new AuthenticatorHolder();
        holder.authenticatorInfo = info;
        holder.facets = facets();
        ArrayList<AuthenticatorHolder> holders = new ArrayList<>(Arrays.asList(holder));
        PolicyChecker checker = new PolicyChecker();

        // The first alternative asks for userVerification 1024, which the info lacks, so only the
        // second can match; its 15879 is 0x3e07 written in decimal (3·4096 + 14·256 + 7), the
        // info's attestation type.
        ArrayList<AuthenticatorHolder[]> combos = checker.filter(policy("{\"accepted\":[[{\"userVerification\":1024}],"
                + "[{\"userVerification\":2,\"keyProtection\":2,\"assertionSchemes\":[\"UAFV1TLV\"],\"attestationTypes\":[15879]}]]}"), holders);
        // Each entry is an array of holders, one for each criteria set of a matching alternative.
        assertEquals(1, combos.size());
        assertSame(holder, combos.get(0)[0]);

        // 15880 is one more than 0x3e07, so no attestation type matches and the result is null.
        assertNull(checker.filter(policy("{\"accepted\":[[{\"attestationTypes\":[15880]}]]}"), holders));
        // vendorID alone would match, but the disallowed aaid is the holder's own, so nothing is
        // left.
        assertNull(checker.filter(policy("{\"accepted\":[[{\"vendorID\":[\"0019\"]}]],\"disallowed\":[{\"aaid\":[\"0019#1005\"]}]}"), holders));

        AppId header = new AppId().fromJson(new JSONObject("{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"app-2\"}"));
        // The holder has key k3 for app-2, so the header filter keeps it.
        assertSame(holder, checker.filter(header, holders).get(0));
        AppId other = new AppId().fromJson(new JSONObject("{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Auth\",\"appID\":\"app-9\"}"));
        // No holder has keys for app-9, and whatever that leaves, even a policy with one empty
        // criteria set matches nothing.
        assertNull(checker.filter(policy("{\"accepted\":[[{}]]}"), checker.filter(other, holders)));
    }
}
