/*
 * Runs ProxyHandler against an AccountProxyServer on a free local port and points the app at it
 * through the CustomBaseUrl preference. send turns the asynchronous callback into a blocking
 * result and parses the JSON with a Gson that reads only exposed fields. Each test can then check
 * both the reply code and the parsed Response. The test covers an error reported by the server and
 * a failed connection.
 */
package com.lorvalia.main.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.server.AccountProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProxyHandlerTest {

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .excludeFieldsWithoutExposeAnnotation().create();
    private AccountProxyServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back to build the base url.
        server = new AccountProxyServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        Globals.savePreference(context, "CustomBaseUrl", "http://127.0.0.1:" + server.getPort() + "/id/api/v1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static final class Reply {
        int code;
        Response response;
    }

    private static Reply send(Consumer<ProxyHandler.ResponseCallback> call) throws Exception {
        CompletableFuture<Reply> result = new CompletableFuture<>();
        call.accept((code, json) -> {
            Reply reply = new Reply();
            reply.code = code;
            reply.response = GSON.fromJson(json, Response.class);
            result.complete(reply);
        });
        // Waits up to 20 seconds for the callback; if it never fires, the test fails with a
        // timeout instead of hanging.
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void proxyErrorCodeReachesTheCaller() throws Exception {
        AccountInfo account = new AccountInfo();
        account.setAccountData("nobody@example.com", null, false, "phone-1", null);
        Reply reply = send(cb -> new ProxyHandler(context).sendCommand(Command.RESET_PASSWORD, account, cb));
        // Code 0 with status false and error 102 means the server answered and refused the reset,
        // which differs from a transport failure.
        assertEquals(0, reply.code);
        assertFalse(reply.response.status);
        assertEquals(102, reply.response.errorCode);

        // With no server to answer, the callers still get a Response that carries the code.
        Globals.savePreference(context, "CustomBaseUrl", "http://127.0.0.1:1");
        reply = send(cb -> new ProxyHandler(context).sendCommand(Command.CHECK_STATUS, account, cb));
        assertEquals(-1, reply.code);
        assertEquals(-1, reply.response.errorCode);
    }
}
