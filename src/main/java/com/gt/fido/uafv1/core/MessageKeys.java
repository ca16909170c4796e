/*
 * Key names used to read and write message fields: intent type, discovery data, component name,
 * error code, message body, origin, channel bindings and response code.
 */
package com.gt.fido.uafv1.core;

public interface MessageKeys {
    public final String intentTypeKey = "UAFIntentType";
    public final String discoveryDataKey = "discoveryData";
    public final String componentNameKey = "componentName";
    public final String errorCodeKey = "errorCode";

    public final String messageKey = "message";
    public final String originKey = "origin";
    public final String channelBindingsKey = "channelBindings";
    public final String responseCodeKey = "responseCode";
}
