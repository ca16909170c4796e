/*
 * Names of keys for extra values: facet ID, registered info and authenticator auto-selection.
 */
package com.gt.fido.uafv1.core;

public interface ExtraKeys {
    public final String facetIdKey = "FacetID";
    public final String registeredInfoKey = "RegisteredInfo";
    public final String autoSelectAuthnrKey = "AutoSelectAuthnr";
}
