/*
 * Drives a screen for email/password registration and sign-in, plus a Google sign-in path, and all
 * of them end in one server round trip. User actions reach the activity through the data-binding
 * callback or the Google button. registerAccount and signInAccount build a key pair and send an
 * AccountInfo through ProxyHandler; the response callback parses a Response, wraps it in an
 * AuthResult and posts it to mainHandler. MainHandler stores the user id, type and signing key and
 * opens the next screen, or shows a server error. The Google path checks account status first,
 * then signs in or registers with the hidden flag set.
 */
package com.lorvalia.main.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.model.UserScheme;
import com.lorvalia.main.proxy.AccountInfo;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.main.proxy.Utils;
import com.lorvalia.mfa.authenticator.R;
import com.lorvalia.mfa.authenticator.databinding.MailLoginActivityBinding;
import com.lorvalia.utility.log.Logger;

import java.lang.ref.WeakReference;

import org.apache.commons.validator.routines.EmailValidator;

public class MailLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read in setupViews; when true the screen opens in sign-in mode with the
     * clear-data title.
     */
    public static final String EXTRA_CLEAR_DATA = "EXTRA_CLEAR_DATA";
    public static final String EXTRA_LAST_USER = "EXTRA_LAST_USER";

    /**
     * Message codes for mainHandler: the 100-range ones carry a server result, with arg1 holding
     * the transport code and obj holding an AuthResult; the 1000-range ones drive the debug tap
     * counter.
     */
    static final int MSG_REGISTER_ACCOUNT_FINISHED = 100;
    static final int MSG_SIGN_IN_FINISHED = 101;
    static final int MSG_REGISTER_HIDDEN_GOOGLE_ACCOUNT_FINISHED = 103;
    static final int MSG_REQ_DESKTOP_BUTTON_CLICKED = 1000;
    static final int MSG_REQ_DESKTOP_BUTTON_TIMEOUT = 1001;

    final String logTag = MailLoginActivity.class.getSimpleName();
    MailLoginActivityBinding binding;
    EditText emailInput;
    EditText passwordInput;
    /**
     * Counts debug-mode taps since the last timeout or dialog; reaching debugTapThreshold (5)
     * opens the base URL dialog.
     */
    int debugTapCount;
    /**
     * Starts as Register and is switched by setRegisterUi, setSignInUi and prepareSignIn.
     */
    AuthMode mode;
    /**
     * Built while the activity is constructed and holds the activity only through a weak
     * reference.
     */
    final MainHandler mainHandler = new MainHandler(this);

    /**
     * Created in the constructor and handed to the binding at the end of setupViews.
     */
    private final MailLoginCallback callback;
    private MainApplication mainApp;
    private final String googleClientId = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    private GoogleSignInClient googleSignInClient;
    /**
     * Matched in onActivityResult to pick out the Google sign-in result.
     */
    private final int requestCodeGoogleSignIn = 201;
    private final int debugTapThreshold = 5;
    /**
     * Read in setupViews and sent in every AccountInfo this screen builds.
     */
    private String androidId;
    /**
     * True only until the first onResume clears the fields, so later resumes keep what the user
     * typed.
     */
    private boolean needsReset = true;

    /**
     * Saves the typed URL under "CustomBaseUrl", the same key showBaseUrlDialog reads to prefill
     * the dialog.
     */
    private final MaterialDialog.InputCallback baseUrlInputCallback =
            (dialog, input) -> Globals.savePreference(this, "CustomBaseUrl", input.toString());

    public MailLoginActivity() {
        debugTapCount = 0;
        mode = AuthMode.Register;
        callback = new MailLoginCallbackImpl(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(Logger.LogLevel.Info, logTag, "onCreate()...");

        mainApp = (MainApplication)getApplication();
        binding = DataBindingUtil.setContentView(this, R.layout.mail_login_activity);
        setupViews(getIntent());
        // The permission is only requested in debug mode.
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs once per activity instance, after setupViews has assigned the two inputs.
        if (needsReset) {
            emailInput.setText("");
            passwordInput.setText("");
            clearErrors();
            needsReset = false;
        }
    }

    /**
     * Carries the email, the key kept for storage (retKeys[1], or "" for the Google status check)
     * and the parsed response from a network callback to MainHandler.
     */
    private static class AuthResult {
        String email;
        String sessionKey;
        Response response;

        AuthResult(String mail, String key, Response res) {
            email = mail;
            response = res;
            sessionKey = key;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive;
     * messages that arrive after the activity is collected are dropped.
     */
    static class MainHandler extends Handler {

        private final WeakReference<MailLoginActivity> activityRef;
        private final String tag = "MailLoginActivity MainHandler";

        MainHandler(MailLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.log(Logger.LogLevel.Debug, tag, "Received msg: " + msg.what + "... " + msg.arg1);

            MailLoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            String nextError;
            // Both sign-in and register results clear the loading flag here. The hidden Google
            // result leaves it on because a follow-up request is still running.
            switch (msg.what) {
                case MSG_REGISTER_ACCOUNT_FINISHED:
                    activity.binding.setIsLoading(false);
                    nextError = processRegisterAccountResult(activity, (AuthResult) msg.obj, msg.arg1);
                    break;
                case MSG_SIGN_IN_FINISHED:
                    activity.binding.setIsLoading(false);
                    nextError = processSignInResult(activity, (AuthResult) msg.obj, msg.arg1);
                    break;
                case MSG_REGISTER_HIDDEN_GOOGLE_ACCOUNT_FINISHED:
                    nextError = processRegisterHiddenGoogleAccountResult(activity, (AuthResult) msg.obj, msg.arg1);
                    break;
                // Each debug-mode tap adds one; on the fifth, the dialog opens, the count resets
                // and any pending timeout is cancelled. Example: four taps then a timeout resets
                // to 0, so the next tap starts again at 1.
                case MSG_REQ_DESKTOP_BUTTON_CLICKED:
                    if (Globals.isDebugMode() == false) {
                        return;
                    } else {
                        activity.debugTapCount++;
                    }

                    if (activity.debugTapCount < activity.debugTapThreshold) {
                        return;
                    }

                    activity.showBaseUrlDialog();
                    activity.debugTapCount = 0;
                    activity.mainHandler.removeMessages(MSG_REQ_DESKTOP_BUTTON_TIMEOUT);
                    return;
                case MSG_REQ_DESKTOP_BUTTON_TIMEOUT:
                    if (Globals.isDebugMode() == false) {
                        return;
                    }
                    activity.debugTapCount = 0;
                    return;
                default:
                    return;
            }
            // A null result means the message was fully handled and no server error is shown.
            if (nextError == null) {
                return;
            }
            activity.setServerError(true, nextError);
        }

        /**
         * A nonzero transport code gives the generic server error with the response's error code.
         * On success it saves UserId and UserType, maps the type to a scheme, stores the
         * hex-decoded session key as the mail sign key, starts MainActivity and finishes,
         * returning null so no error is shown. Otherwise server codes 102, 103, 110 and 111 map to
         * specific messages, and 111 also switches to sign-in mode with the email prefilled.
         */
        private static String processSignInResult(MailLoginActivity activity, AuthResult authResult, int errorCode) {
            String nextError;
            if (errorCode != 0) {
                nextError = String.format(activity.getString(R.string.txt_server_error), authResult.response.errorCode);
            } else {
                if (authResult.response.status == true) {
                    int userType = authResult.response.userType;
                    Globals.savePreference(activity, "UserId", authResult.email);
                    Globals.savePreference(activity, "UserType", userType);
                    activity.mainApp.updateUserScheme(activity.mainApp.translateToUserScheme(Globals.UserTypes.fromId(userType)));
                    GTPkcs11Token.getInstance(activity).saveMailSignKey(Utils.hex2Byte(authResult.sessionKey));
                    Intent next = new Intent(activity, MainActivity.class);
                    activity.startActivity(next);
                    activity.finish();
                    return null;
                } else {
                    final int errCode = authResult.response.errorCode;
                    switch (errCode) {
                        case 102:
                            nextError = activity.getString(R.string.txt_server_error_email_not_exist);
                            break;
                        case 103:
                            nextError = activity.getString(R.string.txt_server_error_account_invalid);
                            break;
                        case 110:
                            nextError = activity.getString(R.string.txt_server_error_invalid_op_3rd_party_user);
                            break;
                        case 111:
                            activity.prepareSignIn(authResult.email, false);
                            nextError = activity.getString(R.string.txt_server_error_invalid_op_normal_user);
                            break;
                        default:
                            nextError = String.format(activity.getString(R.string.txt_server_error), authResult.response.errorCode);
                            break;
                    }
                }
            }
            return nextError;
        }

        /**
         * Same flow as sign-in, but on success the type is always NormalUser with the Standard
         * scheme and the next screen is WelcomeActivity. Server codes 101 and 103 get specific
         * messages.
         */
        private static String processRegisterAccountResult(MailLoginActivity activity, AuthResult authResult, int errorCode) {
            String nextError;
            if (errorCode != 0) {
                nextError = String.format(activity.getString(R.string.txt_server_error), authResult.response.errorCode);
            } else {
                if (authResult.response.status == true) {
                    Globals.savePreference(activity, "UserId", authResult.email);
                    Globals.savePreference(activity, "UserType", Globals.UserTypes.NormalUser.getId());
                    activity.mainApp.updateUserScheme(UserScheme.Standard);
                    GTPkcs11Token.getInstance(activity).saveMailSignKey(Utils.hex2Byte(authResult.sessionKey));
                    Intent next = new Intent(activity, WelcomeActivity.class);
                    activity.startActivity(next);
                    activity.finish();
                    return null;
                } else {
                    final int errCode = authResult.response.errorCode;
                    switch (errCode) {
                        case 101:
                            nextError = activity.getString(R.string.txt_server_error_email_registered);
                            break;
                        case 103:
                            nextError = activity.getString(R.string.txt_server_error_account_invalid);
                            break;
                        default:
                            nextError = String.format(activity.getString(R.string.txt_server_error), authResult.response.errorCode);
                            break;
                    }
                }
            }
            return nextError;
        }

        /**
         * Loading is cleared and an error returned only on a transport failure. Otherwise it
         * returns null and loading stays on while the follow-up sign-in or register request runs.
         */
        private static String processRegisterHiddenGoogleAccountResult(MailLoginActivity activity, AuthResult authResult, int errorCode) {
            String nextError = null;
            if (errorCode != 0) {
                activity.binding.setIsLoading(false);
                nextError = String.format(activity.getString(R.string.txt_server_error), authResult.response.errorCode);
            } else {
                // An existing account signs in; otherwise the Google account gets registered.
                if (authResult.response.status == true) {
                    activity.signInGoogleAccount(authResult.email);
                } else {
                    activity.registerGoogleAccount(authResult.email);
                }
            }
            return nextError;
        }
    }

    enum AuthMode {
        Register, //Initial mode.
        SignIn
    }

    private void handleGoogleAccount(GoogleSignInAccount account) {
        if (account == null || account.getEmail() == null) {
            Logger.log(Logger.LogLevel.Warning, logTag, "The user is not signed in google account.");
            return;
        }

        binding.setIsLoading(true);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountData(account.getEmail(), null, false, androidId, null);
        Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        ProxyHandler handler = new ProxyHandler(this);
        handler.sendCommand(Command.CHECK_STATUS, accountInfo, (code, respJsonString) -> {
        Logger.log(Logger.LogLevel.Debug, logTag, "Received response: " + respJsonString);
        Response res = gson.fromJson(respJsonString, Response.class);
        AuthResult authResult = new AuthResult(account.getEmail(), "", res);
        Message msg = new Message();
        msg.what = MSG_REGISTER_HIDDEN_GOOGLE_ACCOUNT_FINISHED;
        msg.arg1 = code;
        msg.obj = authResult;
        mainHandler.sendMessage(msg);
    });
    }

    /**
     * getResult throws ApiException when sign-in failed; that case is only logged, with no message
     * shown to the user.
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleGoogleAccount(account);
        } catch (ApiException e) {
            // Sign in was unsuccessful.
            Logger.log(Logger.LogLevel.Warning, logTag, "signInResult: failed code = " + e.getStatusCode());
        }
    }

    /**
     * Passes a null password with hidden set, so registerAccount skips hashing.
     */
    private void registerGoogleAccount(String email) {
        registerAccount(email, null, true);
    }

    /**
     * Needs exactly two key strings: retKeys[0] goes into AccountInfo, and retKeys[1] goes to
     * ProxyHandler and into the AuthResult that is saved on success. If key creation fails,
     * loading is cleared and nothing is sent.
     */
    final void registerAccount(final String email, String pw, final boolean hidden) {
        String[] retKeys = Utils.generateSignatureKeyPair();
        if (retKeys == null || retKeys.length != 2) {
            Logger.log(Logger.LogLevel.Error, logTag, "Unable to send command because session key creation is failed.");
            binding.setIsLoading(false);
            return;
        }

        // A typed password is sent as the hex of the SHA-256 of its default-charset bytes; a
        // hidden account's pw is passed through as is.
        String realPassword = hidden ? pw : Utils.byte2Hex(Utils.getSHA256(pw.getBytes()));
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountData(email,realPassword , hidden, androidId, retKeys[0]);
        Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        ProxyHandler handler = new ProxyHandler(this, retKeys[1]);
        // The callback only parses and posts; all UI and preference work happens in MainHandler.
        handler.sendCommand(Command.REGISTER, accountInfo, (code, respJsonString) -> {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received response: " + respJsonString);
            Response res = gson.fromJson(respJsonString, Response.class);
            AuthResult authResult = new AuthResult(email, retKeys[1], res);
            Message msg = new Message();
            msg.what = MSG_REGISTER_ACCOUNT_FINISHED;
            msg.arg1 = code;
            msg.obj = authResult;
            mainHandler.sendMessage(msg);
    });
    }

    /**
     * Passes a null password with hidden set, so signInAccount skips hashing.
     */
    private void signInGoogleAccount(String email) {
        signInAccount(email, null, true);
    }

    /**
     * Mirrors registerAccount but sends SIGN_IN, and its result is handled by processSignInResult.
     */
    final void signInAccount(final String email, String pw, final boolean hidden) {
        String[] retKeys = Utils.generateSignatureKeyPair();
        if (retKeys == null || retKeys.length != 2) {
            Logger.log(Logger.LogLevel.Error, logTag, "Unable to send command because session key creation is failed.");
            binding.setIsLoading(false);
            return;
        }

        String realPassword = hidden ? pw : Utils.byte2Hex(Utils.getSHA256(pw.getBytes()));
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountData(email, realPassword, hidden, androidId, retKeys[0]);
        Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        ProxyHandler handler = new ProxyHandler(this, retKeys[1]);
        handler.sendCommand(Command.SIGN_IN, accountInfo, (code, respJsonString) -> {
            Logger.log(Logger.LogLevel.Debug, logTag, "Received response: " + respJsonString);
            Response res = gson.fromJson(respJsonString, Response.class);
            AuthResult authResult = new AuthResult(email, retKeys[1], res);
            Message msg = new Message();
            msg.what = MSG_SIGN_IN_FINISHED;
            msg.arg1 = code;
            msg.obj = authResult;
            mainHandler.sendMessage(msg);
        });
    }

    /**
     * hasError is stored inverted as the field's valid flag.
     */
    final void setEmailError(boolean hasError, @NonNull String error) {
        binding.setEmailError(error);
        binding.setIsEmailValid(!hasError);
    }

    final void setPasswordError(boolean hasError, @NonNull String error) {
        binding.setPasswordError(error);
        binding.setIsPasswordValid(!hasError);
    }

    final boolean isValidEmail(String email) {
        return EmailValidator.getInstance().isValid(email);
    }

    /**
     * Also marks both input fields invalid with empty messages, so callers that want the fields
     * valid again must reset them afterwards.
     */
    private void setServerError(boolean hasError, @NonNull String error) {
        binding.setServerError(error);
        binding.setShowServerError(hasError);
        setEmailError(true, "");
        setPasswordError(true, "");
    }

    /**
     * Rejects null, strings shorter than 8 characters and any containing a space. For example,
     * "abcd 1234" fails because of the space. The 16-character maximum comes from the input filter
     * instead.
     */
    final boolean isValidPassword(String password) {
        return !(password == null || password.length() < 8 || password.contains(" "));
    }

    /**
     * Reads the device id, renders the EULA links as clickable HTML, sets up Google sign-in, then
     * caps email input at 50 characters and password input at 16.
     */
    private void setupViews(Intent intent) {
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        TextView eulaTextView = findViewById(R.id.txt_start_notice);
        eulaTextView.setText(Html.fromHtml(buildEulaNotice()));
        eulaTextView.setMovementMethod(LinkMovementMethod.getInstance());

        initGoogleSignIn();

        emailInput = findViewById(R.id.edit_txt_mail);
        passwordInput = findViewById(R.id.edit_txt_password);

        emailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        boolean clearData = intent.getBooleanExtra(EXTRA_CLEAR_DATA, false);
        if (clearData == true) {
            // Sign in mode with the clear-data title.
            setSignInUi(true);
        } else {
            setRegisterUi();
        }

        binding.setCallback(this.callback);
    }

    /**
     * Both mode setters disable the next button until input is revalidated.
     */
    final void setRegisterUi() {
        mode = AuthMode.Register;
        binding.setTitle(getString(R.string.mail_register_title));
        binding.setNextBtnText(getString(R.string.btn_sign_up));
        binding.setChangeOptionText(getString(R.string.btn_already_registered));
        binding.setShowEULAText(true);
        binding.setShowForgetPassword(false);
        binding.setEnableNextBtn(false);
    }

    /**
     * isUpgradeForActionBar only chooses between the clear-data title and the normal login title.
     */
    final void setSignInUi(boolean isUpgradeForActionBar) {
        mode = AuthMode.SignIn;
        binding.setTitle(isUpgradeForActionBar ? getString(R.string.clear_data_title) : getString(R.string.mail_login_title));
        binding.setNextBtnText(getString(R.string.btn_sign_in));
        binding.setChangeOptionText(getString(R.string.btn_create_account));
        binding.setShowEULAText(false);
        binding.setShowForgetPassword(true);
        binding.setEnableNextBtn(false);
    }

    /**
     * Same UI as setSignInUi(false), but it prefills the email and moves focus to the password
     * field.
     */
    private void prepareSignIn(String email, boolean isPreviousUserId) {
        mode = AuthMode.SignIn;

        emailInput.setText(email);

        passwordInput.requestFocus();

        binding.setTitle(getString(R.string.mail_login_title));
        binding.setNextBtnText(getString(R.string.btn_sign_in));
        binding.setChangeOptionText(getString(R.string.btn_create_account));
        binding.setShowEULAText(false);
        binding.setShowForgetPassword(true);
        binding.setEnableNextBtn(false);
    }

    /**
     * Does nothing when no view has focus.
     */
    final void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Order matters: setServerError marks the fields invalid, so the two calls after it restore
     * them to valid.
     */
    final void clearErrors() {
        setServerError(false, "");
        setEmailError(false, "");
        setPasswordError(false, "");
    }

    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(this)
                .content(message)
                .positiveText(R.string.btn_got_it)
                .show();
    }

    /**
     * Each link is a terms or privacy URI with the language query appended; the two anchors fill
     * the notice format's first and second arguments.
     */
    private String buildEulaNotice() {
        String eulaTerm = "<a href=" + getString(R.string.uri_terms_of_use) + getLanguageQuery() + ">" + getString(R.string.txt_eula) + "</a>";
        String eulaPrivacy = "<a href=" + getString(R.string.uri_privacy_policy) + getLanguageQuery() + ">" + getString(R.string.txt_privacy_policy) + "</a>";
        return String.format(getString(R.string.txt_eula_notice), eulaTerm, eulaPrivacy);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, requestCodeGoogleSignIn);
    }

    /**
     * The client asks for an ID token for googleClientId and for the email address, and the button
     * routes its clicks to onClick.
     */
    private void initGoogleSignIn() {
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(googleClientId)
                        .requestEmail()
                        .build());
        SignInButton button = findViewById(R.id.btn_google_sign_in);
        button.setColorScheme(SignInButton.COLOR_DARK);
        button.setSize(SignInButton.SIZE_WIDE);
        button.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class.
        if (requestCode == requestCodeGoogleSignIn) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button is handled. A missing network shows the network dialog. Missing
        // or invalid Play services show the store-unavailable message, and any other non-success
        // result shows the cannot-connect message.
        if (view.getId() == R.id.btn_google_sign_in) {
            if (isNetworkOn == false) {
                showNetworkDialog();
                return;
            }

            int result = mainApp.isGooglePlayServicesAvailable();
            if (result != ConnectionResult.SUCCESS) {
                boolean unsupported = (result == ConnectionResult.SERVICE_MISSING) || (result == ConnectionResult.SERVICE_INVALID);
                String error = getString(unsupported ? R.string.google_sign_in_txt_store_unavailable : R.string.txt_unable_to_connect_play_store);
                showErrorDialog(error);
            } else {
                startGoogleSignIn();
            }
        }
    }

    private void requestStoragePermission() {
        if (Globals.isDebugMode()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 8001);
                Logger.log(Logger.LogLevel.Debug, logTag, "required: android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    /**
     * Prefills the saved URL, falling back to the fixed one when the saved string is empty.
     */
    private void showBaseUrlDialog() {
        if (Globals.isDebugMode() == false) {
            return;
        }
        String savedBaseUrl = Globals.getPreferenceString(this, "CustomBaseUrl");
        String engineeringBaseUrl = "https://auth.example:8443/id/api/v1";// the base url for eng only.
        String baseUrl = savedBaseUrl.isEmpty() ? engineeringBaseUrl : savedBaseUrl;
        new MaterialDialog.Builder(this)
                .title("Sam is so lucky")
                .input("", baseUrl, baseUrlInputCallback)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .show();
    }
}
