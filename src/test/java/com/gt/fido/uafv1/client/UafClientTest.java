/*
 * Tests UafClient.handleIntent on requests it refuses with an error code, and
 * UafClient.computeFacetId. setUp re-registers the app's package with one signature built from
 * CERT and gives the client helper the application context. run wraps a request string as a
 * UAF_OPERATION intent and calls handleIntent. It then checks the return value and that the same
 * intent now carries UAF_OPERATION_RESULT, and reads back its errorCode extra.
 */
package com.gt.fido.uafv1.client;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.gt.fido.uafv1.core.ErrorCode;
import com.gt.fido.uafv1.core.UAFMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** UafClient.handleIntent where it answers before asking the ASM, and the facet ID it computes. */
@RunWith(RobolectricTestRunner.class)
public class UafClientTest {
    // a self-signed EC certificate (CN=Test signing key) standing in for the app's signing cert
    static final String CERT = "MIIBTjCB9aADAgECAghnlc7gKcrhLjAKBggqhkjOPQQDAjAbMRkwFwYDVQQDExBUZXN0IHNpZ25pbmcga2V5MCAXDTI2MTIxNjA5MTMwMloYDzIxMjYxMTIyMDkxMzAyWjAbMRkwFwYDVQQDExBUZXN0IHNpZ25pbmcga2V5MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEb1ZSapbXInay6lrAEAF3wl8yL2e5YO6uYXSslKzhR3Z/sTSjnytilaojD0cAMMK4froEJ/CYXj/fMLsF4w87cKMhMB8wHQYDVR0OBBYEFCTGIK2lWUr5EhsyxyWRw+X7Y5NrMAoGCCqGSM49BAMCA0gAMEUCIQDgGxZvyaf56yMXETCCXjV/JNYLTaXsIie1Q4IJINhnkAIgW5TppfpJM2nbf26/VFaWIHZLloKtnhGw533+kbdgHVs=";

    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // The package info gets exactly one signature whose bytes are the Base64-decoded CERT, and
        // installPackage stores it back in the shadow package manager.
        info.signatures = new Signature[]{new Signature(Base64.decode(CERT, Base64.DEFAULT))};
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        AppContextHelper.setAppContext(context);
    }

    /** Runs one UAF_OPERATION as RPClient does and returns the errorCode it reads back. */
    ErrorCode run(String uafRequest, int expectedResult) {
        // handleIntent writes its answer into this same intent, which is why the result extras are
        // read from it after the call.
        Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        // A null request sends text that is not a UAF message at all; any other request is wrapped
        // in a UAFMessage and serialised the way it travels in the intent.
        intent.putExtra("message", uafRequest == null ? "not a message" : new UAFMessage(uafRequest, null).toString());
        assertEquals(expectedResult, new UafClient().handleIntent(intent));
        assertEquals("UAF_OPERATION_RESULT", intent.getStringExtra("UAFIntentType"));
        // An intent without an errorCode extra reads as NO_ERROR.
        return ErrorCode.valueOf(intent.getShortExtra("errorCode", ErrorCode.NO_ERROR.getValue()));
    }

    static String request(String op, int minor, String body) {
        // One request entry with version 1.minor, the given op and an empty appID; the body fields
        // follow the header.
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":" + minor + "},\"op\":\"" + op + "\",\"appID\":\"\"}," + body + "}]";
    }

    @Test
    public void facetIdIsTheSha1OfTheSigningCertificate() {
        // A SHA-1 digest is 20 bytes, and 20 bytes take 27 Base64 characters without padding, the
        // length of the expected value after the prefix.
        assertEquals("android:apk-key-hash:PunnlHEj2YJDlsx9GEC4Dfflep0",
                UafClient.computeFacetId(context, context.getPackageName()));
    }

    @Test
    public void badRequestsAreRefusedWithTheirErrorCode() {
        // The Reg body without the challenge value, which each case appends.
        String reg = "\"username\":\"alice\",\"policy\":{\"accepted\":[[{}]]},\"challenge\":";
        // A valid challenge under version 1.1 is refused with PROTOCOL_ERROR, and handleIntent
        // returns 1.
        assertEquals(ErrorCode.PROTOCOL_ERROR, run(request("Reg", 1, reg + "\"H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo\""), 1));
        // Version 1.0 with a challenge that is not base64url is also PROTOCOL_ERROR.
        assertEquals(ErrorCode.PROTOCOL_ERROR, run(request("Reg", 0, reg + "\"not base64 !!\""), 1));
        // Under the same 1.1 version, a Dereg is reported as UNSUPPORTED_VERSION rather than the
        // PROTOCOL_ERROR that Reg gave.
        assertEquals(ErrorCode.UNSUPPORTED_VERSION, run(request("Dereg", 1,
                "\"authenticators\":[{\"aaid\":\"0019#1005\",\"keyID\":\"a2V5\"}]"), 1));
        // Text that does not parse as a UAF message gives UNKNOWN.
        assertEquals(ErrorCode.UNKNOWN, run(null, 1));
    }
}
