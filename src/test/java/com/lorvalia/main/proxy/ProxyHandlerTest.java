package com.lorvalia.main.proxy;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.DataRepository;
import com.lorvalia.main.DbTestSupport;
import com.lorvalia.main.db.AppDatabase;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.server.AccountProxyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProxyHandlerTest {

    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .excludeFieldsWithoutExposeAnnotation().create();
    private static final String USER = "bob@example.com";

    private AccountProxyServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new AccountProxyServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        Globals.savePreference(context, "CustomBaseUrl", "http://127.0.0.1:" + server.getPort() + "/id/api/v1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        DbTestSupport.reset();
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
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void storedReportsAreUploadedSignedAndThenDeleted() throws Exception {
        DataRepository repository = DataRepository.getInstance(AppDatabase.getInstance(context, new AppExecutors()));
        Date now = new Date();
        onDisk(() -> {
            repository.insertPairedDeviceReport(new PairedDeviceReportEntity(USER, "14", "laptop-1", "XPS", "Dell", now));
            repository.insertPaymentReport(new PaymentReportEntity(USER, "14", "laptop-1", "XPS", "Dell", "token",
                    PayInfo.SubscriptionType.Year.getId(), 9.99, "USD", "order-1", "sub-1", now));
            return null;
        });

        String[] keys = Utils.generateSignatureKeyPair();
        AccountInfo register = new AccountInfo();
        register.setAccountData(USER, Utils.byte2Hex(Utils.getSHA256("pw".getBytes())), false, "phone-1", keys[0]);
        assertTrue(send(cb -> new ProxyHandler(context, keys[1]).sendCommand(Command.REGISTER, register, cb)).response.status);

        ProxyHandler handler = new ProxyHandler(context, keys[1]);
        for (PairedDeviceReportEntity report : onDisk(repository::loadPairedDeviceReportsSync)) {
            AccountInfo account = new AccountInfo();
            account.setAccountData(report.getUserId(), null, false, "phone-1", null, report.getTimestamp().getTime());
            PairInfo pair = new PairInfo();
            pair.setDeviceData("Android " + report.getOs(), "Pixel", "Google");
            pair.setLaptopData(report.getLaptopId(), report.getLaptopModel(), report.getLaptopManufacturer());
            assertTrue(send(cb -> handler.sendCommand(Command.PAIR_DEVICE, account, pair, cb)).response.status);
        }
        for (PaymentReportEntity report : onDisk(repository::loadPaymentReportsSync)) {
            AccountInfo account = new AccountInfo();
            account.setAccountData(report.getUserId(), null, false, "phone-1", null, report.getTimestamp().getTime());
            PairInfo pair = new PairInfo();
            pair.setLaptopData(report.getLaptopId(), report.getLaptopModel(), report.getLaptopManufacturer());
            PayInfo pay = new PayInfo();
            pay.setPayData(report.getPurchaseToken(), report.getSubscriptionPrice(), report.getCurrency(),
                    report.getOrderNo(), report.getSubscriptionId(), report.getSubscriptionType());
            assertTrue(send(cb -> handler.sendCommand(Command.PAY_INFO, account, pair, pay, cb)).response.status);
        }
        assertEquals("laptop-1", server.getPairedDeviceReports().get(0).get("laptopId").getAsString());
        assertEquals("order-1", server.getPaymentReports().get(0).get("orderNo").getAsString());

        onDisk(() -> {
            repository.deletePairedDeviceReports(USER);
            repository.deletePaymentReports(USER);
            return null;
        });
        assertTrue(onDisk(repository::loadPairedDeviceReportsSync).isEmpty());
        assertTrue(onDisk(repository::loadPaymentReportsSync).isEmpty());
    }

    @Test
    public void proxyErrorCodeReachesTheCaller() throws Exception {
        AccountInfo account = new AccountInfo();
        account.setAccountData("nobody@example.com", null, false, "phone-1", null);
        Reply reply = send(cb -> new ProxyHandler(context).sendCommand(Command.RESET_PASSWORD, account, cb));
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
