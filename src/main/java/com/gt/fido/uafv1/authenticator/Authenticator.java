/*
 * Implements a UAF authenticator on top of a token API. Registration generates an EC key pair on
 * the token, wraps its private-key tag into a key handle, and returns a TLV assertion signed with
 * an attestation key. Authentication unwraps the key handles supplied by the caller and signs a
 * TLV block with the first one that matches, while deregistration deletes the key pair named by a
 * handle. The constructor picks the profile from a stored preference index and shares one TokenApi
 * through AsmHelper. Counters persist in preferences keyed by authId, and metadata and certificate
 * assets are named after authId.
 */
package com.gt.fido.uafv1.authenticator;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.gt.common.Base64Codec;
import com.gt.common.Base64Codec2;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.asm.KeyHandleHasher;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.TlvNode;
import com.gt.fido.uafv1.core.command.AuthenticateRequest;
import com.gt.fido.uafv1.core.command.AuthenticateResponse;
import com.gt.fido.uafv1.core.command.DeregisterRequest;
import com.gt.fido.uafv1.core.command.DeregisterResponse;
import com.gt.fido.uafv1.core.command.RegisterRequest;
import com.gt.fido.uafv1.core.command.RegisterResponse;
import com.gt.fido.uafv1.core.command.RegistrationInfoResponse;
import com.gt.fido.uafv1.core.display.Metadata;
import com.gt.generic.pkcs.pkcs11.wrapper.ECKeyPair;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Exception;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance holds the fields of one authenticator profile. Each public operation catches and
 * prints its exceptions and returns a response carrying whatever status code was last set.
 */
public class Authenticator
{
    public static final byte INDEX_VSE = 0;
    public static final byte INDEX_ENCRYPTER = 1;

    /**
     * Copied into the authenticatorType field of the registration metadata.
     */
    private short authenticatorFlags = 0x38;
    /**
     * Reported as apiVersion by getRegistrationInfo, not as a response status.
     */
    private byte statusCode = 1;
    /**
     * Reported as maxKeyHandles in the registration metadata.
     */
    private byte userVerificationMethod = 1;
    /**
     * Written into the authenticator params of both assertions; when it is 2, raw ECDSA signatures
     * are converted to DER before being returned.
     */
    private short attestationFormat = 2;
    /**
     * register sends the raw 64-byte key only when this is exactly 0x100; any other value sends
     * the DER encoding.
     */
    private short keyProtocol = 0x101; //0x0100: raw 64-byte public key, 0x0101: DER-encoded public key
    /**
     * register rejects any request whose attestationType differs, with status 7.
     */
    private short algorithmCode = (short) 0x3e07;   // expected attestation type

    private final String TAG = Authenticator.class.getSimpleName();
    private String authId;  // AAID of the selected authenticator, also the asset file name
    /**
     * Reported in the registration metadata; selectAuthenticator sets it to 0 or 1.
     */
    private byte authIndex;
    /**
     * Key tag that getAttestationKey looks up on the token; selectAuthenticator sets it in the VSE
     * branch.
     */
    private String attestationKeyTag;
    /**
     * 0x01 for the VSE profile and 0x04 | 0x02 = 0x06 for the encrypter profile.
     */
    private int keyProtection;
    private boolean secondFactor;
    private String displayName;
    private String shortName;

    private Context context;

    /**
     * Shared through AsmHelper so that every instance uses the same token connection.
     */
    private TokenApi tokenApi;

    public Authenticator()
    {
        context = AppContextHelper.getAppContext();
        // Runs before the token is touched, so the static token type is set before any TokenApi is
        // created here.
        selectAuthenticator((byte)AsmHelper.getPrefInt("PREF_AUTHENTICATOR_INDEX", INDEX_VSE));
        tokenApi = AsmHelper.getTokenApi();
        // A TokenApi that AsmHelper already holds is reused. Otherwise a new one is initialised
        // and stored; if init fails, notification 992 is shown and tokenApi stays null.
        if(tokenApi == null) {
            try {
                tokenApi = (new TokenApi(context)).init();
                AsmHelper.setTokenApi(tokenApi);
            } catch (IOException | PKCS11Exception e) {
                e.printStackTrace();
                AsmHelper.showNotification(992, e.getMessage());
            }
        }
    }

    /**
     * ENCRYPTER maps to 1; every other value, null included, maps to INDEX_VSE.
     */
    public static byte typeToIndex(TokenType tokenType)
    {
        if(tokenType == TokenType.ENCRYPTER) {
            return Authenticator.INDEX_ENCRYPTER;
        } else {
            return Authenticator.INDEX_VSE;
        }
    }

    /**
     * Read-add-write on a preference that starts at 0 when absent. Passing 0 just reads it; with a
     * stored value of 4 and an increment of 1, it writes and returns 5.
     */
    private int nextRegisterCounter(int incrementCounter)
    {
        String key = "REGISTER_COUNTER_" + authId;

        int counter = AsmHelper.getPrefInt(key, 0);
        counter += incrementCounter;

        AsmHelper.setPrefInt(key, counter);

        return counter;
    }

    /**
     * The constructor reads this preference, so the choice takes effect for instances created
     * afterwards.
     */
    public static void saveAuthenticatorType(Context context, TokenType tokenType)
    {
        AsmHelper.setPrefInt("PREF_AUTHENTICATOR_INDEX", Authenticator.typeToIndex(tokenType));
    }

    /**
     * Same scheme as the registration counter. register reads it with 0, and authenticate adds 1
     * before each signature.
     */
    private int nextSignCounter(int incrementCounter)
    {
        String key = "SIGN_COUNTER_" + authId;
        int counter = AsmHelper.getPrefInt(key, 0);
        counter += incrementCounter;
        AsmHelper.setPrefInt(key, counter);
        return counter;
    }

    private ECKeyPair getAttestationKey() throws FidoException {
        // The pair is identified only by its tag; the lookups below decide whether the token holds
        // it.
        ECKeyPair masterKeyPair = new ECKeyPair(attestationKeyTag);
        // Upload the attestation key if it is not yet on the token
        if (tokenApi.findECKeyPair_usingKeyTag(masterKeyPair).ck_rv != 0) {
            // A failed upload is only logged; the second lookup decides whether to throw.
            Log.w(TAG, "uploadAttestationKey1005");
            if(AttestationKey.uploadAttestationKey1005(tokenApi.getSessionHandle()) != 0) {
                Log.e(TAG, "Failed to put attestation key!");
            }
        }

        // Checks again after the upload attempt, so a missing key surfaces as a FidoException.
        if (tokenApi.findECKeyPair_usingKeyTag(masterKeyPair).ck_rv != 0) {
            throw new FidoException("Attestation key not found!");
        }
        return masterKeyPair;
    }

    /**
     * Reads the PEM asset "<authId>.crt", joins the base64 body lines and decodes them into DER
     * bytes. Any failure returns null.
     */
    private byte[] loadAttestationCert() {
        final String pemCertificatePath = authId + ".crt";

        AssetManager am = context.getAssets();

        try (InputStream inputStream = am.open(pemCertificatePath);
             BufferedReader in = new BufferedReader((new InputStreamReader(inputStream)))) {
            String line = "";
            StringBuilder builder = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // Drops the marker lines. Every other line, blank ones included, is appended
                // without its line break.
                if(!line.contains("BEGIN CERTIFICATE") && !line.contains("END CERTIFICATE")) {
                    builder.append(line);
                }
            }
            return Base64Codec.decode(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole asset "<authId>.json" as UTF-8 and parses it into Metadata. Returns null on
     * any error.
     */
    private Metadata loadMetadata() {
        final String jsonAssetPath = authId + ".json";
        AssetManager am = context.getAssets();
        try (InputStream is = am.open(jsonAssetPath)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int nRead;
            // read returns -1 only at end of stream, so a read of 0 bytes just loops again.
            while ((nRead = is.read(buffer)) > -1) {
                baos.write(buffer, 0, nRead);
            }
            String json = new String(baos.toByteArray(), "UTF-8");
            return new Metadata().fromJson(json);
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public DeregisterResponse deregister(DeregisterRequest request) {
        DeregisterResponse detregResponse = new DeregisterResponse();
        // Starts at 1 and becomes 0 either when the token is not logged in or when the key pair is
        // deleted.
        detregResponse.statusCode = 1;
        try {
            // Without a logged-in token it returns status 0 at once and deletes nothing.
            if(!tokenApi.isTokenLoggedIn()) {
                detregResponse.statusCode = 0;
                return detregResponse;
            }

            if (request.keyHandle == null) {
                throw new FidoException("This Authenticator requires ASM to provide key handle, but missing!");
            }
            WrappedKeyHandle keyHandle = new WrappedKeyHandle();
            // The handle is unwrapped with the request's khAccessToken, and a null result is
            // treated as an access-token mismatch.
            if((keyHandle = keyHandle.unwrap(context, request.keyHandle, request.khAccessToken)) == null) {
                throw new FidoException("KHAccessToken not matched, access reject!");
            }

            // register stored getPriKeyTag().getBytes() in the handle, so this rebuilds the same
            // tag string to find the key pair.
            String priKeyTag = new String(keyHandle.getUauthPriv());
            ECKeyPair masterKeyPair = new ECKeyPair(priKeyTag);
            // Success depends only on ck_rv being 0 for the delete.
            if (tokenApi.deleteECKeyPair_usingKeyTag(masterKeyPair).ck_rv == 0) {
                detregResponse.statusCode = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return detregResponse;
    }

    public RegistrationInfoResponse getRegistrationInfo() {
        RegistrationInfoResponse registrationInfoResponse = new RegistrationInfoResponse();
        registrationInfoResponse.statusCode = 1;

        try{
            // Metadata is re-read from the asset on each call; a missing asset leaves status 1.
            Metadata metadata = loadMetadata();
            if(metadata == null) {
                throw new FidoException("Metadata missing!");
            }
            RegistrationInfoResponse.RegistrationMetadata metadata1 = new RegistrationInfoResponse.RegistrationMetadata();
            metadata1.authenticatorIndex = authIndex;
            metadata1.aaid = metadata.getAaid().toString().getBytes();

            metadata1.metadata.authenticatorType = authenticatorFlags;
            metadata1.metadata.maxKeyHandles = userVerificationMethod;
            // Only the first method of the first user-verification entry is used; an empty array
            // throws and leaves status 1.
            long evidence = metadata.getUserVerificationDetails()[0].getMethods()[0].getUserVerification();
            metadata1.metadata.userVerification = (int) evidence;
            metadata1.metadata.keyProtection = metadata.getKeyProtection();
            metadata1.metadata.matcherProtection = metadata.getMatcherProtection();
            metadata1.metadata.transactionConfirmationDisplay = 1;
            metadata1.metadata.authenticationAlgorithm = metadata.getAuthenticationAlgorithm();
            metadata1.tcDisplayContentType = metadata.getTcDisplayContentType().getBytes();
            metadata1.tcDisplayPngCharacteristics = metadata.getTcDisplayPngCharacteristics();
            metadata1.assertionScheme = metadata.getAssertionScheme().getBytes();
            metadata1.attestationTypes = metadata.getAttestationTypes();
            // No extension IDs are reported.
            metadata1.supportedExtensionIds = null;

            registrationInfoResponse.statusCode = 0;
            registrationInfoResponse.apiVersion = statusCode;
            registrationInfoResponse.authenticatorInfos[0] = metadata1;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return registrationInfoResponse;
    }

    public RegisterResponse register(RegisterRequest request) {
        RegisterResponse registerResponse = new RegisterResponse();
        registerResponse.statusCode = 1;

        try {
            TokenApiReturn tokenApiReturn = tokenApi.openSession();
            if(tokenApiReturn.ck_rv != 0) {
                throw new FidoException("vSE openSession() failed!");
            }
            // On success, extra holds the session handle as a Long.
            long sessionHandle = (Long)tokenApiReturn.extra;
            // The login result becomes the status code, and a non-zero result aborts with that
            // code kept.
            registerResponse.statusCode = TokenLoginActivity.performLogin(context, request.appId, sessionHandle, Operation.Reg);
            if(registerResponse.statusCode != 0) {
                throw new FidoException("BioSE login failed!");
            }

            // Checked after login, so the user logs in even for a request that is then rejected
            // with 7.
            if (request.attestationType != algorithmCode) {
                registerResponse.statusCode = 7;
                throw new FidoException("Attestation type not matched: " + request.attestationType);
            }

            ECKeyPair ecData = new ECKeyPair();
            if(tokenApi.generate_KeyPair_EC(ecData).ck_rv != 0) {
                throw new FidoException("vSE failed to generate ECKeyPair");
            }
            byte[] priKeyTagBytes = ecData.getPriKeyTag().getBytes();
            // The handle binds the caller's access token, the new private-key tag and the
            // username.
            WrappedKeyHandle keyHandle = new WrappedKeyHandle(request.khAccessToken, priKeyTagBytes, request.username);
            byte[] wrappedKeyHandle = keyHandle.wrap(context);
            // keyId is the SHA-256 of the wrapped handle bytes; authenticate hashes
            // getWrappedData() the same way to rebuild it.
            byte[] keyId = TokenApi.getSHA256(wrappedKeyHandle);

            Log.d(TAG, "generated new keyID: " + Base64Codec.encode(keyId));
            Log.d(TAG, "generated new keyID: " + Base64Codec2.encode(keyId));

            Metadata authenticatorMetadata = loadMetadata();

            // Assertion info: authenticator version, authentication mode, signature and public key encodings
            ByteBuffer byteBuffer = ByteBuffer.allocate(7);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // UAF using little-endian
            // 7 bytes: 2 for the version, 1 mode byte fixed at 1, 2 for attestationFormat and 2
            // for keyProtocol. In little-endian order, version 1 is written as 01 00.
            byteBuffer.putShort(authenticatorMetadata.getAuthenticatorVersion());
            byteBuffer.put((byte) 1);
            byteBuffer.putShort(attestationFormat);
            byteBuffer.putShort(keyProtocol);
            byte[] tag_AUTHENTICATOR_PARAMS = byteBuffer.array();

            // Holds the 32-byte SHA-256 of request.finalChallenge.
            byte[] tag_FIDO_APPID = TokenApi.getSHA256(request.finalChallenge);
            // Counters: sign counter, then the incremented registration counter
            byteBuffer = ByteBuffer.allocate(8);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // UAF using little-endian
            // 8 bytes: the current sign counter, unchanged, followed by the registration counter
            // after adding 1. On a first registration that writes 0 and then 1. The increment is
            // stored before signing, so a later failure still uses up the number.
            int signCounter = nextSignCounter(0);
            byteBuffer.putInt(signCounter);
            int registerCounter = nextRegisterCounter(1);
            byteBuffer.putInt(registerCounter);
            byte[] tag_COUNTERS = byteBuffer.array();

            byte[] pubKey_DER = ecData.getPubkey_DER();
            byte[] pubKeyEncoded = pubKey_DER;
            // With the default 0x101 the DER key is kept.
            if(keyProtocol == 0x100) {
                pubKeyEncoded = ecData.getPubkey_RAW64();
            }

            // Key registration data, signed with the attestation key
            TlvNode keyRegistrationData = new TlvNode((short) 15875);
            // Children are serialised in append order, and these exact bytes are what the
            // attestation key signs, so any change in order changes the signed data.
            keyRegistrationData.appendChild(new TlvNode((short) 11787, authId.getBytes()));
            keyRegistrationData.appendChild(new TlvNode((short) 11790, tag_AUTHENTICATOR_PARAMS));
            keyRegistrationData.appendChild(new TlvNode((short) 11786, tag_FIDO_APPID));
            keyRegistrationData.appendChild(new TlvNode((short) 11785, keyId));
            keyRegistrationData.appendChild(new TlvNode((short) 11789, tag_COUNTERS));
            keyRegistrationData.appendChild(new TlvNode((short) 11788, pubKeyEncoded));
            // Fetched only after the signed data is built; this may upload the key to the token.
            ECKeyPair attestationKey = getAttestationKey();
            TokenApiReturn signResult = tokenApi.doSign_ECDSA(attestationKey, keyRegistrationData.toBytes());
            // A missing result counts as a failure as well as a non-zero ck_rv.
            if(signResult.ck_rv != 0 || signResult.extra == null) {
                throw new FidoException("Error creating KRD signature");
            }
            byte[] signature = (byte[]) signResult.extra;
            byte[] tag_SIGNATURE;
            //If assertionFormat == 2, we should output the signature in DER.
            if(attestationFormat == 2) {
                tag_SIGNATURE = tokenApi.ec_signature_raw_to_der(signature);
            } else {
                tag_SIGNATURE = signature;
            }

            // DER bytes from the asset certificate, placed next to the signature.
            byte[] attCert = loadAttestationCert();
            // Full basic attestation: signature and attestation certificate
            TlvNode attestation = new TlvNode((short) 15879);
            attestation.appendChild(new TlvNode((short) 11782, tag_SIGNATURE));
            attestation.appendChild(new TlvNode((short) 11781, attCert));

            // Outer node holding the signed registration data and then the attestation. The key
            // handle is returned separately in the response.
            TlvNode tmpKRD = new TlvNode((short) 15873);
            tmpKRD.appendChild(keyRegistrationData);
            tmpKRD.appendChild(attestation);

            registerResponse.assertion = tmpKRD.toBytes();
            registerResponse.keyHandle = wrappedKeyHandle;
            registerResponse.statusCode = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return registerResponse;
    }

    public AuthenticateResponse authenticate(AuthenticateRequest request) {
        AuthenticateResponse response = new AuthenticateResponse();
        response.statusCode = 1;

        try {
            // Transaction confirmation comes before any session or login. Any result other than -1
            // returns status 5 immediately.
            if (request.transaction != null) {
                String whatYouSee = new String(request.transaction);
                if(TCDisplayActivity.showConfirmation(context, whatYouSee) != -1){
                    response.statusCode = 5;
                    Log.d(TAG, "User cancelled!");
                    return response;
                }
            }

            // Same session-and-login sequence as register, but with Operation.Auth.
            TokenApiReturn tokenApiReturn = tokenApi.openSession();
            if(tokenApiReturn.ck_rv != 0) {
                throw new FidoException("vSE openSession() failed!");
            }
            long sessionHandle = (Long)tokenApiReturn.extra;
            response.statusCode = TokenLoginActivity.performLogin(context, request.appId, sessionHandle, Operation.Auth);
            if(response.statusCode != 0) {
                throw new FidoException("User login failed!");
            }

            // With no handles the status is set back to 1, since login had just set it to 0.
            if (request.keyHandles == null || request.keyHandles.size() == 0) {
                response.statusCode = 1;
                throw new FidoException("This Authenticator requires ASM to provide key handles, but missing!");
            }
            String passCode = new String(request.appId);
            // The expected access token is derived from the appId through KeyHandleHasher, not
            // taken from the request.
            byte[] passCodeHash = (new KeyHandleHasher()).hashKeyId(passCode);
            ArrayList<WrappedKeyHandle> rawKeyHandles = new ArrayList<>();
            int rawKeyHandlesSize = request.keyHandles.size();
            for (int i = 0; i < rawKeyHandlesSize; i++) {
                WrappedKeyHandle keyHandle = new WrappedKeyHandle();
                // A handle is kept only if it unwraps and its embedded access token equals that
                // hash, so handles bound to other access tokens are dropped.
                if((keyHandle = keyHandle.unwrap(context, request.keyHandles.get(i), passCodeHash)) != null && Arrays.equals(keyHandle.getKhAccessToken(), passCodeHash)) {
                    rawKeyHandles.add(keyHandle);
                } else {
                    // A failed handle is logged with its index and the loop moves on to the next
                    // one.
                    Log.e(TAG, "Can not unwrap keyhandle, i = " + i);
                }
            }
            Log.d(TAG, "rawKeyHandles.size() = " + rawKeyHandles.size());
            if (rawKeyHandles.size() == 0) {
                // Status 2 when none of the supplied handles matched.
                response.statusCode = 2;
                throw new FidoException("No matched RawKeyHandle!");
            }

            Log.d(TAG, "Authenticator.doSign(), check point #" + 4);
            // Only the first accepted handle signs, so the order of request.keyHandles decides which key
            // is used.
            WrappedKeyHandle selectedKey = rawKeyHandles.get(0); // Use the first matching key handle
            // Rebuilds the same keyId that register returned for this handle.
            byte[] keyId = TokenApi.getSHA256(selectedKey.getWrappedData());

            Metadata authenticatorMetadata = loadMetadata();

            // Assertion info: authenticator version, authentication mode, signature encoding
            ByteBuffer byteBuffer = ByteBuffer.allocate(5);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // UAF using little-endian
            // 5 bytes: 2 for the version, 1 mode byte, 2 for attestationFormat. Unlike
            // registration, it has no key-protocol field.
            byteBuffer.putShort(authenticatorMetadata.getAuthenticatorVersion());
            byteBuffer.put((request.transaction == null) ? (byte)1 : (byte)2); // 2 when a transaction was confirmed
            byteBuffer.putShort(attestationFormat);
            byte[] tag_AUTHENTICATOR_PARAMS = byteBuffer.array();

            // A new random nonce of 16 bytes for each assertion.
            byte[] tag_AUTHENTICATOR_NONCE = TokenApi.genRandomBytes(16);
            byte[] tag_FIDO_APPID = TokenApi.getSHA256(request.finalChallenge);

            byte[] tag_FINAL_CHALLENGE;
            // Stays empty when there is no transaction, so the tag is still emitted, with zero
            // length.
            byte[] tag_TRANSACTION_CONTENT_HASH = new byte[0];
            if (request.transaction != null) {
                tag_TRANSACTION_CONTENT_HASH = TokenApi.getSHA256(request.transaction);
            }
            ByteBuffer byteBuffer4 = ByteBuffer.allocate(4);
            byteBuffer4.order(ByteOrder.LITTLE_ENDIAN);
            // Incremented and stored before signing; a stored value of 3 becomes 4, which is
            // written here.
            int signCounterValue = nextSignCounter(1);
            byteBuffer4.putInt(signCounterValue);
            byte[] tag_COUNTERS = byteBuffer4.array();

            // Signed data of the authentication assertion
            TlvNode signedData = new TlvNode((short) 15876);
            // The authentication key signs these children in this order; changing the order
            // changes the signed bytes.
            signedData.appendChild(new TlvNode((short) 11787, authId.getBytes()));
            signedData.appendChild(new TlvNode((short) 11790, tag_AUTHENTICATOR_PARAMS));
            signedData.appendChild(new TlvNode((short) 11791, tag_AUTHENTICATOR_NONCE));
            signedData.appendChild(new TlvNode((short) 11786, tag_FIDO_APPID));
            signedData.appendChild(new TlvNode((short) 11792, tag_TRANSACTION_CONTENT_HASH));
            signedData.appendChild(new TlvNode((short) 11785, keyId));
            signedData.appendChild(new TlvNode((short) 11789, tag_COUNTERS));

            // The tag recovered from the handle selects the private key on the token.
            String priKeyTag = new String(selectedKey.getUauthPriv());
            ECKeyPair masterKeyPair = new ECKeyPair(priKeyTag);
            tokenApiReturn = tokenApi.doSign_ECDSA(masterKeyPair, signedData.toBytes());
            if (tokenApiReturn.ck_rv != 0) {
                throw new FidoException("Failed to generate TAG_SIGNATURE");
            }
            byte[] signature_via_ecdsa = (byte[]) tokenApiReturn.extra;
            //If assertionFormat == 2, we should output the signature in DER.
            if(attestationFormat == 2) {
                // Despite its name, this variable holds the signature, not the challenge.
                tag_FINAL_CHALLENGE = tokenApi.ec_signature_raw_to_der(signature_via_ecdsa);
            } else {
                tag_FINAL_CHALLENGE = signature_via_ecdsa;
            }

            TlvNode tag_SIGNATURE = new TlvNode((short) 11782, tag_FINAL_CHALLENGE);

            // Outer node with the signed data first and the signature second.
            TlvNode tmpKRD = new TlvNode((short) 15874);
            tmpKRD.appendChild(signedData);
            tmpKRD.appendChild(tag_SIGNATURE);
            // The response carries the assertion only, with no user key handle list.
            response.userKeyHandles.clear();
            response.assertion = tmpKRD.toBytes();
            response.statusCode = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Sets the profile fields and the static TokenApi token type. An unknown index shows
     * notification 990 and changes nothing.
     */
    public void selectAuthenticator(byte authenticatorIndex) {
        TokenType tokenType;
        if(authenticatorIndex == INDEX_VSE) {
            authId = "0019#1005";
            authIndex = 0x00;
            attestationKeyTag = "ecdsa_pri.ATT_0019_1005";
            keyProtection = 0x01;
            secondFactor = false;
            displayName = "Example BioSE";
            shortName = "Example BioSE";
            tokenType = TokenType.VSE;
        } else if(authenticatorIndex == INDEX_ENCRYPTER) {
            authId = "0019#0005";
            authIndex = 0x01;
            keyProtection = 0x04 | 0x02;
            secondFactor = false;
            displayName = "Example SDEncrypter";
            // The short name stands as written.
            shortName = "Example SDEncrypte";
            tokenType = TokenType.ENCRYPTER;
        } else {
            AsmHelper.showNotification(990, "Invalid AuthenticatorIndex");
            return;
        }
        // A static setting, so it applies to all TokenApi users, not just this instance.
        TokenApi.setTokenType(tokenType);
    }

    public String getAuthId() {
        return authId;
    }

    public int getKeyProtection() {
        return keyProtection;
    }

    public byte getAuthIndex() {
        return authIndex;
    }
    public String getShortName() {
        return shortName;
    }
    /**
     * Loads and parses the metadata asset on every call.
     */
    public String getDescription() { Metadata metadata = loadMetadata(); return metadata.getDescription(); }
    public String getDisplayName() {
        return displayName;
    }
    public boolean isRoamingAuthenticator() {
        return false;
    }
    public boolean isSecondFactor() {
        return secondFactor;
    }
    public boolean hasSettings() {
        return false;
    }
    // ATTACHMENT_HINT_INTERNAL, as the metadata statement says
    public long getAttachmentHint() {
        return 1;
    }
    /**
     * Returns null when the metadata asset cannot be loaded.
     */
    public String getIcon() { Metadata metadata = loadMetadata(); return metadata == null ? null : metadata.getIcon(); }

    public boolean isUserVerifiable() {
        // With fingerprint hardware available, verification depends on an existing auth key;
        // otherwise it depends on the token's PIN being initialised (ck_rv 0).
        if (BioLoginHelper.isFingerprintAuthAvailable(context)) {
            BioLoginHelper helper = new BioLoginHelper(context, 0L);
            return helper.isAuthKeyExist();
        } else {
            return (tokenApi.isPinInitialized().ck_rv == 0);
        }
    }
}
