/*
 * Delivers a data message to MyFirebaseMessagingService while the app is marked as in the
 * foreground, then looks for the MainActivity start that follows. Whether a UserId is saved
 * decides whether the push is forwarded.
 */
package com.lorvalia.main.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An MFA push from Firebase Cloud Messaging reaches the app's screen only for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String PAYLOAD = "{\"username\":\"alice\",\"webAppName\":\"Local MFA\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Skips any other started activities and returns the first MainActivity intent, or null once
     * the queue is empty.
     */
    private Intent deliver() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Globals.mIsInForeground = true;
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("data", PAYLOAD).build());
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                && !MainActivity.class.getName().equals(next.getComponent().getClassName())) { }
        return next;
    }

    @After
    public void tearDown() {
        // mIsInForeground is static and would outlive the test, so it is reset here.
        Globals.mIsInForeground = false;
    }

    @Test
    public void pushOpensMainScreenWithPayload() {
        Globals.savePreference(app, "UserId", "user@example.com");
        assertEquals(PAYLOAD, deliver().getStringExtra("EXTRA_RECEIVED_MFA_PAYLOAD"));
    }

    @Test
    public void pushIgnoredWhenSignedOut() {
        // With no UserId saved, the service starts no MainActivity.
        assertNull(deliver());
    }
}
