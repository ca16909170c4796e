/*
 * Shared string constants: intent action names, MIME types for the ASM, client, UAF and
 * trusted-apps messages, an intent extra key, and the charset name used by the String and getBytes
 * conversions.
 */
package com.gt.fido.uafv1.core;

public class FidoConstants {

    /**
     * Holds the same string as FIDO_OPERATION_INTENT, so either name refers to the same action.
     */
    public static final String FIDO_OPERATION_ACTION = "org.fidoalliance.intent.FIDO_OPERATION";
    public static final String ASM_MIME_TYPE = "application/fido.uaf_asm+json";
    public static final String MESSAGE_KEY = "message";
    public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";
    public static final String IMAGE_PNG_MIME_TYPE = "image/png";
    public static final String FIDO_OPERATION_INTENT = "org.fidoalliance.intent.FIDO_OPERATION";

    public static final String CLIENT_MIME_TYPE = "application/fido.uaf_client+json";
    public static final String UAF_MIME_TYPE_UTF8 = "application/fido+uaf; charset=utf-8";
    public static final String TRUSTED_APPS_MIME_TYPE = "application/fido.trusted-apps+json; charset=utf-8";

    public static final String UTF8_CHARSET = "UTF-8";
}
