/*
 * Picks the authenticators a UAF client may use by comparing their registrations and capabilities
 * with a policy. All three filter overloads gather key IDs through keyIdsFor and test candidates
 * through matches, and isDisallowed vetoes any candidate that a disallowed criteria also matches.
 * The record filter narrows by appID and key ID, the holder filter by appID alone, and the policy
 * filter picks one holder per criteria of each accepted set using the full AuthenticatorInfo. The
 * record filter also rewrites the key IDs of the records it keeps.
 */
package com.gt.fido.uafv1.client;

import com.gt.fido.uafv1.core.AppId;
import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.fido.uafv1.core.AuthenticatorInfo;
import com.gt.fido.uafv1.core.Policy;
import com.gt.fido.uafv1.core.Policy.MatchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Matches authenticators against a UAF policy (FIDO UAF protocol, 3.1.3 Policy). Every filter
 * returns null, never an empty list, when nothing matches.
 */
public class PolicyChecker {

    /**
     * Keeps the records that have registrations for appID and match an accepted criteria and no
     * disallowed one. Each kept record gets its keyIds set to the matching key IDs for appID.
     */
    public ArrayList<AuthenticatorRecord> filter(String appID, Policy policy, ArrayList<AuthenticatorRecord> records) {
        if (policy == null || records == null) {
            return null;
        }
        ArrayList<AuthenticatorRecord> result = new ArrayList<>();
        for (AuthenticatorRecord record : records) {
            // Only key IDs registered under exactly this appID count, and a record with none is
            // skipped before any criteria is tried.
            List<String> keyIds = keyIdsFor(record.getFacets(), appID);
            if (keyIds.isEmpty()) {
                continue;
            }
            ArrayList<String> matched = new ArrayList<>();
            // The accepted sets are flattened here: a key ID passes if any single criteria in any
            // set accepts it, not a whole set. With no AuthenticatorInfo, only aaid, vendorID and
            // keyIDs are compared, so key IDs [k1, k2] and one criteria with keyIDs [k2] give
            // matched = [k2].
            for (MatchCriteria[] set : policy.getAccepted()) {
                for (MatchCriteria mc : set) {
                    for (String keyId : keyIds) {
                        // Each key ID is tested alone, so keyIDs and disallowed act per key, and
                        // the contains check stops a key ID being added twice when several
                        // criteria accept it.
                        if (!matched.contains(keyId) && matches(mc, record.getAaid(), Arrays.asList(keyId), null)
                                && !isDisallowed(policy, record.getAaid(), Arrays.asList(keyId), null)) {
                            matched.add(keyId);
                        }
                    }
                }
            }
            if (!matched.isEmpty()) {
                // The caller's record is changed in place, keeping only the matched key IDs in the
                // order they were first accepted.
                record.setKeyIds(matched.toArray(new String[0]));
                result.add(record);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Keeps the holders that have registrations for the header's appID.
     */
    public ArrayList<AuthenticatorHolder> filter(AppId header, ArrayList<AuthenticatorHolder> holders) {
        if (header == null || holders == null) {
            return null;
        }
        // A header without appID gives null, which keyIdsFor treats as any appID, so every holder
        // with at least one registration is kept.
        String appID = header.getAppId();
        ArrayList<AuthenticatorHolder> result = new ArrayList<>();
        for (AuthenticatorHolder holder : holders) {
            if (!keyIdsFor(holder.facets, appID).isEmpty()) {
                result.add(holder);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Returns the accepted combinations: for each accepted set whose every criteria is met by a
     * holder that no disallowed criteria matches, the holders in the set's order.
     */
    public ArrayList<AuthenticatorHolder[]> filter(Policy policy, ArrayList<AuthenticatorHolder> holders) {
        if (policy == null || holders == null) {
            return null;
        }
        ArrayList<AuthenticatorHolder[]> result = new ArrayList<>();
        for (MatchCriteria[] set : policy.getAccepted()) {
            AuthenticatorHolder[] combo = new AuthenticatorHolder[set.length];
            for (int i = 0; i < set.length; i++) {
                // The first holder in list order that matches and is not disallowed wins. One
                // holder may fill several slots, so a holder meeting both A and B gives [h1, h1]
                // for the set [A, B].
                for (AuthenticatorHolder holder : holders) {
                    String aaid = holder.authenticatorInfo.getAaid().toString();
                    List<String> keyIds = keyIdsFor(holder.facets, null);
                    if (matches(set[i], aaid, keyIds, holder.authenticatorInfo)
                            && !isDisallowed(policy, aaid, keyIds, holder.authenticatorInfo)) {
                        combo[i] = holder;
                        break;
                    }
                }
                // One unmet criteria drops the whole set.
                if (combo[i] == null) {
                    combo = null;
                    break;
                }
            }
            if (combo != null) {
                result.add(combo);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Key IDs registered for appID, or for every appID when appID is null. */
    private static List<String> keyIdsFor(AppKeyIds[] facets, String appID) {
        // Never null; a null facets array or null facet adds nothing, and a key ID under several
        // matching facets appears once per facet.
        ArrayList<String> keyIds = new ArrayList<>();
        if (facets != null) {
            for (AppKeyIds facet : facets) {
                if (facet != null && (appID == null || appID.equals(facet.getAppId()))) {
                    keyIds.addAll(Arrays.asList(facet.getKeyIdStrings()));
                }
            }
        }
        return keyIds;
    }

    private static boolean isDisallowed(Policy policy, String aaid, List<String> keyIds, AuthenticatorInfo info) {
        if (policy.getDisallowed() != null) {
            for (MatchCriteria mc : policy.getDisallowed()) {
                if (matches(mc, aaid, keyIds, info)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A criteria matches when every member it sets matches. Without an AuthenticatorInfo only
     * aaid, vendorID and keyIDs are compared.
     */
    private static boolean matches(MatchCriteria mc, String aaid, List<String> keyIds, AuthenticatorInfo info) {
        if (mc.aaid != null && !Arrays.asList(mc.aaid).contains(aaid)) {
            return false;
        }
        // The vendor is the aaid up to the first '#', so "ABCD#0001" is compared as "ABCD"; a null
        // aaid fails whenever vendorID is set.
        if (mc.vendorID != null && (aaid == null || !Arrays.asList(mc.vendorID).contains(aaid.split("#")[0]))) {
            return false;
        }
        // One shared key ID is enough. A list that is present but empty, here or for aaid and
        // vendorID, matches nothing, unlike a missing one.
        if (mc.keyIDs != null && !containsAny(mc.keyIDs, keyIds)) {
            return false;
        }
        if (info == null) {
            return true;
        }
        // A bit field passes when both sides share a set bit: criteria 0x2 against info 0x6 gives
        // 0x2 and passes, against 0x4 gives 0 and fails.
        if (mc.userVerification != 0 && (mc.userVerification & info.userVerification) == 0) {
            return false;
        }
        if (mc.keyProtection != 0 && (mc.keyProtection & info.keyProtection) == 0) {
            return false;
        }
        if (mc.matcherProtection != 0 && (mc.matcherProtection & info.matcherProtection) == 0) {
            return false;
        }
        if (mc.attachmentHint != 0 && (mc.attachmentHint & info.attachmentHint) == 0) {
            return false;
        }
        if (mc.tcDisplay != 0 && (mc.tcDisplay & info.tcDisplay) == 0) {
            return false;
        }
        if (mc.authenticationAlgorithms != null && !contains(mc.authenticationAlgorithms, info.authenticationAlgorithm)) {
            return false;
        }
        if (mc.assertionSchemes != null && !Arrays.asList(mc.assertionSchemes).contains(info.assertionScheme)) {
            return false;
        }
        if (mc.attestationTypes != null) {
            boolean any = false;
            // A missing attestationTypes counts as empty and fails any criteria that sets the
            // list. Each short is masked to its unsigned value, so -25536 is compared as 40000.
            for (short type : info.attestationTypes == null ? new short[0] : info.attestationTypes) {
                any |= contains(mc.attestationTypes, type & 0xFFFF);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsAny(String[] wanted, List<String> have) {
        for (String s : wanted) {
            if (have.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] list, int value) {
        for (int v : list) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
