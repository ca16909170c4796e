package com.gt.fido.uafv1.core;

/**
 * A UAF keyID: base64url text, kept as given.
 */
public class KeyId {
    private String value;

    public KeyId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Non-empty base64url text (padding allowed).
     */
    public boolean isValid() {
        return value != null && !value.isEmpty() && value.matches("[A-Za-z0-9_-]+={0,2}");
    }

    @Override
    public String toString() {
        return value;
    }
}
