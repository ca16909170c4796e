package com.lorvalia.main.model;

/** The user's plan, as MainApplication publishes it. */
public enum UserScheme {
    Standard,
    Premium,
    PreloadUser,
    GTIDInternalUser,
    CooperativeCustomer
}
