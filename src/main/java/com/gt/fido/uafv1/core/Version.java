/*
 * Holds a major and a minor version number, read from and written to a JSON object with the keys
 * major and minor. It works as a map key because equals and hashCode both look at just those two
 * numbers. parse fills this instance in place and returns it.
 */
package com.gt.fido.uafv1.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAF version {"major":n,"minor":n}. Equal when both numbers are equal.
 */
public class Version {
    private final String majorKey = "major";
    private final String minorKey = "minor";

    private int major;
    private int minor;

    public Version() {
    }

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Both numbers are required; anything else returns null.
     */
    public Version parse(JSONObject jo) {
        try {
            major = jo.getInt(majorKey);
            minor = jo.getInt(minorKey);
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getJSONObject() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(majorKey, major);
            jo.put(minorKey, minor);
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Also covers null, since instanceof is false for it.
        if (!(o instanceof Version)) {
            return false;
        }
        Version other = (Version) o;
        return major == other.major && minor == other.minor;
    }

    @Override
    public int hashCode() {
        // Example: Version(1,0) hashes to 31 and Version(0,31) hashes to 31 as well; equals still
        // tells them apart.
        return major * 31 + minor;
    }

    @Override
    public String toString() {
        return getJSONObject().toString();
    }
}
