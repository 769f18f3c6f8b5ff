/*
 * Checks which screen the splash opens once its delay has passed, for each state saved in
 * "digitalschoolpref". The preferences carry over between the three splashes, so each flag added
 * changes the next target. openedAfterSplash also checks that nothing starts at 4900 ms and that
 * the screen starts and the splash finishes at 5000 ms.
 */
package com.velrafen.normevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheScreenForWhatIsSavedAfterFiveSeconds() {
        assertEquals(CodeActivity.class.getName(), openedAfterSplash());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("digitalschoolpref", Context.MODE_PRIVATE);
        // isurl alone, as a verified school code leaves it, leads to MainActivity.
        prefs.edit().putBoolean("isurl", true).apply();
        assertEquals(MainActivity.class.getName(), openedAfterSplash());
        prefs.edit().putBoolean("issuper", true).apply();
        assertEquals(ViewSchoolsActivity.class.getName(), openedAfterSplash());
    }

    private String openedAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        // 4900 ms plus the 100 ms below make exactly five seconds, so the start time is pinned
        // between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
