/*
 * Exposes FIDO UAF registration, authentication, deregistration, discovery and policy checks to an
 * app, along with local fingerprint-availability probes. Each public operation starts its own
 * worker thread. Where a server is involved, that thread fetches a UAF request through the shared
 * UAFServerConnector under a class-level lock. It then hands the request to an in-process
 * UafClient through an Intent whose extras carry both input and output, and for registration and
 * authentication uploads the client's answer. Registration saves a RegisteredInfo record keyed by
 * user name, authentication attaches that record to its client request, and deregistration deletes
 * it. A worker with a non-null callback reports exactly one result through postResult, which moves
 * delivery to the main thread.
 */
package com.gt.rpclientsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorvalia.biose.BioType;
import com.lorvalia.biose.biologinhelper.BioLoginHelper;
import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.authenticator.BioPromptWrapper;
import com.gt.fido.uafv1.authenticator.TokenLoginActivity;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.client.DEBUG;
import com.gt.fido.uafv1.client.RegisteredInfo;
import com.gt.fido.uafv1.client.UafClient;
import com.gt.fido.uafv1.core.AuthenticationRequest;
import com.gt.fido.uafv1.core.AuthenticatorInfo;
import com.gt.fido.uafv1.core.AuthenticatorSet;
import com.gt.fido.uafv1.core.ChannelBinding;
import com.gt.fido.uafv1.core.DiscoveryData;
import com.gt.fido.uafv1.core.ErrorCode;
import com.gt.fido.uafv1.core.ErrorCodes;
import com.gt.fido.uafv1.core.FidoException;
import com.gt.fido.uafv1.core.IntentType;
import com.gt.fido.uafv1.core.Operation;
import com.gt.fido.uafv1.core.RegistrationRequest;
import com.gt.fido.uafv1.core.ResponseMessage;
import com.gt.fido.uafv1.core.SendUAFResponse;
import com.gt.fido.uafv1.core.ServerResponse;
import com.gt.fido.uafv1.core.UAFMessage;
import com.gt.license.CheckLicense;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UAF RP(relay party) 继承功能实现类
 *
 */
public class RPClient {

    /**
     * Log tag shared by the outer class and every worker thread.
     */
    private final String logTag = RPClient.class.getSimpleName();
    /**
     * Kept for the client's lifetime and used from worker threads for license checks, bio type
     * lookup, permissions and system services; the constructor contract asks for the application
     * context.
     */
    private Context context;
    /**
     * Connector for every network step. It starts as StandardServerConnector and can be replaced
     * by setServerConnector.
     */
    private UAFServerConnector serverConnector;
    /**
     * Local store of RegisteredInfo records keyed by user name. It is written after a successful
     * registration, read by authentication and readRegisteredInfo, and cleared by deregistration.
     */
    private RegisteredInfoDbHelper registeredInfoStore;

    /**
     * 外部应用需要调用其他功能时，应用程序内部需要把当前 Context 一起通过该函数传入，请注意这里对于 context 有特殊要求，不能用 Activity 的 Context ，请用 getApplicationContext() 转换一下后再输入
     *
     * @param context
     */
    public RPClient(Context context) {
        // 保存应用程序的 AppConetxt 引用，确保 ASM 模块能执行到
        AppContextHelper.setAppContext(context);
        this.context = context;
        // Default connector. Call setServerConnector before starting tasks when custom HTTP or
        // HTTPS settings are needed.
        this.serverConnector = new StandardServerConnector(this.context);
        // 后台线程初始化 Token
        RPClientUtil.initTokenInBackground(context);
        // The store uses the same context; readRegisteredInfo and the three account-bound tasks
        // depend on it.
        registeredInfoStore = new RegisteredInfoDbHelper(this.context);
    }

    /**
     * 请求结果通知函数,供内部调用，请不要使用
     *
     * @param callback 回调函数
     * @param code     结果状态码
     * @param param1   存储的对象
     * @param param2   存储的对象
     */
    final void postResult(final RPClientCallback callback,
                          final RPClientCallback.RPClientResultCode code,
                          final Object param1,
                          final Object param2) {

        // The handler is bound to the main looper, so the callback runs on the UI thread whichever
        // worker thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        // Delivery is asynchronous: the worker continues while the notifier waits in the main
        // queue, so the callback never runs on the worker thread itself.
        handler.post(new ResultNotifier(this, callback, code, param1, param2));
    }

    /**
     * 打印生物识别图标的取消按钮响应，由于 Android 的生物识别的界面只允许在最上方，所以不允许打印额外的界面事件，来取消生物识别过程，通过这个接口函数才能取消生物识别验证过程。
     */
    public static void cancelBioPrompt() {
        // Static because it needs no RPClient state; it only forwards to TokenLoginActivity, which
        // owns the prompt.
        TokenLoginActivity.cancel();
    }

    /**
     * 用户指纹进行认证操作
     *
     * @param server_url 服务器URL
     * @param username   账号信息.产生唯一的账号信息，配合帐密登入使用
     * @param appid
     * @param callback   异步回调通知函数
     */
    public void authenticate(String server_url, String username, String appid, RPClientCallback callback) {
        (new AuthenticationTask(server_url, username, appid, callback)).start();
    }

    /**
     * 检查该设备是否支持 FIDO 免密登录
     *
     * @param server_url
     * @param callback
     */
    @Deprecated
    public void canFidoLogin(String server_url, RPClientCallback callback) {
        (new CheckPolicyTask(server_url,
                Operation.Auth, callback)).start();
    }

    /**
     * 检查 request 请求在设备上，使用指定 username 进行 FIDO 认证请求的结果。
     *
     * @param server_url
     * @param username
     * @param callback
     */
    public void checkAuthPolicy(String server_url, String username, RPClientCallback callback) {
        (new CheckPolicyTask(server_url,
                Operation.Auth, callback)).setUserName(username).start();
    }

    /**
     * 检查设备对于 FIDO UAF 协议的支持
     *
     * @return 返回值的含义如下
     *         0: 设备支持可以进行 FIDO 免密登入
     *         1: 设备不支持指纹
     *         11: 设备支持指纹，但是没有指纹
     *         -2: 没有指纹权限，或者没有设置锁屏
     *         -1: 系统版本低于 Android 6
     *         Android 9 及以上由生物识别检查结果决定
     */
    public int checkFingerAvail() {
        // FingerprintManager only exists from API 23, so older systems get -1 before any
        // permission or service lookup.
        if (Build.VERSION.SDK_INT < 23) {
            return -1;
        } else if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the whole answer comes from BioPromptWrapper, so the codes listed for
            // lower versions need not apply there.
            return new BioPromptWrapper(context).checkCanAuthenticate();
        } else {
            //调用指纹跟锁屏不同的权限
            if (context.checkSelfPermission("android.permission.USE_FINGERPRINT")
                    != PackageManager.PERMISSION_GRANTED) {
                // A missing USE_FINGERPRINT permission gives -2, the same code as an insecure lock
                // screen, so callers cannot tell the two cases apart.
                return -2;
            }
            // "keyguard" is the system's keyguard service name. A device with no secure lock
            // screen (PIN, pattern or password) also returns -2.
            KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
            if (!km.isKeyguardSecure()) {
                return -2;
            }
            FingerprintManager fingerprint = context.getSystemService(FingerprintManager.class);
            // A null manager is folded into the no-hardware code 1, just like an absent sensor.
            if (fingerprint == null || !fingerprint.isHardwareDetected()) {
                return 1;
            } else {
                // Example on API 26 with the permission granted and a secure lock: if the sensor
                // has at least one enrolled finger the result is 0, and if none is enrolled it is
                // 11.
                return fingerprint.hasEnrolledFingerprints()
                        ? 0
                        : 11;
            }
        }
    }

    /**
     * 检查设备内的指纹数据是否发生了变动
     *
     * @return 返回值的含义如下
     *         0: 设备支持指纹，且目前可以进行 FIDO 免密登入
     *         -3: 设备内的指纹发生过变化（指纹密钥失效）
     *         -4: 设备内的指纹发生过变化（新指纹检测密钥失效）
     *         其他值同 checkFingerAvail()
     */
    @TargetApi(Build.VERSION_CODES.M)
    public int checkFingerSetChanged() {

        // Any non-zero availability code is passed through unchanged, for example 11 when no
        // finger is enrolled. So -3 and -4 only appear when fingerprints are usable. This also
        // keeps the API 23 calls below from running on older systems, which already returned -1.
        int checkFingerResult = checkFingerAvail();
        if (checkFingerResult != 0) {
            return checkFingerResult;
        }
        // Both key checks use the same alias and run in this order. A key that fails both checks
        // reports -3, never -4.
        BioLoginHelper bioLoginHelper = new BioLoginHelper(context, 0L);
        if (!bioLoginHelper.isFingerKeyValid("FingerLoginAuthAESKey")) {
            return -3;
        }
        // Reached only when the first check passed, so -4 means the fingerprint key is valid but
        // the new-finger detection key is not.
        if (!bioLoginHelper.isNewFingerDetectionKeyValid("FingerLoginAuthAESKey")) {
            return -4;
        }
        // Zero here means availability and both key checks passed.
        return 0;
    }

    /**
     * 检查 request 请求在设备上，使用指定 username 进行 FIDO 注册请求的结果。
     *
     * @param server_url
     * @param username
     * @param callback
     */
    public void checkRegPolicy(String server_url, String username, RPClientCallback callback) {
        (new CheckPolicyTask(server_url,
                Operation.Reg, callback)).setUserName(username).start();
    }

    /**
     * 删除用户在指定服务器URL的账号的数据
     *
     * @param server_url
     * @param registeredInfo
     * @param callback
     */
    public void deregister(String server_url, RegisteredInfo registeredInfo, RPClientCallback callback) {
        (new DeregistrationTask(server_url, registeredInfo, callback)).start();
    }

    /**
     * 获得当前设备的 FIDO 功能的硬件信息
     *
     * @param callback
     */
    public void discover(RPClientCallback callback) {
        // Unlike the other operations, a null callback is caught before any thread starts, so
        // nothing is ever posted.
        if (null == callback) {
            Log.e(logTag, "in RPClient.DiscoverTask.onUAFClientResult: null callback");
            return;
        }
        (new DiscoverTask(callback)).start();
    }

    /**
     * Activity 消息处理接口函数，已经弃用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A null name returns null without touching the store. Any other name is looked up exactly as
     * the store matches it.
     */
    public RegisteredInfo readRegisteredInfo(String userName) {
        if (null == userName) {
            return null;
        }
        return this.registeredInfoStore.getByUserName(userName);
    }

    /**
     * Returns every stored record in the form the store produces.
     */
    public ArrayList<RegisteredInfo> readRegisteredInfo() {
        return this.registeredInfoStore.getAll();
    }

    /**
     * The user name goes to the server, and on success it also becomes the key of the saved
     * RegisteredInfo record.
     */
    public void register(String server_url, final String userName, RPClientCallback callback) {
        (new RPClient.RegistrationTask(server_url, userName, callback)).start();
    }

    /**
     * 设定 FIDO 服务器交互的封装函数。用以自定义不同 http/https 请求参数的时候使用。默认可以不设置
     *
     * @param connector 提供的接口封装
     * @return 返回 RPClient 原引用
     */
    public RPClient setServerConnector(UAFServerConnector connector) {
        // The connector's class name is read before the assignment, so passing null throws
        // NullPointerException here and the previous connector stays in place.
        Log.d(logTag, "Using custom ServerConnector: " + connector.getClass().getName());
        // Worker threads read this field at each network call, so swapping it can affect tasks
        // already running.
        this.serverConnector = connector;
        // Returning this lets the call chain directly after construction.
        return this;
    }

    /**
     * 手动调起 FIDO 指纹识别对话框时用。
     *
     * @param context
     * @param callback
     */
    public void startBioPrompt(Context context, RPClientCallback callback) {
        // Only the application context reaches TokenLoginThread, so an Activity passed in is not
        // held by the thread.
        Context cxt = context.getApplicationContext();
        (new TokenLoginThread(this, cxt, callback)).start();
    }

    /**
     * One-shot worker for a full authentication round: license check, auth request, local signing,
     * then response upload.
     */
    private class AuthenticationTask extends Thread {
        private RPClientCallback callback;
        /**
         * resultCode, errorCode and param2 are the three values posted from the finally block.
         * Each stage sets them before it fails, so the report reflects the stage that stopped the
         * flow.
         */
        private RPClientCallback.RPClientResultCode resultCode;
        private Object errorCode;
        private Object param2;
        private String userName;
        private String appUrl;
        /**
         * Sent with the auth request. CheckPolicyTask passes null in this slot instead.
         */
        private String appid;

        public AuthenticationTask(String server_url, String username, String appid, RPClientCallback callback) {
            this.appUrl = server_url;
            this.userName = username;
            this.appid = appid;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The check happens before the try block, so a null callback ends the thread with
            // nothing posted.
            if (null == callback) {
                Log.e(logTag, "null callback, in RPClient.AuthenticationTask");
                return;
            }
            // Defaults reported if an exception escapes before any stage has set its own values.
            resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
            errorCode = ErrorCode.UNKNOWN;
            param2 = null;
            try {
                long t1, t2;
                /**
                 * 1.向业务认证服务器申请一组认证请求(AuthenticationRequest)
                 */
                t1 = System.currentTimeMillis();
                /**
                 * 检查端侧 SDK 授权是否有效
                 */
                int licenseResult = CheckLicense.checkLicenseCodeTask(context);
                t2 = System.currentTimeMillis();
                Log.d(logTag, "CheckLicense takes time = " + (t2 - t1) + " ms");
                // A non-zero license code stops the flow with SERVER_ERROR and that code as
                // errorCode; the exception message becomes param2.
                if (0 != licenseResult) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = licenseResult;
                    throw new Exception("check License fail: " + CheckLicense.getCheckLicenseFailMessage(licenseResult));
                }
                Log.d(logTag, "UAF server URL = " + this.appUrl);
                StringBuilder responseSb = new StringBuilder();
                t1 = System.currentTimeMillis();
                int httpCode;
                // setServerUrl is static, so the URL and the request are set together under a lock
                // on the class. Without the lock, another task could change the URL between the
                // two calls. Every server call in this class uses the same pairing.
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    // The response body is appended to responseSb, and the return value is the
                    // HTTP status.
                    httpCode = serverConnector.authreq(userName, appid, responseSb);
                }
                t2 = System.currentTimeMillis();
                Log.d(logTag, "askAuthRequest: httpCode=" + httpCode + ", takes time(ms) = " + (t2 - t1));
                // Request and response bodies are logged only when DEBUG.DEBUG is on.
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "askAuthRequest: uafRequest= " + serverConnector.getSentData());
                    Log.d(logTag, "askAuthRequest: responseSb=" + responseSb.toString());
                }
                // Example: HTTP 500 yields SERVER_ERROR, errorCode 500, and param2 "ask
                // AuthenticationReqeust: http error: 500".
                if (httpCode != 200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = httpCode;
                    throw new Exception("ask AuthenticationReqeust: http error: " + httpCode);
                }
                ResponseMessage uafReturn;
                uafReturn = new ResponseMessage()
                        .parse(Operation.Auth, responseSb.toString());
                AuthenticationRequest authenticationRequest
                        = (AuthenticationRequest) uafReturn.getParsedRequest();
                int statusCode = uafReturn.getStatusCode();
                Log.d(logTag, "uafReturn.statusCode = " + statusCode);
                // Only ERROR_1200 is treated as success. Any other status becomes errorCode under
                // SERVER_ERROR.
                if (statusCode != ErrorCodes.ERROR_1200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = statusCode;
                    throw new Exception("ask AuthenticationReqeust: server return error");
                }

                /**
                 * 2.调用 UAF Client 本地端侧 SDK 进行签名操作，使用刚获得的认证请求(AuthenticationRequest)
                 */
                JSONObject additionalDataObj = new JSONObject();
                // If a record exists for this user, its text is embedded under the RegisteredInfo
                // key. Otherwise the additional data is the empty JSON object "{}".
                RegisteredInfo registeredInfo = registeredInfoStore.getByUserName(userName);
                if (registeredInfo != null) {
                    additionalDataObj.put("RegisteredInfo", registeredInfo.toString());
                }

                UAFMessage requestUAFMessage
                        = new UAFMessage(uafReturn.getUafRequest(), additionalDataObj.toString());
                // Every channel-binding field is null.
                ChannelBinding channelBinding = new ChannelBinding(null, null, null, null);
                // The Intent is never sent to the system. UafClient.handleIntent processes it
                // in-process and writes its outputs, the errorCode and message extras, back into
                // this same object.
                Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                intent.setType("application/fido.uaf_client+json");
                intent.putExtra("UAFIntentType", IntentType.UAF_OPERATION.name());
                intent.putExtra("message", requestUAFMessage.toString());
                intent.putExtra("channelBindings", channelBinding.toString());
                int resultCodeInt = new UafClient().handleIntent(intent);
                // If the errorCode extra is missing, it falls back to UNKNOWN.
                errorCode = ErrorCode.valueOf(
                        intent.getShortExtra("errorCode", ErrorCode.UNKNOWN.getValue()));
                Log.d(logTag, "in RPClient.AuthenticationTask, resultCode=" + resultCodeInt
                        + ", errorCode=" + errorCode);

                // This return still runs the finally block, which posts CLIENT_ERROR with the
                // client's errorCode and a null param2.
                if (resultCodeInt != Activity.RESULT_OK) {
                    resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
                    return;
                }

                /**
                 * 3.上传业务认证服务器，并获得认证执行结果
                 */
                String mesage = intent.getStringExtra("message");
                // The message extra now holds the client's answer. If it cannot be parsed, the
                // task fails as CLIENT_ERROR with the client's errorCode still set.
                UAFMessage responseUAFMessage
                        = new UAFMessage().parse(mesage);
                if (responseUAFMessage == null) {
                    throw new Exception("UAFMessage from UAFClient parse error");
                }
                // Wraps the signed message for upload. Unlike registration, no user name is
                // attached.
                SendUAFResponse uafResponse = new SendUAFResponse().setUAFMessage(responseUAFMessage);
                t1 = System.currentTimeMillis();
                // A fresh buffer keeps the step-one response out of the upload's response.
                responseSb = new StringBuilder();
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    httpCode = serverConnector.authresp(uafResponse, responseSb);
                }
                t2 = System.currentTimeMillis();
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "authResp: uafResponse=" + uafResponse.toString());
                    Log.d(logTag, "authResp: httpCode=" + httpCode + ", takes time(ms) = " + (t2 - t1));
                    Log.d(logTag, "authResp: responseSb=" + responseSb.toString());
                }

                ServerResponse serverReturn =
                        new ServerResponse().parse(responseSb.toString());
                // A non-200 status or an unparseable body gives SERVER_ERROR, while errorCode
                // still holds the client's code.
                if (httpCode != HttpURLConnection.HTTP_OK || serverReturn == null) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    throw new FidoException("send AuthenticationResponse: http error: " + httpCode);
                }
                // From here on, errorCode is the server's final status. Example: status 1200 gives
                // SUCC with "Authentication completed successfully!", and any other status gives
                // SERVER_ERROR with "Authentication failed!".
                errorCode = serverReturn.getStatusCode();
                if ((int) errorCode == ErrorCodes.ERROR_1200) {
                    resultCode = RPClientCallback.RPClientResultCode.SUCC;
                    param2 = "Authentication completed successfully!";
                } else {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    param2 = "Authentication failed!";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message replaces param2, while resultCode and errorCode keep
                // whatever the failing stage set.
                param2 = e.getMessage();
            } finally {
                // Runs on every path past the callback check, including the early return after a
                // client failure.
                postResult(callback, resultCode, errorCode, param2);
            }
        }
    }

    /**
     * Same three-stage flow as authentication, except the ASM bio type is set before signing and a
     * RegisteredInfo record is saved on success.
     */
    private class RegistrationTask extends Thread {
        private RPClientCallback callback;
        private RPClientCallback.RPClientResultCode resultCode;
        private Object errorCode;
        private Object param2;
        /**
         * Parsed from the client's additional data, then completed with the user name and server
         * fields before it is saved.
         */
        private RegisteredInfo registeredInfo;
        private String userName;
        private String appUrl;

        public RegistrationTask(String server_url, String username, RPClientCallback callback) {
            this.appUrl = server_url;
            this.userName = username;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (null == callback) {
                Log.e(logTag, "null callback, in RPClient.RegistrationTask");
                return;
            }
            final String packageName = context.getPackageName();

            //
            // 启动调用 FIDO 服务端 SDK 的注册策略的方法顺序
            // 1. 获取挑战码，申请步骤2中用的签名数据 （该步骤在 RP 实现时，由业务服务器方实现）
            // 2. 调用 UAF Client 端的 SDK 对挑战码进行签名（UAFClient 类实现的本地接口）
            // 3. 上传签名后的数据，该步骤在 RP 实现时，由业务服务器方实现）
            // 4. 根据结果进入下一步相关的业务处理或者结束认证
            //

            resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
            // Same defaults as authentication, reported if an unexpected exception escapes early.
            errorCode = ErrorCode.UNKNOWN;
            this.param2 = null;

            try {
                long t1, t2;
                /**
                 * 1.向业务认证服务器申请一组注册请求(RegistrationRequest)
                 */
                t1 = System.currentTimeMillis();
                // License rule as in authentication: any non-zero code aborts with SERVER_ERROR.
                int licenseResult = CheckLicense.checkLicenseCodeTask(context);
                t2 = System.currentTimeMillis();
                Log.d(logTag, "CheckLicense takes time = " + (t2 - t1) + " ms");
                if (0 != licenseResult) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = licenseResult;
                    throw new Exception("check License fail: " + CheckLicense.getCheckLicenseFailMessage(licenseResult));
                }

                Log.d(logTag, "UAF server URL = " + this.appUrl);
                StringBuilder responseSb = new StringBuilder();
                t1 = System.currentTimeMillis();
                int httpCode;
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    // regreq takes only the user name; there is no appid for registration.
                    httpCode = serverConnector.regreq(userName, responseSb);
                }
                t2 = System.currentTimeMillis();
                Log.d(logTag, "askRegRequest: httpCode=" + httpCode + ", takes time(ms) = " + (t2 - t1));
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "askRegRequest: uafRequest= " + serverConnector.getSentData());
                    Log.d(logTag, "askRegRequest: responseSb=" + responseSb.toString());
                }
                // Example: HTTP 404 gives SERVER_ERROR with errorCode 404.
                if (httpCode != 200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = httpCode;
                    throw new Exception("ask RegistrationnReqeust: http error");
                }
                ResponseMessage uafReturn = new ResponseMessage()
                        .parse(Operation.Reg, responseSb.toString());
                RegistrationRequest registrationRequest
                        = (RegistrationRequest) uafReturn.getParsedRequest();
                int statusCode = uafReturn.getStatusCode();
                Log.d(logTag, "uafReturn.statusCode = " + statusCode);
                // Any status other than ERROR_1200 aborts with that status as errorCode.
                if (statusCode != ErrorCodes.ERROR_1200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = statusCode;
                    throw new Exception("ask RegistrationnReqeust: server return error");
                }

                /**
                 * 2.调用 UAF Client 本地端侧 SDK 进行签名操作，使用刚获得的注册请求(RegistrationRequest)
                 */
                UAFMessage requestUAFMessage
                        = new UAFMessage(uafReturn.getUafRequest(), null);
                // Unlike authentication, the request message carries null additional data.
                ChannelBinding channelBinding = new ChannelBinding(null, null, null, null);
                Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                intent.setType("application/fido.uaf_client+json");
                intent.putExtra("UAFIntentType", IntentType.UAF_OPERATION.name());
                intent.putExtra("message", requestUAFMessage.toString());
                intent.putExtra("channelBindings", channelBinding.toString());
                // The bio type is pushed into AsmHelper's static setting before handleIntent, so
                // the ASM sees it during this operation. Placing these lines after the call would
                // leave the previous setting in effect.
                BioType type = RPClientUtil.getBioType(context);
                AsmHelper.setBioType(type);
                Log.d(logTag, "Set BioType to ASM module: " + type);
                int resultCodeInt = new UafClient().handleIntent(intent);
                errorCode = ErrorCode.valueOf(
                        intent.getShortExtra("errorCode", ErrorCode.UNKNOWN.getValue()));
                Log.d(logTag, "in RPClient.RegistrationTask, resultCode=" + resultCodeInt
                        + ", errorCode=" + errorCode);

                // The client failed. The finally block posts CLIENT_ERROR with the client's
                // errorCode, and nothing is stored.
                if (resultCodeInt != Activity.RESULT_OK) {
                    resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
                    return;
                }

                /**
                 * 3.上传业务认证服务器，并获得注册执行结果
                 */

                String mesage = intent.getStringExtra("message");
                UAFMessage responseUAFMessage
                        = new UAFMessage().parse(mesage);
                // Parse failure is reported as CLIENT_ERROR carrying the client's errorCode.
                if (responseUAFMessage == null) {
                    throw new Exception("UAFMessage from UAFClient parse error");
                }

                SendUAFResponse uafResponse = new SendUAFResponse().setUAFMessage(responseUAFMessage);
                // The user name is attached to the upload, which authentication does not do.
                uafResponse.setUserName(userName);

                // Parsed before the upload. It may be null, which the success branch handles.
                registeredInfo = new RegisteredInfo().parse(responseUAFMessage.getAdditionalData());

                t1 = System.currentTimeMillis();
                responseSb = new StringBuilder();
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    // Uploads the signed response under the same URL lock as the request.
                    httpCode = serverConnector.regresp(uafResponse, responseSb);
                }
                t2 = System.currentTimeMillis();
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "regResp: uafResponse=" + uafResponse.toString());
                    Log.d(logTag, "regResp: httpCode=" + httpCode + ", takes time(ms) = " + (t2 - t1));
                    Log.d(logTag, "regResp: responseSb=" + responseSb.toString());
                }

                ServerResponse serverReturn =
                        new ServerResponse().parse(responseSb.toString());
                // A non-200 status or an unparseable body gives SERVER_ERROR with the client's
                // errorCode, and the database stays unchanged.
                if (httpCode != HttpURLConnection.HTTP_OK || serverReturn == null) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    throw new FidoException("send RegistrationResponse: http error: " + httpCode);
                }
                errorCode = serverReturn.getStatusCode();

                // Only a server success writes to the database. Any other status leaves it
                // untouched and reports "Registration failed!".
                if ((int) errorCode == ErrorCodes.ERROR_1200) {
                    // server returned success status: method completed successfully
                    serverConnector.setServerResponse(serverReturn);
                    if (registeredInfo == null) {
                        // registeredInfo maybe parsed from responseUAFMessage
                        registeredInfo = new RegisteredInfo();
                    }
                    registeredInfo.setUserName(userName);
                    // aaid and keyID come from the server response and override anything parsed
                    // earlier. Deregistration later refuses a record where either one is null.
                    registeredInfo.setAaid(serverConnector.getServerResponseField("aaid"));
                    registeredInfo.setKeyID(serverConnector.getServerResponseField("keyID"));
                    // Saved under the user name, the same key that readRegisteredInfo and
                    // deleteByUserName use.
                    registeredInfoStore.saveInfo(registeredInfo);

                    resultCode = RPClientCallback.RPClientResultCode.SUCC;
                    param2 = "Registration completed successfully!";
                } else {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    param2 = "Registration failed!";
                }
            } catch (Exception e) {
                e.printStackTrace();
                param2 = e.getMessage();
            } finally {
                // Posts on every path past the callback check, including the client-failure
                // return.
                postResult(callback, resultCode, errorCode, param2);
            }
        }
    }

    /**
     * Asks the server for a deregistration request for the record's user, aaid and keyID, lets the
     * local client delete the key, then removes the local record. Unlike registration and
     * authentication, no license check is made.
     */
    private class DeregistrationTask extends Thread {
        /**
         * Same three reporting fields as the other tasks. On success param2 becomes the removed
         * record rather than a message.
         */
        private RPClientCallback callback;
        private RPClientCallback.RPClientResultCode resultCode;
        private Object errorCode;
        private Object param2;
        private RegisteredInfo registeredInfo;
        private String appUrl;

        public DeregistrationTask(String server_url, RegisteredInfo info, RPClientCallback callback) {
            this.appUrl = server_url;
            this.registeredInfo = info;
            this.callback = callback;
        }

        @Override
        public void run() {
            // As in the other tasks, a null callback ends the thread with nothing posted.
            if (null == callback) {
                Log.e(logTag, "null callback, in RPClient.DeregistrationTask");
                return;
            }
            resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
            errorCode = ErrorCode.UNKNOWN;
            this.param2 = null;

            try {
                // A null record or a missing aaid or keyID fails before any network call. It is
                // reported as CLIENT_ERROR with UNKNOWN and the exception message.
                if (this.registeredInfo == null) {
                    throw new NullPointerException("in RPClient.DeregistrationTask: null RegedInfo!!");
                }
                String aaid = this.registeredInfo.getAaid();
                String keyID = this.registeredInfo.getKeyID();
                if (aaid == null || keyID == null) {
                    throw new NullPointerException("in RPClient.DeregistrationTask: null aaid or keyID");
                }

                Log.d(logTag, "UAF server URL = " + this.appUrl);
                StringBuilder responseSb = new StringBuilder();
                // The user name comes from the record, not from the caller, and is the key deleted
                // on success.
                String userName = this.registeredInfo.getUserName();
                int httpCode;
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    httpCode = serverConnector.dereg(userName, aaid, keyID, responseSb);
                }
                Log.d(logTag, "askDeregRequest: httpCode=" + httpCode);
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "askDeregRequest: uafRequest= " + serverConnector.getSentData());
                    Log.d(logTag, "askDeregRequest: responseSb=" + responseSb.toString());
                }
                // A non-200 status aborts with SERVER_ERROR and the HTTP code as errorCode.
                if (httpCode != 200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = httpCode;
                    throw new Exception("ask DeregistrationReqeust: http error : " + httpCode);
                }
                ResponseMessage uafReturn;
                uafReturn = new ResponseMessage()
                        .parse(Operation.Dereg, responseSb.toString());
                AuthenticatorSet authenticatorSet
                        = (AuthenticatorSet) uafReturn.getParsedRequest();
                int statusCode = uafReturn.getStatusCode();
                Log.d(logTag, "uafReturn.statusCode = " + statusCode);
                // Any status other than ERROR_1200 aborts with that status under SERVER_ERROR.
                if (statusCode != ErrorCodes.ERROR_1200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = statusCode;
                    throw new Exception("ask DeregistrationReqeust: server return error");
                }

                /**
                 * 2.调用 UAF Client 本地端侧 SDK 进行删除操作，使用刚获得的认证请求(AuthenticatorSet)
                 */

                {
                    // The full record travels as additional data, the same way authentication
                    // sends it.
                    JSONObject additionalDataObj = new JSONObject();
                    additionalDataObj.put("RegisteredInfo", registeredInfo.toString());

                    UAFMessage requestUAFMessage
                            = new UAFMessage(uafReturn.getUafRequest(), additionalDataObj.toString());
                    ChannelBinding channelBinding = new ChannelBinding(null, null, null, null);
                    Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                    intent.setType("application/fido.uaf_client+json");
                    intent.putExtra("UAFIntentType", IntentType.UAF_OPERATION.name());
                    intent.putExtra("message", requestUAFMessage.toString());
                    intent.putExtra("channelBindings", channelBinding.toString());
                    int resultCodeInt = new UafClient().handleIntent(intent);
                    errorCode = ErrorCode.valueOf(
                            intent.getShortExtra("errorCode", ErrorCode.UNKNOWN.getValue()));
                    Log.d(logTag, "in RPClient.DeregistrationTask, resultCode=" + resultCodeInt
                            + ", errorCode=" + errorCode);
                    // Both RESULT_OK and NO_ERROR are required. Otherwise the record stays,
                    // resultCode stays CLIENT_ERROR, and param2 stays null.
                    if (resultCodeInt == Activity.RESULT_OK
                            && errorCode == ErrorCode.NO_ERROR) {
                        // The local record goes once the client has removed the key.
                        registeredInfoStore.deleteByUserName(userName);
                        resultCode = RPClientCallback.RPClientResultCode.SUCC;
                        // On success param2 is the RegisteredInfo that was removed, not a message
                        // string.
                        param2 = registeredInfo;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                param2 = e.getMessage();
            } finally {
                // Posts on every path past the callback check.
                postResult(callback, resultCode, errorCode, param2);
            }
        }
    }

    /**
     * Asks the local client which authenticators it has, with no server call and no license check.
     */
    private class DiscoverTask extends Thread {
        private RPClientCallback callback;
        private RPClientCallback.RPClientResultCode resultCode;
        private Object errorCode;

        public DiscoverTask(RPClientCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A null callback ends the thread with nothing posted, though discover already filters
            // this case.
            if (null == this.callback) {
                Log.e(logTag, "in RPClient.DiscoverTask: null callback");
                return;
            }
            this.resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR;
            this.errorCode = ErrorCode.UNKNOWN;
            DiscoveryData discoveryData = null;

            try {
                Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                intent.setType("application/fido.uaf_client+json");
                // A DISCOVER intent needs no message or channel-binding extras.
                intent.putExtra("UAFIntentType", IntentType.DISCOVER.name());
                int resultCodeInt = new UafClient().handleIntent(intent);
                this.errorCode = ErrorCode.valueOf(
                        intent.getShortExtra("errorCode", ErrorCode.UNKNOWN.getValue()));
                if (DEBUG.DEBUG) {
                    Log.d(logTag, "client errorCode=" + this.errorCode);
                }

                // On RESULT_OK the discoveryData extra is parsed and SUCC is set before the
                // logging loop. An exception raised after that point still posts SUCC together
                // with the parsed data.
                if (resultCodeInt == Activity.RESULT_OK) {
                    String discoveryDataStr = intent.getStringExtra("discoveryData");
                    discoveryData = new DiscoveryData()
                            .parse(discoveryDataStr);
                    this.resultCode = RPClientCallback.RPClientResultCode.SUCC;

                    for (AuthenticatorInfo authenticatorInfo : discoveryData.getAvailableAuthenticators()) {
                        Log.d(logTag, "in RPClient, authenticator discovered: " + authenticatorInfo.getAaid().toString());
                    }
                }
            } catch (Exception e) {
                // Only the stack trace is printed; the posted values stay as last set.
                e.printStackTrace();
            } finally {
                // The parsed DiscoveryData, or null when the client failed, fills the last
                // callback slot.
                postResult(this.callback, this.resultCode, this.errorCode, discoveryData);
            }
        }
    }

    /**
     * Fetches a registration or authentication request from the server and has the local client
     * judge whether it could be satisfied, without signing or uploading anything.
     */
    private class CheckPolicyTask extends Thread {
        private RPClientCallback callback;
        private RPClientCallback.RPClientResultCode resultCode;
        private Object errorCode;
        /**
         * Stays null when the task was started by canFidoLogin, which never calls setUserName, so
         * the server request then carries a null user name.
         */
        private String userName;
        private String appUrl;
        private Operation operation;

        public CheckPolicyTask(String server_url, Operation opr, RPClientCallback callback) {
            this.appUrl = server_url;
            this.operation = opr;
            this.callback = callback;
        }

        /**
         * Returns this so it can be chained before start().
         */
        public CheckPolicyTask setUserName(String name) {
            this.userName = name;
            return this;
        }

        @Override
        public void run() {
            if (null == callback) {
                Log.e(logTag, "null callback, in RPClient.CheckPolicyTask");
                return;
            }
            resultCode = RPClientCallback.RPClientResultCode.CLIENT_ERROR    ;
            errorCode = ErrorCode.UNKNOWN;
            int httpCode;
            try {
                StringBuilder responseSb = new StringBuilder();

                // Same static-URL pairing lock as the other tasks.
                synchronized (UAFServerConnector.class) {
                    UAFServerConnector.setServerUrl(this.appUrl);
                    if (operation == Operation.Reg) {
                        // CheckPolicyTask for Operation.Reg
                        httpCode = serverConnector.regreq(userName, responseSb);
                    } else if (operation == Operation.Auth) {
                        // CheckPolicyTask for Operation.Auth
                        httpCode = serverConnector.authreq(userName, null, responseSb);
                    } else {
                        // Any other operation logs and returns. The lock is released, and the
                        // finally block still posts CLIENT_ERROR with UNKNOWN.
                        Log.e(logTag, "bad Operation type for checkPolicy: " + operation);
                        return;
                    }
                }
                Log.d(logTag, "uafRequest=" + serverConnector.getSentData());
                Log.d(logTag, "askPolicy: httpCode=" + httpCode);
                Log.d(logTag, "askPolicy: responseSb=" + responseSb.toString());
                // A non-200 status is only logged. Parsing continues, and the parsed status code
                // decides what happens next.
                if (httpCode != 200) {
                    Log.e(logTag, "connecting server error");
                }
                // The body is parsed with the same operation that fetched it.
                ResponseMessage uafReturn = (operation == Operation.Reg) ?
                        new ResponseMessage().parse(Operation.Reg, responseSb.toString()) :
                        new ResponseMessage().parse(Operation.Auth, responseSb.toString());
                int statusCode = uafReturn.getStatusCode();
                Log.d(logTag, "statusCode = " + statusCode);
                // A status other than ERROR_1200 returns with SERVER_ERROR and that status, which
                // the finally block posts.
                if (statusCode != ErrorCodes.ERROR_1200) {
                    resultCode = RPClientCallback.RPClientResultCode.SERVER_ERROR;
                    errorCode = statusCode;
                    return;
                }
                UAFMessage requestUAFMessage
                        = new UAFMessage(uafReturn.getUafRequest(), null);
                Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
                intent.setType("application/fido.uaf_client+json");
                // A CHECK_POLICY intent carries the server's request but no channel bindings.
                intent.putExtra("UAFIntentType", IntentType.CHECK_POLICY.name());
                intent.putExtra("message", requestUAFMessage.toString());
                int resultCodeInt = new UafClient().handleIntent(intent);
                errorCode = ErrorCode.valueOf(
                        intent.getShortExtra("errorCode", ErrorCode.UNKNOWN.getValue()));
                Log.d(logTag, "in RPClient.CheckPolicyTask, resultCode=" + resultCodeInt
                        + ", errorCode=" + errorCode);
                // SUCC only means the client ran the check. Callers must read the verdict from the
                // errorCode slot.
                if (resultCodeInt == Activity.RESULT_OK) {
                    // result of checkPolicy is set in "errorCode"
                    resultCode = RPClientCallback.RPClientResultCode.SUCC;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The errorCode goes in the first payload slot, and the second slot is always null
                // for policy checks.
                postResult(callback, resultCode, errorCode, null);
            }
        }
    }
}
