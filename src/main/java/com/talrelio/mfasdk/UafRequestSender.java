/*
 * Declares the request-sending operations a concrete subclass of UAFServerConnector must supply,
 * each returning an int status and most filling a caller's StringBuilder with the response.
 */
package com.talrelio.mfasdk;

import com.gt.rpclientsdk.UAFServerConnector;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class UafRequestSender extends UAFServerConnector {
    public abstract int sendRequest(String uri, String request);
    public abstract int sendRequestWithResponse(String uri, String request, StringBuilder response);
    public abstract int sendRequestForResponse(String uri, StringBuilder response);
    public abstract int sendRequestWithFlag(String uri, boolean flag, StringBuilder response);
    public abstract int sendBatchRequest(ArrayList<JSONObject> httpRequests, StringBuilder httpResponse);

    public static final String STATUS_CODE_KEY = "statusCode";
}
