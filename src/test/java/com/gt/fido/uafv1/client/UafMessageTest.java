/*
 * Follows Reg, Auth and Dereg requests from the server's JSON through the client classes and back
 * out. received wraps and reparses a request as the intent carries it. ConformanceChecker then
 * validates it, and the request classes parse its fields. Those fields go into an ASM request,
 * which is serialised and parsed back. For Reg and Auth, the response built from the request
 * header and a final challenge is decoded and checked field by field. The last test collects the
 * codes ConformanceChecker gives for a bad version, a bad challenge, a duplicate entry and a bad
 * key ID.
 */
package com.gt.fido.uafv1.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gt.fido.uafv1.core.AsmRequest;
import com.gt.fido.uafv1.core.AuthenticationRequest;
import com.gt.fido.uafv1.core.AuthenticationResponse;
import com.gt.fido.uafv1.core.AuthenticatorAssertion;
import com.gt.fido.uafv1.core.AuthenticatorSet;
import com.gt.fido.uafv1.core.Base64Utils;
import com.gt.fido.uafv1.core.ChannelBinding;
import com.gt.fido.uafv1.core.ClientRequest;
import com.gt.fido.uafv1.core.KeyReference;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.RegisterArgs;
import com.gt.fido.uafv1.core.RegistrationRequest;
import com.gt.fido.uafv1.core.SignRequest;
import com.gt.fido.uafv1.core.SignedAssertion;
import com.gt.fido.uafv1.core.SignedAssertions;
import com.gt.fido.uafv1.core.UAFMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server requests as RPClient hands them to the client, and the JSON the client builds from them. */
@RunWith(RobolectricTestRunner.class)
public class UafMessageTest {
    /**
     * 43 base64url characters without padding hold 32 bytes; KEY_ID has the same length.
     */
    static final String CHALLENGE = "H9iW9yA9aAXF_lelQoi_DhUk514Ad8Tqv0zCnCqKDpo";
    static final String FACET = "android:apk-key-hash:Ynwzp0mxxRDOOkbMq7ff5NlZs8o";
    static final String KEY_ID = "ZMCPn92yHv1Ip-iCiBb6i4ADq6ZOv569KFQCvYSJfNg";

    /**
     * serverData is "sd-" plus the op, so a response can be checked for echoing the header it
     * answers.
     */
    static String header(String op, String upv) {
        return "{\"upv\":" + upv + ",\"op\":\"" + op + "\",\"appID\":\"\",\"serverData\":\"sd-" + op + "\"}";
    }

    static String policy = "{\"accepted\":[[{\"aaid\":[\"0019#1005\"]}]]}";

    /** The message as UafClient.handleIntent receives it from RPClient. */
    static UAFMessage received(String uafRequest) {
        // Serialising and parsing again reproduces the message object that handleIntent works on.
        return new UAFMessage().parse(new UAFMessage(uafRequest, null).toString());
    }

    /**
     * A one-entry Reg request with a fixed username and the aaid policy; the upv and challenge
     * vary per case.
     */
    static String regRequest(String upv, String challenge) {
        return "[{\"header\":" + header("Reg", upv) + ",\"challenge\":\"" + challenge
                + "\",\"username\":\"alice\",\"policy\":" + policy + "}]";
    }

    @Test
    public void regRequestIsCheckedAndAnsweredWithFcParamsAndAssertion() throws Exception {
        UAFMessage msg = received(regRequest("{\"major\":1,\"minor\":0}", CHALLENGE));
        assertEquals(Operation.Reg, msg.getOp());
        assertEquals(ConformanceChecker.OK_CODE, new ConformanceChecker().checkRegMessage(msg));
        RegistrationRequest reg = new RegistrationRequest().parse(msg.getUAFObject());
        assertEquals("alice", reg.getUsername());
        // An empty appID stays empty after parsing.
        assertEquals("", reg.getHeader().getAppId());

        // ASM RegisterIn goes through the ASM request JSON and comes back as the same args
        String fcParams = new ClientRequest(FACET, reg.getChallenge(), FACET,
                new ChannelBinding(null, null, null, null).toString()).toString();
        // fcParams is the ClientRequest JSON holding the challenge and facet ID with an empty
        // channel binding; buildRegister wraps it with index 0 as the ASM's register request.
        String asmJson = new AsmRequest().buildRegister((byte) 0,
                new RegisterArgs(FACET, reg.getUsername(), fcParams, (short) 0x3e07)).toString();
        // Parsing the ASM JSON back must yield RegisterArgs holding the same fields.
        RegisterArgs args = (RegisterArgs) new AsmRequest().parse(asmJson).getArgs();
        assertEquals(FACET, args.getAppId());
        assertEquals("alice", args.getUsername());
        // 0x3e07 fits in a short, so the attestation type comes back unchanged.
        assertEquals(0x3e07, args.getAttestationType());

        // The args' final challenge is the fcParams built above, as the decoded challenge and
        // facetID below show.
        SignedAssertions response = new SignedAssertions(reg.getHeader(), args.getFinalChallenge(),
                new AuthenticatorAssertion("UAFV1TLV", "AT4"));
        // The encoded response is a JSON array with one entry per request entry.
        JSONObject out = new JSONArray(response.toEncodedString()).getJSONObject(0);
        assertEquals("sd-Reg", out.getJSONObject("header").getString("serverData"));
        assertEquals("Reg", out.getJSONObject("header").getString("op"));
        // fcParams travels as base64url-encoded UTF-8 JSON text and must be decoded before its
        // fields can be read.
        JSONObject fc = new JSONObject(new String(Base64Utils.decodeBase64UrlSafe(out.getString("fcParams")), "UTF-8"));
        assertEquals(CHALLENGE, fc.getString("challenge"));
        assertEquals(FACET, fc.getString("facetID"));
        assertEquals("AT4", out.getJSONArray("assertions").getJSONObject(0).getString("assertion"));
    }

    @Test
    public void authRequestTransactionReachesTheAsmSignRequest() throws Exception {
        // Transaction content must be base64url on the wire, so the text is encoded here and
        // decoded again after the ASM round trip.
        String text = Base64Utils.encodeBase64UrlSafe("Pay 10 EUR to Bob".getBytes("UTF-8"));
        UAFMessage msg = received("[{\"header\":" + header("Auth", "{\"major\":1,\"minor\":0}")
                + ",\"challenge\":\"" + CHALLENGE + "\",\"policy\":" + policy
                + ",\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"" + text + "\"}]}]");
        assertEquals(ConformanceChecker.OK_CODE, new ConformanceChecker().checkAuthMessage(msg));
        // Auth requests are read with fromJson, whereas Reg uses parse, which returns null on a
        // bad request.
        AuthenticationRequest auth = new AuthenticationRequest().fromJson(msg.getUAFObject());

        // "fc" is a short final challenge; only its passing through matters here.
        SignRequest sign = new SignRequest(FACET, new String[]{KEY_ID}, "fc", auth.getTransactions());
        AsmRequest asm = new AsmRequest().parse(new AsmRequest().buildAuthenticate((byte) 0, sign).toString());
        SignRequest args = (SignRequest) asm.getArgs();
        assertEquals(KEY_ID, args.getKeyIds()[0]);
        assertEquals("text/plain", args.getTransactions()[0].contentType);
        // The transaction's bytes survive the ASM JSON round trip exactly.
        assertEquals("Pay 10 EUR to Bob", new String(Base64Utils.decodeBase64UrlSafe(args.getTransactions()[0].content), "UTF-8"));

        AuthenticationResponse response = new AuthenticationResponse(auth.getHeader(), "fc",
                new SignedAssertion("UAFV1TLV", "Pj4"));
        JSONObject out = new JSONArray(response.toEncodedJson()).getJSONObject(0);
        assertEquals("Auth", out.getJSONObject("header").getString("op"));
        assertEquals("Pj4", out.getJSONArray("assertions").getJSONObject(0).getString("assertion"));
    }

    @Test
    public void deregRequestGivesOneKeyReferencePerAuthenticator() throws Exception {
        // A Dereg entry holding one authenticator, given by its aaid and key ID.
        UAFMessage msg = received("[{\"header\":" + header("Dereg", "{\"major\":1,\"minor\":0}")
                + ",\"authenticators\":[{\"aaid\":\"0019#1005\",\"keyID\":\"" + KEY_ID + "\"}]}]");
        AuthenticatorSet set = new AuthenticatorSet().fromJson(msg.getUAFObject());
        assertEquals(Operation.Dereg, set.getHeader().getOperation());
        // checkAppIdAndKeys validates the appID and each key ID of the set.
        assertEquals(ConformanceChecker.OK_CODE, new ConformanceChecker().checkAppIdAndKeys(set));
        assertEquals("0019#1005", set.getAuthenticators()[0].getAaid().toString());

        // One KeyReference per authenticator, pairing the facet with that authenticator's key ID.
        KeyReference ref = new KeyReference(FACET, set.getAuthenticators()[0].getKeyId().toString());
        KeyReference args = (KeyReference) new AsmRequest()
                .parse(new AsmRequest().buildDeregister((byte) 0, ref).toString()).getArgs();
        assertEquals(KEY_ID, args.getKeyId().toString());
        assertEquals(FACET, args.getAppId());
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        ConformanceChecker checker = new ConformanceChecker();
        // Minor version 1 is refused with BAD_VERSION_CODE.
        assertEquals(ConformanceChecker.BAD_VERSION_CODE,
                checker.checkRegMessage(received(regRequest("{\"major\":1,\"minor\":1}", CHALLENGE))));
        // A 7-character challenge gets BAD_REG_REQUEST_CODE, while the 43-character one passes.
        assertEquals(ConformanceChecker.BAD_REG_REQUEST_CODE,
                checker.checkRegMessage(received(regRequest("{\"major\":1,\"minor\":0}", "tooShrt"))));
        // A challenge that is not base64url makes RegistrationRequest.parse return null.
        assertNull(new RegistrationRequest().parse(received(regRequest("{\"major\":1,\"minor\":0}", "not base64 !!")).getUAFObject()));
        // two entries with the same version
        String twice = regRequest("{\"major\":1,\"minor\":0}", CHALLENGE);
        // Dropping the closing bracket of the first copy and the opening bracket of the second,
        // then joining them with a comma, gives "[{...},{...}]": two entries with version 1.0.
        twice = twice.substring(0, twice.length() - 1) + "," + twice.substring(1);
        assertEquals(ConformanceChecker.DUPLICATE_REG_VERSION_CODE, checker.checkRegMessage(received(twice)));
        AuthenticatorSet badKey = new AuthenticatorSet().fromJson(received("[{\"header\":"
                + header("Dereg", "{\"major\":1,\"minor\":0}")
                + ",\"authenticators\":[{\"aaid\":\"0019#1005\",\"keyID\":\"a+b/\"}]}]").getUAFObject());
        // '+' and '/' are standard Base64 characters, not base64url, so the key ID fails with
        // ERROR_CODE.
        assertEquals(ConformanceChecker.ERROR_CODE, checker.checkAppIdAndKeys(badKey));
    }
}
