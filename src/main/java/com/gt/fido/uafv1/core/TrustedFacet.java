/*
 * Represents one versioned list of facet IDs in the JSON shape shown below, parsing it from text
 * or an object and writing it back. parse needs a version that Version can read and an ids array,
 * and it keeps only non-empty entries. toJSONObject needs both fields set and returns null
 * otherwise. containsId looks up an ID by exact string match.
 */
package com.gt.fido.uafv1.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 {   version:{
		major:1,
		minor:0},
		ids:[
			"<facet-id-0>",
			"<facet-id-1>",
			...
			]
 }
 */
public class TrustedFacet {
    private final String versionKey = "version";
    private final String idsKey = "ids";

    private Version version;
    /**
     * Entries are kept in input order; duplicates are not removed.
     */
    private ArrayList<String> ids;

    public TrustedFacet() {

    }

    public TrustedFacet(Version v, ArrayList<String> ids) {
        this.version = v;
        this.ids = ids;
    }

    public TrustedFacet parse(String source) {
        try {
            return parse(new JSONObject(source));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public TrustedFacet parse(JSONObject obj) {
        try {
            // parse version
            JSONObject v = obj.getJSONObject(versionKey);
            // A null from Version.parse is turned into FidoException so it shares the catch below
            // and parse returns null.
            version = new Version().parse(v);
            if (version == null) {
                throw new FidoException("invalid version");
            }

            // parse ids
            JSONArray fids = obj.getJSONArray(idsKey);
            if (fids != null) {
                ids = new ArrayList<String>();
                // Empty entries are dropped: ["a","","b"] yields [a, b].
                for (int i = 0; i < fids.length(); i++) {
                    String id = fids.getString(i);
                    if (id != null && !id.isEmpty()) {
                        ids.add(id);
                    }
                }
            }

        } catch (JSONException | FidoException e) {
            e.printStackTrace();

            return null;
        }

        return this;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public JSONObject toJSONObject() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            // A missing version or ids throws FidoException, which is caught below, so the result
            // is null rather than a partial object.
            if (version == null) {
                throw new FidoException("null field: version");
            }
            obj.put(versionKey, version.getJSONObject());

            if (ids != null) {
                JSONArray fids = new JSONArray();
                for (String s : ids) {
                    fids.put(s);
                }

                obj.put(idsKey, fids);
            } else {
                throw new FidoException("null field: ids");
            }

        } catch (JSONException | FidoException e) {
            e.printStackTrace();

            obj = null;
        }

        return obj;
    }

    /**
     * ids must be set before this is called. The comparison is case-sensitive, and with ids from
     * parse a null id never matches.
     */
    public boolean containsId(String id) {
        for (String ident : ids) {
            if (ident.equals(id)) {
                return true;
            }
        }

        return false;
    }

    public Version getVersion() {
        return version;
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
