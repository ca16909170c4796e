/*
 * Holds the TrustedFacet entries listed under trustedFacets, fetched over HTTP GET by load or
 * parsed from text or an object. Parsing drops entries that TrustedFacet cannot parse and fails
 * unless at least one remains, so a successful parse always leaves a non-empty list.
 * getDefaultFacet picks the first entry whose version equals 1.0, and toJSONObject writes the list
 * back under the same key.
 */
package com.gt.fido.uafv1.core;

import android.content.Context;

import com.gt.common.MyHttpClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 {"trustedFacets":
 [{"version":{"major":1,"minor":0},
 "ids":["<facet-id-0>","<facet-id-1>"]
 },
 {"version":{"major":1,"minor":1},
 "ids":["<facet-id-0>","<facet-id-1>","<facet-id-2>",
 "android:apk-key-hash:<apk-key-hash-hash0>","ios:bundle-id:<ios-bundle-id0>",
 "winphone:appid:<win-store-id0>","android:apk-key-hash:<apk-key-hash-hash1>"]},
 ...
 ]
 }
 */
public class TrustedFacets {
    private final String trustedFacetsKey = "trustedFacets";

    private ArrayList<TrustedFacet> facets;

    public TrustedFacets() {

    }

    /**
     * Returns null on any failure: a status other than 200, an exception from the request, or a
     * body that does not parse. The body is read from the builder passed to doGet.
     */
    public static TrustedFacets load(Context context, String url) {
        TrustedFacets facets = null;
        try {
            StringBuilder builder = new StringBuilder();
            int rc = new MyHttpClient(context).doGet(url, null, null, builder);
            if (rc != 200) {
                throw new FidoException("Can not load trustedFacets from server: " + rc);
            }

            facets = new TrustedFacets().parse(builder.toString());
            if (facets == null) {
                throw new FidoException("Inavalid format of TrustedFacets");
            }
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        return facets;
    }

    public TrustedFacets parse(String source) {
        try {
            return parse(new JSONObject(source));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TrustedFacets parse(JSONObject obj) {
        try {
            JSONArray trustedFacetsArray = obj.getJSONArray(trustedFacetsKey);
            // With three entries of which one lacks ids, two are kept; if all fail, the list is
            // empty and the check below makes parse return null.
            if (trustedFacetsArray != null) {
                facets = new ArrayList<TrustedFacet>();
                for (int i = 0; i < trustedFacetsArray.length(); i++) {
                    JSONObject elementObj = trustedFacetsArray.getJSONObject(i);
                    TrustedFacet elementTf = new TrustedFacet()
                            .parse(elementObj);
                    if (elementTf != null) {
                        facets.add(elementTf);
                    }
                }
            }

            if (facets == null || facets.size() == 0) {
                throw new FidoException("Null or Empty trustedFacets");
            }
        } catch (JSONException | FidoException e) {
            e.printStackTrace();
            return null;
        }

        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject obj = null;
        try {
            // An empty or unset list yields null rather than an empty array.
            if (facets == null || facets.size() == 0) {
                throw new FidoException("Null or Empty trustedFacets");
            }

            JSONArray array = new JSONArray();
            for (TrustedFacet tf : facets) {
                array.put(tf.toJSONObject());
            }

            obj = new JSONObject();
            obj.put(trustedFacetsKey, array);
        } catch (JSONException | FidoException e) {
            e.printStackTrace();

            return null;
        }

        return obj;
    }

    /**
     * Compares each entry's version with a new Version(1, 0) through Version.equals, in list
     * order. Returns null when none matches, or when facets is unset, because the
     * NullPointerException is caught.
     */
    public TrustedFacet getDefaultFacet() {
        Version defaultV = new Version(1, 0);
        try {
            for (TrustedFacet tf : facets) {
                if (tf.getVersion().equals(defaultV)) {
                    return tf;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public String toString() {
        try {
            return toJSONObject().toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

}
