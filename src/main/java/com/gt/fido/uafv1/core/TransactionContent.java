/*
 * Holds content to be shown for a transaction, tagged with its MIME type, and converts it to and
 * from the JSON shape in the comment below. Only text/plain and image/png are accepted when
 * reading. PNG content also needs a tcDisplayPNGCharacteristics object, which is parsed by
 * TcDisplayPngCharacteristic.
 */
package com.gt.fido.uafv1.core;

import com.gt.fido.uafv1.core.display.TcDisplayPngCharacteristic;

import org.json.JSONException;
import org.json.JSONObject;

/*
 {
 "contentType": "image/png",
 "content" : "efe6e9537165e4ded8676ef58a8caf85be00fbda9f1d5f2c671476a79169ae31",
 "tcDisplayPNGCharacteristics":
 {
 "width": 1,
 "height": 1,
 "bitDepth": 1,
 "colorType": 0,
 "compression": 0,
 "filter": 0,
 "interlace": 0,
 "plte": "undefined"
 }
 }
 */
public class TransactionContent {

    private final String contentTypeKey = "contentType";
    private final String contentKey = "content";
    private final String characteristicsKey = "tcDisplayPNGCharacteristics";

    public String contentType;
    public String content;
    public TcDisplayPngCharacteristic characteristics;

    public TransactionContent() {

    }

    public TransactionContent(String type, String content,
                              TcDisplayPngCharacteristic charts) {
        contentType = type;
        this.content = content;
        characteristics = charts;
    }

    public TransactionContent fromJson(JSONObject json) {
        try {
            contentType = json.getString(contentTypeKey);
            // Type names are compared exactly, so "Text/Plain" is rejected. An unknown type is
            // sent to the catch by throwing JSONException, and fromJson returns null.
            if (contentType.equals("text/plain")
                    || contentType.equals("image/png")) {

                content = json.getString(contentKey);
                if (contentType.equals("image/png")) {
                    characteristics = new TcDisplayPngCharacteristic()
                            .parse(json.getJSONObject(characteristicsKey));
                }
            } else {
                throw new JSONException("unknow contentType: " + contentType);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

        return this;
    }

    public JSONObject toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(contentTypeKey, contentType);
            obj.put(contentKey, content);
            // Characteristics are written only when present, so text content round-trips without
            // that key.
            if (characteristics != null) {
                obj.put(characteristicsKey, characteristics.toJSONObject());
            }

            return obj;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

    }

}
