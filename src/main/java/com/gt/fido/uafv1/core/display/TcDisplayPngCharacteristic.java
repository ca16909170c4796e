/*
 * Describes the PNG format a transaction confirmation display accepts. fromJson fills this
 * instance and toJson writes the same keys back; parse and toJSONObject simply delegate to them.
 */
package com.gt.fido.uafv1.core.display;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UAF DisplayPNGCharacteristicsDescriptor: width, height, bitDepth, colorType, compression,
 * filter, interlace and an optional plte palette ([{"r","g","b"},..]).
 */
public class TcDisplayPngCharacteristic {
    public long width;
    public long height;
    public int bitDepth;
    public int colorType;
    public int compression;
    public int filter;
    public int interlace;
    /**
     * Kept as the raw org.json array, so its entries are neither checked nor converted.
     */
    public JSONArray plte;

    public TcDisplayPngCharacteristic() {
    }

    /**
     * The seven numbers are required; a missing one returns null. A plte that is not an array is
     * left out.
     */
    public TcDisplayPngCharacteristic fromJson(JSONObject jo) {
        try {
            width = jo.getLong("width");
            height = jo.getLong("height");
            bitDepth = jo.getInt("bitDepth");
            colorType = jo.getInt("colorType");
            compression = jo.getInt("compression");
            filter = jo.getInt("filter");
            interlace = jo.getInt("interlace");
            // optJSONArray yields null both for an absent key and for a non-array value, so either
            // case leaves plte null.
            plte = jo.optJSONArray("plte");
            return this;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("width", width);
            jo.put("height", height);
            jo.put("bitDepth", bitDepth);
            jo.put("colorType", colorType);
            jo.put("compression", compression);
            jo.put("filter", filter);
            jo.put("interlace", interlace);
            // org.json removes the key when the value is null, so a missing palette is left out of
            // the output instead of being written as null.
            jo.put("plte", plte);
            return jo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public TcDisplayPngCharacteristic parse(JSONObject jo) {
        return fromJson(jo);
    }

    public JSONObject toJSONObject() {
        return toJson();
    }
}
