/*
 * Runs as a sticky foreground service that accepts Bluetooth connections from computers and
 * answers their CTAP frames for pairing, unlock requests and FIDO U2F. ServerSocketCallback
 * creates a DeviceSession and a ConnectedThread for each address, and only the device in
 * pairingAddress is served while the others get Busy. Registration runs GetDeviceInfo, an Init
 * command, its Final command and ResponseStatus, tracked in the thread's SessionState, with keys
 * held in DeviceSession.authInfo until ResponseStatus saves them to the token and database. Where
 * the user must confirm, a thread shows a prompt and blocks in awaitAuthResult until
 * AuthenticationStateReceiver posts the outcome.
 */
package com.lorvalia.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gt.common.NotExportedReceiver;
import com.lorvalia.bluetooth.CTAPCommandConstants;
import com.lorvalia.bluetooth.CTAPCommandParser;
import com.lorvalia.bluetooth.CTAPFrameConstants;
import com.lorvalia.bluetooth.CTAPFrameParser;
import com.lorvalia.bluetooth.CTAPGetDeviceInfo;
import com.lorvalia.bluetooth.CTAPKeepAlive;
import com.lorvalia.bluetooth.CTAPPing;
import com.lorvalia.bluetooth.CTAPRegisterCDFAndCPSecureFinalV2;
import com.lorvalia.bluetooth.CTAPRegisterCDFAndCPSecureInitV2;
import com.lorvalia.bluetooth.CTAPRegisterCredentialSecureFinal;
import com.lorvalia.bluetooth.CTAPRegisterCredentialSecureInit;
import com.lorvalia.bluetooth.CTAPRequestCDFV2;
import com.lorvalia.bluetooth.CTAPRequestCPSecure;
import com.lorvalia.bluetooth.CTAPRequestCredentialSecure;
import com.lorvalia.bluetooth.CTAPResponseStatus;
import com.lorvalia.bluetooth.GTBluetooth;
import com.lorvalia.bluetooth.GTBluetoothException;
import com.lorvalia.main.db.dao.Fido2HistoryDao;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.SupportedDeviceModel;
import com.lorvalia.main.model.UnlockMode;
import com.lorvalia.main.model.UserScheme;
import com.lorvalia.main.ui.AuthenticationActivity;
import com.lorvalia.main.ui.DevicePairingActivity;
import com.lorvalia.main.ui.Fido2UpgradeNowActivity;
import com.lorvalia.main.ui.MainActivity;
import com.lorvalia.main.ui.ServiceActivity;
import com.lorvalia.main.viewmodel.Fido2HistoryViewModel;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.AesEnDecryption;
import com.lorvalia.utility.RsaEnDecryption;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.lorvalia.utility.log.Logger;
import com.gt.fido.u2f.FidoResult;
import com.gt.fido.u2f.U2FProcessor;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainService extends Service {
    /**
     * Hands bound clients the service object itself, so a caller in the same process can cast the
     * IBinder returned by onBind and call the service's public methods directly.
     */
    public class MyBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    /**
     * Per-address state shared by the ConnectedThread that reads the link, its worker threads and
     * the receivers. It holds host details gathered from requests, the registration state object
     * in authInfo, and the lock and flag pair that lets a thread block until the user answers a
     * prompt. authStatus starts as Error, which the status switches treat as a failure.
     */
    private class DeviceSession {
        final String deviceAddress;
        ConnectedThread connectionThread;
        final Object lock = new Object();
        AuthenticationStatus authStatus = AuthenticationStatus.Error;
        boolean authResultReady;

        /**
         * Host platform and versions come from GetDeviceInfo; platform is later written into the
         * token and into the computer record when registration completes.
         */
        int protocolVersion;
        CTAPCommandConstants.Platform platform;
        byte[] hostOsVersion;
        byte[] hostAppVersion;
        String manufacturer;
        String modelName;
        byte[] hardwareId;
        byte[] computerId;
        String domainName;
        String accountName;
        String userName;
        /**
         * Holds whichever of CdfInitState, WinRegistrationState, MacInitState or
         * MacRegistrationState the latest registration step produced. Each Final handler checks
         * the type before using it, and ConnectedThread.interrupt clears it so that keys do not
         * outlive the session.
         */
        Object authInfo;

        DeviceSession(String address, ConnectedThread thread) {
            deviceAddress = address;
            connectionThread = thread;
        }

        /** Called before a prompt is shown, so that only an answer from then on ends awaitAuthResult. */
        void expectAuthResult() {
            synchronized (lock) {
                authResultReady = false;
            }
        }

        /**
         * Blocks until postAuthResult sets the flag, and the loop checks again after every
         * wake-up, so a spurious wake-up cannot end the wait early. Interrupting the waiting
         * thread raises InterruptedException, which is how stopAuthResultProcessing and
         * ConnectedThread.interrupt release a thread that is stuck on a prompt.
         */
        void awaitAuthResult() throws InterruptedException {
            synchronized (lock) {
                while (!authResultReady)
                    lock.wait();
            }
        }

        /**
         * Called from AuthenticationStateReceiver on the main thread. authStatus is written before
         * the monitor is entered, and the waiter reads it only after it has re-acquired the same
         * monitor, so the waiter sees the new value. notify wakes only one waiting thread.
         */
        void postAuthResult(AuthenticationStatus status) {
            authStatus = status;
            synchronized (lock) {
                authResultReady = true;
                lock.notify();
            }
        }
    }

    /**
     * ArrayList whose mutators and address lookup are synchronized on the list, because
     * foundDevice, the receivers on the main thread and each ConnectedThread all touch it.
     * findByAddress returns the first session with a matching address, or null when none matches.
     * foundDevice does not check for duplicates, so an earlier session for an address shadows a
     * later one until it is removed.
     */
    private class DeviceSessionList extends ArrayList<DeviceSession> {
        @Override
        public synchronized boolean add(DeviceSession o) {
            return super.add(o);
        }

        @Override
        public synchronized boolean remove(Object o) {
            return super.remove(o);
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }

        public synchronized DeviceSession findByAddress(@NonNull String address) {
            for (DeviceSession o : this)
                if (address.equals(o.deviceAddress))
                    return o;
            return null;
        }
    }

    /**
     * Steps of one connection's exchange, held in ConnectedThread.state. Each registration Final
     * command is accepted only when the state is the matching InitCommandSent value. The
     * Bluetooth-off and disconnect handlers report a pairing failure for every state except
     * AppNeedToUpdate and the four Request and Response states.
     */
    enum SessionState {
        NotInitialized,
        AppNeedToUpdate,
        FirstCommandReceived,
        CDFInitCommandReceived,
        CDFInitCommandSent,
        CDFFinalCommandReceived,
        CDFFinalCommandSent,
        MacInitCommandReceived,
        MacInitCommandSent,
        MacFinalCommandReceived,
        MacFinalCommandSent,
        RequestCommandReceived,
        RequestCommandSent,
        ResponseCommandReceived,
        ResponseCommandSent
    }

    /**
     * Holds the 32-byte session key made by the CDF Init step until the Final step decrypts the
     * host password with it. The constructor copies the array, so later changes to the caller's
     * buffer do not reach it.
     */
    private class CdfInitState {
        final byte[] key;

        CdfInitState(byte[] _key) {
            key = _key.clone();
        }
    }

    /**
     * Result of handleCdfFinalRegistration, kept until a successful ResponseStatus for the
     * Register operation passes these four arrays to saveWinRegistrationData. The arrays are
     * stored as given, not copied.
     */
    private class WinRegistrationState {
        final byte[] computerId;
        final byte[] deviceKey;
        final byte[] serviceKey;
        final byte[] password;

        WinRegistrationState(byte[] id, byte[] devKey, byte[] sevKey, byte[] pwd) {
            computerId = id;
            deviceKey = devKey;
            serviceKey = sevKey;
            password = pwd;
        }
    }

    /**
     * Key and both nonces from handleCredentialInitRegistration. handleCredentialFinalRegistration
     * joins the nonces and encrypts them under the key to derive the key that decrypts the host
     * password.
     */
    private class MacInitState {
        final byte[] key;
        final byte[] desktopNonce;
        final byte[] mobileNonce;

        MacInitState(byte[] k, byte[] desktopN, byte[] mobileN) {
            key = k;
            desktopNonce = desktopN;
            mobileNonce = mobileN;
        }
    }

    /**
     * Result of handleCredentialFinalRegistration, kept for saveMacRegistrationData. deviceKey
     * here is the session key from the Init step, not a newly generated key.
     */
    private class MacRegistrationState {
        final byte[] computerId;
        final byte[] password;
        final byte[] deviceKey;

        MacRegistrationState(byte[] id, byte[] pwd, byte[] devKey) {
            computerId = id;
            password = pwd;
            deviceKey = devKey;
        }
    }

    /**
     * Keeps the service in the foreground with an ongoing notification. On API 23 and later it
     * calls Service.startForeground directly. Below that, the constructor looks up startForeground
     * or setForeground on the context once by reflection, and later calls use whichever was found.
     */
    private class ForegroundNotifier {
        private final Class<?>[] runningSignature = new Class[] { int.class, Notification.class };
        private final Class<?>[] boolSignature = new Class[] { boolean.class };

        private NotificationManager notificationManager;
        private Method startForegroundMethod = null;
        private Method setForegroundMethod = null;

        private Object[] startForegroundArgs = new Object[2];
        private Object[] setForegroundArgs = new Object[1];

        private Context context;

        ForegroundNotifier(Context c) {
            context = c;
            // getSystemService belongs to the enclosing service, so this notifier must be built
            // after the service is attached to its context, as initialize does from onCreate.
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            resolveForegroundMethods();
        }

        private void resolveForegroundMethods() {
            // On API 23 and later both Method fields stay null, because startForegroundCompat
            // takes the direct path there without reading them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            try {
                startForegroundMethod = context.getClass().getMethod("startForeground", runningSignature);
                if (startForegroundMethod != null) return;
            } catch (NoSuchMethodException e) {
                Logger.log(Logger.LogLevel.Error, logTag, "Can not found startForeground method.");
            }

            // setForeground is looked up only when startForeground could not be resolved, since
            // the earlier branch returns as soon as it finds that method.
            try {
                setForegroundMethod = context.getClass().getMethod("setForeground", boolSignature);
            } catch (NoSuchMethodException e) {
                Logger.log(Logger.LogLevel.Error, logTag, "Can not found setForeground method.");
            }
        }

        /**
         * Runs a reflected method on the context. Exceptions thrown by the call itself or by
         * access checks are caught and ignored.
         */
        private void invokeMethod(Method method, Object[] args) {
            try {
                method.invoke(context, args);
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }

        /**
         * Picks the foreground call by platform level. API 23 and later use direct
         * startForeground, lower levels use the reflected startForeground(int, Notification), and
         * the last resort is setForeground(true) plus a plain notify with the same id. Below API
         * 23 with neither method found, nothing is shown. The argument arrays are fields that
         * every call reuses.
         */
        private void startForegroundCompat(int id, Notification notification) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startForeground(id, notification);
                return;
            }

            if (startForegroundMethod != null) {
                startForegroundArgs[0] = id;
                startForegroundArgs[1] = notification;
                invokeMethod(startForegroundMethod, startForegroundArgs);
                return;
            }

            if (setForegroundMethod != null) {
                setForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(setForegroundMethod, setForegroundArgs);
                notificationManager.notify(id, notification);
            }
        }

        private void createChannel(Globals.NotificationChannels channel) {
            // Notification channels exist only from API 26. On earlier platforms the channel id
            // given to the builder is ignored.
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            // The channel id is the channel's integer id written as text, and
            // showRunningNotification uses the same integer as the notification id. Creating a
            // channel that already exists does not create a second one, so calling this before
            // every notification is harmless. MIN importance with no badge keeps the ongoing
            // notification unobtrusive.
            NotificationChannel notificationChannel = new NotificationChannel(
                    Integer.toString(channel.mChannelId),
                    getString(channel.mNotificationNameId),
                    NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        /**
         * Called from onCreate, onStartCommand and every Bluetooth state change. Because the id
         * never changes, each call replaces the text of the one ongoing notification instead of
         * adding another. Tapping the notification opens MainActivity.
         */
        void showRunningNotification(String title) {
            Globals.NotificationChannels channel = Globals.NotificationChannels.ServiceRunning;
            createChannel(channel);

            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
            // code 0 instead of creating a new one.
            PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, Integer.toString(channel.mChannelId))
                    .setSmallIcon(R.drawable.notification_ic)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentTitle(getString(com.gt.fido.fido2.R.string.app_name))
                    .setContentText(title)
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .build();

            startForegroundCompat(channel.mChannelId, notification);
        }
    }

    /**
     * Watches the adapter state and ACL link events. Turning Bluetooth off, or losing the pairing
     * device's link, ends the affected ConnectedThread and, unless the exchange had reached a
     * request or response stage, broadcasts a pairing failure. Turning Bluetooth on restarts
     * RFCOMM listening and BLE advertising. Regained network connectivity starts the report upload
     * service, and the remaining events only show debug toasts.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        private IntentFilter intentFilter;
        /**
         * Stops a second registration and, just as much, stops an unregister of a receiver that is
         * not registered, which Context.unregisterReceiver rejects with IllegalArgumentException.
         */
        private boolean registered;

        public BluetoothStateReceiver() {
            intentFilter = new IntentFilter();
            registered = false;

            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        public void registerReceiver(Context context) {
            if (context != null && !registered) {
                context.registerReceiver(this, intentFilter);
                registered = true;
            }
        }

        public void unregisterReceiver(Context context) {
            if (context != null && registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Logger.LogLevel.Debug, logTag, "BluetoothConnectionChangedReceiver onReceive()... " + action);

            if (action == null) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // getIntExtra falls back to 0 when the extra is missing. 0 matches none of the
                    // adapter states handled here, so such an intent does nothing.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            notifier.showRunningNotification(getString(R.string.notification_txt_bt_disabled));
                            bluetooth.stopListeningRfcommService();
                            bluetooth.stopBLEAdvertising();

                            if (Globals.isDebugMode())
                                Toast.makeText(context, R.string.debug_toast_bluetooth_off, Toast.LENGTH_SHORT).show();

                            // The pairing session is looked up before pairingAddress is cleared so
                            // that its thread can still be stopped. Clearing the address lets the
                            // next device that connects become the pairing device in foundDevice.
                            if (pairingAddress != null) {
                                DeviceSession session = sessions.findByAddress(pairingAddress);
                                pairingAddress = null;
                                if (session != null && session.connectionThread != null) {
                                    // A failure is reported only from the registration-stage
                                    // states. Once the thread has reached a request or response
                                    // step, or was marked AppNeedToUpdate, the pairing screen is
                                    // not told that pairing failed. Passing true as wroteCommand
                                    // sets EXTRA_REGISTRATION_UNKNOWN_ERROR on the failure
                                    // broadcast.
                                    switch (session.connectionThread.state) {
                                        case RequestCommandReceived:
                                        case RequestCommandSent:
                                        case AppNeedToUpdate:
                                        case ResponseCommandReceived:
                                        case ResponseCommandSent:
                                            break;
                                        default:
                                            sendPairingResult(false, true);
                                            break;
                                    }
                                    // ConnectedThread.interrupt also clears the session's authInfo
                                    // and removes the session from the list. Nulling the field
                                    // here means later checks of connectionThread see no thread.
                                    session.connectionThread.interrupt();
                                    session.connectionThread = null;
                                }
                            }
                            // Sessions of other addresses are dropped from the list without
                            // interrupting their threads.
                            sessions.clear();
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            notifier.showRunningNotification(getString(R.string.notification_txt_app_running));
                            bluetooth.startListeningRfcommService(new ServerSocketCallback());
                            bluetooth.startBLEAdvertising();

                            if (Globals.isDebugMode())
                                Toast.makeText(context, R.string.debug_toast_bluetooth_on, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    if (Globals.isDebugMode()) {
                        Toast.makeText(context, action, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    // The device's address picks both the session to end and whether the
                    // pairing-failure rules apply to it.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    DeviceSession session = sessions.findByAddress(device.getAddress());

                    // Mirrors the Bluetooth-off branch, but the failure check runs only when the
                    // disconnected device is the pairing device. Either way, the thread of any
                    // session for that address is interrupted afterwards.
                    if (device.getAddress().equals(pairingAddress)) {
                        pairingAddress = null;
                        if (session != null && session.connectionThread != null) {
                            switch (session.connectionThread.state) {
                                case RequestCommandReceived:
                                case RequestCommandSent:
                                case AppNeedToUpdate:
                                case ResponseCommandReceived:
                                case ResponseCommandSent:
                                    break;
                                default:
                                    sendPairingResult(false, true);
                                    break;
                            }
                        }
                    }
                    if (session != null && session.connectionThread != null) {
                        session.connectionThread.interrupt();
                        session.connectionThread = null;
                    }
                    if (Globals.isDebugMode()) {
                        Toast.makeText(context, action, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
                case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                case PowerManager.ACTION_POWER_SAVE_MODE_CHANGED:
                    if (Globals.isDebugMode()) {
                        Toast.makeText(context, action, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // EXTRA_NO_CONNECTIVITY is true when every network is lost. With its default
                    // of false, an intent without the extra counts as connected, so report upload
                    // starts whenever a loss is not stated explicitly.
                    boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (connected) {
                        Intent uploadReportIntent = new Intent(context, UploadReportService.class);
                        uploadReportIntent.setAction("com.lorvalia.intent.action.ACTION_UPLOAD_REPORT");
                        startService(uploadReportIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Outcome of a user prompt, as posted into DeviceSession.authStatus. The request handlers map
     * Canceled and Timeout to their own status codes and notifications, and treat Error like any
     * other failure.
     */
    public enum AuthenticationStatus {
        Success,
        Timeout,
        Canceled,
        Error
    }

    /**
     * Action and extra of the broadcast that carries an AuthenticationStatus back to
     * AuthenticationStateReceiver. The receiver ignores the extra unless it is an
     * AuthenticationStatus.
     */
    public static final String ACTION_AUTHENTICATION_RESULT = "com.lorvalia.intent.action.AUTHENTICATION_RESULT";
    public static final String EXTRA_AUTHENTICATION_RESULT = "EXTRA_AUTHENTICATION_RESULT";

    /**
     * Collects the user's answer to an authentication prompt. It is registered when a prompt is
     * shown and unregisters itself on the first event it receives, so each registration delivers
     * at most one result. An explicit result broadcast posts its status, screen-off counts as
     * Canceled, and ACTION_USER_PRESENT, sent when the device is unlocked, counts as Success.
     */
    private class AuthenticationStateReceiver extends BroadcastReceiver {
        private IntentFilter intentFilter;
        private boolean registered;

        public AuthenticationStateReceiver() {
            intentFilter = new IntentFilter();
            registered = false;

            intentFilter.addAction(ACTION_AUTHENTICATION_RESULT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        }

        public void registerReceiver(Context context) {
            if (context != null && !registered) {
                // The registered flag keeps repeated prompts from registering this receiver twice
                // while an earlier registration is still pending.
                NotExportedReceiver.register(context, this, intentFilter);
                registered = true;
                Logger.e(logTag, "Sam: AuthenticationStateReceiver: registerReceiver");
            }
        }

        public void unregisterReceiver(Context context) {
            if (context != null && registered) {
                context.unregisterReceiver(this);
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(Logger.LogLevel.Debug, logTag, "AuthenticationStateReceiver onReceive()... " + action);
            // Unregistering before any checks means that even an event dropped below, with no
            // action or no pairing device, uses up the registration. A later result for the same
            // prompt is then not received.
            unregisterReceiver(context);

            // Results always go to the session of pairingAddress, because requests from that
            // address are the only ones processed. With no pairing device, nothing is posted.
            if (action == null || pairingAddress == null) return;
            DeviceSession session = sessions.findByAddress(pairingAddress);
            switch (action) {
                case ACTION_AUTHENTICATION_RESULT:
                    Serializable extra = intent.getSerializableExtra(EXTRA_AUTHENTICATION_RESULT);
                    if (extra instanceof AuthenticationStatus) {
                        if (session != null) {
                            session.postAuthResult((AuthenticationStatus) extra);
                        }
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if (session != null) {
                        session.postAuthResult(AuthenticationStatus.Canceled);
                    }
                    break;
                case Intent.ACTION_USER_PRESENT:
                    if (session != null) {
                        session.postAuthResult(AuthenticationStatus.Success);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private ForegroundNotifier notifier;
    /**
     * Created only on API 23 and later, in initialize. onStartCommand and release check the same
     * level before touching it, and the state receiver that uses it is registered only on those
     * levels.
     */
    private GTBluetooth bluetooth;
    private BluetoothStateReceiver bluetoothReceiver;
    private AuthenticationStateReceiver authReceiver;
    private DeviceSessionList sessions;
    private MyBinder binder;
    /**
     * Address of the one device whose frames are processed. foundDevice sets it when it is null,
     * and it is cleared when Bluetooth turns off or that device's link drops.
     */
    private String pairingAddress;
    /**
     * Set to this in initialize and cleared in release. Inner classes pass it as the Context for
     * the token, preferences, notifications and receiver registration.
     */
    private MainService service;
    private MainApplication application;

    private final String logTag = MainService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only objects that need no Context are built here, because a Service has no usable Context
     * until the system attaches it before onCreate. Everything that needs one waits for
     * initialize.
     */
    public MainService() {
        binder = new MyBinder();
        sessions = new DeviceSessionList();
        pairingAddress = null;

        authReceiver = new AuthenticationStateReceiver();
        bluetoothReceiver = new BluetoothStateReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log(Logger.LogLevel.Info, logTag, "onDestroy()...");
        release();
    }

    /**
     * On API 23 and later, each start command re-syncs with the current adapter state: with
     * Bluetooth off it stops listening and advertising and drops all sessions, otherwise it starts
     * both. START_STICKY asks the system to recreate the service after it is killed. Below API 23
     * only the notification is shown, since bluetooth is never created there.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(Logger.LogLevel.Info, logTag, String.format("onStartCommand()... flags=%08X, startId=%d", flags, startId));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!bluetooth.isBluetoothEnabled()) {
                notifier.showRunningNotification(getString(R.string.notification_txt_bt_disabled));
                bluetooth.stopListeningRfcommService();
                bluetooth.stopBLEAdvertising();
                sessions.clear();
            } else {
                notifier.showRunningNotification(getString(R.string.notification_txt_app_running));
                // Each start passes a new ServerSocketCallback. All of them feed the same sessions
                // list and pairingAddress.
                bluetooth.startListeningRfcommService(new ServerSocketCallback());
                bluetooth.startBLEAdvertising();
            }
        } else {
            notifier.showRunningNotification(getString(R.string.notification_txt_app_running));
        }
        return START_STICKY;
    }

    /**
     * Runs once, from onCreate. The notifier comes first so that startForeground is reached on
     * every path. On API 23 and later the Bluetooth helper and state receiver are set up and the
     * notification text shows whether the adapter is on, but listening starts only in
     * onStartCommand or on a STATE_ON broadcast.
     */
    private void initialize() {
        application = (MainApplication) getApplication();
        service = this;
        notifier = new ForegroundNotifier(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetooth = new GTBluetooth(this);
            bluetoothReceiver.registerReceiver(this);

            if (!bluetooth.isBluetoothEnabled()) {
                notifier.showRunningNotification(getString(R.string.notification_txt_bt_disabled));
            } else {
                notifier.showRunningNotification(getString(R.string.notification_txt_app_running));
            }
        } else {
            notifier.showRunningNotification(getString(R.string.notification_txt_app_running));
        }

        // A failed token initialization is only logged, and the service keeps running.
        if (!GTPkcs11Token.getInstance(service).initialize())
            Logger.log(Logger.LogLevel.Error, logTag, "initialize()... PKCS11Token initialize failed.");

        // Download the fido2 service list
        Fido2HistoryViewModel mFido2HistoryViewModel = new Fido2HistoryViewModel(getApplication());
        mFido2HistoryViewModel.downloadServiceList(null);
    }

    /**
     * Every screen is opened through ServiceActivity, which receives the target class name in the
     * extra; the caller's intent is changed in place and its class replaced.
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context. CLEAR_TOP
     * brings an existing instance forward by finishing the activities above it.
     */
    private void startActivityInNewTask(Intent intent, String activityName) {
        intent.setClass(this, ServiceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("FullWebViewActivity.EXTRA_KEY_START_ACTIVITY", activityName);
        startActivity(intent);
    }

    /**
     * Progress values sent this way are 20 when the pairing device connects and 30 after
     * GetDeviceInfo. The 60 and 99 steps after each Init and Final command are sent by starting
     * the pairing activity instead of by this broadcast.
     */
    private void broadcastPairingState(DevicePairingActivity.PairingState state, int progress) {
        Logger.log(Logger.LogLevel.Debug, logTag, "updatePairingState()... state: " + state + ", progress: " + progress);

        Intent intent = new Intent("com.lorvalia.intent.action.PAIRING_STATE");
        intent.putExtra("EXTRA_PAIRING_STATE", state.getId());
        intent.putExtra("EXTRA_PAIRING_PROGRESS", progress);
        sendBroadcast(intent);
    }

    /**
     * Success opens the pairing activity in the Succeed state, while failure is broadcast instead,
     * with EXTRA_REGISTRATION_UNKNOWN_ERROR set from wroteCommand. The ResponseStatus handler
     * passes false when the host itself reports failure. The Bluetooth-off, disconnect and
     * token-save paths pass true.
     */
    private void sendPairingResult(boolean result, boolean wroteCommand) {
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_PAIRING_STATE", DevicePairingActivity.PairingState.Succeed.getId());
            intent.putExtra("EXTRA_REGISTRATION_RESULT", true);
            startActivityInNewTask(intent, DevicePairingActivity.class.getName());
        } else {
            Intent intent = new Intent("com.lorvalia.intent.action.ACTION_PAIRING_RESULT");
            intent.putExtra("EXTRA_REGISTRATION_RESULT", false);
            intent.putExtra("EXTRA_REGISTRATION_UNKNOWN_ERROR", wroteCommand);
            sendBroadcast(intent);
        }
    }

    /**
     * Answers GetDeviceInfo with the encoded versionCode, the Bluetooth name, the BLE advertising
     * support and identifier, the phone model, maker and OS release, and whether registrations are
     * accepted now. A failed lookup of this app's own package becomes GTBR.UnknownError, which
     * handleMsgCommand answers with the UnknownError status.
     */
    private CTAPGetDeviceInfo.Response buildDeviceInfoResponse(CTAPGetDeviceInfo deviceInfo) throws GTBluetoothException {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
            byte[] appVersion = encodeVersionCode(versionCode);
            CTAPCommandConstants.DeviceStats stats = application.isAcceptedRegistration() ? CTAPCommandConstants.DeviceStats.AcceptAllCommands : CTAPCommandConstants.DeviceStats.UnableToAcceptRegistration;
            return deviceInfo.new Response(CTAPCommandConstants.ResponseStatus.Success,
                    appVersion,
                    bluetooth.getBTDeviceName(),
                    bluetooth.isSupportedBLEAdvertisement(),
                    bluetooth.getBleAdvertisementIdentifier(),
                    Build.MODEL,
                    Build.MANUFACTURER,
                    Build.VERSION.RELEASE,
                    stats);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new GTBluetoothException(e.getMessage(), GTBluetoothException.GTBR.UnknownError);
        }
    }

    /**
     * First step of the CDF registration. A fresh 32-byte random key is RSA-encrypted with the
     * host's public key and returned, while the plain key is kept in session.authInfo, replacing
     * any earlier registration state. Any failure, including an unusable public key, becomes
     * GTBR.UnknownError.
     */
    private CTAPRegisterCDFAndCPSecureInitV2.Response handleCdfInitRegistration(CTAPRegisterCDFAndCPSecureInitV2 cdfInit, CTAPRegisterCDFAndCPSecureInitV2.Request request, DeviceSession session) throws GTBluetoothException {
        try {
            byte[] key = generateRandomKey(32);
            RsaEnDecryption rsa = new RsaEnDecryption();
            byte[] encryptedKey = rsa.encrypt(request.publicKey, key);
            session.authInfo = new CdfInitState(key);
            return cdfInit.new Response(CTAPCommandConstants.ResponseStatus.Success, encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GTBluetoothException(e.getMessage(), GTBluetoothException.GTBR.UnknownError);
        }
    }

    /**
     * Second step, which needs the CdfInitState left by the Init step or fails with
     * GTBR.OperationNotInitialized. The host password is decrypted with AES-256 under the session
     * key. A 32-byte device key and a 32-byte service key are generated, and both are returned
     * encrypted under that key together with the app's versionName. The raw keys and the password
     * wait in a WinRegistrationState for ResponseStatus.
     */
    private CTAPRegisterCDFAndCPSecureFinalV2.Response handleCdfFinalRegistration(CTAPRegisterCDFAndCPSecureFinalV2 cdfFinal, CTAPRegisterCDFAndCPSecureFinalV2.Request request, DeviceSession session) throws GTBluetoothException {
        if (session.authInfo == null || !(session.authInfo instanceof CdfInitState))
            throw new GTBluetoothException("Can not find secure registration keys.", GTBluetoothException.GTBR.OperationNotInitialized);
        CdfInitState state = (CdfInitState) session.authInfo;
        try {
            AesEnDecryption des = new AesEnDecryption();
            byte[] iv = new byte[16];
            byte[] password = des.algorithmPKCS1Aes256Decrypt(state.key, iv, request.password);
            // Returned when the package lookup fails. That failure is caught, so the registration
            // goes on.
            String appVersion = "x.x.x.x";
            try {
                PackageManager packageManager = getPackageManager();
                appVersion = packageManager.getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            byte[] deviceKey = generateRandomKey(32);
            byte[] encryptedDeviceKey = des.algorithmPKCS1Aes256Encrypt(state.key, iv, deviceKey);

            byte[] serviceKey = generateRandomKey(32);
            byte[] encryptedSessionKey = des.algorithmPKCS1Aes256Encrypt(state.key, iv, serviceKey);

            session.manufacturer = request.manufacturer;
            session.modelName = request.modelName;
            session.hardwareId = request.hardwareID.clone();
            // Session fields get copies of the id arrays, while the WinRegistrationState below
            // keeps the request's own computerID array.
            session.computerId = request.computerID.clone();
            session.domainName = request.domainName;
            session.accountName = request.accountName;
            session.userName = request.userName;
            session.authInfo = new WinRegistrationState(request.computerID, deviceKey, serviceKey, password);
            return cdfFinal.new Response(CTAPCommandConstants.ResponseStatus.Success, appVersion, encryptedDeviceKey, encryptedSessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GTBluetoothException(e.getMessage(), GTBluetoothException.GTBR.UnknownError);
        }
    }

    /**
     * First step of the credential registration. It works like handleCdfInitRegistration, but also
     * returns a 32-byte random mobile nonce and stores it with the host's desktop nonce, since
     * both feed the key derivation in the Final step.
     */
    private CTAPRegisterCredentialSecureInit.Response handleCredentialInitRegistration(CTAPRegisterCredentialSecureInit cdfInit, CTAPRegisterCredentialSecureInit.Request request, DeviceSession session)  throws GTBluetoothException {
        try {
            byte[] key = generateRandomKey(32);
            RsaEnDecryption rsa = new RsaEnDecryption();
            byte[] encryptedKey = rsa.encrypt(request.publicKey, key);
            byte[] nonce = generateRandomKey(32);
            session.authInfo = new MacInitState(key, request.desktopNonce, nonce);
            return cdfInit.new Response(CTAPCommandConstants.ResponseStatus.Success, encryptedKey, nonce);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GTBluetoothException(e.getMessage(), GTBluetoothException.GTBR.UnknownError);
        }
    }

    /**
     * Needs MacInitState or fails with GTBR.OperationNotInitialized. The password key is derived
     * without being sent: the mobile nonce followed by the desktop nonce is encrypted with AES-256
     * under the session key, and the 32-byte SHA-256 of that ciphertext is the key that decrypts
     * the host password.
     */
    private CTAPRegisterCredentialSecureFinal.Response handleCredentialFinalRegistration(CTAPRegisterCredentialSecureFinal command, CTAPRegisterCredentialSecureFinal.Request request, DeviceSession session) throws GTBluetoothException {
        if (session.authInfo == null || !(session.authInfo instanceof MacInitState))
            throw new GTBluetoothException("Can not find secure registration keys.", GTBluetoothException.GTBR.OperationNotInitialized);
        MacInitState state = (MacInitState)session.authInfo;
        try {
            AesEnDecryption des = new AesEnDecryption();
            byte[] iv = new byte[16];

            byte[] combineNonce = Globals.combineByteArray(state.mobileNonce, state.desktopNonce);
            byte[] encrypted = des.algorithmPKCS1Aes256Encrypt(state.key, iv, combineNonce);
            byte[] desKey = TokenApi.getSHA256(encrypted);

            byte[] password = des.algorithmPKCS1Aes256Decrypt(desKey, iv, request.password);

            session.computerId = request.computerID.clone();
            session.domainName = request.domainName;
            // The request's accountName is stored as the session userName. session.accountName
            // stays unset on this path, and the computer record written later gets an empty
            // account name.
            session.userName = request.accountName;
            session.authInfo = new MacRegistrationState(request.computerID, password, state.key);
            return command.new Response(CTAPCommandConstants.ResponseStatus.Success);
        } catch (Exception e) {
            e.printStackTrace();
            throw new GTBluetoothException(e.getMessage(), GTBluetoothException.GTBR.UnknownError);
        }
    }

    /**
     * Both HMACs must be present or the request fails with GTBR.UnknownError. The values are
     * returned exactly as the token produced them.
     */
    private CTAPRequestCDFV2.Response buildCdfResponse(CTAPRequestCDFV2 cdf, GTPkcs11Token.CDFAuthenticationInfo authInfo) throws GTBluetoothException {
        if (authInfo.getDeviceHMAC() == null || authInfo.getAuthHMAC() == null)
            throw new GTBluetoothException("Device HMAC or Auth HMAC is null.", GTBluetoothException.GTBR.UnknownError);
        return cdf.new Response(CTAPCommandConstants.ResponseStatus.Success, authInfo.getDeviceHMAC(), authInfo.getAuthHMAC());
    }

    /**
     * A null password is reported as GTBR.UserIsNotExist, which the runnable's catch answers with
     * the UserNotRegistered status.
     */
    private CTAPRequestCPSecure.Response buildCpSecureResponse(CTAPRequestCPSecure cpSecure, GTPkcs11Token.AuthenticationInfo authInfo) throws GTBluetoothException {
        if (authInfo.getPassword() == null)
            throw new GTBluetoothException("Decrypted password is null.", GTBluetoothException.GTBR.UserIsNotExist);
        return cpSecure.new Response(CTAPCommandConstants.ResponseStatus.Success, authInfo.getPassword());
    }

    /**
     * The password is checked first, so a missing credential reports UserNotRegistered. Only then
     * are the nonce and the encrypted password required, and their absence is an UnknownError. The
     * reply carries the encrypted password and the nonce, not the plain password.
     */
    private CTAPRequestCredentialSecure.Response buildCredentialSecureResponse(CTAPRequestCredentialSecure cpSecure, GTPkcs11Token.AuthenticationInfo authInfo) throws GTBluetoothException {
        if (authInfo.getPassword() == null)
            throw new GTBluetoothException("Decrypted password is null.", GTBluetoothException.GTBR.UserIsNotExist);
        else if (authInfo.getMobileNonce() == null || authInfo.getEncryptedPassword() == null)
            throw new GTBluetoothException("Mobile nonce or encrypted password is null.", GTBluetoothException.GTBR.UnknownError);
        return cpSecure.new Response(CTAPCommandConstants.ResponseStatus.Success, authInfo.getEncryptedPassword(), authInfo.getMobileNonce());
    }

    /**
     * Used for the 32-byte session, device and service keys and for the mobile nonce. Only the
     * length is logged.
     */
    private byte[] generateRandomKey(int keyLength) {
        SecureRandom random = new SecureRandom();
        byte[] randomKey = new byte[keyLength];
        random.nextBytes(randomKey);
        Logger.log(Logger.LogLevel.Debug, logTag, "generateRandomKey()... length: " + keyLength);
        return randomKey.clone();
    }

    /**
     * Mirrors initialize. On API 23 and later it stops listening and advertising, drops the
     * sessions and unregisters both receivers; the registered flags make each unregister do
     * nothing if that receiver was not registered. The application and service fields are cleared
     * afterwards.
     */
    private void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetooth.stopListeningRfcommService();
            bluetooth.stopBLEAdvertising();
            sessions.clear();
            bluetoothReceiver.unregisterReceiver(this);
            authReceiver.unregisterReceiver(this);
        }
        application = null;
        service = null;
    }

    /**
     * Splits a decimal versionCode of the form Mmmppbbbb into four 16-bit big-endian fields. build
     * is the last four digits, patch and minor are the two digits before each, and major is
     * whatever remains. For example, 102030405 gives major 1, minor 2, patch 3 and build 405,
     * encoded as 00 01 00 02 00 03 01 95. Because an int tops out near 2.1 billion, major is at
     * most 21.
     */
    private byte[] encodeVersionCode(int versionCode) {
        byte[] version = new byte[8];
        int build = versionCode % 10000;
        int patch = versionCode % 1000000 / 10000;
        int minor = versionCode % 100000000 / 1000000;
        int major = versionCode / 100000000;
        version[0] = (byte) (major >> 8);
        version[1] = (byte) major;
        version[2] = (byte) (minor >> 8);
        version[3] = (byte) minor;
        version[4] = (byte) (patch >> 8);
        version[5] = (byte) patch;
        version[6] = (byte) (build >> 8);
        version[7] = (byte) build;
        return version;
    }

    /**
     * Reads one device's link until it drops and handles each frame on this thread. A keep-alive
     * thread runs beside it the whole time. Unlock requests run on a separate auth-result thread,
     * so this loop keeps reading while the user is prompted. state tracks the registration or
     * request step of this connection only.
     */
    private class ConnectedThread extends Thread {
        private Thread keepAliveThread;
        private Thread authResultThread;
        private DeviceSession session;
        private String address;
        private boolean keepAliveRunning;
        private boolean authResultRunning;
        private GTBluetooth bluetooth;
        private SessionState state = SessionState.NotInitialized;

        ConnectedThread(GTBluetooth gtBluetooth, String connectedAddress) {
            keepAliveRunning = false;
            authResultRunning = false;
            bluetooth = gtBluetooth;
            address = connectedAddress;
        }

        @Override
        public void run() {
            byte[] buffer;

            // The session is looked up here instead of being passed in; foundDevice adds it to the
            // list before calling start, and this lookup depends on that order. With no session,
            // the read loop is skipped.
            session = sessions.findByAddress(address);

            Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread run()... " + address);
            startKeepAlive();
            // Empty reads are skipped. When the link reports disconnected, the loop ends, the
            // helper threads are stopped and the link is closed.
            while (session != null && bluetooth.isConnected(session.deviceAddress)) {
                buffer = bluetooth.readData(session.deviceAddress);
                if (buffer != null && buffer.length > 0) {
                    handleFrame(session.deviceAddress, buffer);
                }
            }

            stopAuthResultProcessing();
            stopKeepAlive();
            bluetooth.disconnect(address);
        }

        @Override
        public void interrupt() {
            Logger.log(Logger.LogLevel.Info, logTag, "ConnectedThread interrupt()... " + address);
            stopAuthResultProcessing();
            stopKeepAlive();
            super.interrupt();
            session.authInfo = null;
            sessions.remove(session);
        }

        /**
         * Frames are parsed before the pairing check, so a malformed frame from any device is
         * answered with a length or parameter error rather than Busy. Ping is echoed back, Msg and
         * Fido2 payloads go to their handlers, and any other frame command gets an InvalidCommand
         * error frame.
         */
        private void handleFrame(String address, byte[] buffer) {
            try {
                CTAPFrameParser frameParser = new CTAPFrameParser();
                CTAPFrameParser.CTAPFrame frame = frameParser.parseFrame(buffer);
                Logger.log(Logger.LogLevel.Debug, logTag, "processRequest()... " + frame.frameCommand + ": " + Globals.convertToByteString(frame.data));

                // Only the pairing device is served. Every other connected device gets a Busy
                // error frame for each frame it sends.
                if (!address.equals(pairingAddress)) {
                    byte[] responseBody = new byte[] { CTAPFrameConstants.ResponseFrameErrorStatus.Busy.getId() };
                    bluetooth.sendData(address, CTAPFrameConstants.Command.Error, responseBody);
                    return;
                }

                switch (frame.frameCommand) {
                    case Ping:
                        CTAPPing ping = new CTAPPing(frame.data);
                        byte[] responseBody = ping.makeResponse();
                        bluetooth.sendData(address, frame.frameCommand, responseBody);
                        break;
                    case Msg:
                        handleMsgCommand(address, frame.data);
                        break;
                    case Fido2:
                        handleFido2Command(address, frame.data);
                        break;
                    default:
                        byte[] errorBody = new byte[] { CTAPFrameConstants.ResponseFrameErrorStatus.InvalidCommand.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Error, errorBody);
                        break;
                }
            } catch (GTBluetoothException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, logTag, "processRequest()... " + e.toString());
                byte[] errorBody;
                switch (e.getErrorCode()) {
                    case InvalidRequestLength:
                        errorBody = new byte[] { CTAPFrameConstants.ResponseFrameErrorStatus.InvalidLength.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Error, errorBody);
                        break;
                    case ParameterError:
                        errorBody = new byte[] { CTAPFrameConstants.ResponseFrameErrorStatus.InvalidParameters.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Error, errorBody);
                        break;
                    default:
                        errorBody = new byte[] { CTAPFrameConstants.ResponseFrameErrorStatus.UnknownError.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Error, errorBody);
                        break;
                }
            }
        }

        /**
         * Parses the Msg payload and drives the registration state machine. Init commands are
         * accepted in any state and restart the flow, while Final commands need the matching Init
         * response to have been sent. Unlock requests are handed to a separate thread with the raw
         * payload, and ResponseStatus closes either flow and ends the session.
         */
        private void handleMsgCommand(String address, byte[] data) {
            try {
                CTAPCommandParser commandParser = new CTAPCommandParser();
                CTAPCommandParser.CTAPCommand msgCommand = commandParser.parseCommand(data);
                Intent intent;
                // Any first command moves the state off NotInitialized. From then on the
                // Bluetooth-off and disconnect handlers treat the connection as a registration in
                // progress.
                if (state == SessionState.NotInitialized)
                    state = SessionState.FirstCommandReceived;
                switch (msgCommand.command) {
                    case RegisterCDFAndCPSecureInitV2:
                        // When registrations are not accepted, a single status byte is sent
                        // instead of a full response, and the state stays where it was.
                        if (!application.isAcceptedRegistration()) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnableToAcceptRegistration.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else {
                            state = SessionState.CDFInitCommandReceived;
                            CTAPRegisterCDFAndCPSecureInitV2 cdfInit = new CTAPRegisterCDFAndCPSecureInitV2();
                            CTAPRegisterCDFAndCPSecureInitV2.Request request = cdfInit.parseRequest(msgCommand.data);
                            CTAPRegisterCDFAndCPSecureInitV2.Response response = handleCdfInitRegistration(cdfInit, request, session);
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, cdfInit.makeResponse(response));
                            // CDFInitCommandSent is set only after the response has gone out. If
                            // building the response throws, the state stays CDFInitCommandReceived
                            // and a later Final command is refused.
                            state = SessionState.CDFInitCommandSent;

                            intent = new Intent();
                            intent.putExtra("EXTRA_PAIRING_STATE", DevicePairingActivity.PairingState.Pairing.getId());
                            intent.putExtra("EXTRA_PAIRING_PROGRESS", 60);
                            startActivityInNewTask(intent, DevicePairingActivity.class.getName());
                        }
                        break;
                    case RegisterCDFAndCPSecureFinalV2:
                        if (!application.isAcceptedRegistration()) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnableToAcceptRegistration.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else if (state != SessionState.CDFInitCommandSent) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.OperationNotInitialized.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else {
                            state = SessionState.CDFFinalCommandReceived;
                            CTAPRegisterCDFAndCPSecureFinalV2 cdfFinal = new CTAPRegisterCDFAndCPSecureFinalV2();
                            CTAPRegisterCDFAndCPSecureFinalV2.Request request = cdfFinal.parseRequest(msgCommand.data);
                            CTAPRegisterCDFAndCPSecureFinalV2.Response response = handleCdfFinalRegistration(cdfFinal, request, session);
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, cdfFinal.makeResponse(response));
                            state = SessionState.CDFFinalCommandSent;

                            intent = new Intent();
                            intent.putExtra("EXTRA_PAIRING_STATE", DevicePairingActivity.PairingState.Completing.getId());
                            intent.putExtra("EXTRA_PAIRING_PROGRESS", 99);
                            startActivityInNewTask(intent, DevicePairingActivity.class.getName());
                        }
                        break;
                    case GetDeviceInfo: {
                        CTAPGetDeviceInfo deviceInfo = new CTAPGetDeviceInfo();
                        CTAPGetDeviceInfo.Request request = deviceInfo.parseRequest(msgCommand.data);
                        // Host platform and versions are stored for the rest of the session.
                        // platform is needed when ResponseStatus saves the registration.
                        session.protocolVersion = request.protocolVersion;
                        session.platform = request.platform;
                        session.hostOsVersion = request.hostOSVersion;
                        session.hostAppVersion = request.hostAppVersion;

                        CTAPGetDeviceInfo.Response response = buildDeviceInfoResponse(deviceInfo);
                        byte[] responseBody = deviceInfo.makeResponse(response);
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        broadcastPairingState(DevicePairingActivity.PairingState.Pairing, 30);
                        break;
                    }
                    case RegisterCredentialSecureInit:
                        if (!application.isAcceptedRegistration()) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnableToAcceptRegistration.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else {
                            state = SessionState.MacInitCommandReceived;
                            CTAPRegisterCredentialSecureInit cdfInit = new CTAPRegisterCredentialSecureInit();
                            CTAPRegisterCredentialSecureInit.Request request2 = cdfInit.parseRequest(msgCommand.data);
                            CTAPRegisterCredentialSecureInit.Response response2 = handleCredentialInitRegistration(cdfInit, request2, session);
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, cdfInit.makeResponse(response2));
                            state = SessionState.MacInitCommandSent;

                            intent = new Intent();
                            intent.putExtra("EXTRA_PAIRING_STATE", DevicePairingActivity.PairingState.Pairing.getId());
                            intent.putExtra("EXTRA_PAIRING_PROGRESS", 60);
                            startActivityInNewTask(intent, DevicePairingActivity.class.getName());
                        }
                        break;
                    case RegisterCredentialSecureFinal:
                        if (!application.isAcceptedRegistration()) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnableToAcceptRegistration.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else if (state != SessionState.MacInitCommandSent) {
                            byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.OperationNotInitialized.getId() };
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        } else {
                            state = SessionState.MacFinalCommandReceived;
                            CTAPRegisterCredentialSecureFinal cdfFinal = new CTAPRegisterCredentialSecureFinal();
                            CTAPRegisterCredentialSecureFinal.Request request3 = cdfFinal.parseRequest(msgCommand.data);
                            CTAPRegisterCredentialSecureFinal.Response response3 = handleCredentialFinalRegistration(cdfFinal, request3, session);
                            // handleFrame only gets here when address equals pairingAddress, so
                            // this sends to the same device.
                            bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, cdfFinal.makeResponse(response3));
                            state = SessionState.MacFinalCommandSent;

                            intent = new Intent();
                            intent.putExtra("EXTRA_PAIRING_STATE", DevicePairingActivity.PairingState.Completing.getId());
                            intent.putExtra("EXTRA_PAIRING_PROGRESS", 99);
                            startActivityInNewTask(intent, DevicePairingActivity.class.getName());
                        }
                        break;
                    case RequestCDFV2:
                    case RequestCPSecure:
                    case RequestCredentialSecure:
                        // The whole Msg payload is passed rather than the parsed body, because
                        // AuthResultRunnable parses it again on its own thread.
                        startAuthResultProcessing(address, data);
                        break;
                    case ResponseStatus: {
                        state = SessionState.ResponseCommandReceived;
                        CTAPResponseStatus responseStatus = new CTAPResponseStatus();
                        CTAPResponseStatus.Request request = responseStatus.parseRequest(msgCommand.data);

                        // For a Register outcome, the pairing result is reported first. Then, on
                        // success with registration state present, the keys go to the token and
                        // the computer and report records are inserted. If saving to the token
                        // fails, a failure result follows the success already sent and no records
                        // are written. The upload service starts whenever success was reported
                        // with state present.
                        if (request.operation == CTAPCommandConstants.Operation.Register) {
                            sendPairingResult(request.operationStatus == CTAPCommandConstants.OperationStatus.Success, false);
                            if (request.operationStatus == CTAPCommandConstants.OperationStatus.Success && session.authInfo != null) {
                                String userId = Globals.getPreferenceString(service, "UserId");
                                String osVersion = Build.VERSION.RELEASE;
                                Date currentTime = Calendar.getInstance().getTime();
                                if (session.authInfo instanceof WinRegistrationState) {
                                    WinRegistrationState regInfo = (WinRegistrationState)session.authInfo;
                                    if (!GTPkcs11Token.getInstance(service).saveWinRegistrationData(session.platform, regInfo.computerId, regInfo.deviceKey, regInfo.serviceKey, regInfo.password)) {
                                        // Without its keys the PC cannot be unlocked: it is not recorded, and pairing shows as failed.
                                        sendPairingResult(false, true);
                                    } else {
                                        // Computers are keyed by the hex form of their id. The
                                        // WinRegistrationState branch stores the hardware id
                                        // separately, while the MacRegistrationState branch below
                                        // uses the computer id for both fields.
                                        ComputerDeviceEntity deviceEntity = new ComputerDeviceEntity(Globals.convertToHexString(session.computerId),
                                                Globals.convertToHexString(session.hardwareId),
                                                session.domainName,
                                                session.accountName,
                                                session.userName,
                                                session.manufacturer,
                                                session.modelName,
                                                UnlockMode.FastMode.getId(),
                                                session.platform.getId(),
                                                currentTime);
                                        application.getRepository().insertComputerDevice(deviceEntity);
                                        PairedDeviceReportEntity reportEntity = new PairedDeviceReportEntity(userId, osVersion, deviceEntity.getHardwareId(), deviceEntity.getModelName(), deviceEntity.getManufacturer(), currentTime);
                                        application.getRepository().insertPairedDeviceReport(reportEntity);
                                        // A paired model listed by SupportedDeviceModel switches
                                        // the user scheme to PreloadUser and records that in
                                        // preferences. The Request branch below does the same
                                        // after a successful unlock.
                                        if (SupportedDeviceModel.isSupportedDeviceModel(session.modelName)) {
                                            Globals.savePreference(service, "IsPreloadUser", true);
                                            application.updateUserScheme(UserScheme.PreloadUser);
                                        }
                                    }
                                } else if (session.authInfo instanceof MacRegistrationState) {
                                    MacRegistrationState regInfo = (MacRegistrationState)session.authInfo;
                                    if (!GTPkcs11Token.getInstance(service).saveMacRegistrationData(session.platform, regInfo.computerId, regInfo.password, regInfo.deviceKey)) {
                                        sendPairingResult(false, true);
                                    } else {
                                        ComputerDeviceEntity deviceEntity = new ComputerDeviceEntity(Globals.convertToHexString(session.computerId),
                                                Globals.convertToHexString(session.computerId),
                                                session.domainName,
                                                "",
                                                session.userName,
                                                session.manufacturer,
                                                session.modelName,
                                                UnlockMode.FastMode.getId(),
                                                session.platform.getId(),
                                                currentTime);
                                        application.getRepository().insertComputerDevice(deviceEntity);
                                        PairedDeviceReportEntity reportEntity = new PairedDeviceReportEntity(userId, osVersion, deviceEntity.getHardwareId(), deviceEntity.getModelName(), deviceEntity.getManufacturer(), currentTime);
                                        application.getRepository().insertPairedDeviceReport(reportEntity);
                                    }
                                }

                                Intent uploadReportIntent = new Intent(service, UploadReportService.class);
                                uploadReportIntent.setAction("com.lorvalia.intent.action.ACTION_UPLOAD_REPORT");
                                startService(uploadReportIntent);
                            }
                        } else if (request.operation == CTAPCommandConstants.Operation.Request) {
                            // For a Request outcome, a notification names the session's user. An
                            // unlock history entry is added only when the computer already has a
                            // record. The auth-result thread is then stopped and open
                            // authentication pages are told to finish.
                            if (request.operationStatus == CTAPCommandConstants.OperationStatus.Success) {
                                Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_sign_in_successfully), session.userName);
                                if (SupportedDeviceModel.isSupportedDeviceModel(session.modelName)) {
                                    Globals.savePreference(service, "IsPreloadUser", true);
                                    application.updateUserScheme(UserScheme.PreloadUser);
                                }
                            } else
                                Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_sign_in_failed), session.userName);
                            ComputerDeviceEntity computerDeviceEntity = application.getRepository().loadComputerDeviceSync(Globals.convertToHexString(session.computerId));
                            if (computerDeviceEntity != null) {
                                boolean success = (request.operationStatus == CTAPCommandConstants.OperationStatus.Success);
                                UnlockHistoryEntity unlockHistoryEntity = new UnlockHistoryEntity(Globals.convertToHexString(session.computerId), success, Calendar.getInstance().getTime());
                                application.getRepository().insertUnlockHistory(unlockHistoryEntity);
                            }
                            stopAuthResultProcessing();
                            sendBroadcast(new Intent("com.lorvalia.intent.action.ACTION_FINISH_AUTH_PAGE"));
                        }

                        // Every ResponseStatus gets a Success acknowledgement, whatever outcome it
                        // reported. The state then becomes final, and interrupt removes the
                        // session and clears its keys.
                        CTAPResponseStatus.Response responseStatusResponse = responseStatus.new Response(CTAPCommandConstants.ResponseStatus.Success);
                        byte[] responseBody = responseStatus.makeResponse(responseStatusResponse);
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        state = SessionState.ResponseCommandSent;
                        this.interrupt();
                        break;
                    }
                    default:
                        // An unknown command is taken to mean the host speaks a newer protocol.
                        // The user is told to update, the pairing page is closed and the host gets
                        // UnsupportedCommand.
                        state = SessionState.AppNeedToUpdate;
                        notifyAppTooOld();
                        byte[] responseBody2 = new byte[] { CTAPCommandConstants.ResponseStatus.UnsupportedCommand.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody2);
                        break;
                }
            } catch (GTBluetoothException e) {
                e.printStackTrace();
                Logger.log(Logger.LogLevel.Error, logTag, "processMsgCommandRequest()... " + e.toString());
                byte[] responseBody;
                // Length and parameter errors are also read as a newer host format and trigger the
                // update notice. OperationNotInitialized and UserIsNotExist map to their own
                // statuses, and everything else becomes UnknownError.
                switch (e.getErrorCode()) {
                    case InvalidRequestLength:
                    case ParameterError:
                        responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.ParameterError.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        state = SessionState.AppNeedToUpdate;
                        notifyAppTooOld();
                        break;
                    case OperationNotInitialized:
                        responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.OperationNotInitialized.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        break;
                    case UserIsNotExist:
                        responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserNotRegistered.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        break;
                    default:
                        responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnknownError.getId() };
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Msg, responseBody);
                        break;
                }
            }
        }

        /**
         * Runs on the reading thread itself, so while the user is prompted no more frames are
         * read, though keep-alive frames still go out from their own thread. Only payloads whose
         * first byte is 0x00 go to U2FProcessor, with the BLE advertising identifier as its
         * aaguid; any other first byte gets UnsupportedCommand. Any exception, including an empty
         * payload or an interrupted wait, is answered with UnknownError.
         */
        private void handleFido2Command(String address, byte[] data)  {
            try {
                // Verify normal user Fido2 registration limit
                Fido2HistoryDao histDao = application.getRepository().getFido2HistoryDao();
                int regCount = histDao.getCount();
                boolean verification_required = !application.isPremiumUser() && regCount >= 0;

                if (data[0] == 0x00) {
                    byte[] aaguid = bluetooth.getBleAdvertisementIdentifier();
                    U2FProcessor u2fProcessor = new U2FProcessor(service, aaguid);
                    FidoResult fResult = u2fProcessor.processU2FRequest(data);

                    // intercept reg request if registration exceeds limit.
                    if (fResult.fidoCmd == 1 && verification_required) {
                        Logger.log(Logger.LogLevel.Debug, logTag, "Standard user Fido2 registration count exceed");

                        startUpgradeActivity();
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, fResult.UPNegResp);
                    }
                    else if (fResult.isUPRequired) {
                        // authResultRunning stays set while waiting, so startAuthResultProcessing
                        // ignores unlock requests during the prompt. The answer arrives through
                        // AuthenticationStateReceiver, which showFido2AuthPrompt registers.
                        authResultRunning = true;
                        session.expectAuthResult();
                        showFido2AuthPrompt(fResult.fidoCmd, fResult.appId);
                        session.awaitAuthResult();
                        Logger.d(logTag, "after connectedDeviceInfo.lock.wait()");
                        authResultRunning = false;

                        if (session.authStatus == AuthenticationStatus.Success) {
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, fResult.UPPosResp);

                            // Only a confirmed registration (fidoCmd 1) is written to the FIDO2
                            // history; authentications are not.
                            if (fResult.fidoCmd == 1)
                                saveFido2Registration(fResult);
                        } else
                            bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, fResult.UPNegResp);
                    } else {
                        bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, fResult.UPPosResp);
                    }
                } else {
                    // Fido2 Command not supported yet
                    Logger.log(Logger.LogLevel.Error, logTag, "Fido2 command not supported yet!");
                    byte[] responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnsupportedCommand.getId() };
                    bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, responseBody);
                }

                // Set after every handled FIDO request, so losing Bluetooth afterwards does not
                // report a pairing failure.
                state = SessionState.RequestCommandSent;
            } catch (Exception ex) {
                ex.printStackTrace();
                authResultRunning = false;
                byte[] errorBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnknownError.getId() };
                bluetooth.sendData(address, CTAPFrameConstants.Command.Fido2, errorBody);
            }

        }

        private void startUpgradeActivity() {
            Intent intent = new Intent();
            startActivityInNewTask(intent, Fido2UpgradeNowActivity.class.getName());
        }

        private void startMainActivity() {
            Intent intent = new Intent();
            startActivityInNewTask(intent, MainActivity.class.getName());
        }

        /**
         * The running flag makes repeated starts do nothing, and stopKeepAlive clears it again.
         * Stopping interrupts the thread, which ends at its next sleep.
         */
        private void startKeepAlive() {
            if (keepAliveRunning)
                return;
            Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread startKeepAlive()... " + address);
            keepAliveThread = new Thread(new KeepAliveRunnable());
            keepAliveThread.start();
            keepAliveRunning = true;
        }

        private void stopKeepAlive() {
            if (!keepAliveRunning)
                return;
            Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread stopKeepAlive()... " + address);
            if (keepAliveThread != null && keepAliveThread.isAlive())
                keepAliveThread.interrupt();
            keepAliveThread = null;
            keepAliveRunning = false;
        }

        /**
         * At most one auth-result thread runs at a time; a request that arrives while the flag is
         * set is logged and gets no reply. The flag is not cleared when the runnable finishes,
         * only by stopAuthResultProcessing, which the ResponseStatus handler for a Request and the
         * end of the connection call.
         */
        private void startAuthResultProcessing(String address, byte[] cmd) {
            if (authResultRunning) {
                Logger.log(Logger.LogLevel.Warning, logTag, "ConnectedThread startProcessingAuthResult()... is started, ignore it.");
                return;
            }
            Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread startProcessingAuthResult()... " + address);
            authResultThread = new Thread(new AuthResultRunnable(address, cmd));
            authResultThread.start();
            authResultRunning = true;
        }

        /**
         * Interrupting the thread breaks a pending awaitAuthResult with InterruptedException,
         * which the runnable catches without sending a reply.
         */
        private void stopAuthResultProcessing() {
            if (!authResultRunning)
                return;
            Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread stopProcessingAuthResult()... " + address);
            if (authResultThread != null && authResultThread.isAlive())
                authResultThread.interrupt();
            authResultThread = null;
            authResultRunning = false;
        }

        /**
         * On API 28 and later, while the app is not in the foreground, the prompt is shown as a
         * notification carrying the intent; otherwise the authentication activity opens through
         * ServiceActivity. The receiver is registered after the prompt is shown.
         */
        private void showBleAuthPrompt(CTAPCommandConstants.Platform platform, String device, String account, AuthenticationActivity.AuthenticationScenario scenario) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_DEVICE_PLATFORM", platform);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION1",  getString(R.string.fingerprint_dialog_device) + device);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION2", getString(R.string.fingerprint_dialog_account) + account);
            intent.putExtra("EXTRA_FINGERPRINT_HINT", scenario);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Globals.mIsInForeground) {
                Globals.showBleNotificationWithAction(service, device, account, intent);
            } else {
                startActivityInNewTask(intent, AuthenticationActivity.class.getName());
            }

            authReceiver.registerReceiver(service);
        }

        /**
         * The service name comes from the stored FIDO2 service list, looked up by app id. When the
         * entry is missing or named "Others", the generic hint is used. The description text is
         * chosen by command type, and an unknown type leaves it empty. The receiver is registered
         * before the prompt appears.
         */
        private void showFido2AuthPrompt(byte cmdType, String appId) {
            String displayText = getString(R.string.fido2_fingerprint_hint2);
            String fpDescription1 = "";

            // cmdType: 1 = registration, 2 = authentication
            Fido2ServiceListEntity listEntity = application.getRepository().getFido2ServiceListDao().getEntityByAppId(appId);
            if (listEntity != null) {
                String sname = listEntity.getName();
                if (!"Others".equals(sname))
                    displayText = sname;
            }

            if (cmdType == 1)
                fpDescription1 = String.format(getString(R.string.fido2_fingerprint_regreq), displayText);
            else if (cmdType == 2)
                fpDescription1 = String.format(getString(R.string.fido2_fingerprint_authreq), displayText);

            authReceiver.registerReceiver(service);

            Intent intent = new Intent();
            intent.putExtra("EXTRA_DEVICE_PLATFORM", CTAPCommandConstants.Platform.Fido2);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION1", fpDescription1);
            intent.putExtra("EXTRA_FINGERPRINT_DESCRIPTION2", "");
            intent.putExtra("EXTRA_FINGERPRINT_HINT", AuthenticationActivity.AuthenticationScenario.Fido2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !Globals.mIsInForeground) {
                Globals.showFido2NotificationWithAction(service, intent);
            } else {
                startActivityInNewTask(intent, AuthenticationActivity.class.getName());
            }
        }

        /**
         * Stores one history row per confirmed registration, with the key id, the app id and the
         * registration time, and leaves the authentication time null. The FIDO2-registered flag is
         * set only after the insert succeeds, and an SQLite failure is only printed.
         */
        private void saveFido2Registration(FidoResult fResult) {
            // Records for this app id are not stored
            if (fResult.appId.equals("QUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUFBQUE")) {
                Logger.log(Logger.LogLevel.Debug, logTag, "Unnecessary record, don't add to DB: " + fResult.appId);
                return;
            }
            Fido2HistoryDao histDao = application.getRepository().getFido2HistoryDao();
            Fido2HistoryEntity histEntity = new Fido2HistoryEntity();
            histEntity.setKeyId(fResult.keyId);
            histEntity.setAppId(fResult.appId);
            histEntity.setTs_reg(new Date());
            histEntity.setTs_auth(null);

            try {
                // Save record
                Logger.log(Logger.LogLevel.Debug, logTag, "HistDB insert: " + fResult.appId);
                histDao.insert(histEntity);

                // Mark Fido2 as registered
                Fido2HistoryViewModel.setFido2Registered(service, true);

            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends a keep-alive frame every 400 ms while the link is up, reusing one response body
         * built once. An interrupt during the sleep ends the loop. An interrupt that arrives
         * during sendData leaves the interrupt flag set, so the next sleep throws at once and the
         * loop still ends.
         */
        private class KeepAliveRunnable implements Runnable {
            private byte[] keepAliveResponse = new CTAPKeepAlive().makeResponse();

            @Override
            public void run() {
                Logger.log(Logger.LogLevel.Debug, logTag, "ConnectedThread run()... " + session.deviceAddress);
                while (bluetooth.isConnected(session.deviceAddress)) {
                    try {
                        bluetooth.sendData(session.deviceAddress, CTAPFrameConstants.Command.KeepAlive, keepAliveResponse);
                        Thread.sleep(400L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.log(Logger.LogLevel.Error, logTag, "The keeping alive thread is interrupted.");
                        break;
                    }
                }
            }
        }

        /**
         * Serves one unlock request off the reading thread, and all three request kinds follow the
         * same steps. It finds the computer record by hex id (no record gives UserNotRegistered),
         * updates the record's activity times and gets the token's answer. It copies host details
         * into the session and answers AuthenticatorUnprotected if no secure lock is set. Then,
         * for premium users in TrustMode, it waits for the user before replying.
         */
        private class AuthResultRunnable implements Runnable {
            private final String sessionAddress;
            private final byte[] requestData;

            AuthResultRunnable(String address, byte[] authRequest) {
                sessionAddress = address;
                requestData = authRequest;
            }

            @Override
            public void run() {
                try {
                    // Premium status is read once at the start, so a change while the prompt is
                    // open does not affect this request.
                    boolean isPremiumUser = application.isPremiumUser();
                    CTAPCommandParser commandParser = new CTAPCommandParser();
                    CTAPCommandParser.CTAPCommand command = commandParser.parseCommand(requestData);
                    ComputerDeviceEntity deviceEntity;
                    byte[] responseBody;

                    switch (command.command) {
                        case RequestCDFV2:
                            state = SessionState.RequestCommandReceived;
                            CTAPRequestCDFV2 cdf = new CTAPRequestCDFV2();
                            CTAPRequestCDFV2.Request cdfRequest = cdf.parseRequest(command.data);
                            deviceEntity = application.getRepository().loadComputerDeviceSync(Globals.convertToHexString(cdfRequest.computerID));
                            if (deviceEntity == null)
                                throw new GTBluetoothException("Can not find this account.", GTBluetoothException.GTBR.UserIsNotExist);

                            deviceEntity.setDomainName(cdfRequest.domainName);
                            deviceEntity.setUserName(cdfRequest.userName);
                            Date currentTime = Calendar.getInstance().getTime();
                            deviceEntity.setLastActiveTime(currentTime);
                            // The first unlock time is set only once, on the first request for
                            // this computer. The last active time is updated on every request,
                            // before the user has confirmed anything.
                            if (null == deviceEntity.getFirstUnlockTime()) {
                                deviceEntity.setFirstUnlockTime(currentTime);
                            }
                            application.getRepository().updateComputerDevices(deviceEntity);

                            // The token's answer is computed before the user is asked, and it is
                            // sent only if the status below is Success.
                            GTPkcs11Token.CDFAuthenticationInfo cdfAuthenticationInfo = GTPkcs11Token.getInstance(service).getCDFAuthenticationInfo(cdfRequest.computerID, cdfRequest.serviceNonce, cdfRequest.deviceNonce, cdfRequest.sessionNonce, cdfRequest.serviceHMAC);
                            session.manufacturer = cdfRequest.manufacturer;
                            session.modelName = cdfRequest.modelName;
                            session.hardwareId = cdfRequest.hardwareID.clone();
                            session.computerId = cdfRequest.computerID.clone();
                            session.domainName = cdfRequest.domainName;
                            session.userName = cdfRequest.userName;

                            // With no active secure lock, the host is told the authenticator is
                            // unprotected and the main screen opens, whatever the unlock mode.
                            if (!Globals.isSecureLockActivated(service)) {
                                startMainActivity();
                                responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.AuthenticatorUnprotected.getId() };
                                bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                state = SessionState.RequestCommandSent;
                                break;
                            }

                            // Only premium users whose computer is in TrustMode are prompted.
                            // Every other case goes on as if the user had confirmed.
                            if (isPremiumUser && deviceEntity.getUnlockMode() == UnlockMode.TrustMode.getId()) {
                                session.expectAuthResult();
                                showBleAuthPrompt(CTAPCommandConstants.Platform.Unknown, cdfRequest.domainName, cdfRequest.userName, AuthenticationActivity.AuthenticationScenario.SignIn);
                                session.awaitAuthResult();
                            } else
                                session.authStatus = AuthenticationStatus.Success;

                            // Success sends the built response. Canceled and Timeout send their
                            // own codes and show a notification naming the user. Any other status,
                            // Error included, sends UserAuthenticationFailure.
                            switch (session.authStatus) {
                                case Success:
                                    CTAPRequestCDFV2.Response response = buildCdfResponse(cdf, cdfAuthenticationInfo);
                                    responseBody = cdf.makeResponse(response);
                                    bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                                case Canceled:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.CanceledByUsers.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_canceled), cdfRequest.userName);
                                    break;
                                case Timeout:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationTimeout.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_timeout), cdfRequest.userName);
                                    break;
                                default:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationFailure.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                            }
                            state = SessionState.RequestCommandSent;
                            break;

                        // Same steps as RequestCDFV2, except that the record's domain and user
                        // names are not updated and the prompt shows the platform from the
                        // request.
                        case RequestCPSecure:
                            state = SessionState.RequestCommandReceived;
                            CTAPRequestCPSecure cpSecure = new CTAPRequestCPSecure();
                            CTAPRequestCPSecure.Request cpSecureRequest = cpSecure.parseRequest(command.data);
                            deviceEntity = application.getRepository().loadComputerDeviceSync(Globals.convertToHexString(cpSecureRequest.computerID));
                            if (deviceEntity == null)
                                throw new GTBluetoothException("Can not find this account.", GTBluetoothException.GTBR.UserIsNotExist);

                            Date currentTimeA = Calendar.getInstance().getTime();
                            deviceEntity.setLastActiveTime(currentTimeA);
                            if (null == deviceEntity.getFirstUnlockTime()) {
                                deviceEntity.setFirstUnlockTime(currentTimeA);
                            }
                            application.getRepository().updateComputerDevices(deviceEntity);

                            GTPkcs11Token.AuthenticationInfo cpSecureAuthenticationInfo = GTPkcs11Token.getInstance(service).getCDFAuthenticationInfo(cpSecureRequest.computerID, cpSecureRequest.publicKey);
                            session.computerId = cpSecureRequest.computerID.clone();
                            session.domainName = cpSecureRequest.domainName;
                            session.userName = cpSecureRequest.userName;

                            if (!Globals.isSecureLockActivated(service)) {
                                startMainActivity();
                                responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.AuthenticatorUnprotected.getId() };
                                bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                state = SessionState.RequestCommandSent;
                                break;
                            }

                            if (isPremiumUser && deviceEntity.getUnlockMode() == UnlockMode.TrustMode.getId()) {
                                session.expectAuthResult();
                                showBleAuthPrompt(cpSecureRequest.platform, cpSecureRequest.domainName, cpSecureRequest.userName, AuthenticationActivity.AuthenticationScenario.SignIn);
                                session.awaitAuthResult();
                            } else
                                session.authStatus = AuthenticationStatus.Success;

                            switch (session.authStatus) {
                                case Success:
                                    CTAPRequestCPSecure.Response response = buildCpSecureResponse(cpSecure, cpSecureAuthenticationInfo);
                                    responseBody = cpSecure.makeResponse(response);
                                    bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                                case Canceled:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.CanceledByUsers.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_canceled), cpSecureRequest.userName);
                                    break;
                                case Timeout:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationTimeout.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_timeout), cpSecureRequest.userName);
                                    break;
                                default:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationFailure.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                            }
                            state = SessionState.RequestCommandSent;
                            break;
                        // Same steps again. The token is given the desktop nonce, and the reply
                        // carries the encrypted password with a mobile nonce.
                        case RequestCredentialSecure:
                            state = SessionState.RequestCommandReceived;
                            CTAPRequestCredentialSecure macCmd = new CTAPRequestCredentialSecure();
                            CTAPRequestCredentialSecure.Request macRequest = macCmd.parseRequest(command.data);
                            deviceEntity = application.getRepository().loadComputerDeviceSync(Globals.convertToHexString(macRequest.computerID));
                            if (deviceEntity == null)
                                throw new GTBluetoothException("Can not find this account.", GTBluetoothException.GTBR.UserIsNotExist);

                            deviceEntity.setDomainName(macRequest.domainName);
                            deviceEntity.setUserName(macRequest.userName);
                            Date currentTimeB = Calendar.getInstance().getTime();
                            deviceEntity.setLastActiveTime(currentTimeB);
                            if (null == deviceEntity.getFirstUnlockTime()) {
                                deviceEntity.setFirstUnlockTime(currentTimeB);
                            }
                            application.getRepository().updateComputerDevices(deviceEntity);

                            GTPkcs11Token.AuthenticationInfo macAuthenticationInfo = GTPkcs11Token.getInstance(service).getMacAuthenticationInfo(macRequest.computerID, macRequest.desktopNonce);
                            session.computerId = macRequest.computerID.clone();
                            session.domainName = macRequest.domainName;
                            session.userName = macRequest.userName;

                            if (!Globals.isSecureLockActivated(service)) {
                                startMainActivity();
                                responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.AuthenticatorUnprotected.getId() };
                                bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                state = SessionState.RequestCommandSent;
                                break;
                            }

                            if (isPremiumUser && deviceEntity.getUnlockMode() == UnlockMode.TrustMode.getId()) {
                                session.expectAuthResult();
                                showBleAuthPrompt(macRequest.platform, macRequest.domainName, macRequest.userName, AuthenticationActivity.AuthenticationScenario.SignIn);
                                session.awaitAuthResult();
                            } else
                                session.authStatus = AuthenticationStatus.Success;

                            switch (session.authStatus) {
                                case Success:
                                    CTAPRequestCredentialSecure.Response response = buildCredentialSecureResponse(macCmd, macAuthenticationInfo);
                                    responseBody = macCmd.makeResponse(response);
                                    bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                                case Canceled:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.CanceledByUsers.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_canceled), macRequest.userName);
                                    break;
                                case Timeout:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationTimeout.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_verification_timeout), macRequest.userName);
                                    break;
                                default:
                                    responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserAuthenticationFailure.getId() };
                                    bluetooth.sendData(pairingAddress, CTAPFrameConstants.Command.Msg, responseBody);
                                    break;
                            }
                            state = SessionState.RequestCommandSent;
                            break;
                        default:
                            break;
                    }
                } catch (GTBluetoothException e) {
                    e.printStackTrace();
                    Logger.log(Logger.LogLevel.Error, logTag, "processMsgCommandRequest()... " + e.toString());
                    byte[] responseBody;
                    // Error codes map to statuses as in handleMsgCommand, sent to this request's
                    // own address.
                    switch (e.getErrorCode()) {
                        case InvalidRequestLength:
                        case ParameterError:
                            responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.ParameterError.getId() };
                            bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                            state = SessionState.AppNeedToUpdate;
                            notifyAppTooOld();
                            break;
                        case OperationNotInitialized:
                            responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.OperationNotInitialized.getId() };
                            bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                            break;
                        case UserIsNotExist:
                            responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UserNotRegistered.getId() };
                            bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                            break;
                        default:
                            responseBody = new byte[] { CTAPCommandConstants.ResponseStatus.UnknownError.getId() };
                            bluetooth.sendData(sessionAddress, CTAPFrameConstants.Command.Msg, responseBody);
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.log(Logger.LogLevel.Error, logTag, "The response auth result thread is interrupted.");
                }
            }
        }
    }

    /**
     * Called for each accepted connection. The session is added before the thread starts, because
     * ConnectedThread.run looks it up by address. The first device to connect while no pairing
     * device is set becomes the pairing device, and progress 20 is broadcast. Later devices still
     * get a session and a thread, but their frames are answered with Busy.
     */
    private class ServerSocketCallback implements GTBluetooth.IServerSocketCallback {
        @Override
        public void foundDevice(String deviceAddress) {
            ConnectedThread connectedThread = new ConnectedThread(bluetooth, deviceAddress);
            sessions.add(new DeviceSession(deviceAddress, connectedThread));
            connectedThread.start();

            if (pairingAddress == null) {
                pairingAddress = deviceAddress;
                broadcastPairingState(DevicePairingActivity.PairingState.Pairing, 20);
            }
        }
    }

    /**
     * Used when the host sends a command or format this app cannot handle. The broadcast closes
     * the pairing page while the notification asks the user to update.
     */
    private void notifyAppTooOld() {
        Globals.showNotification(service, Globals.NotificationChannels.DeviceAuthentication, getString(R.string.notification_txt_app_too_old_title), getString(R.string.notification_txt_app_too_old_description));
        sendBroadcast(new Intent("com.lorvalia.intent.action.FINISH_PAIRING_PAGE"));
    }
}
