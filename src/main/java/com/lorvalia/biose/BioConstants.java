package com.lorvalia.biose;

/**
 * Preferences file name and keys stored in that file.
 */
public class BioConstants {

    public static final String PREFERENCE_NAME = "lorvalia_pref";
    public static final String KEY_USING_KEYGUARD = "bioface.USING_KEYGUARD";
    public static final String KEY_FIDO_REGISTERED_INFO = "gt.fido.FIDO_REGISTERED_INFO";
}
