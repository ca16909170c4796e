/*
 * Runs TokenLoginActivity.performLogin for an Auth operation on a worker thread while the test
 * thread pumps the main looper and acts as the user. The keyguard shadows report a secure device,
 * and any biometric prompt is failed with the no-biometrics error. The login activity that then
 * starts gets an OK result for the credential screen it asks for. The test passes when that
 * activity was started and performLogin returned 0.
 */
package com.gt.fido.uafv1.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.gt.fido.uafv1.asm.AsmHelper;
import com.gt.fido.uafv1.client.AppContextHelper;
import com.gt.fido.uafv1.core.Operation;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenApi;
import com.gt.generic.pkcs.pkcs11.wrapper.TokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

/** No biometrics enrolled: the login falls back to the device lock screen and sets the token up. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLockLoginTest {

    @Test
    public void noBiometricsFallsBackToDeviceLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both helpers keep their context in a static field named appContext; clearing it by
        // reflection means each starts without a context left by an earlier test in the same JVM.
        for (Class<?> c : new Class<?>[] {AppContextHelper.class, AsmHelper.class}) {
            java.lang.reflect.Field context = c.getDeclaredField("appContext");
            context.setAccessible(true);
            context.set(null, null);
        }
        AppContextHelper.setAppContext(app);
        TokenApi.setTokenType(TokenType.VSE); // as the Authenticator selects it before the login
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        // A one-element array lets the lambda write the result back; -1 shows that performLogin
        // has not returned yet.
        short[] status = {-1};
        Thread worker = new Thread(() -> status[0] = TokenLoginActivity.performLogin(app, null, 0, Operation.Auth));
        worker.start();
        Activity login = null;
        // performLogin runs on the worker while the screens it starts need the main looper, so
        // this thread keeps idling the looper and answering each step until the worker ends.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
                // Failing the prompt with BIOMETRIC_ERROR_NO_BIOMETRICS is the condition that must
                // send the login to the device lock screen.
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "None enrolled");
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // setup takes the activity through create, start and resume, during which it asks
                // for the device credential with startActivityForResult.
                login = Robolectric.buildActivity(TokenLoginActivity.class, started).setup().get();
                Intent credential = shadowOf(login).getNextStartedActivityForResult().intent;
                assertNotNull(credential);
                // Returning RESULT_OK to the activity plays the user passing the lock screen.
                shadowOf(login).receiveResult(credential, Activity.RESULT_OK, null);
            }
            // Waiting at most 10 ms lets the loop come round again to pump the looper while the
            // worker is still busy.
            worker.join(10);
        }
        assertNotNull(login);
        assertEquals(0, status[0]);
    }
}
