/*
 * Token kinds for TypedValue; TypedValue.parse matches these names exactly.
 */
package com.gt.fido.uafv1.core;

public enum ExternalAuthType {
	HTTP_COOKIE,
	OAUTH,
	OAUTH2,
	SAML1_1,
	SAML2,
	JWT,
	OPENID_CONNECT;
}
