/*
 * Builds each request by merging the exposed fields of AccountInfo, PairInfo and PayInfo into one
 * JSON object; doPost then sends it on a new thread for each call. The constructor fixes the base
 * URL and the key once, and each call only reads them. Because the callback runs on that worker
 * thread, a callback that touches views has to post to the main thread.
 */
package com.lorvalia.main.proxy;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Map;

/**
 * Posts commands as JSON to the account proxy. The base URL is the string resource
 * proxy_base_url unless the debug setting "CustomBaseUrl" holds another. With a sign key (the hex
 * of a PKCS#8 EC private key) each body is signed with SHA256withECDSA and the hex signature goes
 * in the X-Signature header. Requests run on their own thread and the callback is called there
 * with 0 and the body on HTTP 200, else with the HTTP status (or -1 when no answer came) and a
 * Response JSON that carries the same code.
 */
public class ProxyHandler {

    public interface ResponseCallback {
        void onResponse(int code, String responseJson);
    }

    static final String SIGNATURE_HEADER = "X-Signature";

    private final String baseUrl;
    private final String signKeyHex;
    private final Gson gson = new GsonBuilder().serializeNulls()
            .excludeFieldsWithoutExposeAnnotation().create();

    public ProxyHandler(Context context) {
        this(context, null);
    }

    public ProxyHandler(Context context, String signKeyHex) {
        String custom = Globals.getPreferenceString(context, "CustomBaseUrl");
        String url = custom.isEmpty() ? context.getString(R.string.proxy_base_url) : custom;
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.signKeyHex = signKeyHex;
    }

    public void sendCommand(Command command, AccountInfo accountInfo, ResponseCallback callback) {
        doPost(command, body(accountInfo), callback);
    }

    public void sendCommand(Command command, AccountInfo accountInfo, PairInfo pairInfo,
                            ResponseCallback callback) {
        doPost(command, body(accountInfo, pairInfo), callback);
    }

    public void sendCommand(Command command, AccountInfo accountInfo, PairInfo pairInfo,
                            PayInfo payInfo, ResponseCallback callback) {
        doPost(command, body(accountInfo, pairInfo, payInfo), callback);
    }

    // The parts' fields are merged into one JSON object.
    private String body(Object... parts) {
        JsonObject body = new JsonObject();
        for (Object part : parts) {
            for (Map.Entry<String, com.google.gson.JsonElement> e
                    : gson.toJsonTree(part).getAsJsonObject().entrySet()) {
                // JsonObject.add replaces an existing key, so a later part's field wins over an
                // earlier field with the same name.
                body.add(e.getKey(), e.getValue());
            }
        }
        return gson.toJson(body);
    }

    public void doPost(Command command, String jsonBody, ResponseCallback callback) {
        new Thread(() -> {
            int code;
            String response;
            try {
                // The bytes are encoded once, so the signature covers exactly the bytes that are
                // written.
                byte[] data = jsonBody.getBytes(StandardCharsets.UTF_8);
                HttpURLConnection connection = (HttpURLConnection)
                        new URL(baseUrl + "/" + command.getPath()).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The one-argument constructor passes null, so its requests carry no signature
                // header.
                if (signKeyHex != null) {
                    connection.setRequestProperty(SIGNATURE_HEADER, Utils.byte2Hex(sign(data)));
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                int status = connection.getResponseCode();
                // A 200 becomes 0 and its body is read. Any other status, such as 404, is passed
                // on as is, and its body is not read.
                code = status == HttpURLConnection.HTTP_OK ? 0 : status;
                response = code == 0 ? read(connection.getInputStream()) : null;
                connection.disconnect();
            } catch (Exception e) {
                // Every failure, whether signing, connecting, a 15 s timeout or reading, is
                // reported as -1.
                code = -1;
                response = null;
            }
            if (response == null) {
                // The generated error has status false, userType 0 and errorCode equal to the code
                // passed to the callback.
                Response error = new Response();
                error.errorCode = code;
                response = gson.toJson(error);
            }
            callback.onResponse(code, response);
        }).start();
    }

    private byte[] sign(byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Utils.hex2Byte(signKeyHex)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
