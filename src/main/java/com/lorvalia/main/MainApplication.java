/*
 * Holds the process-wide state of the app: it opens the database and repository, restores the user
 * scheme from preferences, sets up billing, starts the background service and installs a crash
 * handler that logs to a file and then passes the crash on. It registers itself for activity
 * lifecycle callbacks and keeps one ActivityRecord per live activity. Resume and stop events mark
 * records visible, decide whether registration is accepted, and start or stop Bluetooth
 * discoverability, which a Bluetooth state receiver also toggles. Billing callbacks feed the
 * purchase and SKU LiveData and move the user between Standard and Premium. Any scheme change
 * rewrites the stored computers' unlock modes on the disk executor.
 */
package com.lorvalia.main;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorvalia.bluetooth.GTBluetooth;
import com.lorvalia.main.billing.BillingConstants;
import com.lorvalia.main.billing.BillingManager;
import com.lorvalia.main.db.AppDatabase;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.UnlockMode;
import com.lorvalia.main.model.UserScheme;
import com.lorvalia.main.ui.DevicePairingActivity;
import com.lorvalia.main.ui.MainActivity;
import com.lorvalia.main.ui.SettingActivity;
import com.lorvalia.main.ui.SubscriptionActivity;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.utility.log.Logger;
import com.talrelio.mfasdk.Mfa;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application
    implements BillingManager.BillingUpdatesListener,
               Application.ActivityLifecycleCallbacks {

  /*
   * Data member definitions
   */
  private final String logTag = MainApplication.class.getSimpleName();

  /**
   * Mirrors the activated flag of the first visible activity record; it is recomputed on each
   * visibility change and also set directly by updateActivatedActivityPairingState.
   */
  private boolean acceptedRegistration = false;
  private AppExecutors mExecutors;
  private AppDatabase mDb;
  private DataRepository mRepository;
  /**
   * The handler that was installed before onCreate replaced it; the crash handler forwards to it
   * so the platform's usual crash handling still runs.
   */
  private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

  private BillingManager mBillingManager;
  /**
   * Both hold null until billing results arrive, and callers only get them through read-only
   * LiveData getters.
   */
  private MediatorLiveData<List<SkuDetails>> mObservableSkuDetails;
  private MediatorLiveData<List<Purchase>> mObservablePurchases;

  /**
   * Current user scheme, set synchronously once in initialize and later updated with postValue, so
   * getUserSchemeSync can briefly return the old value after a change is posted.
   */
  private final MutableLiveData<UserScheme> mUserScheme = new MutableLiveData<>();

  /**
   * True when the last purchase update held at least one purchase.
   */
  private boolean mPurchased = false;

  /**
   * Follows the billing manager's play service connection callback.
   */
  private boolean mPlayServiceConnected = false;
  private Mfa mfa;

  /*
   * Discover and receive BT service
   */
  private BluetoothDiscoverer discoverer;

  /**
   * Per-activity bookkeeping: visible is true between resume and stop, and activated says whether
   * that activity accepts registration while it is visible.
   */
  private class ActivityRecord {
    boolean visible = false;
    boolean activated = false;
    Activity activity;

    ActivityRecord(Activity activity, boolean activated) {
      this.activity = activity;
      this.activated = activated;
    }
  }

  /**
   * Kept in creation order; updateAcceptedRegistration reads the first visible entry, so this
   * order decides which activity wins when several are visible.
   */
  private final List<ActivityRecord> activityRecords = new ArrayList<>();

  private void removeActivityRecord(Activity activity) {
    // The match is found first and removed after the loop, because removing inside a for-each over
    // the list would throw ConcurrentModificationException.
    ActivityRecord activityRecord = null;
    for (ActivityRecord rec : activityRecords) {
      if (rec.activity == activity) {
        activityRecord = rec;
        break;
      }
    }
    if (activityRecord != null) {
      activityRecords.remove(activityRecord);
    }
  }

  /**
   * Activities that were never recorded are ignored, but acceptedRegistration is still recomputed.
   */
  private void setActivityVisible(Activity activity, boolean visible) {
    for (ActivityRecord rec : activityRecords) {
      if (rec.activity == activity) {
        rec.visible = visible;
        break;
      }
    }

    updateAcceptedRegistration();
  }

  /**
   * Takes the activated flag of the first visible record, or false when none is visible. Example:
   * a visible MainActivity record, which is activated, listed before any other visible record
   * gives true.
   */
  private void updateAcceptedRegistration() {
    boolean accepted = false;
    for (ActivityRecord rec : activityRecords) {
      if (rec.visible) {
        accepted = rec.activated;
        break;
      }
    }

    acceptedRegistration = accepted;
  }

  /**
   * Keeps the phone discoverable while any activity is visible; the discoverable flag keeps the
   * renewal task from being posted twice.
   */
  class BluetoothDiscoverer {
    GTBluetooth bluetooth;
    /**
     * Created on the thread running the application's onCreate, which is the main thread, so the
     * renewal runs on the main looper.
     */
    Handler handler = new Handler();
    private boolean discoverable = false;

    Runnable discoverableTask;

    BluetoothDiscoverer(Context context) {
      // The task holds this discoverer and reads its bluetooth and handler only when it runs,
      // after the constructor has set both.
      discoverableTask = new DiscoverableTimeoutTask(this);
      bluetooth = new GTBluetooth(context);
    }

    public void startDiscoverable() {
      // Does nothing while Bluetooth is off; the receiver below calls this again when the adapter
      // turns on.
      if (!discoverable && bluetooth.isBluetoothEnabled()) {
        Logger.log(Logger.LogLevel.Debug, logTag, "startBTDiscoverable()...");
        discoverable = true;
        // Runs the first renewal at once; the task then reposts itself.
        handler.post(discoverableTask);
      }
    }

    public void stopDiscoverable() {
      if (!discoverable) {
        return;
      }

      Logger.log(Logger.LogLevel.Debug, logTag, "stopBTDiscoverable()...");
      discoverable = false;
      // Removing the pending repost ends the renewal loop before discoverability is switched off.
      handler.removeCallbacks(discoverableTask);
      bluetooth.stopDiscoverable();
    }
  }

  /**
   * True when at least one tracked activity is between resume and stop.
   */
  private boolean isAnyActivityVisible() {
    for (ActivityRecord rec : activityRecords) {
      if (rec.visible) {
        return true;
      }
    }

    return false;
  }

  /*
   * Methods
   */
  public final Mfa getMfa() {
    return mfa;
  }

  public final LiveData<List<Purchase>> getObservablePurchases() {
    return mObservablePurchases;
  }

  public final LiveData<List<SkuDetails>> getObservableSkuDetails() {
    return mObservableSkuDetails;
  }

  public DataRepository getRepository() {
    return mRepository;
  }

  public LiveData<UserScheme> getUserScheme() {
    return mUserScheme;
  }

  public UserScheme getUserSchemeSync() {
    return mUserScheme.getValue();
  }

  public final boolean isAcceptedRegistration() {
    return acceptedRegistration;
  }

  /**
   * Returns the GoogleApiAvailability result code; 0 is ConnectionResult.SUCCESS, which the
   * billing queries below require.
   */
  public int isGooglePlayServicesAvailable() {
    int retVal = GoogleApiAvailability.getInstance()
                                      .isGooglePlayServicesAvailable(this);
    Logger.log(Logger.LogLevel.Debug, logTag,
               "isGooglePlayServicesAvailable()... " + retVal);
    return retVal;
  }

  public boolean isPlayServiceConnected() {
    return mPlayServiceConnected;
  }

  /**
   * Reads the current LiveData value, which initialize sets before any caller can reach this.
   */
  public boolean isPremiumUser() {
    return isPremiumUser(mUserScheme.getValue());
  }

  /**
   * PreloadUser, GTIDInternalUser, CooperativeCustomer and Premium count as premium; Standard and
   * any other value do not.
   */
  public boolean isPremiumUser(UserScheme userScheme) {
    switch (userScheme) {
      case PreloadUser:
      case GTIDInternalUser:
      case CooperativeCustomer:
      case Premium:
        Logger.log(Logger.LogLevel.Debug, logTag,
                   "Is Premium user: " + userScheme);
        return true;

      case Standard:
      default:
        break;
    }

    return false;
  }

  /**
   * Unlike isPremiumUser, Premium still gets the subscription view, as do Standard and any other
   * scheme; only the three special schemes skip it.
   */
  public boolean needToShowSubscriptionView(UserScheme userScheme) {
    switch (userScheme) {
      case PreloadUser:
      case GTIDInternalUser:
      case CooperativeCustomer:
        return false;

      case Standard:
      default:
        break;
    }

    return true;
  }

  @Override
  public void onActivityCreated(@NonNull Activity activity,
                                @Nullable Bundle savedInstanceState) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onActivityCreated()... " + activity.getLocalClassName());

    // The four app screens accept registration while visible; any other activity gets a record
    // with activated false, so it is tracked for visibility but blocks registration while it is
    // the first visible one.
    if (activity instanceof MainActivity) {
      activityRecords.add(new ActivityRecord(activity, true));
    }
    else if (activity instanceof DevicePairingActivity) {
      activityRecords.add(new ActivityRecord(activity, true));
    }
    else if (activity instanceof SettingActivity) {
      activityRecords.add(new ActivityRecord(activity, true));
    }
    else if (activity instanceof SubscriptionActivity) {
      activityRecords.add(new ActivityRecord(activity, true));
    }
    else {
      activityRecords.add(new ActivityRecord(activity, false));
    }
  }

  @Override
  public void onActivityDestroyed(@NonNull Activity activity) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onActivityDestroyed()... " + activity.getLocalClassName());
    removeActivityRecord(activity);
  }

  @Override
  public void onActivityPaused(@NonNull Activity activity) {
  }

  @Override
  public void onActivityResumed(@NonNull Activity activity) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onActivityResumed()... " + activity.getLocalClassName());
    setActivityVisible(activity, true);
    // Called on every resume; startDiscoverable returns early while the phone is already
    // discoverable or Bluetooth is off.
    discoverer.startDiscoverable();
  }

  @Override
  public void onActivitySaveInstanceState(@NonNull Activity activity,
                                          @NonNull Bundle outState) {
  }

  @Override
  public void onActivityStarted(@NonNull Activity activity) {
  }

  @Override
  public void onActivityStopped(@NonNull Activity activity) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onActivityStopped()... " + activity.getLocalClassName());
    setActivityVisible(activity, false);

    // When the user switches activities, the next one resumes before this one stops, so
    // discoverability stays on and only stops when the last visible activity goes away.
    if (!isAnyActivityVisible()) {
      discoverer.stopDiscoverable();
    }
  }

  @Override
  public void onBillingClientSetupFinished() {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onBillingClientSetupFinished()...");

    // SKU details are queried only after the billing client reports that setup has finished.
    querySkuDetailsAsync();
  }

  @Override
  public void onConsumeFinished(String token, int result) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onConsumeFinished()... token = " + token + ", result = " +
               result);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Logger.i(logTag, "onCreate()...");

    // initialize must run first: it captures the existing default exception handler that the
    // handler installed below forwards to, and it creates the discoverer that the lifecycle
    // callbacks use.
    initialize();

    ProcessLifecycleOwner.get().getLifecycle().addObserver(
        new AppLifecycleListener());

    // Start background service
    Intent bgServiceIntent = new Intent(this, MainService.class);
    // From Android O a background app may not call startService, so startForegroundService is used
    // and the service is expected to call startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(bgServiceIntent);
    }
    else {
      startService(bgServiceIntent);
    }

    Thread.setDefaultUncaughtExceptionHandler(
        (thread, e) -> {
          Logger.log(Logger.LogLevel.Error, logTag,
                     String.format("Occurs uncaught exception:\n%s",
                                   e.toString()));

          // Save exception to a file
          Logger.logCrashToFile(e);

          // Passing the crash to the handler captured in initialize keeps the normal crash and
          // process exit; calling getDefaultUncaughtExceptionHandler here would return this
          // handler itself.
          mDefaultExceptionHandler.uncaughtException(thread, e);
        }
    );
  }

  @Override
  public void onPurchasesUpdated(List<Purchase> purchaseList) {
    Logger.log(Logger.LogLevel.Debug, logTag,
               "onPurchasesUpdated()... Purchase list size: " +
               (purchaseList == null ? 0 : purchaseList.size()) +
               ", user scheme: " + mUserScheme.getValue());

    // Observers get the list as delivered; a null list counts as no purchases.
    mObservablePurchases.setValue(purchaseList);
    mPurchased = (purchaseList != null && (purchaseList.size() > 0));

    // The three special schemes do not come from purchases, so a purchase update never changes
    // them.
    if (mUserScheme.getValue() != null) {
      switch (mUserScheme.getValue()) {
        case PreloadUser:
        case GTIDInternalUser:
        case CooperativeCustomer:
          return;

        default:
          break;
      }
    }

    // Example: one active purchase with scheme Standard posts Premium; an empty or null list posts
    // Standard.
    UserScheme userScheme = mPurchased
                            ? UserScheme.Premium : UserScheme.Standard;
    mUserScheme.postValue(userScheme);

    // The new scheme is passed directly because postValue has not yet applied it to mUserScheme.
    updateUnlockModes(userScheme);
  }

  /**
   * Called by BillingManager when the play service connection status is
   * changed
   *
   * @param isConnected the play service connection status
   */
  @Override
  public void onServiceConnectionChanged(boolean isConnected) {
    mPlayServiceConnected = isConnected;
  }

  /**
   * Reads the IsPreloadUser boolean preference on each call.
   */
  private boolean isPreloadUser() {
    boolean b = Globals
        .getPreferenceBoolean(this, "IsPreloadUser");

    Logger.log(Logger.LogLevel.Debug, logTag, "Is preload user: " + b);
    return b;
  }

  public void purchase(Activity activity, @NonNull SkuDetails skuDetails) {
    mBillingManager.initiatePurchaseFlow(activity, skuDetails);
  }

  public void queryPurchase() {
    // Skips the query unless Play services reports success (0).
    if (0 != isGooglePlayServicesAvailable()) {
      return;
    }

    mBillingManager.queryPurchases();
  }

  public void querySkuDetailsAsync() {
    if (0 != isGooglePlayServicesAvailable()) {
      return;
    }

    // Queries subscription SKUs; only an OK response replaces the SKU LiveData, and any other code
    // leaves the previous value.
    mBillingManager.querySkuDetailsAsync(
        BillingClient.SkuType.SUBS,
        BillingConstants.getSubscriptionProducts(),
        (responseCode, skuDetailsList) -> {
          // Logged for every response, including OK.
          Logger.log(Logger.LogLevel.Warning, logTag,
                     "Query for type: SUBS. Error code: " + responseCode);

          if (responseCode != BillingClient.BillingResponse.OK) {
            return;
          }

          mObservableSkuDetails.setValue(skuDetailsList);
        });
  }

  public void setMfa(Mfa mfa) {
    this.mfa = mfa;
  }

  /**
   * NormalUser and any unlisted type map to Standard; Premium is never produced here because it
   * comes only from purchases.
   */
  public UserScheme translateToUserScheme(Globals.UserTypes userType) {
    UserScheme userScheme;
    switch (userType) {
      case GTIDInternalUser:
        userScheme = UserScheme.GTIDInternalUser;
        break;

      case CooperativeCustomer:
        userScheme = UserScheme.CooperativeCustomer;
        break;

      case PreloadUser:
        userScheme = UserScheme.PreloadUser;
        break;

      case NormalUser:
      default:
        userScheme = UserScheme.Standard;
        break;
    }

    return userScheme;
  }

  /**
   * Sets the record's flag and acceptedRegistration directly, without checking visibility; an
   * untracked activity changes neither.
   */
  public void updateActivatedActivityPairingState(Activity activity,
                                                  boolean activated) {
    for (ActivityRecord rec : activityRecords) {
      if (rec.activity == activity) {
        rec.activated = activated;
        acceptedRegistration = activated;
        break;
      }
    }
  }

  /**
   * When the preload preference is set, only PreloadUser is accepted; any other scheme is dropped
   * without touching unlock modes.
   */
  public void updateUserScheme(@NonNull UserScheme userScheme) {
    if (isPreloadUser()) {
      switch (userScheme) {
        case PreloadUser:
          break;

        case Standard:
        case GTIDInternalUser:
        case Premium:
        case CooperativeCustomer:
        default:
          // Preload user keeps priority over any other scheme
          return;
      }
    }

    // Posted, so observers and getUserSchemeSync see the new value only after the main thread
    // processes it.
    mUserScheme.postValue(userScheme);

    updateUnlockModes(userScheme);
  }

  /*
   * Private methods
   */
  private void initialize() {
    // Set before anything else here logs.
    Logger.setContext(this);

    // Save app version
    try {
      // If the package name is not found, the exception is swallowed and the stored version stays
      // unchanged.
      Context context = getApplicationContext();
      String packageName = context.getPackageName();
      PackageManager pm = getPackageManager();
      PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
      int versionCode = pkgInfo.versionCode;

      Globals.savePreference(this, getString(R.string.pref_key_app_version),
                             versionCode);
    }
    catch (PackageManager.NameNotFoundException ignored) {
    }

    mExecutors = new AppExecutors();
    // The database uses the executors and the repository wraps the database, so these three are
    // built in this order.
    mDb = AppDatabase.getInstance(this, mExecutors);
    mRepository = DataRepository.getInstance(mDb);

    // Captured before onCreate installs the crash handler, so this is the previously installed
    // handler.
    mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    // The application serves as both the context and the listener for billing updates.
    mBillingManager = new BillingManager(this, this);
    mObservableSkuDetails = new MediatorLiveData<>();
    // An explicit null tells observers that no data has arrived yet.
    mObservableSkuDetails.setValue(null);
    mObservablePurchases = new MediatorLiveData<>();
    mObservablePurchases.setValue(null);

    // The preload preference overrides the stored UserType id; the value is set synchronously so
    // the scheme exists before any activity or billing callback reads it.
    int userTypeId = Globals.getPreferenceInt(this, "UserType");
    mUserScheme.setValue(
        isPreloadUser() ? UserScheme.PreloadUser
                        : translateToUserScheme(
                            Globals.UserTypes.fromId(userTypeId)));

    // The discoverer must exist before the receiver and the lifecycle callbacks are registered,
    // since both call into it.
    discoverer = new BluetoothDiscoverer(this);
    discoveryReceiver.register(this);
    registerActivityLifecycleCallbacks(this);
  }

  private void updateUnlockModes(UserScheme userScheme) {
    // Reset all PC's unlock mode
    mExecutors.diskIO().execute(() -> {
      boolean isPremium = isPremiumUser(userScheme);

      Logger.log(Logger.LogLevel.Debug, logTag,
                 "updateUnlockModes()... is premium: " + isPremium);

      List<ComputerDeviceEntity> devices = mRepository
          .loadComputerDevicesSync();
      for (ComputerDeviceEntity dev : devices) {
        UnlockMode toMode = null;

        // Example: when premium, a device in Disable becomes FastMode, while a device already in
        // another mode keeps that mode.
        if (isPremium && dev.getUnlockMode() == UnlockMode.Disable.getId()) {
          Logger.log(Logger.LogLevel.Debug, logTag,
                     "Change to premium plan and update unlock modes: " +
                     dev.getUserName());
          toMode = UnlockMode.FastMode;
        }
        else if (!isPremium && dev.getUnlockMode() != UnlockMode.Disable.getId()) {
          Logger.log(Logger.LogLevel.Debug, logTag,
                     "Change to standard plan and update unlock modes: " +
                     dev.getUserName());
          toMode = UnlockMode.Disable;
        }

        if (toMode != null) {
          dev.setUnlockMode(toMode.getId());
        }
      }

      mRepository.updateComputerDevices(devices);
    });
  }

  /**
   * Process-wide foreground state from ProcessLifecycleOwner: ON_START fires when the first
   * activity starts, and ON_STOP fires shortly after the last one stops.
   */
  public class AppLifecycleListener implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
      Globals.mIsInForeground = false;
      Logger.i(logTag, "Move To Background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
      Globals.mIsInForeground = true;
      Logger.i(logTag, "Move To Foreground");
    }
  }

  /**
   * Follows the Bluetooth adapter state, so discoverability restarts when the adapter comes on
   * while the app is visible and stops when the adapter goes off.
   */
  private class DiscoveryReceiver extends BroadcastReceiver {
    private IntentFilter intentFilter = new IntentFilter();

    public DiscoveryReceiver() {
      intentFilter
          .addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    private boolean registered = false;

    public void register(Context context) {
      // The registered flag keeps a second register call from registering the same receiver twice.
      if (context == null || registered) {
        return;
      }
      context.registerReceiver(this, intentFilter);
      registered = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      Logger.log(Logger.LogLevel.Debug, logTag, String
          .format("BluetoothConnectionChangedReceiver onReceive()... %s",
                  action));

      if (action == null) {
        return;
      }

      switch (action) {
        case BluetoothAdapter.ACTION_STATE_CHANGED:
          // The default 0 matches neither STATE_ON nor STATE_OFF, so a missing extra is ignored.
          int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
          switch (state) {
            case BluetoothAdapter.STATE_ON:
              // Turning Bluetooth on while the app is in the background does not make the phone
              // discoverable.
              if (isAnyActivityVisible()) {
                discoverer.startDiscoverable();
              }
              break;

            case BluetoothAdapter.STATE_OFF:
              // stopDiscoverable returns early when discoverability was not started.
              discoverer.stopDiscoverable();
              break;

            default:
              break;
          }
          break;

        default:
          break;
      }
    }
  }

  /**
   * Field initializers run when the application object is constructed, so this exists before
   * initialize registers it, even though it is declared last.
   */
  private final DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver();
}
