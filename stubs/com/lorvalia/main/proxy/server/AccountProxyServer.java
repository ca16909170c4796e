/*
 * Stands in for the vendor's account proxy server (the "GTServer" that
 * com.lorvalia.main.proxy.ProxyHandler posts to): a small HTTP server on 127.0.0.1 that keeps
 * accounts (e-mail, password hash, hidden/third-party flag, user type, request public key), signs
 * in, reports status, takes password-reset and guide-mail requests, stores paired-device and
 * payment reports and lists FIDO2 websites. Requests carrying an X-Signature header are verified
 * (SHA256withECDSA) against the account's public key; unsigned requests are accepted.
 *
 * Start: java -cp target/classes:<gson jar> com.lorvalia.main.proxy.server.AccountProxyServer
 *        PORT [WEBSITES.json]   (a JSON array of {"appId","name","icon"})
 */
package com.lorvalia.main.proxy.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountProxyServer {

    public static final int EMAIL_REGISTERED = 101;
    public static final int EMAIL_NOT_EXIST = 102;
    public static final int ACCOUNT_INVALID = 103;
    public static final int THIRD_PARTY_USER = 110;
    public static final int NORMAL_USER = 111;

    /** User type of accounts created by REGISTER. */
    public static final int NORMAL_USER_TYPE = 0;

    static final class Account {
        String passwordHash;
        boolean hidden;
        int userType = NORMAL_USER_TYPE;
        String publicKey;
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<JsonObject> resetRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> guideRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> pairedDeviceReports = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> paymentReports = Collections.synchronizedList(new ArrayList<>());
    private final JsonArray websites = new JsonArray();

    /** Binds 127.0.0.1 at the port (0 picks a free one). */
    public AccountProxyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        AccountProxyServer proxy = new AccountProxyServer(Integer.parseInt(args[0]));
        if (args.length > 1) {
            for (JsonElement site : JsonParser.parseString(
                    new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject s = site.getAsJsonObject();
                proxy.addWebsite(s.get("appId").getAsString(), s.get("name").getAsString(), s.get("icon").getAsString());
            }
        }
        proxy.start();
        System.out.println("Account proxy listening on http://127.0.0.1:" + proxy.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void addWebsite(String appId, String name, String icon) {
        JsonObject site = new JsonObject();
        site.addProperty("appId", appId);
        site.addProperty("name", name);
        site.addProperty("icon", icon);
        synchronized (websites) {
            websites.add(site);
        }
    }

    public List<JsonObject> getPairedDeviceReports() {
        return pairedDeviceReports;
    }

    public List<JsonObject> getPaymentReports() {
        return paymentReports;
    }

    public List<JsonObject> getResetRequests() {
        return resetRequests;
    }

    public List<JsonObject> getGuideRequests() {
        return guideRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String command = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = read(exchange.getRequestBody());
            JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = process(command, request, body, exchange.getRequestHeaders().getFirst("X-Signature"));
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private JsonObject process(String command, JsonObject request, byte[] body, String signature) {
        boolean keyInBody = command.equals("register") || command.equals("signin");
        String email = string(request, command.equals("websites") ? "userId" : "email");
        Account account = email == null ? null : accounts.get(email);
        String key = keyInBody ? string(request, "publicKey") : account == null ? null : account.publicKey;
        if (signature != null && key != null && !verify(key, body, signature)) {
            return error(ACCOUNT_INVALID);
        }
        String password = string(request, "password");
        boolean hidden = request.has("hidden") && request.get("hidden").getAsBoolean();
        switch (command) {
            case "register":
                if (account != null) {
                    return error(EMAIL_REGISTERED);
                }
                if (email == null || !email.contains("@") || (!hidden && password == null)) {
                    return error(ACCOUNT_INVALID);
                }
                account = new Account();
                account.passwordHash = password;
                account.hidden = hidden;
                account.publicKey = key;
                // putIfAbsent: of two registrations of one e-mail at once only one wins.
                if (accounts.putIfAbsent(email, account) != null) {
                    return error(EMAIL_REGISTERED);
                }
                return ok(account);
            case "signin":
                if (account == null) {
                    return error(EMAIL_NOT_EXIST);
                }
                if (account.hidden && !hidden) {
                    return error(THIRD_PARTY_USER);
                }
                if (!account.hidden && hidden) {
                    return error(NORMAL_USER);
                }
                if (!hidden && !account.passwordHash.equalsIgnoreCase(String.valueOf(password))) {
                    return error(ACCOUNT_INVALID);
                }
                account.publicKey = key;
                return ok(account);
            case "status":
                return account == null ? error(EMAIL_NOT_EXIST) : ok(account);
            case "reset-password":
                if (account == null) {
                    return error(EMAIL_NOT_EXIST);
                }
                if (account.hidden) {
                    return error(THIRD_PARTY_USER);
                }
                resetRequests.add(request);
                return ok(account);
            case "send-guide":
                if (email == null || !email.contains("@")) {
                    return error(ACCOUNT_INVALID);
                }
                guideRequests.add(request);
                return ok(account);
            case "websites": {
                if (account == null) {
                    return error(EMAIL_NOT_EXIST);
                }
                String appId = string(request, "appId");
                JsonArray list = new JsonArray();
                synchronized (websites) {
                    for (JsonElement site : websites) {
                        if (appId == null || appId.equals(site.getAsJsonObject().get("appId").getAsString())) {
                            list.add(site);
                        }
                    }
                }
                JsonObject reply = ok(account);
                reply.add("websites", list);
                return reply;
            }
            case "pair-device":
            case "pay-info":
                if (account == null) {
                    return error(EMAIL_NOT_EXIST);
                }
                (command.equals("pay-info") ? paymentReports : pairedDeviceReports).add(request);
                return ok(account);
            default:
                return null;
        }
    }

    private static boolean verify(String publicKeyHex, byte[] body, String signatureHex) {
        try {
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(hex(publicKeyHex)));
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(key);
            verifier.update(body);
            return verifier.verify(hex(signatureHex));
        } catch (Exception e) {
            return false;
        }
    }

    private static JsonObject ok(Account account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("errorCode", 0);
        reply.addProperty("userType", account == null ? NORMAL_USER_TYPE : account.userType);
        return reply;
    }

    private static JsonObject error(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("errorCode", code);
        reply.addProperty("userType", NORMAL_USER_TYPE);
        return reply;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
