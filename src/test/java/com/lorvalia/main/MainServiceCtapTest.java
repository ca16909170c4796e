/*
 * Acts as a PC on the Bluetooth link that MainService serves. Each test starts the service, puts a
 * Robolectric socket into its connection manager, and exchanges frames of [command byte][16-bit
 * big-endian length][payload] with the session thread the service starts for it. Msg frames (0x83)
 * carry a command byte and a CBOR map, and their answers decode as a status followed by a map. The
 * pairing helpers register a Windows or Mac PC and return the keys that later unlock answers are
 * checked against. Each session is ended with a 0x8F report, and the next connect waits for the
 * earlier session thread to finish.
 */
package com.lorvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorvalia.bluetooth.GTBluetooth;
import com.lorvalia.main.billing.BillingManager;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.ui.DevicePairingActivity;
import com.lorvalia.main.ui.Fido2UpgradeNowActivity;
import com.lorvalia.main.ui.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import co.nstant.in.cbor.CborBuilder;
import co.nstant.in.cbor.CborDecoder;
import co.nstant.in.cbor.CborEncoder;
import co.nstant.in.cbor.builder.MapBuilder;
import co.nstant.in.cbor.model.ByteString;
import co.nstant.in.cbor.model.DataItem;
import co.nstant.in.cbor.model.Map;
import co.nstant.in.cbor.model.UnicodeString;
import co.nstant.in.cbor.model.UnsignedInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** A PC (or a browser's U2F client) talks to the phone over the RFCOMM link that MainService listens on. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceCtapTest {
    private static final String PC = "00:11:22:33:44:55";
    /**
     * Machine ids of the Windows and Mac PCs; pc() looks them up in the database by their hex
     * form.
     */
    private static final byte[] WIN_ID = {1, 2, 3, 4}, MAC_ID = {5, 6, 7, 8};
    /**
     * Sent encrypted at pairing and expected back, decrypted, from each successful unlock answer.
     */
    private static final byte[] PASSWORD = "pc password".getBytes();

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private MainService service;
    private BluetoothSocket socket;
    private DataInputStream fromPhone;
    private OutputStream toPhone;
    private KeyPair rsa;
    private Thread phoneThread;

    /**
     * Reads a private field by reflection; used to reach the service's Bluetooth internals and its
     * sessions.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Loads the stored PC row on a worker thread, keyed by the hex string of its machine id.
     */
    private ComputerDeviceEntity pc(byte[] id) throws Exception {
        return DbTestSupport.onDisk(() -> app.getRepository().loadComputerDeviceSync(Globals.convertToHexString(id)));
    }

    @Before
    public void setUp() throws Exception {
        Field token = GTPkcs11Token.class.getDeclaredField("instance"); // one app per test
        token.setAccessible(true);
        token.set(null, null);
        // Bluetooth is enabled and a secure lock screen set before the service is built; the
        // unlock test turns the lock off later.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        secureLock(true);
        service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        // A 2048-bit RSA pair stands for the PC's key: its public half is sent to the phone, and
        // rsaDecrypt opens what the phone encrypts to it.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        rsa = g.generateKeyPair();
    }

    @After
    public void tearDown() throws Exception {
        // Clears purchases a test recorded, so later tests query an unpaid store again.
        BillingClient.setPurchasesForTest(null);
        socket.close();
        DbTestSupport.reset();
    }

    /**
     * Sets both the keyguard-secure and device-secure flags; the unlock test clears them to get
     * the refusal.
     */
    private void secureLock(boolean on) {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(on);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(on);
    }

    /** The PC connects: the socket is accepted as ServerSocketThread does after accept(). */
    private void connect() throws Exception {
        BluetoothDevice pc = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PC);
        // Mirrors an accepted connection: a shadow socket for the PC is added to the manager's
        // connected list and then announced through the server callback, after which the service
        // holds a new session.
        Object manager = field(field(service, "bluetooth"), "connectionManager");
        List<BluetoothSocket> sockets = (List<BluetoothSocket>) field(manager, "connectedSockets");
        if (phoneThread != null) phoneThread.join(10000); // the last session (ended by 0x8F) has let go of its socket
        // The shadow's create method is reached by reflection.
        Method accepted = ShadowBluetoothSocket.class.getDeclaredMethod("create", BluetoothDevice.class);
        accepted.setAccessible(true);
        socket = (BluetoothSocket) accepted.invoke(null, pc);
        socket.connect();
        // What the phone writes lands in the socket's output sink, read here as fromPhone; bytes
        // written to the input feeder reach the phone as if the PC sent them.
        fromPhone = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toPhone = shadowOf(socket).getInputStreamFeeder();
        sockets.add(socket);
        ((GTBluetooth.IServerSocketCallback) field(manager, "serverSocketCallback")).foundDevice(PC);
        // The newest session is the one just opened; its connection thread is kept for the next
        // connect's join and for the U2F test's wait.
        List<?> sessions = (List<?>) field(service, "sessions");
        phoneThread = (Thread) field(sessions.get(sessions.size() - 1), "connectionThread");
    }

    /**
     * Example: a 71-byte payload for command 0x84 gives the header bytes 0x84, 0x00, 0x47.
     */
    private void sendFrame(int cmd, byte[] payload) throws Exception {
        toPhone.write(new byte[] {(byte) cmd, (byte) (payload.length >> 8), (byte) payload.length});
        toPhone.write(payload);
        toPhone.flush();
    }

    /** Reads frames from the phone, skipping KeepAlive (0x82), and returns the next one's payload. */
    private byte[] readFrame(int expectedCmd) throws Exception {
        // Loops because any number of keep-alive frames may come before the answer; any other
        // command must equal the expected one.
        while (true) {
            int cmd = fromPhone.readUnsignedByte();
            byte[] payload = new byte[fromPhone.readUnsignedShort()];
            fromPhone.readFully(payload);
            if (cmd != 0x82) {
                assertEquals(expectedCmd, cmd);
                return payload;
            }
        }
    }

    /** Sends a Msg frame [command][CBOR map] and returns the phone's answer. */
    private byte[] msg(int command, MapBuilder<CborBuilder> map) throws Exception {
        // The body is the command byte followed directly by the encoded map, all in one 0x83
        // frame, and the answer must also come as 0x83.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(command);
        new CborEncoder(body).encode(map.end().build());
        sendFrame(0x83, body.toByteArray());
        return readFrame(0x83);
    }

    /** A success answer: status 00 then a CBOR map. */
    private static Map ok(byte[] reply) throws Exception {
        // A refusal is a single status byte, so a one-byte reply fails here with that status in
        // the message.
        assertTrue("the phone answered status " + reply[0], reply.length > 1);
        // The leading status byte 0x00 is itself a valid CBOR unsigned integer 0, so the whole
        // reply decodes as two items, the status and the map.
        List<DataItem> items = new CborDecoder(new ByteArrayInputStream(reply)).decode();
        assertEquals(0, ((UnsignedInteger) items.get(0)).getValue().intValue());
        return (Map) items.get(1);
    }

    private static byte[] bytes(Map m, int key) {
        // A missing key makes the cast yield null and getBytes throw, which fails the test.
        return ((ByteString) m.get(new UnsignedInteger(key))).getBytes();
    }

    private static MapBuilder<CborBuilder> map() {
        return new CborBuilder().addMap();
    }

    private byte[] rsaDecrypt(byte[] data) throws Exception {
        // The phone's RSA answers are opened with PKCS#1 v1.5 padding under the PC's private key.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        return c.doFinal(data);
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES-CBC with a fixed zero IV and PKCS5 padding; every AES payload here, under K or under
        // D, goes through this.
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    private static byte[] hmac(byte[] key, byte[]... parts) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // Feeding the parts one by one gives the HMAC of their concatenation, so hmac(k, a, b) is
        // the HMAC of a || b.
        for (byte[] p : parts) mac.update(p);
        return mac.doFinal();
    }

    /** D = SHA256(AES(K, mobileNonce || desktopNonce)), the Mac session key. */
    private static byte[] macKey(byte[] k, byte[] mobileNonce, byte[] desktopNonce) throws Exception {
        // Example: a 32-byte mobile nonce and the 32-byte pairing desktop nonce make 64 bytes, and
        // PKCS5 adds a full 16-byte block. The 80 encrypted bytes are hashed to a 32-byte digest,
        // used as an AES-256 key.
        byte[] nonces = Arrays.copyOf(mobileNonce, mobileNonce.length + desktopNonce.length);
        System.arraycopy(desktopNonce, 0, nonces, mobileNonce.length, desktopNonce.length);
        return MessageDigest.getInstance("SHA-256").digest(aes(Cipher.ENCRYPT_MODE, k, nonces));
    }

    private void getDeviceInfo(int platform) throws Exception {
        // Key 2 of the request is the platform: the Windows helper passes 0 and the Mac helper 1,
        // and these are the values stored for each PC.
        Map info = ok(msg(0x85, map().put(1, 1).put(2, platform).put(3, "10".getBytes()).put(4, "2.0".getBytes())));
        // versionCode 300000026 as four 16-bit parts: 3.0.0.26
        assertArrayEquals(new byte[] {0, 3, 0, 0, 0, 0, 0, 26}, bytes(info, 2));
        // The phone's id in key 5 is its ANDROID_ID as raw bytes; TestMainApplication sets that id
        // before the app starts.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertArrayEquals(Globals.convertToByteArray(androidId), bytes(info, 5));
        assertEquals(0x19, ((UnsignedInteger) info.get(new UnsignedInteger(9))).getValue().intValue());
    }

    /** 0x8F: the PC reports how a Register (0) or Request (1) ended; the phone ends the session. */
    private void reportStatus(int operation) throws Exception {
        // The phone answers with a single 0x00 byte and ends the session, so any further exchange
        // needs a new connect.
        assertArrayEquals(new byte[] {0}, msg(0x8F, map().put(1, operation).put(2, 0)));
    }

    /** Windows pairing: 0x85, 0x90, 0x91, 0x8F. Returns the device key and auth key the phone gave. */
    private byte[][] pairWindows() throws Exception {
        // Registration is only accepted while this screen is open; the plain getDeviceInfo test
        // shows the answer without it.
        Robolectric.buildActivity(DevicePairingActivity.class).setup(); // the pairing screen is open
        connect();
        getDeviceInfo(0);
        // 0x90 sends the PC's X.509-encoded RSA public key; key 1 of the answer is K,
        // RSA-encrypted to that key.
        byte[] k = rsaDecrypt(bytes(ok(msg(0x90, map().put(1, rsa.getPublic().getEncoded()))), 1));
        // 0x91 carries the PC's description fields, its machine id, its user names and the
        // password encrypted under K.
        Map keys = ok(msg(0x91, map().put(1, "Dell").put(2, "XPS 13").put(3, new byte[] {9, 9}).put(4, 0)
                .put(5, WIN_ID).put(6, "HOME").put(7, "alice@home").put(8, "alice")
                .put(9, aes(Cipher.ENCRYPT_MODE, k, PASSWORD))));
        assertEquals("Authenticator v3.0.0.26", ((UnicodeString) keys.get(new UnsignedInteger(1))).getString());
        // Keys 2 and 3 come back encrypted under K; index 0 of the result is the device key and
        // index 1 the auth key, both used by the CDF unlock.
        byte[][] deviceAndAuthKey = {aes(Cipher.DECRYPT_MODE, k, bytes(keys, 2)), aes(Cipher.DECRYPT_MODE, k, bytes(keys, 3))};
        reportStatus(0);
        return deviceAndAuthKey;
    }

    /** Mac pairing: 0x85, 0x8C, 0x8D, 0x8F. Returns K, the key the phone keeps for this Mac. */
    private byte[] pairMac() throws Exception {
        Robolectric.buildActivity(DevicePairingActivity.class).setup();
        connect();
        getDeviceInfo(1);
        // The 32-byte desktop nonce is sent with 0x8C; the phone's own nonce comes back as key 2,
        // and both go into macKey.
        byte[] desktopNonce = new byte[32];
        Arrays.fill(desktopNonce, (byte) 7);
        Map init = ok(msg(0x8C, map().put(1, rsa.getPublic().getEncoded()).put(2, desktopNonce)));
        byte[] k = rsaDecrypt(bytes(init, 1));
        // 0x8D answers a bare status 0 with no map; here the password is encrypted under D, not K.
        assertArrayEquals(new byte[] {0}, msg(0x8D, map().put(1, MAC_ID).put(2, "local").put(3, "bob").put(4, 1)
                .put(5, aes(Cipher.ENCRYPT_MODE, macKey(k, bytes(init, 2), desktopNonce), PASSWORD))));
        reportStatus(0);
        return k;
    }

    @Test
    public void getDeviceInfo() throws Exception {
        connect();
        Map info = ok(msg(0x85, map().put(1, 1).put(2, 0).put(3, "10".getBytes()).put(4, "2.0".getBytes())));
        assertArrayEquals(new byte[] {0, 3, 0, 0, 0, 0, 0, 26}, bytes(info, 2));
        // No pairing screen is open, so the phone says it cannot register now.
        assertEquals(2, ((UnsignedInteger) info.get(new UnsignedInteger(10))).getValue().intValue());
    }

    @Test
    public void windowsPairingStoresThePcAndFinishesThePairingScreen() throws Exception {
        pairWindows();
        ComputerDeviceEntity pc = pc(WIN_ID);
        assertEquals("XPS 13", pc.getModelName());
        assertEquals("alice", pc.getUserName());
        assertEquals(0, pc.getPlatform());
        assertEquals("XPS 13", DbTestSupport.onDisk(() -> app.getRepository().loadPairedDeviceReportsSync()).get(0).getLaptopModel());

        // getNextStartedActivity pops started intents newest first. Only intents naming
        // DevicePairingActivity are read, collecting their progress values and whether any
        // reported success.
        List<Integer> progress = new ArrayList<>();
        boolean succeeded = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (DevicePairingActivity.class.getName().equals(i.getStringExtra("FullWebViewActivity.EXTRA_KEY_START_ACTIVITY"))) {
                if (i.hasExtra("EXTRA_PAIRING_PROGRESS")) progress.add(i.getIntExtra("EXTRA_PAIRING_PROGRESS", 0));
                succeeded |= i.getBooleanExtra("EXTRA_REGISTRATION_RESULT", false);
            }
        }
        assertEquals(Arrays.asList(99, 60), progress); // most recent first
        // Progress 30 is sent as a broadcast rather than an activity start, so it is looked for
        // among the broadcast intents.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.lorvalia.intent.action.PAIRING_STATE"
                .equals(i.getAction()) && i.getIntExtra("EXTRA_PAIRING_PROGRESS", 0) == 30));
        assertTrue(succeeded);
        assertNotNull(shadowOf(app).getNextStartedService()); // the pairing report upload
    }

    @Test
    public void macPairingStoresThePc() throws Exception {
        pairMac();
        ComputerDeviceEntity pc = pc(MAC_ID);
        assertEquals("bob", pc.getUserName());
        assertEquals(1, pc.getPlatform());
    }

    @Test
    public void pairedPcsUnlockOnlyWithSecureLock() throws Exception {
        byte[][] keys = pairWindows();
        // Windows CDF: the PC proves it holds the auth key; the phone answers with both HMACs.
        connect();
        // Two-byte nonces suffice: the check is only that both sides compute the same HMACs over
        // them.
        byte[] sNonce = {1, 1}, dNonce = {2, 2}, sessNonce = {3, 3};
        // The PC proves the auth key with HMAC(authKey, sNonce || dNonce || sessNonce). The phone
        // must answer HMAC(deviceKey, dNonce) at key 1 and HMAC(authKey, that HMAC || sessNonce)
        // at key 2.
        Map cdf = ok(msg(0x92, map().put(1, "Dell").put(2, "XPS 13").put(3, new byte[] {9, 9}).put(4, WIN_ID)
                .put(5, "HOME").put(6, "alice").put(7, sNonce).put(8, dNonce).put(9, sessNonce)
                .put(10, hmac(keys[1], sNonce, dNonce, sessNonce))));
        byte[] deviceHmac = hmac(keys[0], dNonce);
        assertArrayEquals(deviceHmac, bytes(cdf, 1));
        assertArrayEquals(hmac(keys[1], deviceHmac, sessNonce), bytes(cdf, 2));
        reportStatus(1);
        // After the unlock report, the stored PC has a first unlock time.
        assertNotNull(pc(WIN_ID).getFirstUnlockTime());

        // Windows credential provider: the stored password, encrypted to the PC's RSA key.
        connect();
        // 0x8B names the PC and its user and gives the RSA public key; key 1 of the answer opens
        // with the private key to the stored password.
        Map cp = ok(msg(0x8B, map().put(1, WIN_ID).put(2, "HOME").put(3, "alice").put(4, 0).put(5, 0)
                .put(6, rsa.getPublic().getEncoded())));
        assertArrayEquals(PASSWORD, rsaDecrypt(bytes(cp, 1)));
        reportStatus(1);

        // Mac: the password under D = SHA256(AES(K, mobileNonce || desktopNonce)).
        byte[] macPairingKey = pairMac();
        connect();
        byte[] desktopNonce = {4, 4, 4, 4};
        // Key 2 of the answer is the mobile nonce for this answer; D is rebuilt from it, the
        // pairing K and the 4-byte desktop nonce.
        Map mac = ok(msg(0x8E, map().put(1, MAC_ID).put(2, "local").put(3, "bob").put(4, 1).put(5, 0).put(6, desktopNonce)));
        assertArrayEquals(PASSWORD, aes(Cipher.DECRYPT_MODE, macKey(macPairingKey, bytes(mac, 2), desktopNonce), bytes(mac, 1)));
        reportStatus(1);

        // Without a secure lock screen the phone refuses (0x89) and opens the main screen.
        secureLock(false);
        // Earlier started activities are drained, so the next one read is the one the refusal
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        connect();
        // The refusal is the single byte 0x89 with no map.
        assertArrayEquals(new byte[] {(byte) 0x89}, msg(0x8E, map().put(1, MAC_ID).put(2, "local").put(3, "bob").put(4, 1).put(5, 0).put(6, desktopNonce)));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getStringExtra("FullWebViewActivity.EXTRA_KEY_START_ACTIVITY"));
    }

    @Test
    public void u2fRegistrationOverBluetoothNeedsPremium() throws Exception {
        connect();
        // Challenge and app id are SHA-256 digests of 32 bytes each, which is why the APDU's data
        // length is 64.
        byte[] challenge = MessageDigest.getInstance("SHA-256").digest("client data".getBytes());
        byte[] appId = MessageDigest.getInstance("SHA-256").digest("https://example.com".getBytes());
        ByteArrayOutputStream apdu = new ByteArrayOutputStream();
        apdu.write(new byte[] {0, 1, 3, 0, 0, 0, 64}); // CLA INS=register P1 P2, extended Lc 64
        apdu.write(challenge);
        apdu.write(appId);

        // A standard user may not register: the phone refuses and offers the upgrade.
        sendFrame(0x84, apdu.toByteArray());
        assertArrayEquals(new byte[] {0x69, (byte) 0x85}, readFrame(0x84));
        assertEquals(Fido2UpgradeNowActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra("FullWebViewActivity.EXTRA_KEY_START_ACTIVITY"));

        // A recorded premium_monthly purchase, a purchase query and an idled main looper make the
        // user premium before the same APDU is sent again.
        BillingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"premium_monthly\",\"purchaseToken\":\"t1\"}", "")));
        new BillingManager(app, app).queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        sendFrame(0x84, apdu.toByteArray());
        // The phone asks the user for presence and waits; the user confirms.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (!Arrays.toString(Arrays.copyOf(phoneThread.getStackTrace(), 4)).contains("handleFido2Command")
                || phoneThread.getState() != Thread.State.WAITING); ) {
            // The loop polls every 10 ms for up to 20 seconds until the connection thread is
            // waiting inside handleFido2Command, so the confirmation broadcast is sent only while
            // the request waits.
            Thread.sleep(10);
        }
        app.sendBroadcast(new Intent(MainService.ACTION_AUTHENTICATION_RESULT)
                .putExtra(MainService.EXTRA_AUTHENTICATION_RESULT, MainService.AuthenticationStatus.Success));
        shadowOf(Looper.getMainLooper()).idle();
        byte[] r = readFrame(0x84);

        // 05 | user key (65) | key handle length | key handle | attestation cert | signature | 90 00
        assertEquals(5, r[0]);
        assertArrayEquals(new byte[] {(byte) 0x90, 0}, Arrays.copyOfRange(r, r.length - 2, r.length));
        // After the 05 byte and the 65-byte key, r[66] is the key handle length, so the handle
        // spans 67 to khEnd. The certificate's third and fourth bytes hold its length, and 4
        // header bytes are added: a 64-byte handle gives khEnd 131, and length bytes 0x01 0x3A
        // give certLen 318.
        int khEnd = 67 + (r[66] & 0xff), certLen = 4 + ((r[khEnd + 2] & 0xff) << 8 | (r[khEnd + 3] & 0xff));
        Signature attestation = Signature.getInstance("SHA256withECDSA");
        attestation.initVerify(CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(r, khEnd, certLen)).getPublicKey());
        // The signed data is 0x00, app id, challenge, key handle and user key in that order,
        // verified with the certificate's public key.
        attestation.update((byte) 0);
        attestation.update(appId);
        attestation.update(challenge);
        attestation.update(r, 67, khEnd - 67);
        attestation.update(r, 1, 65);
        // The signature runs from the certificate's end up to the two trailing status bytes.
        assertTrue(attestation.verify(Arrays.copyOfRange(r, khEnd + certLen, r.length - 2)));
        // The app writes the history row after sending the reply, on the connection thread.
        int rows = 0;
        // Polls the FIDO2 history count for up to 10 seconds, each read on a worker thread.
        for (long end = System.currentTimeMillis() + 10000; rows == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            rows = DbTestSupport.onDisk(() -> app.getRepository().getFido2HistoryDao().getCount());
        }
        assertEquals(1, rows);
    }
}
