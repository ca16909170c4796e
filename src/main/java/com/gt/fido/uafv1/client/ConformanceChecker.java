/*
 * Validates UAF registration and authentication messages, returning OK_CODE on success or a
 * negative code for the first rule that failed. checkRegMessage and checkAuthMessage first require
 * the request entries in a message to carry distinct versions. They then check only the first
 * entry: it must parse, have version 1.0 and carry a base64url challenge. checkAppIdAndKeys
 * separately checks an AuthenticatorSet. When DEBUG.ENABLE_CONFORMITY_CHECK is false, all three
 * public checks return OK_CODE without inspecting anything.
 */
package com.gt.fido.uafv1.client;

import android.util.Base64;

import com.gt.fido.uafv1.core.AuthenticationRequest;
import com.gt.fido.uafv1.core.AuthenticatorIdentity;
import com.gt.fido.uafv1.core.AuthenticatorSet;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.RegistrationRequest;
import com.gt.fido.uafv1.core.UAFMessage;
import com.gt.fido.uafv1.core.Version;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConformanceChecker {
    public static final int OK_CODE = 1;
    public static final int ERROR_CODE = -1;
    public static final int EMPTY_MESSAGE_CODE = -101;

    public static final int DUPLICATE_REG_VERSION_CODE = -3110;
    public static final int BAD_REG_REQUEST_CODE = -3120;
    public static final int BAD_VERSION_CODE = -3131;

    public static final int DUPLICATE_AUTH_VERSION_CODE = -3210;
    public static final int BAD_AUTH_REQUEST_CODE = -3220;
    public static final int INVALID_KEY_ID_CODE = -3231;


    /**
     * Returns whatever retCode held when an exception was thrown. Failures that set no specific
     * code, such as bad challenge characters, a null header or challenge, or a parser exception,
     * all come back as ERROR_CODE. For example, a 1.1 header yields BAD_VERSION_CODE, while a
     * challenge containing "+" yields ERROR_CODE.
     */
    private int checkAuthRequest(JSONObject J) {
        int retCode = ERROR_CODE;
        AuthenticationRequest authRequest = null;
        try {
            authRequest = new AuthenticationRequest().fromJson(J);
            if (authRequest == null) {
                retCode = BAD_AUTH_REQUEST_CODE;
                throw new FidoException("Bad AuthenticationRequest dictionary");
            }

            Version ver = authRequest.getHeader().getVersion();
            Version testVer = new Version(1, 0);
            if (!testVer.equals(ver)) {
                retCode = BAD_VERSION_CODE;
                throw new FidoException("Bad version: " + ver.toString());
            }

            String sChallenge = authRequest.getChallenge().toString();
            // The pattern admits only the base64url alphabet without "=" padding. Because * also
            // matches nothing, an empty challenge passes this test.
            if (!sChallenge.matches("[A-Za-z0-9-_]*"))
                throw new FidoException("invalid base64 of ServerChallenge");

            // If Base64.decode rejects the input it throws IllegalArgumentException, which the
            // catch turns into the current retCode.
            byte[] challenge = Base64.decode(sChallenge, Base64.URL_SAFE | Base64.NO_PADDING);
            if (challenge == null)
                throw new FidoException("invalid base64 of ServerChallenge");
        } catch (Exception e) {
            e.printStackTrace();

            return retCode;
        }

        return OK_CODE;
    }

    /**
     * Same checks and codes as checkAuthRequest, but parsing through RegistrationRequest.parse; a
     * null result gives BAD_REG_REQUEST_CODE.
     */
    private int checkRegRequest(JSONObject J01) {
        RegistrationRequest regRequest;
        int retCode = ERROR_CODE;
        try {
            regRequest = new RegistrationRequest().parse(J01);
            if (regRequest == null) {
                retCode = BAD_REG_REQUEST_CODE;
                throw new FidoException("Bad RegistrationRequest dictionary");
            }

            Version ver = regRequest.getHeader().getVersion();
            Version testVer = new Version(1, 0);
            if (!testVer.equals(ver)) {
                retCode = BAD_VERSION_CODE;
                throw new FidoException("Bad version: " + ver.toString());
            }
            String sChallenge = regRequest.getChallenge().toString();
            if (!sChallenge.matches("[A-Za-z0-9-_]*"))
                throw new FidoException("invalid base64 of ServerChallenge");

            byte[] challenge = Base64.decode(sChallenge, Base64.URL_SAFE | Base64.NO_PADDING);
            if (challenge == null)
                throw new FidoException("invalid base64 of ServerChallenge");
        } catch (Exception e) {
            e.printStackTrace();
            return retCode;
        }

        return OK_CODE;
    }

    /**
     * All AuthenticationRequest versions must be unique.
     */
    private int checkAuthVersions(UAFMessage regMsg) {
        // An empty array gives EMPTY_MESSAGE_CODE, and a single entry passes without being parsed.
        // With two or more, each entry is parsed only for its header version and every pair is
        // compared. Entries versioned 1.0, 1.1, 1.0 give DUPLICATE_AUTH_VERSION_CODE at the pair
        // (0, 2). An entry that fails to parse ends in ERROR_CODE.
        JSONArray authArray = regMsg.getUAFObjArray();
        if (authArray.length() == 0)
            return EMPTY_MESSAGE_CODE;

        if (authArray.length() == 1)
            return OK_CODE;

        JSONObject J01;
        try {
            Version[] vers = new Version[authArray.length()];
            for (int i = 0; i < authArray.length(); i++) {
                J01 = authArray.getJSONObject(i);
                AuthenticationRequest authRequest = new AuthenticationRequest().fromJson(J01);
                vers[i] = authRequest.getHeader().getVersion();
            }

            for (int i = 0; i < vers.length - 1; i++)
                for (int j = i + 1; j < vers.length; j++)
                    if (vers[i].equals(vers[j]))
                        return DUPLICATE_AUTH_VERSION_CODE;
            return OK_CODE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ERROR_CODE;
    }

    /**
     * All RegistrationRequest versions must be unique.
     */
    private int checkRegVersions(UAFMessage regMsg) {
        // Mirrors checkAuthVersions for registration entries and returns
        // DUPLICATE_REG_VERSION_CODE on a repeated version.
        JSONArray authArray = regMsg.getUAFObjArray();
        if (authArray.length() == 0)
            return EMPTY_MESSAGE_CODE;

        if (authArray.length() == 1)
            return OK_CODE;

        JSONObject J01;
        try {
            Version[] vers = new Version[authArray.length()];
            for (int i = 0; i < authArray.length(); i++) {
                J01 = authArray.getJSONObject(i);
                RegistrationRequest regRequest = new RegistrationRequest().parse(J01);
                vers[i] = regRequest.getHeader().getVersion();
            }

            for (int i = 0; i < vers.length - 1; i++)
                for (int j = i + 1; j < vers.length; j++)
                    if (vers[i].equals(vers[j]))
                        return DUPLICATE_REG_VERSION_CODE;
            return OK_CODE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ERROR_CODE;
    }

    /**
     * AuthenticationRequest
     *   check valid version: 1.0
     *   check valid ServerChallenge
     */
    public int checkAuthMessage(UAFMessage msg) {
        // The switch is tested before the null check, so with checks disabled even a null message
        // is reported as OK_CODE.
        if (!DEBUG.ENABLE_CONFORMITY_CHECK)
            return OK_CODE;

        if ((msg == null))
            return EMPTY_MESSAGE_CODE;

        int retCode = ERROR_CODE;
        try {
            retCode = checkAuthVersions(msg);
            if (retCode != OK_CODE)
                return retCode;

            // Only the first entry gets full validation; later entries have been checked for
            // distinct versions alone.
            JSONObject authRequestJson = msg.getUAFObject(0);
            return checkAuthRequest(authRequestJson);
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_CODE;
        }
    }

    /**
     * Returns ERROR_CODE for a null AppID or for any authenticator whose KeyID fails isValid(). A
     * null set, header, array or KeyID also gives ERROR_CODE, because the NullPointerException
     * lands in the same catch. An empty authenticator array passes.
     */
    public int checkAppIdAndKeys(AuthenticatorSet authenticatorSet) {
        if (!DEBUG.ENABLE_CONFORMITY_CHECK)
            return  OK_CODE;

        try {
            if (authenticatorSet.getHeader().getAppId() == null)
                throw new FidoException("appID could not be null!");
            // every listed authenticator must carry a valid KeyID
            AuthenticatorIdentity[] authenticators = authenticatorSet.getAuthenticators();
            for (AuthenticatorIdentity authenticator : authenticators) {
                if (!authenticator.getKeyId().isValid())
                    throw new FidoException("Invalid KeyID!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_CODE;
        }

        return OK_CODE;
    }

    /**
     * RegistrationRequest
     *  check valid version: 1.0
     *  check valid ServerChallenge
     */
    public int checkRegMessage(UAFMessage msg) {
        // As in checkAuthMessage, disabled checks return OK_CODE even for a null message.
        if (!DEBUG.ENABLE_CONFORMITY_CHECK)
            return OK_CODE;

        if ((msg == null))
            return EMPTY_MESSAGE_CODE;

        int retCode = ERROR_CODE;
        try {
            retCode = checkRegVersions(msg);
            if (retCode != OK_CODE)
                return retCode;

            JSONObject regReqJson = msg.getUAFObject(0);
            retCode = checkRegRequest(regReqJson);
            if (retCode != OK_CODE)
                return retCode;
        } catch (Exception e) {
            e.printStackTrace();
            return ERROR_CODE;
        }

        return OK_CODE;
    }
}
