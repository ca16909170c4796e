/*
 * Runs TokenLoginActivity.performLogin for a registration on a worker thread with PIN chosen as
 * the bio type. Each login screen it starts gets the same value in both password fields and an OK
 * click. After the worker ends, status 0 is expected, and a separate TokenApi logging in with that
 * PIN must succeed, which shows the PIN was stored on the token.
 */
package com.gt.fido.uafv1.authenticator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.core.Operation;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenType;
import com.lorvalia.biose.BioType;
import com.lorvalia.uafv1.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the PIN chosen as the user's verification, a registration login creates the token PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinLoginTest {

    @Test
    public void pinChosenCreatesThePinOnRegistration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the static appContext field of both helpers so that neither keeps a context from
        // an earlier test in the same JVM.
        for (Class<?> c : new Class<?>[] {AppContextHelper.class, AsmHelper.class}) {
            java.lang.reflect.Field context = c.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
        }
        AppContextHelper.setAppContext(app);
        // With PIN as the bio type, the login shows the screen that has a password field and a
        // confirmation field.
        AsmHelper.setBioType(BioType.PIN);
        TokenApi.setTokenType(TokenType.VSE); // as the Authenticator selects it before the login

        short[] status = {-1};
        // The test expects the Reg operation to create the PIN rather than check an existing one.
        Thread worker = new Thread(() -> status[0] = TokenLoginActivity.performLogin(app, null, 0, Operation.Reg));
        worker.start();
        // The worker waits on the UI, so this thread idles the main looper and fills in each
        // started screen until the worker ends, joining for at most 10 ms per round.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                TokenLoginActivity login = Robolectric.buildActivity(TokenLoginActivity.class, started).setup().get();
                ((EditText) login.findViewById(R.id.edit_password)).setText("2468");
                ((EditText) login.findViewById(R.id.edit_password2)).setText("2468");
                // performClick runs the OK button's listener just as a tap would.
                login.findViewById(R.id.btn_ok).performClick();
            }
            worker.join(10);
        }
        assertEquals(0, status[0]);
        // A TokenApi of its own checks the state left on the token, independent of the session the
        // login used.
        TokenApi token = new TokenApi(app).init();
        assertEquals(TokenApi.OK, token.pinLogin("2468").ck_rv);
    }
}
