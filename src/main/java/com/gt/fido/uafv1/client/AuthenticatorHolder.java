/*
 * Plain mutable holder pairing an authenticator's info with the ASM component that serves it and
 * its per-app key IDs.
 */
package com.gt.fido.uafv1.client;

import android.content.ComponentName;

import com.gt.fido.uafv1.core.AppKeyIds;
import com.gt.fido.uafv1.core.AuthenticatorInfo;

public class AuthenticatorHolder {
    public AuthenticatorInfo authenticatorInfo;
    public ComponentName asmComponent;
    public AppKeyIds [] facets;
}
