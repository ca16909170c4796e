/*
 * IntentService that, on its worker thread, either sends every stored payment and paired-device
 * report to the server or deletes one user's stored reports. For uploads it loads each report list
 * from the application's repository and deletes each report after handing it to the sender. The
 * response callback stores the report again when the send fails or the server's reply does not
 * clear it. Each request carries the phone's ANDROID_ID, account data, and device and laptop
 * details, and goes through a ProxyHandler built from the hex form of the token's mail sign key.
 */
package com.lorvalia.main;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.PairInfo;
import com.lorvalia.main.proxy.PayInfo;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.main.proxy.Utils;
import com.lorvalia.utility.log.Logger;

import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadReportService extends IntentService {
  /*
   * Data members
   */
  private final String logTag = UploadReportService.class.getSimpleName();

  /**
   * Actions handled by onHandleIntent; any other action is ignored.
   */
  public static final String ACTION_UPLOAD_REPORT =
      "com.lorvalia.intent.action.ACTION_UPLOAD_REPORT";
  public static final String ACTION_DELETE_REPORT =
      "com.lorvalia.intent.action.ACTION_DELETE_REPORT";

  /**
   * User id whose reports ACTION_DELETE_REPORT removes.
   */
  public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

  /**
   * Prefixed to the stored OS string, so a stored OS value "13" is sent as "Android 13".
   */
  private final String androidPrefix = "Android ";

  /**
   * Set in onCreate, before any intent is handled.
   */
  private MainApplication application;

  /*
   * Methods
   */
  public UploadReportService() {
    // The name labels the worker thread that IntentService creates.
    super("UploadReportService");
  }

  /**
   * Builds a PAIR_DEVICE request from the stored report and sends it; the report is not deleted
   * here, because uploadReports does that.
   */
  private void uploadPairedDeviceReport(
      @NonNull PairedDeviceReportEntity report) {
    String phoneId = Settings.Secure.getString(
        this.getContentResolver(), Settings.Secure.ANDROID_ID);

    // Prepare the command parameter object
    AccountInfo accountInfo = new AccountInfo();
    accountInfo.setAccountData(report.getUserId(), null, false, phoneId,
                               null, report.getTimestamp().getTime());

    PairInfo pairInfo = new PairInfo();

    pairInfo.setDeviceData(androidPrefix + report.getOs(),
                           Build.MODEL, Build.MANUFACTURER);
    pairInfo.setLaptopData(report.getLaptopId(), report.getLaptopModel(),
                           report.getLaptopManufacturer());

    // Send the command
    final Gson gson = new GsonBuilder().serializeNulls()
                                       .excludeFieldsWithoutExposeAnnotation()
                                       .create();

    // The request is signed with the token's mail sign key, passed as a hex string.
    byte[] signKey = GTPkcs11Token.getInstance(this).getMailSignKey();
    String signKeyString = Utils.byte2Hex(signKey);
    ProxyHandler handler = new ProxyHandler(this, signKeyString);

    handler.sendCommand(Command.PAIR_DEVICE,
                        accountInfo, pairInfo, (errorCode, responseString) -> {
          // Defaults to keeping the report, so a nonzero errorCode from the send re-inserts it.
          boolean upload = true;

          if (errorCode == 0) {
            Logger.log(Logger.LogLevel.Debug, logTag,
                       "Received response: " + responseString);

            Response response = gson
                .fromJson(responseString, Response.class);

            // Keep the report only when the server neither accepted it nor
            // answered with error code 102 or 109
            if (response.status ||
                response.errorCode == 102 ||
                response.errorCode == 109) {
              upload = false;
            }
          }

          // Example: errorCode 0 with status false and errorCode 105 re-inserts the report, while
          // status true drops it.
          if (upload) {
            application.getRepository().insertPairedDeviceReport(report);
          }
        });
  }

  /**
   * Follows the same flow as the paired-device upload but sends PAY_INFO, with PayInfo carrying
   * the purchase token, price, currency, order number, and subscription id and type.
   */
  private void uploadPaymentReport(
      @NonNull PaymentReportEntity report) {
    String phoneId = Settings.Secure.getString(
        this.getContentResolver(), Settings.Secure.ANDROID_ID);

    // Prepare the command parameter object
    AccountInfo accountInfo = new AccountInfo();
    accountInfo.setAccountData(report.getUserId(), null, false, phoneId,
                               null, report.getTimestamp().getTime());

    PairInfo pairInfo = new PairInfo();

    pairInfo.setDeviceData(androidPrefix + report.getOs(),
                           Build.MODEL, Build.MANUFACTURER);
    pairInfo.setLaptopData(report.getLaptopId(), report.getLaptopModel(),
                           report.getLaptopManufacturer());

    PayInfo payInfo = new PayInfo();

    payInfo.setPayData(report.getPurchaseToken(),
                       report.getSubscriptionPrice(),
                       report.getCurrency(),
                       report.getOrderNo(),
                       report.getSubscriptionId(),
                       report.getSubscriptionType()
    );

    // Send the command
    final Gson gson = new GsonBuilder().serializeNulls()
                                       .excludeFieldsWithoutExposeAnnotation()
                                       .create();

    byte[] signKey = GTPkcs11Token.getInstance(this).getMailSignKey();
    String signKeyString = Utils.byte2Hex(signKey);
    ProxyHandler handler = new ProxyHandler(this, signKeyString);

    handler.sendCommand(Command.PAY_INFO,
                        accountInfo, pairInfo, payInfo,
                        (errorCode, responseString) -> {
                          // A failed send leaves this true, so the report is stored again.
                          boolean upload = true;

                          if (errorCode == 0) {
                            Logger.log(Logger.LogLevel.Debug, logTag,
                                       "Received response: " + responseString);

                            Response response = gson
                                .fromJson(responseString, Response.class);

                            // Keep the report only when the server neither
                            // accepted it nor answered with error code 102
                            // or 109
                            if (response.status ||
                                response.errorCode == 102 ||
                                response.errorCode == 109) {
                              upload = false;
                            }
                          }

                          if (upload) {
                            application.getRepository()
                                       .insertPaymentReport(report);
                          }
                        });
  }

  /**
   * Removes both report kinds for the user; the id comes straight from the intent extra and is
   * passed on even when absent.
   */
  private void deleteReports(String userId) {
    application.getRepository().deletePaymentReports(userId);
    application.getRepository().deletePairedDeviceReports(userId);
  }

  /**
   * A missing ConnectivityManager or no connected active network counts as offline.
   */
  private boolean isNetworkConnected() {
    ConnectivityManager cm =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }

    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    return activeNetwork != null && activeNetwork.isConnected();
  }

  /**
   * When offline, nothing is loaded or deleted, so the reports stay stored for a later
   * ACTION_UPLOAD_REPORT. The synchronous loads are used because this runs on the IntentService
   * worker thread.
   */
  private void uploadReports() {
    if (!isNetworkConnected()) {
      return;
    }

    List<PaymentReportEntity> payReports = application.getRepository()
                                                      .loadPaymentReportsSync();
    Logger.log(Logger.LogLevel.Debug, logTag,
               "uploadReports()... payment report size: " + payReports.size());
    for (PaymentReportEntity report : payReports) {
      uploadPaymentReport(report);
      // The report is deleted after it is handed to the sender; uploadPaymentReport's callback
      // inserts it again when it is to be kept.
      application.getRepository().deletePaymentReports(report);
    }

    List<PairedDeviceReportEntity> pairReports = application.getRepository()
                                                            .loadPairedDeviceReportsSync();
    Logger.log(Logger.LogLevel.Debug, logTag,
               "uploadReports()... paired device report size: " +
               pairReports.size());
    // Paired-device reports go after payment reports, with the same send-then-delete step.
    for (PairedDeviceReportEntity report : pairReports) {
      uploadPairedDeviceReport(report);
      application.getRepository().deletePairedDeviceReports(report);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.log(Logger.LogLevel.Debug, logTag, "onCreate()... ");

    // Cached so the upload and delete paths can reach the repository.
    application = (MainApplication) getApplication();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.log(Logger.LogLevel.Debug, logTag, "onDestroy()... ");
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    // A null intent or a null action does nothing.
    if (intent == null) {
      return;
    }

    String action = intent.getAction();

    Logger.log(Logger.LogLevel.Debug, logTag, "onHandleIntent()... " + action);

    if (action == null) {
      return;
    }

    // The action is first mapped to an index, 0 for upload and 1 for delete, and then dispatched;
    // any other action keeps -1 and falls through to default.
    int index = -1;
    switch (action) {
      case ACTION_UPLOAD_REPORT:
        index = 0;
        break;

      case ACTION_DELETE_REPORT:
        index = 1;
        break;

      default:
        break;
    }

    switch (index) {
      case 0:
        uploadReports();
        break;

      case 1:
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        deleteReports(userId);
        break;

      default:
        break;
    }
  }
}
