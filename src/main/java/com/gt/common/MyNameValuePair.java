/*
 * Holds one name/value pair and renders it as name=value, either raw or with both sides
 * URL-encoded in UTF-8 for the query strings and form bodies MyHttpClient builds.
 */
package com.gt.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyNameValuePair {
    private String name;
    private String value;

    public MyNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        if(name == null || value == null){
            return null;
        }
        return name + "=" + value;
    }

    /**
     * Returns null when either part is null; the joining loops in MyHttpClient then append the
     * text "null" in its place.
     */
    public String toUrlEncodeString() {
        if(name == null || value == null){
            return null;
        }

        try {
            return URLEncoder.encode(name, "UTF-8") + "=" +
                    URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }
}
