/*
 * Uploads stored paired-device and payment reports through UploadReportService to a local account
 * proxy server, then checks that the server got them and the local rows are gone. The test points
 * the app at the server through the CustomBaseUrl preference. It registers an account with a new
 * signing key pair, saves that key as the mail sign key and inserts one report of each kind. The
 * service's handler runs on a worker thread, and the test polls the server before it checks the
 * database.
 */
package com.lorvalia.main;

import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.PayInfo;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Utils;
import com.lorvalia.main.proxy.server.AccountProxyServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploadReportServiceTest {

    private static final String USER = "bob@example.com";

    private AccountProxyServer server;

    @After
    public void tearDown() throws Exception {
        // Stops the local server and closes the database, so the next test starts without either.
        server.stop();
        DbTestSupport.reset();
    }

    @Test
    public void storedReportsAreUploadedSignedToTheProxyAndDeleted() throws Exception {
        // Port 0 lets the server take a free port, which getPort reads back for the base URL.
        server = new AccountProxyServer(0);
        server.start();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Globals.savePreference(app, "CustomBaseUrl", "http://127.0.0.1:" + server.getPort() + "/id/api/v1");

        // Signed in as MailLoginActivity does it: the session key becomes the mail sign key.
        String[] keys = Utils.generateSignatureKeyPair();
        AccountInfo account = new AccountInfo();
        account.setAccountData(USER, Utils.byte2Hex(Utils.getSHA256("pw".getBytes())), false, "phone-1", keys[0]);
        CompletableFuture<Integer> registered = new CompletableFuture<>();
        // Registration answers through a callback; its result code completes the future and must
        // be 0 within 20 seconds.
        new ProxyHandler(app, keys[1]).sendCommand(Command.REGISTER, account, (code, json) -> registered.complete(code));
        assertEquals(0, (int) registered.get(20, TimeUnit.SECONDS));
        GTPkcs11Token.getInstance(app).saveMailSignKey(Utils.hex2Byte(keys[1]));

        DataRepository repository = app.getRepository();
        Date now = new Date();
        onDisk(() -> {
            repository.insertPairedDeviceReport(new PairedDeviceReportEntity(USER, "14", "laptop-1", "XPS", "Dell", now));
            repository.insertPaymentReport(new PaymentReportEntity(USER, "14", "laptop-1", "XPS", "Dell", "token",
                    PayInfo.SubscriptionType.Year.getId(), 9.99, "USD", "order-1", "sub-1", now));
            return null;
        });

        Intent upload = new Intent(UploadReportService.ACTION_UPLOAD_REPORT);
        UploadReportService service = Robolectric.buildService(UploadReportService.class, upload).create().get();
        // onHandleIntent is called directly, off the main thread, instead of starting the service.
        onDisk(() -> { service.onHandleIntent(upload); return null; });

        // Waits up to 10 seconds (200 polls of 50 ms) until the server holds two reports in all.
        for (int i = 0; i < 200 && server.getPaymentReports().size() + server.getPairedDeviceReports().size() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("laptop-1", server.getPairedDeviceReports().get(0).get("laptopId").getAsString());
        assertEquals("order-1", server.getPaymentReports().get(0).get("orderNo").getAsString());
        // A short pause leaves time for the uploaded rows to be deleted before the tables are
        // read.
        Thread.sleep(200);
        assertTrue(onDisk(repository::loadPairedDeviceReportsSync).isEmpty());
        assertTrue(onDisk(repository::loadPaymentReportsSync).isEmpty());
    }
}
