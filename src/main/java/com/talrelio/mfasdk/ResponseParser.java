/*
 * Reads single fields out of a JSON message string, parsing the text again on every call. Each
 * method catches JSONException, so malformed input yields that method's fallback: false for the
 * checks, an empty string for most getters, 1 for the user type, 0 for the remaining time and a
 * fixed application name for getWebAppName. The event checks compare the event value to fixed
 * codes of the form e_100x.
 */
package com.talrelio.mfasdk;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {
    public static boolean isSuccessEvent(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A missing event key counts as success, so "{}" returns true, while malformed JSON
            // returns false.
            if(!jsonObject.has("event") || jsonObject.get("event").equals("e_1000")){
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isEvent1003(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if(jsonObject.has("event")){
                Object event = jsonObject.get("event");
                // equals on the raw value means a non-string event, such as the number 1003, never
                // matches.
                if(event.equals("e_1003")){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isEvent1002(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if(jsonObject.has("event")){
                Object event = jsonObject.get("event");
                if(event.equals("e_1002")){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isEvent1001(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if(jsonObject.has("event")){
                Object event = jsonObject.get("event");
                if(event.equals("e_1001")){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isGtfidProtocol(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if(jsonObject.has("protocol")){
                Object protocol = jsonObject.get("protocol");
                if(protocol.equals("gtfido_v1")){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getProviderId(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("providerId")) {
                // The cast throws ClassCastException, which is not caught, when the value is not a
                // string; the string getters below share this behavior.
                return (String)jsonObject.get("providerId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getOtp(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("otp")) {
                return (String) jsonObject.get("otp");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }


    public static String getWebAppName(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("webAppName")) {
                return (String) jsonObject.get("webAppName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to a fixed application name when the key is missing or the message does not
        // parse.
        return "Microsoft Office 365";
    }

    public static String getCompanyName(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("companyName")) {
                return (String) jsonObject.get("companyName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getCompanyLogo(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("companyLogo")) {
                return (String) jsonObject.get("companyLogo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getUserType(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("userType")) {
                // The cast unboxes an Integer only; a JSON value parsed as Long or Double raises
                // ClassCastException.
                return (int) jsonObject.get("userType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 1;
    }


    public static String getUsername(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("username")) {
                return (String) jsonObject.get("username");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getUrl(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("url")) {
                return (String) jsonObject.get("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getLicense(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("license")) {
                return (String) jsonObject.get("license");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Treats expired as an absolute epoch-millisecond time; e.g. expired 1000 ms after now gives
     * 1000, and a past time is clamped to 0. The UTC zone does not change getTimeInMillis, which
     * is always epoch-based.
     */
    public static long getRemainingMillis(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("expired")) {
                // getLong also accepts numeric strings and throws JSONException for other values,
                // which leads to the 0 fallback.
                long expired = jsonObject.getLong("expired");
                long now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();

                long remaining = expired - now;
                if(remaining < 0){
                    remaining = 0;
                }

                return remaining;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
