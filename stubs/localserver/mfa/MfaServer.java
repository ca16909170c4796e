/*
 * Stand-in for the vendor's MFA/FIDO UAF server that the app reaches through
 * com.talrelio.mfasdk.MfaServerConnector (the "url" of a QR, push payload or account). It serves
 * the /api/fido/... endpoints on 127.0.0.1 only: issues random UAF challenges, checks OTPs,
 * records registrations from the UAF registration assertion (AAID, KeyID, public key), verifies
 * authentication assertions against the challenge it issued and the registered key, keeps pending
 * push requests and sign-in history per user, and deregisters.
 * Two admin calls stand in for the web site that enrols users and starts sign-ins:
 * POST /admin/enrol {username} gives a registration QR payload, POST /admin/push {username, ip,
 * city, country} a push payload. Start by hand: java ... localserver.mfa.MfaServer <port>
 */
package localserver.mfa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Keeps users, registrations, pending pushes, history and open sessions only in memory, so a
 * restart loses them. Enrolment runs admin/enrol, then reg/request with the OTP, then
 * reg/response. Each sign-in runs admin/push, then auth/request with its providerId, then
 * auth/response. A request and its response are tied by a serverData token that maps to a Session,
 * which lives five minutes.
 */
public class MfaServer {
    static final int OK = 1200, HISTORY_OK = 2200, BAD_REQUEST = 1400, UNAUTHORIZED = 1401,
            NOT_FOUND = 1404, UNKNOWN_AAID = 1480, UNKNOWN_KEYID = 1481, REQUEST_INVALID = 1491,
            BAD_CONTENT = 1498, HISTORY_INVALID = 2400, NO_ACCOUNT = 2401;
    static final long PUSH_LIFETIME_MS = 75_000, SESSION_LIFETIME_MS = 300_000;

    static class Registration {
        String aaid, keyID, deviceId;
        PublicKey key;
        int sigAlg;
    }

    static class Push {
        String providerId, ip, city, country;
        long expired;
    }

    static class User {
        String otp;
        final List<Registration> registrations = new ArrayList<>();
        final List<Push> pushes = new ArrayList<>();
        final List<JSONObject> history = new ArrayList<>();
    }

    static class Session {
        String op, username, challenge, deviceId, providerId;
        long issued;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** AAIDs the registration policy accepts. */
    private final String[] acceptedAaids;
    private String webAppName = "Local MFA", companyName = "Local Company";

    public MfaServer(int port, String... acceptedAaids) throws IOException {
        // With no AAIDs given, the two defaults are used; the list both fills the policy sent by
        // reg/request and limits what reg/response accepts.
        this.acceptedAaids = acceptedAaids.length > 0 ? acceptedAaids : new String[]{"0019#1005", "0019#0005"};
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    public MfaServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        MfaServer server = new MfaServer(Integer.parseInt(args[0])).start();
        System.out.println("MFA server on " + server.url());
    }

    /** Enrols a user (as the web site would) and returns the registration QR payload. */
    public synchronized String enrol(String username) throws JSONException {
        User user = users.computeIfAbsent(username, k -> new User());
        user.otp = String.format("%06d", random.nextInt(1_000_000));
        return new JSONObject().put("url", url()).put("username", username).put("otp", user.otp)
                .put("license", "").toString();
    }

    /** Starts a sign-in for a registered user and returns the push payload, or null. */
    public synchronized String push(String username, String ip, String city, String country) throws JSONException {
        User user = users.get(username);
        if (user == null || user.registrations.isEmpty()) {
            return null;
        }
        Push push = new Push();
        push.providerId = token(16);
        push.ip = ip;
        push.city = city;
        push.country = country;
        push.expired = System.currentTimeMillis() + PUSH_LIFETIME_MS;
        user.pushes.add(push);
        return payload(username, push);
    }

    private String payload(String username, Push push) throws JSONException {
        return new JSONObject().put("protocol", "gtfido_v1").put("event", "e_1000")
                .put("expired", push.expired).put("url", url()).put("username", username)
                .put("providerId", push.providerId).put("webAppName", webAppName).put("ip", push.ip)
                .put("city", push.city).put("country", push.country).toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        int httpCode = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/fido/auth/received_push/")) {
                reply = receivedPush(path.substring(path.lastIndexOf('/') + 1));
                if (reply == null) {
                    httpCode = 404;
                    reply = "";
                }
            } else {
                JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                reply = route(path, req);
                if (reply == null) {
                    httpCode = 404;
                    reply = "";
                }
            }
        } catch (JSONException e) {
            httpCode = 400;
            reply = e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            httpCode = 500;
            reply = e.toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // A length of -1 tells HttpServer there is no body, which the 404 replies with empty text
        // rely on.
        ex.sendResponseHeaders(httpCode, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized String route(String path, JSONObject req) throws Exception {
        switch (path) {
            case "/api/fido/reg/request": return regRequest(req).toString();
            case "/api/fido/reg/response": return regResponse(req).toString();
            case "/api/fido/reg/cancel": return regCancel(req).toString();
            case "/api/fido/auth/request": return authRequest(req).toString();
            case "/api/fido/auth/response": return authResponse(req).toString();
            case "/api/fido/auth/cancel": return authCancel(req).toString();
            case "/api/fido/auth/get_push": return getPush(req).toString();
            case "/api/fido/dereg/request": return deregRequest(req).toString();
            case "/api/fido/history": return history(req).toString();
            case "/admin/enrol": return enrol(req.getString("username"));
            case "/admin/push": {
                String p = push(req.getString("username"), req.optString("ip"), req.optString("city"),
                        req.optString("country"));
                return p == null ? status(NO_ACCOUNT).toString() : p;
            }
            default: return null;
        }
    }

    private static JSONObject status(int code) throws JSONException {
        return new JSONObject().put("statusCode", code);
    }

    private JSONObject header(String op, String serverData) throws JSONException {
        JSONObject h = new JSONObject().put("upv", new JSONObject().put("major", 1).put("minor", 0))
                .put("op", op).put("appID", "");
        return serverData == null ? h : h.put("serverData", serverData);
    }

    private Session newSession(String op, String username, String deviceId) {
        Session s = new Session();
        s.op = op;
        s.username = username;
        s.deviceId = deviceId;
        s.challenge = token(32);
        s.issued = System.currentTimeMillis();
        return s;
    }

    private String openSession(Session s) {
        String serverData = token(16);
        sessions.put(serverData, s);
        return serverData;
    }

    private JSONObject regRequest(JSONObject req) throws JSONException {
        String username = req.optString("username");
        User user = users.get(username);
        if (user == null || user.otp == null || !user.otp.equals(req.optString("otp"))) {
            return status(UNAUTHORIZED);
        }
        Session s = newSession("Reg", username, req.optString("deviceId", null));
        JSONArray aaids = new JSONArray();
        for (String aaid : acceptedAaids) {
            aaids.put(aaid);
        }
        JSONObject r = new JSONObject().put("header", header("Reg", openSession(s)))
                .put("challenge", s.challenge).put("username", username)
                .put("policy", new JSONObject().put("accepted",
                        new JSONArray().put(new JSONArray().put(new JSONObject().put("aaid", aaids)))));
        return status(OK).put("uafRequest", new JSONArray().put(r).toString());
    }

    /** The UAF response's first element with its session; null when it answers no open session. */
    private Object[] answeredSession(JSONObject req, String op) throws JSONException {
        JSONObject resp = new JSONArray(req.getString("uafResponse")).getJSONObject(0);
        // The session is removed before any check, so a serverData token answers only once, even
        // when the response then fails.
        Session s = sessions.remove(resp.getJSONObject("header").optString("serverData"));
        if (s == null || !s.op.equals(op) || System.currentTimeMillis() - s.issued > SESSION_LIFETIME_MS) {
            return null;
        }
        String fcParams = resp.getString("fcParams");
        JSONObject fc = new JSONObject(new String(b64(fcParams), StandardCharsets.UTF_8));
        if (!s.challenge.equals(fc.optString("challenge"))) {
            return null;
        }
        byte[] assertion = b64(resp.getJSONArray("assertions").getJSONObject(0).getString("assertion"));
        return new Object[]{s, fcParams, assertion};
    }

    private JSONObject regResponse(JSONObject req) throws Exception {
        Object[] answered = answeredSession(req, "Reg");
        if (answered == null) {
            return status(REQUEST_INVALID);
        }
        Session s = (Session) answered[0];
        User user = users.get(s.username);
        Map<Integer, byte[]> outer = assertionNodes((byte[]) answered[2], 0x3E01);
        if (user == null || !outer.containsKey(0x3E03)) {
            return status(BAD_CONTENT);
        }
        Map<Integer, byte[]> krd = tlv(outer.get(0x3E03), 4);
        String aaid = new String(krd.get(0x2E0B), StandardCharsets.US_ASCII);
        if (!Arrays.asList(acceptedAaids).contains(aaid)) {
            return status(UNKNOWN_AAID);
        }
        // The final challenge hash must equal SHA-256 of the fcParams string exactly as sent, not
        // of its decoded JSON.
        if (!Arrays.equals(krd.get(0x2E0A), sha256(((String) answered[1]).getBytes(StandardCharsets.US_ASCII)))) {
            return status(BAD_CONTENT);
        }
        byte[] info = krd.get(0x2E0E);
        Registration reg = new Registration();
        reg.aaid = aaid;
        reg.keyID = b64url(krd.get(0x2E09));
        // Bytes 3 and 4 of the authenticator info give the signature algorithm, little-endian; for
        // example, 01 00 gives 1, which verify treats as a raw r||s signature.
        reg.sigAlg = (info[3] & 0xff) | (info[4] & 0xff) << 8;
        reg.key = publicKey(krd.get(0x2E0C));
        JSONObject context = req.optJSONObject("context");
        reg.deviceId = context != null && context.has("deviceId") ? context.getString("deviceId") : s.deviceId;
        // Registering the same AAID and KeyID again replaces the old entry; clearing the OTP makes
        // the QR usable only once.
        user.registrations.removeIf(r -> r.aaid.equals(aaid) && r.keyID.equals(reg.keyID));
        user.registrations.add(reg);
        user.otp = null;
        JSONObject result = new JSONObject().put("aaid", aaid).put("keyID", reg.keyID)
                .put("userName", s.username).put("resultDesc", "OK").put("resultCode", OK);
        return status(OK).put("description", new JSONObject().put("result", new JSONArray().put(result)))
                .put("webAppName", webAppName).put("companyName", companyName).put("companyLogo", "");
    }

    private JSONObject regCancel(JSONObject req) throws JSONException {
        String otp = req.optString("otp");
        for (User user : users.values()) {
            if (otp.equals(user.otp)) {
                user.otp = null;
                return status(OK);
            }
        }
        return status(NOT_FOUND);
    }

    private Push pendingPush(User user, String providerId) {
        long now = System.currentTimeMillis();
        user.pushes.removeIf(p -> p.expired < now);
        for (Push p : user.pushes) {
            if (p.providerId.equals(providerId)) {
                return p;
            }
        }
        return null;
    }

    private JSONObject authRequest(JSONObject req) throws JSONException {
        String username = req.optString("username");
        User user = users.get(username);
        if (user == null || user.registrations.isEmpty()) {
            return status(NO_ACCOUNT);
        }
        Push push = pendingPush(user, req.optString("providerId"));
        if (push == null) {
            return status(NOT_FOUND);
        }
        Session s = newSession("Auth", username, req.optString("deviceId", null));
        s.providerId = push.providerId;
        JSONArray accepted = new JSONArray();
        for (Registration reg : user.registrations) {
            accepted.put(new JSONArray().put(new JSONObject().put("aaid", new JSONArray().put(reg.aaid))
                    .put("keyIDs", new JSONArray().put(reg.keyID))));
        }
        JSONObject r = new JSONObject().put("header", header("Auth", openSession(s)))
                .put("challenge", s.challenge).put("policy", new JSONObject().put("accepted", accepted));
        String transaction = req.optString("transaction", null);
        if (transaction != null) {
            r.put("transaction", new JSONArray().put(new JSONObject().put("contentType", "text/plain")
                    .put("content", b64url(transaction.getBytes(StandardCharsets.UTF_8)))));
        }
        return status(OK).put("uafRequest", new JSONArray().put(r).toString());
    }

    private JSONObject authResponse(JSONObject req) throws Exception {
        Object[] answered = answeredSession(req, "Auth");
        if (answered == null) {
            return status(REQUEST_INVALID);
        }
        Session s = (Session) answered[0];
        User user = users.get(s.username);
        Map<Integer, byte[]> outer = assertionNodes((byte[]) answered[2], 0x3E02);
        if (user == null || !outer.containsKey(0x3E04) || !outer.containsKey(0x2E06)) {
            return status(BAD_CONTENT);
        }
        byte[] signedData = outer.get(0x3E04);
        Map<Integer, byte[]> data = tlv(signedData, 4);
        String aaid = new String(data.get(0x2E0B), StandardCharsets.US_ASCII);
        String keyID = b64url(data.get(0x2E09));
        Registration reg = null;
        for (Registration r : user.registrations) {
            if (r.aaid.equals(aaid) && r.keyID.equals(keyID)) {
                reg = r;
            }
        }
        if (reg == null) {
            return status(UNKNOWN_KEYID);
        }
        if (!Arrays.equals(data.get(0x2E0A), sha256(((String) answered[1]).getBytes(StandardCharsets.US_ASCII)))
                || !verify(reg, signedData, outer.get(0x2E06))) {
            return status(UNAUTHORIZED);
        }
        // The push is looked up again after verifying, so one that expired meanwhile gives
        // NOT_FOUND.
        Push push = pendingPush(user, s.providerId);
        if (push == null) {
            return status(NOT_FOUND);
        }
        user.pushes.remove(push);
        addHistory(user, push, "approved");
        return status(OK);
    }

    private JSONObject authCancel(JSONObject req) throws JSONException {
        User user = users.get(req.optString("username"));
        Push push = user == null ? null : pendingPush(user, req.optString("providerId"));
        if (push == null) {
            return status(NOT_FOUND);
        }
        user.pushes.remove(push);
        addHistory(user, push, req.optBoolean("nouser") ? "no account on device" : "denied");
        return status(OK);
    }

    private String receivedPush(String providerId) {
        for (User user : users.values()) {
            if (pendingPush(user, providerId) != null) {
                return "{\"statusCode\":" + OK + "}";
            }
        }
        return null;
    }

    private void addHistory(User user, Push push, String result) throws JSONException {
        user.history.add(0, new JSONObject().put("time", System.currentTimeMillis()).put("ip", push.ip)
                .put("city", push.city).put("country", push.country).put("status", result));
    }

    private JSONObject getPush(JSONObject req) throws JSONException {
        String deviceId = req.optString("deviceId", null);
        if (deviceId != null) {
            for (Map.Entry<String, User> e : users.entrySet()) {
                for (Registration reg : e.getValue().registrations) {
                    if (deviceId.equals(reg.deviceId)) {
                        pendingPush(e.getValue(), null); // drops expired requests
                        if (!e.getValue().pushes.isEmpty()) {
                            return new JSONObject().put("data", payload(e.getKey(), e.getValue().pushes.get(0)));
                        }
                        break;
                    }
                }
            }
        }
        return new JSONObject().put("data", "");
    }

    private JSONObject deregRequest(JSONObject req) throws JSONException {
        User user = users.get(req.optString("username"));
        String deviceId = req.optString("deviceId", null);
        JSONArray authenticators = new JSONArray();
        if (user != null) {
            for (Iterator<Registration> i = user.registrations.iterator(); i.hasNext(); ) {
                Registration reg = i.next();
                // With no deviceId, every registration of the user is removed; once none are left,
                // the pending pushes are dropped too.
                if (deviceId == null || deviceId.equals(reg.deviceId)) {
                    authenticators.put(new JSONObject().put("aaid", reg.aaid).put("keyID", reg.keyID));
                    i.remove();
                }
            }
            if (user.registrations.isEmpty()) {
                user.pushes.clear();
            }
        }
        if (authenticators.length() == 0) {
            return status(NO_ACCOUNT);
        }
        JSONObject r = new JSONObject().put("header", header("Dereg", null)).put("authenticators", authenticators);
        return status(OK).put("uafRequest", new JSONArray().put(r).toString());
    }

    private JSONObject history(JSONObject req) throws JSONException {
        if (!req.has("username")) {
            return status(HISTORY_INVALID);
        }
        User user = users.get(req.getString("username"));
        if (user == null || user.registrations.isEmpty()) {
            return status(NO_ACCOUNT);
        }
        JSONArray list = new JSONArray();
        // count defaults to 10; history is newest first because addHistory inserts at index 0.
        for (int i = 0; i < user.history.size() && i < req.optInt("count", 10); i++) {
            list.put(user.history.get(i));
        }
        return status(HISTORY_OK).put("history", list);
    }

    /** UAF TLV: 2-byte tag and 2-byte length, little-endian; the first node of each tag. */
    static Map<Integer, byte[]> tlv(byte[] buf, int from) {
        Map<Integer, byte[]> nodes = new HashMap<>();
        for (int pos = from; pos + 4 <= buf.length; ) {
            int tag = (buf[pos] & 0xff) | (buf[pos + 1] & 0xff) << 8;
            int len = (buf[pos + 2] & 0xff) | (buf[pos + 3] & 0xff) << 8;
            // A length running past the buffer stops parsing and keeps the nodes read so far.
            if (pos + 4 + len > buf.length) {
                break;
            }
            // Wrapper nodes (0x1000 bit) keep their header: signatures cover tag, length and value.
            byte[] node = (tag & 0x1000) != 0 ? Arrays.copyOfRange(buf, pos, pos + 4 + len)
                    : Arrays.copyOfRange(buf, pos + 4, pos + 4 + len);
            nodes.putIfAbsent(tag, node);
            pos += 4 + len;
        }
        return nodes;
    }

    /** The children of the assertion's outer wrapper node (0x3E01 registration, 0x3E02 authentication). */
    static Map<Integer, byte[]> assertionNodes(byte[] assertion, int wrapperTag) {
        byte[] wrapper = tlv(assertion, 0).get(wrapperTag);
        return wrapper == null ? new HashMap<>() : tlv(wrapper, 4);
    }

    /** DER SubjectPublicKeyInfo, or a raw P-256 point (64 bytes, or 65 with the 0x04 prefix). */
    static PublicKey publicKey(byte[] encoded) throws Exception {
        KeyFactory factory = KeyFactory.getInstance("EC");
        if (encoded.length != 64 && encoded.length != 65) {
            return factory.generatePublic(new X509EncodedKeySpec(encoded));
        }
        // off is 1 for a 65-byte point, skipping the 0x04 prefix, and 0 for 64 bytes; X and Y are
        // 32 bytes each, unsigned big-endian.
        int off = encoded.length - 64;
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec("secp256r1"));
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, off, off + 32)),
                new BigInteger(1, Arrays.copyOfRange(encoded, off + 32, off + 64)));
        return factory.generatePublic(new ECPublicKeySpec(point, params.getParameterSpec(ECParameterSpec.class)));
    }

    /** SHA256withECDSA over the signed-data node; a raw r||s signature (alg 1) is DER-encoded first. */
    static boolean verify(Registration reg, byte[] signedData, byte[] sig) throws Exception {
        // A 64-byte signature that does not start with the DER SEQUENCE byte 0x30 is also taken as
        // raw.
        if (reg.sigAlg == 1 || (sig.length == 64 && sig[0] != 0x30)) {
            sig = derSignature(sig);
        }
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(reg.key);
        verifier.update(signedData);
        return verifier.verify(sig);
    }

    private static byte[] derSignature(byte[] raw) {
        // toByteArray adds a leading zero when the top bit is set, keeping the INTEGER positive;
        // for example, an r starting 0x80 gives 33 bytes, so with a 32-byte s the length byte is
        // 4+33+32=69.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)).toByteArray();
        byte[] der = new byte[6 + r.length + s.length];
        der[0] = 0x30;
        der[1] = (byte) (4 + r.length + s.length);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);
        return der;
    }

    static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return b64url(b);
    }

    static String b64url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Accepts base64url or standard Base64, with or without padding. */
    static byte[] b64(String s) {
        // Mapping + and / to their URL forms and dropping = lets one URL decoder read both
        // alphabets.
        return Base64.getUrlDecoder().decode(s.trim().replace('+', '-').replace('/', '_').replace("=", ""));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
