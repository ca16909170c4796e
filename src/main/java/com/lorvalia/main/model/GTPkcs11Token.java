/*
 * Stores and reads per-computer sign-in material on a PKCS#11 token through a shared TokenApi
 * session, and logs that session in. initialize must succeed first: it logs in by biometrics or by
 * PIN and makes sure the AES key labelled "DevicePasswordAESKey" exists. Passwords, Mac device
 * keys and the mail sign key are AES-encrypted with that key and stored as public data objects.
 * Windows device and auth keys are stored as private secret-key objects that HMAC-SHA256 signing
 * uses in place. Every lookup goes by a label built from a hex device ID, such as
 * "Credential:<id>", and only the first matching handle is read.
 */
package com.lorvalia.main.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.lorvalia.bluetooth.CTAPCommandConstants;
import com.lorvalia.bluetooth.GTBluetoothException;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.utility.AesEnDecryption;
import com.lorvalia.utility.RsaEnDecryption;
import com.lorvalia.utility.log.Logger;
import com.gt.generic.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import com.gt.generic.pkcs.pkcs11.wrapper.CK_MECHANISM;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Constants;
import com.gt.generic.pkcs.pkcs11.wrapper.PKCS11Exception;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApiReturn;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * <p>
 * A class to help read and write data to Pkcs11 token.
 */
public class GTPkcs11Token {

    /**
     * Process-wide singleton, created on the first getInstance call and never replaced.
     */
    private static GTPkcs11Token instance;

    private final String logTag = GTPkcs11Token.class.getSimpleName();

    /**
     * Context from the first getInstance call; it is reused for preference access and for
     * BioLoginHelper, so later callers' contexts are ignored.
     */
    private Context context;

    /**
     * Single TokenApi shared by every method and by the inner CDFAuthenticationInfo, which reaches
     * it through GTPkcs11Token.this to sign with the same session.
     */
    private TokenApi tokenApi;

    /**
     * Exceptions from creating or initialising TokenApi are only printed, so the singleton is
     * still built and stored even when the token did not start.
     */
    private GTPkcs11Token(Context context) {
        this.context = context;
        try {
            this.tokenApi = new TokenApi(context);
            this.tokenApi.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creation is locked on the class object, so concurrent first calls build exactly one
     * instance.
     */
    public static GTPkcs11Token getInstance(Context context) {
        synchronized (GTPkcs11Token.class) {
            if (instance == null) {
                instance = new GTPkcs11Token(context);
            }
            return instance;
        }
    }

    /**
     * Initialize the token (i.e., log in with PIN, generate a secret key if needed).
     * Return true if the initialization process is done successfully or
     * the token has been initialized.
     *
     * @return true if the token has been initialized
     */
    public synchronized boolean initialize() {
        // Already logged in: the login step is skipped and only the AES key check runs.
        if (!this.tokenApi.isTokenLoggedIn()) {
            //try to use biometric to login
            BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.tokenApi.getSessionHandle());

            // A stored biometric auth key selects biometric login; otherwise the PIN path runs,
            // which also binds biometrics so that later calls take this branch.
            if (bioLoginHelper.isAuthKeyExist()) {
                long bioLoginCkrv = bioLoginHelper.login();

                // Any non-zero code (CKR_OK is 0 in PKCS#11) fails the whole initialisation
                // without trying the PIN path as a fallback.
                if (bioLoginCkrv != 0L) {
                    //biometric login failed
                    return false;
                }
            } else {
                // Covers first use: a new token gets a random PIN; an initialised one reuses the
                // PIN saved in preferences.
                if (!this.initPinAndLogin()) {
                    Logger.log(Logger.LogLevel.Error, logTag, "initVSEPinAndLogin() failed.");
                    return false;
                }
            }
        }

        //after login, check if the DevicePasswordAESKey exists.
        //if it does not exist, create it
        return this.ensureDevicePasswordKey();
    }

    /**
     * Try to read account info from the token.
     * Return AuthenticationInfo object if the account info exists and is read successfully.
     * The object contains the password copied from token encrypted with the @param publicKey.
     * If the encryption fails, return an AuthenticationInfo object containing a null password.
     *
     * @param deviceIdBytes device ID
     * @param publicKey     the public key sent by the extension
     * @return AuthenticationInfo object
     * @throws GTBluetoothException
     */
    public AuthenticationInfo getCDFAuthenticationInfo(byte[] deviceIdBytes, byte[] publicKey) throws GTBluetoothException {
        // get password
        String deviceId = Globals.convertToHexString(deviceIdBytes);

        // The label embeds the device ID as hex, so the same bytes must reach this method and
        // saveCredentialPassword for the lookup to match.
        long[] objHandles = this.findObjectHandles(String.format("Credential:<%s>", deviceId));

        if ((objHandles == null) || (objHandles.length < 1))
            throw new GTBluetoothException("Can not find password.", GTBluetoothException.GTBR.UserIsNotExist);

        // The stored value is the AES ciphertext written by saveCredentialPassword.
        byte[] pwdEnc = (byte[]) this.getAttributeValue(objHandles[0]);

        if (pwdEnc == null)
            throw new GTBluetoothException("Can not find password.", GTBluetoothException.GTBR.UserIsNotExist);

        // decryption
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        // Status is checked before extra is cast, because on failure extra need not hold a handle
        // array.
        if (ret.ck_rv != 0L)
            throw new GTBluetoothException("Can not find DevicePasswordAESKey.", GTBluetoothException.GTBR.UserIsNotExist);

        // The first AES key handle found is taken as the single DevicePasswordAESKey.
        long[] keyHandles = (long[]) ret.extra;

        // Decrypting gives back the exact bytes that were passed to saveWinRegistrationData or
        // saveMacRegistrationData as the password.
        TokenApiReturn ret2 = this.tokenApi.do_AES_decrypt(keyHandles[0], pwdEnc);

        if (ret2.ck_rv != 0L)
            throw new GTBluetoothException("do_AES_decrypt failure", GTBluetoothException.GTBR.UserIsNotExist);

        try {
            // The decrypted password is RSA-encrypted under the caller-supplied public key, so
            // only the holder of the matching private key can read it.
            byte[] mobileEnc = (new RsaEnDecryption()).encrypt(publicKey, (byte[]) ret2.extra);
            return new AuthenticationInfo(mobileEnc);
        } catch (Exception e) {
            // An RSA failure does not throw; callers must check getPassword() for null.
            return new AuthenticationInfo(null);
        }
    }

    /**
     * For Windows, this method prepare data needed for authentication.
     * Return a CDFAuthenticationInfo object contains a reference to the authentication key
     * and a reference to the device key accordingly.
     *
     * @param credId
     * @param serviceNonce
     * @param deviceNonce
     * @param sessionNonce
     * @param serviceHmac
     * @return CDFAuthenticationInfo object
     * @throws GTBluetoothException
     */
    public CDFAuthenticationInfo getCDFAuthenticationInfo(byte[] credId, byte[] serviceNonce, byte[] deviceNonce, byte[] sessionNonce, byte[] serviceHmac) throws GTBluetoothException {
        //find device key and auth key according to credId
        String deviceId = Globals.convertToHexString(credId);

        //find device key
        long[] objHandles = this.findObjectHandles(String.format("CDF-DeviceKey:<%s>", deviceId));

        if ((objHandles == null) || (objHandles.length < 1))
            throw new GTBluetoothException("Can not find device key.", GTBluetoothException.GTBR.UserIsNotExist);

        // Only the first handle is used if several objects share the label; deleteRegistrationData
        // removes all of them before a new save.
        long hDevKey = objHandles[0];

        //find auth key
        objHandles = this.findObjectHandles(String.format("CDF-AuthKey:<%s>", deviceId));

        if ((objHandles == null) || (objHandles.length < 1))
            throw new GTBluetoothException("Can not find auth key.", GTBluetoothException.GTBR.UserIsNotExist);

        long hAuthKey = objHandles[0];

        //create object
        CDFAuthenticationInfo info = new CDFAuthenticationInfo(hDevKey, hAuthKey);
        //calculate hmac
        info.computeHmacs(serviceNonce, deviceNonce, sessionNonce, serviceHmac);

        // The HMAC getters return null when serviceHmac did not match the token's own HMAC or when
        // signing threw, so callers must null-check them.
        return info;
    }

    /**
     * For Mac, this method prepare data needed for authentication.
     * Return a AuthenticationInfo object contains mobileNonce and
     * encryptedPassword accordingly.
     *
     * @param deviceIdBytes device ID
     * @param desktopNonce  the nonce sent by the extension
     * @return AuthenticationInfo object
     * @throws GTBluetoothException
     */
    public AuthenticationInfo getMacAuthenticationInfo(byte[] deviceIdBytes, byte[] desktopNonce) throws GTBluetoothException {
        // get password
        String deviceId = Globals.convertToHexString(deviceIdBytes);

        // Same credential lookup as the RSA path; the password is then protected with the nonce
        // scheme in encryptPassword instead.
        long[] objHandles = this.findObjectHandles(String.format("Credential:<%s>", deviceId));

        if ((objHandles == null) || (objHandles.length < 1))
            throw new GTBluetoothException("Can not find password.", GTBluetoothException.GTBR.UserIsNotExist);

        // A null value means C_GetAttributeValue threw inside getAttributeValue.
        byte[] pwdEnc = (byte[]) this.getAttributeValue(objHandles[0]);

        if (pwdEnc == null)
            throw new GTBluetoothException("Can not find password.", GTBluetoothException.GTBR.UserIsNotExist);

        // get secret key
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        if (ret.ck_rv != 0L)
            throw new GTBluetoothException("Can not find DevicePasswordAESKey.", GTBluetoothException.GTBR.UserIsNotExist);

        // The same AES key decrypts both the password and the device key; saveDeviceKey encrypts
        // with that key.
        long[] keyHandles = (long[]) ret.extra;

        // Decrypts the stored credential with the token's AES key.
        TokenApiReturn ret2 = this.tokenApi.do_AES_decrypt(keyHandles[0], pwdEnc);

        if (ret2.ck_rv != 0L)
            throw new GTBluetoothException("do_AES_decrypt failure", GTBluetoothException.GTBR.UserIsNotExist);

        byte[] password = (byte[]) ret2.extra;

        // get device key
        objHandles = this.findObjectHandles(String.format("DeviceKey:<%s>", deviceId));

        if ((objHandles == null) || (objHandles.length < 1))
            throw new GTBluetoothException("Can not find device key.", GTBluetoothException.GTBR.UserIsNotExist);

        // Mac device keys are stored as encrypted data objects under the plain "DeviceKey:" label,
        // not as "CDF-DeviceKey:" secret keys.
        byte[] deviceKeyEnc = (byte[]) this.getAttributeValue(objHandles[0]);

        if (deviceKeyEnc == null)
            throw new GTBluetoothException("Can not find device key.", GTBluetoothException.GTBR.UserIsNotExist);

        // decrypt device key
        ret2 = this.tokenApi.do_AES_decrypt(keyHandles[0], deviceKeyEnc);

        // The decrypted device key becomes the AES key in encryptPassword, so its length must suit
        // algorithmPKCS1Aes256Encrypt.
        if (ret2.ck_rv != 0L)
            throw new GTBluetoothException("do_AES_decrypt failure", GTBluetoothException.GTBR.UserIsNotExist);

        // Plaintext device key, held only inside the returned AuthenticationInfo.
        byte[] deviceKey = (byte[]) ret2.extra;

        // Password and device key are in plaintext here; encryptPassword then derives the session
        // key from them.
        AuthenticationInfo authenticationInfo = new AuthenticationInfo(password, deviceKey);
        // Sets mobileNonce and encryptedPassword; if encryption throws, mobileNonce is set but
        // encryptedPassword stays null.
        authenticationInfo.encryptPassword(desktopNonce);

        return authenticationInfo;
    }

    @Nullable
    public byte[] getMailSignKey() {
        // Every failure returns null instead of throwing: a missing AES key, a missing object, an
        // unreadable value, or a failed decryption.
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        if (ret.ck_rv != 0L)
            return null;

        long[] keyHandles = (long[]) ret.extra;
        // Only one "MailSignKey" object is expected, since saveMailSignKey deletes all earlier
        // ones before creating a new one.
        long[] objHandles = this.findObjectHandles("MailSignKey");

        if ((objHandles == null) || (objHandles.length < 1))
            return null;

        byte[] keyEnc = (byte[]) this.getAttributeValue(objHandles[0]);

        if (keyEnc == null)
            return null;

        TokenApiReturn ret2 = this.tokenApi.do_AES_decrypt(keyHandles[0], keyEnc);

        if (ret2.ck_rv != 0L)
            return null;

        // Returns a copy, so changing the result leaves ret2.extra untouched.
        return ((byte[]) ret2.extra).clone();
    }

    /**
     * Removes every public, token-resident data object whose label starts with "CDF:"; errors are
     * printed and stop the loop part-way.
     */
    public void deleteAllAccountInfoData() {
        try {
            this.tokenApi.checkSession();
            long hSession = this.tokenApi.getSessionHandle();
            PKCS11 pkcs11Wrapper = this.tokenApi.getPkcs11Impl();
            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[3];
            template[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA);
            template[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
            template[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false);
            pkcs11Wrapper.C_FindObjectsInit(hSession, template, true);
            // A single C_FindObjects call with a limit of 128, so at most the first 128 matching
            // objects are examined.
            long[] handles = pkcs11Wrapper.C_FindObjects(hSession, 128);
            // Ends the search before any C_GetAttributeValue or delete runs on the same session,
            // since PKCS#11 allows only one active find per session.
            pkcs11Wrapper.C_FindObjectsFinal(hSession);
            Logger.log(Logger.LogLevel.Debug, logTag, "getRegistrationData()... found: " + handles.length);
            for (long hObject : handles) {
                CK_ATTRIBUTE[] labelTemplate = new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, null)};
                pkcs11Wrapper.C_GetAttributeValue(hSession, hObject, labelTemplate, true);
                // The wrapper returns CKA_LABEL as a char array, turned into a String for the
                // prefix test.
                char[] value = (char[]) labelTemplate[0].pValue;
                String strValue = new String(value);

                // Objects with other labels, such as "Credential:<id>" or "MailSignKey", are left
                // in place.
                if (strValue.startsWith("CDF:")) {
                    this.tokenApi.deleteObject(hObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the registered devices recorded in the Pkcs11 token.
     *
     * @return the registered devices
     */
    public ArrayList<ComputerDeviceEntity> getRegisteredDevices() {
        // The list is empty rather than null when the search fails or nothing matches, because
        // exceptions are caught below.
        ArrayList<ComputerDeviceEntity> deviceList = new ArrayList<>();
        try {
            this.tokenApi.checkSession();
            long hSession = this.tokenApi.getSessionHandle();
            PKCS11 pkcs11Wrapper = this.tokenApi.getPkcs11Impl();
            CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[3];
            template[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA);
            template[1] = new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true);
            template[2] = new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false);
            pkcs11Wrapper.C_FindObjectsInit(hSession, template, true);
            // Same search and 128-object limit as deleteAllAccountInfoData.
            long[] handles = pkcs11Wrapper.C_FindObjects(hSession, 128);
            pkcs11Wrapper.C_FindObjectsFinal(hSession);
            Logger.log(Logger.LogLevel.Debug, logTag, "getRegistrationData()... found: " + handles.length);
            for (long hObject : handles) {
                CK_ATTRIBUTE[] attrTemplate = new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, null)};
                // Reads the label first; the same one-entry template is then reused for CKA_VALUE.
                pkcs11Wrapper.C_GetAttributeValue(hSession, hObject, attrTemplate, true);
                char[] value = (char[]) attrTemplate[0].pValue;
                String strValue = new String(value);
                //read computer device data
                attrTemplate[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, null);
                // The value is read for every matching object, even those whose label is later
                // rejected.
                pkcs11Wrapper.C_GetAttributeValue(hSession, hObject, attrTemplate, true);
                byte[] idBytes = (byte[]) attrTemplate[0].pValue;

                // The device ID is the text between the first '<' and first '>' of the label; the
                // value bytes are parsed as TLV fields.
                if (strValue.startsWith("CDF:")) {
                    // An exception from parsing any object ends the loop, and the devices
                    // collected so far are returned.
                    deviceList.add(this.parseComputerDevice(this.extractAngleBracketValue(strValue), idBytes));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Save registration data recorded in the Pkcs11 token.
     *
     * @return false if any of the computer's objects could not be stored
     */
    public boolean saveWinRegistrationData(CTAPCommandConstants.Platform platform, byte[] deviceIdBytes, byte[] devKey, byte[] authKey,
                                        byte[] nonBioPwdEnc) {
        try {
            this.tokenApi.checkSession();
            // Removing old objects first keeps one copy of each label per device, so later lookups
            // of objHandles[0] find the new data.
            this.deleteRegistrationData(platform, deviceIdBytes);
            String deviceId = Globals.convertToHexString(deviceIdBytes);

            //save device key
            boolean saved = this.saveCdfDeviceKey(deviceId, devKey);

            //save auth key
            saved &= this.saveAuthKey(deviceId, authKey);

            //save password
            saved &= this.saveCredentialPassword(deviceId, nonBioPwdEnc);
            // The non-short-circuit &= runs all three saves even after one fails, so a false
            // result can leave some of the device's objects stored.
            return saved;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Save registration data recorded in the Pkcs11 token.
     *
     * @return false if any of the computer's objects could not be stored
     */
    public boolean saveMacRegistrationData(CTAPCommandConstants.Platform platform, byte[] deviceIdBytes, byte[] encPwd, byte[] encDevKey) {
        try {
            this.tokenApi.checkSession();
            // Same replace-then-write order as the Windows path.
            this.deleteRegistrationData(platform, deviceIdBytes);
            String deviceId = Globals.convertToHexString(deviceIdBytes);

            //save password
            boolean saved = this.saveCredentialPassword(deviceId, encPwd);

            //save device key
            saved &= this.saveDeviceKey(deviceId, encDevKey);
            // True only if both the encrypted password and the encrypted device key objects were
            // created.
            return saved;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remove the computer data from the Pkcs11 token.
     */
    public void deleteRegistrationData(CTAPCommandConstants.Platform platform, byte[] id) {
        //if it is Win, delete the device key, auth key and password
        //if it is Mac, delete the password and device key
        String deviceId = Globals.convertToHexString(id);

        // Labels removed depend on platform; Mac entries have no auth key.
        switch (platform) {
            case Mac: {
                //device key
                long[] objHandles = this.findObjectHandles(String.format("DeviceKey:<%s>", deviceId));

                // findObjectHandles may return null; each handle found is deleted, not just the
                // first.
                if (objHandles != null) {
                    for (long objHandle : objHandles) {
                        this.tokenApi.deleteObject(objHandle);
                    }
                }

                //delete password
                objHandles = this.findObjectHandles(String.format("Credential:<%s>", deviceId));

                if (objHandles != null) {
                    for (long objHandle : objHandles) {
                        this.tokenApi.deleteObject(objHandle);
                    }
                }
            }
            break;

            // Windows and WindowsCompanionDevice share one branch and the same three labels.
            case Windows:
            case WindowsCompanionDevice: {
                //first delete device key
                long[] objHandles = this.findObjectHandles(String.format("CDF-DeviceKey:<%s>", deviceId));

                if (objHandles != null) {
                    for (long objHandle : objHandles) {
                        this.tokenApi.deleteObject(objHandle);
                    }
                }

                //delete auth key
                objHandles = this.findObjectHandles(String.format("CDF-AuthKey:<%s>", deviceId));

                if (objHandles != null) {
                    for (long objHandle : objHandles) {
                        this.tokenApi.deleteObject(objHandle);
                    }
                }

                //delete credential
                objHandles = this.findObjectHandles(String.format("Credential:<%s>", deviceId));

                if (objHandles != null) {
                    for (long objHandle : objHandles) {
                        this.tokenApi.deleteObject(objHandle);
                    }
                }
            }
            break;

            // Other platforms, such as Unknown, delete nothing.
            default:
                break;
        }
    }

    public void saveMailSignKey(byte[] encKey) {
        try {
            this.tokenApi.checkSession();
            // Removing every earlier "MailSignKey" object first keeps the label unique for
            // getMailSignKey.
            long[] objHandles = this.findObjectHandles("MailSignKey");

            if (objHandles != null) {
                for (long objHandle : objHandles) {
                    this.tokenApi.deleteObject(objHandle);
                }
            }

            //find the aes key first
            TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

            // The log text names saveDeviceKey, though the failure is in the mail sign key save;
            // the old key has already been deleted at this point.
            if (ret.ck_rv != 0) {
                Logger.log(Logger.LogLevel.Error, logTag, "saveDeviceKey()... error: " + ret.ck_rv);
                return;
            }

            // An empty handle array means the AES key was never created, which
            // ensureDevicePasswordKey normally prevents.
            if (((long[]) ret.extra).length <= 0) {
                Logger.log(Logger.LogLevel.Error, logTag, "Unable to find DevicePasswordAESKey...");
                return;
            }

            long[] key_handles = (long[]) ret.extra;
            //encrypt
            TokenApiReturn ret2 = this.tokenApi.do_AES_encrypt(key_handles[0], encKey);

            if (ret2.ck_rv != 0) {
                Logger.log(Logger.LogLevel.Error, logTag, "do_AES_encrypt failure...");
                return;
            }

            // Ciphertext from the token's AES key; getMailSignKey reverses this with
            // do_AES_decrypt.
            byte[] enc = (byte[]) ret2.extra;

            //save the data
            CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, String.format("MailSignKey")),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, enc.length),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, enc),
            };
            // Written as a public, extractable data object, so it can be read back through
            // getAttributeValue; PKCS11Exception is only printed.
            this.tokenApi.getPkcs11Impl().C_CreateObject(this.tokenApi.getSessionHandle(), attrs, true);
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: data 01 03 'a' 'b' 'c' 04 01 02 gives computerName "abc" and Platform.fromId(2); a
     * type 2 field fills machineName and other types are skipped.
     */
    private ComputerDeviceEntity parseComputerDevice(String id, byte[] data) {
        int index = 0;
        String computerName = "";
        String machineName = "";
        CTAPCommandConstants.Platform platform = CTAPCommandConstants.Platform.Unknown;
        // data is a sequence of type/length/value fields
        while (index < data.length) {
            // The type byte is signed, so type values of 0x80 and above become negative and fall
            // to default.
            int type = (int) data[index];
            // Masking with 0xFF keeps the length in 0..255 instead of a negative value.
            int len = data[index + 1] & 0xFF;
            byte[] temp = new byte[len];
            // The value starts two bytes after the field start, after the type and length bytes.
            System.arraycopy(data, index + 2, temp, 0, len);
            switch (type) {
                case 1:
                    try {
                        computerName = new String(temp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        machineName = new String(temp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Only the first value byte is used as the platform id.
                    platform = CTAPCommandConstants.Platform.fromId(temp[0]);
                    break;
                default://hasn't parsed this type of field
                    break;
            }
            // Advances past type, length and value to the next field.
            index += len + 2;
        }

        // The unlock mode is always FastMode; the data has no field for it.
        return new ComputerDeviceEntity(id, computerName, machineName, platform.getId(), UnlockMode.FastMode.getId());
    }

    /**
     * Return the attribute value of an object
     *
     * @param hObject the object handle
     * @return return the attribute value of the object
     */
    @Nullable
    private Object getAttributeValue(long hObject) {
        // A null pValue asks the wrapper to fill in the value it reads.
        CK_ATTRIBUTE[] template = new CK_ATTRIBUTE[1];
        template[0] = new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, null);

        try {
            this.tokenApi.getPkcs11Impl().C_GetAttributeValue(this.tokenApi.getSessionHandle(), hObject, template, true);
            // Returned as Object; callers cast it to byte[], which matches what the save methods
            // wrote.
            return template[0].pValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Create an object to store the authentication key
     *
     * @param deviceKey the device ID
     * @param key       the key value
     */
    private boolean saveAuthKey(String deviceKey, byte[] key) {
        try {
            // A private, non-extractable HMAC key: it can only be used in place through
            // C_SignInit, never read back, and it needs a logged-in session.
            CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_SECRET_KEY),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_GENERIC_SECRET),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, String.format("CDF-AuthKey:<%s>", deviceKey)),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, 32),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, false),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_SIGN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, key),
            };
            // True only after C_CreateObject returns; a PKCS11Exception leads to false.
            this.tokenApi.getPkcs11Impl().C_CreateObject(this.tokenApi.getSessionHandle(), attrs, true);
            return true;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Init the PIN and log in the token for the first time.
     *
     * @return true if it succeeds
     */
    private boolean initPinAndLogin() {
        // A zero status means the token already has a PIN, which was saved to preferences on first
        // setup.
        if (this.tokenApi.isPinInitialized().ck_rv == 0L) {
            // Reads back the PIN stored by the else branch on an earlier run.
            String pin = Globals.getPreferenceString(this.context, "PREF_TYPE", "InitialSecret");
            if (this.tokenApi.pinLogin(pin).ck_rv != 0L) {
                return false;
            }
        } else {
            // Each digit is 1 to 9, so the PIN lies between 111111 and 999999.
            String pin = this.randomDigits(6);
            // The initToken return value is not checked; a failed init shows up as the pinLogin
            // failure below.
            this.tokenApi.initToken(pin);
            if (this.tokenApi.pinLogin(pin).ck_rv != 0L) {
                return false;
            }
            Logger.log(Logger.LogLevel.Debug, this.logTag, "TokenApi pinLogin success...");
            // The PIN is saved only after login succeeds, so the next run reaches the first branch
            // with a working PIN.
            Globals.savePreference(this.context, "PREF_TYPE", "InitialSecret", pin);
        }

        BioLoginHelper bioLoginHelper = new BioLoginHelper(this.context, this.tokenApi.getSessionHandle());

        // Binding biometrics to the session lets initialize use biometric login on later runs; a
        // non-zero code fails setup even though the PIN login succeeded.
        long bioCkrv = bioLoginHelper.bindToken();

        if (bioCkrv != 0L) {
            return false;
        }

        return true;
    }

    /**
     * Find objects from the token according to the label.
     *
     * @param label the label to be searched
     * @return the object handles
     */
    private long[] findObjectHandles(String label) {
        // Returns extra unchanged; callers treat null and an empty array alike as not found.
        TokenApiReturn ret = this.tokenApi.findSimpleObject(label);
        return (long[]) ret.extra;
    }

    /**
     * Create an object on the Pkcs11 token to store a computer's "device key".
     *
     * @param deviceKey the computer's ID
     * @param key       the device key to be stored
     */
    private boolean saveCdfDeviceKey(String deviceKey, byte[] key) {
        try {
            // Same attributes as saveAuthKey apart from the label; computeHmacs signs deviceNonce
            // with this key.
            CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_SECRET_KEY),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_KEY_TYPE, PKCS11Constants.CKK_GENERIC_SECRET),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, String.format("CDF-DeviceKey:<%s>", deviceKey)),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, 32),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, false),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_SIGN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VERIFY, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, key),
            };
            this.tokenApi.getPkcs11Impl().C_CreateObject(this.tokenApi.getSessionHandle(), attrs, true);
            return true;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Create an object on the Pkcs11 token to store a computer's credentials.
     *
     * @param id  the computer's ID
     * @param pwd the credentials to be stored
     */
    private boolean saveCredentialPassword(String id, byte[] pwd) {
        //find the aes key first
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        // Without the AES key nothing is stored and false is returned.
        if (ret.ck_rv != 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "saveCredentialPassword()... error: " + ret.ck_rv);
            return false;
        }

        // Zero handles means ensureDevicePasswordKey has not run after login.
        if (((long[]) ret.extra).length <= 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "Unable to find DevicePasswordAESKey...");
            return false;
        }
        long[] key_handles = (long[]) ret.extra;
        //encrypt
        TokenApiReturn ret2 = this.tokenApi.do_AES_encrypt(key_handles[0], pwd);

        // The data is AES-encrypted on the token before being stored as a public object.
        if (ret2.ck_rv != 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "do_AES_encrypt failure...");
            return false;
        }
        // The stored length is that of the ciphertext, not of the input password.
        byte[] enc = (byte[]) ret2.extra;

        //save the data
        try {
            // Public and extractable so that getAttributeValue can read the ciphertext; its
            // secrecy depends on the AES key.
            CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, String.format("Credential:<%s>", id)),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, enc.length),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, enc),
            };
            this.tokenApi.getPkcs11Impl().C_CreateObject(this.tokenApi.getSessionHandle(), attrs, true);
            return true;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Create an object on the Pkcs11 token to store a computer's "device key".
     *
     * @param id  the computer's ID
     * @param key the device key to be stored
     */
    private boolean saveDeviceKey(String id, byte[] key) {
        //find the aes key first
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        // Mirrors saveCredentialPassword except for the "DeviceKey:" label;
        // getMacAuthenticationInfo decrypts it with the same key.
        if (ret.ck_rv != 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "saveDeviceKey()... error: " + ret.ck_rv);
            return false;
        }

        if (((long[]) ret.extra).length <= 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "Unable to find DevicePasswordAESKey...");
            return false;
        }

        long[] key_handles = (long[]) ret.extra;
        //encrypt
        TokenApiReturn ret2 = this.tokenApi.do_AES_encrypt(key_handles[0], key);

        if (ret2.ck_rv != 0) {
            Logger.log(Logger.LogLevel.Error, logTag, "do_AES_encrypt failure...");
            return false;
        }
        byte[] enc = (byte[]) ret2.extra;

        //save the data
        try {
            // Stored as a data object, not as a secret key, because the Mac path needs the raw key
            // bytes back for AES in Java.
            CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[]{
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_DATA),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_PRIVATE, false),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL, String.format("DeviceKey:<%s>", id)),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE_LEN, enc.length),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_EXTRACTABLE, true),
                    new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE, enc),
            };
            this.tokenApi.getPkcs11Impl().C_CreateObject(this.tokenApi.getSessionHandle(), attrs, true);
            return true;
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Return a random number with specific size.
     *
     * @param size the size of number
     * @return a random number with specific size
     */
    private String randomDigits(int size) {
        String digits = "";
        // SecureRandom supplies the digits because the result is used as the token PIN.
        Random rand = new SecureRandom();

        for (int i = 0; i < size; ++i) {
            // nextInt(9) yields 0 to 8, so adding 1 gives digits 1 to 9 and zero never appears.
            digits += Integer.toString(rand.nextInt(9) + 1);
        }
        return digits;
    }

    private String extractAngleBracketValue(String strValue) {
        // Example: "CDF:<0A1B>" gives "0A1B"; the label must contain '<' before '>'.
        return strValue.substring(strValue.indexOf("<") + 1, strValue.indexOf(">"));
    }

    /**
     * Ensure the AES key named "DevicePasswordAESKey"
     * is created on the Pkcs11 token.
     *
     * @return true if it succeeds
     */
    private boolean ensureDevicePasswordKey() {
        // A lookup error fails initialisation; only an empty result triggers creating the key.
        TokenApiReturn ret = this.tokenApi.find_AESKey("DevicePasswordAESKey");

        if (ret.ck_rv != 0L) {
            Logger.log(Logger.LogLevel.Error, this.logTag, "Find DevicePasswordAESKey error: " + ret.ck_rv);
            return false;
        }

        // An empty array, not a null, marks the key as absent.
        if (((long[]) ret.extra).length <= 0) {
            // Creates the key that every encrypt and decrypt step in this class uses.
            ret = this.tokenApi.generate_AESKey("DevicePasswordAESKey");

            if (ret.ck_rv == 0L) {
                // On success, extra holds one boxed handle, not an array as with find_AESKey.
                Logger.log(Logger.LogLevel.Debug, this.logTag, "DevicePasswordAESKey handle: " + (long) ret.extra);
            } else {
                Logger.log(Logger.LogLevel.Error, this.logTag, "DevicePasswordAESKey error message: " + ret.err_desc);
            }

            // The result of the last generate call decides success.
            if (ret.ck_rv != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A class to manage the authentication info.
     */
    public class AuthenticationInfo {
        /**
         * The password
         */
        private byte[] password;
        /**
         * The device key
         */
        private byte[] deviceKey;
        /**
         * The mobile random number
         */
        private byte[] mobileNonce;
        /**
         * The encrypted password
         */
        private byte[] encryptedPassword;

        /**
         * The RSA path fills only the password; deviceKey, mobileNonce and encryptedPassword stay
         * null.
         */
        private AuthenticationInfo(byte[] pwd) {
            this.password = pwd;
        }

        /**
         * The Mac path; encryptPassword must run before getEncryptedPassword or getMobileNonce
         * return data.
         */
        private AuthenticationInfo(byte[] pwd, byte[] devKey) {
            this.password = pwd;
            this.deviceKey = devKey;
        }

        public byte[] getEncryptedPassword() {
            return this.encryptedPassword;
        }

        public byte[] getMobileNonce() {
            return this.mobileNonce;
        }

        public byte[] getPassword() {
            return this.password;
        }

        /**
         * The session key comes from both nonces: AES-encrypt mobileNonce followed by desktopNonce
         * with the device key, hash the result with SHA-256, then encrypt the password under that
         * hash.
         */
        private void encryptPassword(@NonNull byte[] desktopNonce) {
            // A fresh 32-byte nonce for each call, sent back through getMobileNonce so the peer
            // can compute the same key.
            this.mobileNonce = new byte[32];
            Random rand = new SecureRandom();
            rand.nextBytes(this.mobileNonce);
            // The mobile nonce comes first; the peer must join the nonces in the same order to get
            // the same key.
            byte[] nonces = Globals.combineByteArray(this.mobileNonce, desktopNonce);
            try {
                AesEnDecryption aesObj = new AesEnDecryption();
                // Java zero-fills new arrays, so both encryptions below use a 16-byte all-zero IV
                // that the peer must also use.
                byte[] iv = new byte[16];
                byte[] encNonces = aesObj.algorithmPKCS1Aes256Encrypt(this.deviceKey, iv, nonces);
                // SHA-256 gives 32 bytes, the size of an AES-256 key.
                byte[] aesKey = TokenApi.getSHA256(encNonces);
                // Encrypts the plaintext password under the derived key; on any exception this
                // stays null.
                encryptedPassword = aesObj.algorithmPKCS1Aes256Encrypt(aesKey, iv, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A class to manage the authentication info.
     */
    public class CDFAuthenticationInfo {
        /**
         * The device key reference
         */
        private long deviceKeyHandle;
        /**
         * The auth key reference
         */
        private long authKeyHandle;
        /**
         * The device HMAC
         */
        private byte[] deviceHmac;
        /**
         * The auth HMAC
         */
        private byte[] authHmac;

        /**
         * Holds handles, not key bytes, because the CDF keys are non-extractable and signing
         * happens on the token.
         */
        private CDFAuthenticationInfo(long devKeyHandle, long authKeyHandle) {
            this.deviceKeyHandle = devKeyHandle;
            this.authKeyHandle = authKeyHandle;
        }

        public byte[] getAuthHMAC() {
            return this.authHmac;
        }

        public byte[] getDeviceHMAC() {
            return this.deviceHmac;
        }

        /**
         * First checks the service: HMAC over serviceNonce, deviceNonce and sessionNonce with the
         * auth key must equal serviceHmac; only then are deviceHmac and authHmac computed.
         */
        private void computeHmacs(byte[] serviceNonce, byte[] deviceNonce, byte[] sessionNonce, byte[] serviceHmac) {
            CK_MECHANISM mechanism = new CK_MECHANISM();
            mechanism.mechanism = PKCS11Constants.CKM_SHA256_HMAC;
            // HMAC-SHA256 takes no mechanism parameter.
            mechanism.pParameter = PKCS11Constants.NULL_PTR;

            long hSession = GTPkcs11Token.this.tokenApi.getSessionHandle();
            PKCS11 pkcs11Wrapper = GTPkcs11Token.this.tokenApi.getPkcs11Impl();

            try {
                // The multi-part signing calls must run in this order on one session with no other
                // operation in between.
                pkcs11Wrapper.C_SignInit(hSession, mechanism, authKeyHandle, true);
                pkcs11Wrapper.C_SignUpdate(hSession, serviceNonce);
                pkcs11Wrapper.C_SignUpdate(hSession, deviceNonce);
                pkcs11Wrapper.C_SignUpdate(hSession, sessionNonce);

                // The token's own HMAC of the three nonces, for comparison with what the service
                // sent.
                byte[] signResult = pkcs11Wrapper.C_SignFinal(hSession);

                // On a mismatch both output HMACs stay null and nothing more is signed.
                if (Arrays.equals(serviceHmac, signResult)) {
                    pkcs11Wrapper.C_SignInit(hSession, mechanism, deviceKeyHandle, true);
                    // Single-part sign: HMAC of deviceNonce with the device key.
                    this.deviceHmac = pkcs11Wrapper.C_Sign(hSession, deviceNonce);

                    // Example chain: authHmac = HMAC(authKey, deviceHmac followed by
                    // sessionNonce), so it binds the device proof to this session.
                    pkcs11Wrapper.C_SignInit(hSession, mechanism, authKeyHandle, true);
                    pkcs11Wrapper.C_SignUpdate(hSession, this.deviceHmac);
                    pkcs11Wrapper.C_SignUpdate(hSession, sessionNonce);
                    this.authHmac = pkcs11Wrapper.C_SignFinal(hSession);
                }
            } catch (Exception e) {
                // A signing failure is printed and leaves any HMAC not yet set as null.
                e.printStackTrace();
            }
        }
    }
}
