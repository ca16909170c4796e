/*
 * Drives MailLoginActivity against the local proxy started in setUp through register, sign-in,
 * Google sign-in and password reset, and follows the screens each one leads to. submit fills the
 * mail and password fields and presses next, switching to sign-in mode first when asked.
 * serverError waits until the error line has text. A registration made earlier in a test is seen
 * by later submissions in the same test, which is how the duplicate-mail and wrong-password errors
 * are produced.
 */
package com.lorvalia.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.mfa.authenticator.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MailLoginActivityTest extends UiTest {
    @Before
    public void setUp() throws Exception {
        // The proxy must be running before any screen sends a request.
        startProxy();
    }

    private MailLoginActivity submit(MailLoginActivity a, boolean signIn, String mail, String password) {
        // The screen opens in register mode, and one click on the option button switches it to
        // sign-in.
        if (signIn) click(a, R.id.btn_change_option);
        ((EditText) a.findViewById(R.id.edit_txt_mail)).setText(mail);
        ((EditText) a.findViewById(R.id.edit_txt_password)).setText(password);
        click(a, R.id.btn_next);
        return a;
    }

    private String serverError(MailLoginActivity a) throws InterruptedException {
        // The error arrives asynchronously, so this waits for non-empty text before returning it.
        until(() -> !text(a.getWindow().getDecorView(), R.id.txt_server_error).isEmpty());
        return text(a.getWindow().getDecorView(), R.id.txt_server_error);
    }

    private MailLoginActivity screen() {
        return Robolectric.buildActivity(MailLoginActivity.class).setup().get();
    }

    @Test
    public void registerLeadsThroughWelcomeAndGuideToPairing() throws Exception {
        // The token is set up before registration, so the welcome and pairing steps find it ready.
        assertTrue(GTPkcs11Token.getInstance(app).initialize()); // as LoadingActivity does
        submit(screen(), false, "ann@example.com", "password1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, started(WelcomeActivity.class)).setup().get();
        // A successful registration stores the mail as UserId.
        assertEquals("ann@example.com", Globals.getPreferenceString(app, "UserId"));
        click(welcome, R.id.btn_start);
        click(welcome, R.id.btn_sending_guide);
        // Sending the guide makes exactly one request to the proxy and shows a dialog whose title
        // contains the user's mail.
        until(() -> proxy.getGuideRequests().size() == 1 && dialog() != null && dialog().getTitleView().getText()
                .toString().equals(String.format(app.getString(R.string.send_guide_success_dialog_title), "ann@example.com")));
        // After a successful send, the send button is disabled.
        assertFalse(welcome.findViewById(R.id.btn_sending_guide).isEnabled());
        click(welcome, R.id.btn_next);
        Intent pairing = started(DevicePairingActivity.class);
        assertTrue(welcome.isFinishing());

        DevicePairingActivity a = Robolectric.buildActivity(DevicePairingActivity.class, pairing).setup().get();
        assertEquals(app.getString(R.string.device_pairing_title_pairing), text(a.getWindow().getDecorView(), R.id.txt_title));
        click(a, R.id.btn_cancel);
        assertEquals(app.getString(R.string.pairing_cancel_confirm_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick(); // continue pairing
        // The pairing result arrives as a broadcast limited to this package, and idling the looper
        // delivers it.
        a.sendBroadcast(new Intent(DevicePairingActivity.ACTION_PAIRING_RESULT).setPackage(a.getPackageName())
                .putExtra(DevicePairingActivity.EXTRA_REGISTRATION_RESULT, true));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.pairing_completed_title), dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        started(MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverErrorsShownThenSignInOpensMain() throws Exception {
        // The first registration succeeds, so registering the same mail again reports it as
        // already registered.
        submit(screen(), false, "ann@example.com", "password1");
        started(WelcomeActivity.class);
        assertEquals(app.getString(R.string.txt_server_error_email_registered),
                serverError(submit(screen(), false, "ann@example.com", "password1")));
        // Signing in with an unregistered mail and signing in with a wrong password give different
        // messages.
        assertEquals(app.getString(R.string.txt_server_error_email_not_exist),
                serverError(submit(screen(), true, "bob@example.com", "password1")));
        assertEquals(app.getString(R.string.txt_server_error_account_invalid),
                serverError(submit(screen(), true, "ann@example.com", "password2")));

        MailLoginActivity a = submit(screen(), true, "ann@example.com", "password1");
        started(MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void googleSignInRegistersHiddenAccountThenWelcome() throws Exception {
        MailLoginActivity a = screen();
        ((ViewGroup) a.findViewById(R.id.btn_google_sign_in)).getChildAt(0).performClick(); // the button it wraps
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        // Google's sign-in screen (not rebuilt) hands back the account the user picked.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("gus@example.com", "com.google"))));
        started(WelcomeActivity.class);
        assertEquals("gus@example.com", Globals.getPreferenceString(app, "UserId"));
        // The account has no password: the password form is told it signs in with Google.
        assertEquals(app.getString(R.string.txt_server_error_invalid_op_3rd_party_user),
                serverError(submit(screen(), true, "gus@example.com", "password1")));
    }

    @Test
    public void resetPasswordShowsWarningThenSuccess() throws Exception {
        submit(screen(), false, "ann@example.com", "password1");
        started(WelcomeActivity.class);
        MailLoginActivity a = screen();
        click(a, R.id.btn_change_option);
        click(a, R.id.btn_forget_password);
        // The reset dialog is found under the activity's log tag.
        ResetPasswordDialogFragment reset = (ResetPasswordDialogFragment) a.getFragmentManager().findFragmentByTag(a.logTag);
        View dialog = reset.getView();
        String proxyUrl = Globals.getPreferenceString(app, "CustomBaseUrl");
        Globals.savePreference(app, "CustomBaseUrl", "http://127.0.0.1:1"); // nothing answers there
        // Expected warnings in order: an unreachable server, shown as the generic error with code
        // -1, then an unknown mail.
        String[] warnings = {String.format(app.getString(R.string.txt_server_error), -1),
                app.getString(R.string.txt_server_error_email_not_exist)};
        // There are three sends: one to the unreachable url, one with an unknown mail, then one
        // with a known mail that succeeds. The proxy url is restored after the first send so the
        // later sends reach it.
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog.findViewById(R.id.edit_txt_mail)).setText(i == 1 ? "bob@example.com" : "ann@example.com");
            dialog.findViewById(R.id.btn_send).performClick();
            if (i < 2) {
                String warning = warnings[i];
                until(() -> dialog.findViewById(R.id.txt_warning).isShown() && text(dialog, R.id.txt_warning).equals(warning));
            }
            Globals.savePreference(app, "CustomBaseUrl", proxyUrl);
        }
        // On success, a success fragment registered under the tag ResetPasswordDialogFragment
        // takes the reset dialog's place.
        until(() -> a.getFragmentManager().findFragmentByTag("ResetPasswordDialogFragment") != null);
        View success = ((ResetPasswordSuccessDialogFragment) a.getFragmentManager()
                .findFragmentByTag("ResetPasswordDialogFragment")).getView();
        assertTrue(text(success, R.id.txt_description).contains("ann@example.com"));
        // Only one reset request is recorded, although both the second and third sends reached the
        // proxy.
        assertEquals(1, proxy.getResetRequests().size());
    }
}
