package com.lorvalia.main.proxy;

import com.google.gson.annotations.Expose;

/**
 * The proxy's answer: status true on success, otherwise errorCode says why (101 e-mail already
 * registered, 102 unknown e-mail, 103 invalid account, 110 third-party user, 111 normal user).
 */
public class Response {
    @Expose
    public boolean status;
    @Expose
    public int errorCode;
    @Expose
    public int userType;
}
