/*
 * Stand-in for the vendor's licence server that com.gt.license.CheckLicense asks online
 * (PREF_LICENSE_SERVER_URL in lorvalia_pref, default R.string.LICENSE_SERVER_URL). It binds
 * 127.0.0.1 only and always refuses: it echoes the request's identifying fields and answers
 * status 917 (licence not allowed), unsigned. Start by hand: java ... localserver.license.LicenseServer <port>
 */
package localserver.license;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers each request on any path with HTTP 200 and status 917, copying productKey, appId, appVer
 * and devId when present; a body that is not a JSON object gets 400 with the exception text.
 */
public class LicenseServer {
    static final int LICENSE_NOT_ALLOWED = 917;

    private final HttpServer http;

    public LicenseServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    public LicenseServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/license";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Licence server on " + new LicenseServer(Integer.parseInt(args[0])).start().url());
    }

    private void handle(HttpExchange ex) throws IOException {
        int httpCode = 200;
        String reply;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject res = new JSONObject().put("status", LICENSE_NOT_ALLOWED);
            for (String key : new String[]{"productKey", "appId", "appVer", "devId"}) {
                res.putOpt(key, req.opt(key));
            }
            reply = res.toString();
        } catch (Exception e) {
            httpCode = 400;
            reply = e.toString();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(httpCode, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
