/*
 * Checks that Available reports whether the device can authenticate, and that Prompt reports its
 * outcome as a logged host event. Each test gets a new FragmentActivity. A test starts a prompt,
 * records the event count, answers the current session through ShadowBiometricPrompt, and reads
 * the first event logged after that count. A success carries the caller's id under the default
 * event name. An error or a cancel carries success false under the caller's own event name.
 */
package com.normevo.plugins.biometrics;

import static com.normevo.plugins.HostEvents.answer;
import static com.normevo.plugins.HostEvents.count;
import static com.normevo.plugins.HostEvents.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BiometricFunctionsTest {
    FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void availableOnlyWhenTheDeviceCanAuthenticate() {
        // The shadow lets the device authenticate by default, so the first answer is true until
        // setCanAuthenticate(false) overrides it.
        assertEquals(true, answer(new BiometricFunctions.Available(activity).execute(new HashMap<>()), "available"));
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        assertEquals(false, answer(new BiometricFunctions.Available(activity).execute(new HashMap<>()), "available"));
    }

    /**
     * Asserts the immediate answer says started, then idles the looper so the prompt is shown and
     * has a current session before the test answers it.
     */
    private void prompt(Map<String, Object> parameters) throws InterruptedException {
        assertEquals(true, answer(new BiometricFunctions.Prompt(activity).execute(parameters), "started"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptReportsSuccessUnderTheDefaultEventWithTheCallersId() throws InterruptedException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", "login-1");
        prompt(parameters);
        int before = count();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // No "event" parameter was given, so the default event name is used, and the id is echoed
        // back in the payload.
        assertEquals("Native\\Mobile\\Events\\Biometric\\Completed {\"success\":true,\"id\":\"login-1\"}", next(before));
    }

    @Test
    public void promptReportsFalseAfterAnErrorOrACancel() throws InterruptedException {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("event", "App\\Unlocked");
        prompt(parameters);
        int before = count();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        // No id was given, so the payload carries an empty id string; the "event" parameter
        // replaces the default event name.
        assertEquals("App\\Unlocked {\"success\":false,\"id\":\"\"}", next(before));

        prompt(parameters);
        // Re-read because the first prompt's event is already logged; the old count would make
        // next() return that stale event.
        before = count();
        ShadowBiometricPrompt.cancelCurrentSession();
        assertEquals("App\\Unlocked {\"success\":false,\"id\":\"\"}", next(before));
    }
}
