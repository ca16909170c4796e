/*
 * Contract for sending UAF messages, running discovery and receiving responses; outcomes reach
 * callers through the nested one-method listener interfaces.
 */
package com.gt.fido.uafv1.core;

public interface UafListener{

    interface DiscoveryListener {
        void onDiscovery(DiscoveryData dd);
    }
    interface MessageListener {
        void onMessage(UAFMessage msg);
    }
    interface ErrorListener {
        void onError(ErrorCode err);
    }

    void sendRequest(UAFMessage request, MessageListener listener, ErrorListener errListener);
    void send(UAFMessage message, ErrorListener errorListener);
    void discover(DiscoveryListener discoveryListener, ErrorListener errorListener);
    void onResponse(int resultCode, UAFMessage uafMessage);
}
