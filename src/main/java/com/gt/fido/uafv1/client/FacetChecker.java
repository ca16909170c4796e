/*
 * Decides whether a calling facet ID may act for a UAF AppID, returning RESULT_TRUSTED or
 * RESULT_UNTRUSTED. An empty AppID is replaced by the facet ID, and an AppID equal to the facet ID
 * is trusted at once. Otherwise, unless the DEBUG flags switch checking off, the AppID must be
 * https and the facet must appear in the default entry of the trusted-facet list loaded for it. A
 * missing list, a missing entry or any exception during loading counts as untrusted.
 */
package com.gt.fido.uafv1.client;

import android.content.Context;
import android.util.Log;

import com.gt.fido.uafv1.core.AppId;
import com.gt.fido.uafv1.core.TrustedFacet;
import com.gt.fido.uafv1.core.TrustedFacets;

public class FacetChecker {
    public static final int RESULT_TRUSTED = 1;
    public static final int RESULT_UNTRUSTED = -1;

    private Context context;
    private String logTag = FacetChecker.class.getSimpleName();

    public FacetChecker(Context context) {
        this.context = context;
    }

    /**
     * The empty-AppID substitution comes before the equality test, so an empty AppID always ends
     * trusted: AppID "" with facet "x" becomes "x" equals "x". A null appId object throws
     * NullPointerException at the first line.
     */
    public int checkFacetId(AppId appId, String facetId) {
        String uaf_AppId = appId.getAppId();
        if (uaf_AppId == null) {
            Log.w(this.logTag, "appID null and not equals to facetID, NOT_TRUSTED!");
            return RESULT_UNTRUSTED;
        }

        if (uaf_AppId.isEmpty()) {
            Log.i(this.logTag, "Spec: AppID and Facet 3.1.2.2: AppID is null, set AppID to FacetID: " + facetId);
            uaf_AppId = facetId;
        }

        if (uaf_AppId.equals(facetId)) {
            Log.i(this.logTag, "Spec: AppID and Facet 3.1.2.1: AppID is not https and equals to FacetID, return ACCEPTED. " + facetId);
            return RESULT_TRUSTED;
        }

        if (!DEBUG.ENABLE_FACETID_CHECK)
            return RESULT_TRUSTED;

        // With ENABLE_CONFORMITY_CHECK off, a non-https AppID still goes on to TrustedFacets.load.
        if ((DEBUG.ENABLE_CONFORMITY_CHECK == true) && (!uaf_AppId.toLowerCase().startsWith("https://"))) {
            Log.w(this.logTag, "AppID is not https, not trusted: " + uaf_AppId);
            return RESULT_UNTRUSTED;
        }

        // load the trusted facet list for the AppID and look the facet up in it
        try {
            TrustedFacets trustedFacets = TrustedFacets.load(this.context, uaf_AppId);
            if (trustedFacets == null)
                return RESULT_UNTRUSTED;

            // Only the entry returned by getDefaultFacet is searched for the facet ID.
            TrustedFacet facet = trustedFacets.getDefaultFacet();
            if (facet == null)
                return RESULT_UNTRUSTED;

            if (DEBUG.DEBUG) {
                Log.d(this.logTag, "trustedFacets=" + facet);
                Log.d(this.logTag, "facetID to check=" + facetId);
            }

            boolean trusted = facet.containsId(facetId);
            if (DEBUG.DEBUG)
                Log.d(this.logTag, "facetID assertion=" + trusted);
            return trusted ? RESULT_TRUSTED : RESULT_UNTRUSTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return RESULT_UNTRUSTED;
    }
}
