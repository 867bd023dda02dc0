/*
 * Robolectric tests that drive the launcher activity's two switches and a boot-completed
 * broadcast, then check the stored preferences and the text in a wakeup_mode file under the
 * directory named by the SU_SYSFS environment variable. Helpers launch the activity, click views
 * and poll the file for an expected value.
 */
package com.zaltalin.dt2wtoggler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DT2WTogglerTest {

    private final File wakeupMode = new File(System.getenv("SU_SYSFS"), "bus/i2c/devices/3-0038/wakeup_mode");

    private Activity activity;

    {
        // JUnit creates a new instance per test, so the parent directories exist before any write
        // in each test.
        wakeupMode.getParentFile().mkdirs();
    }

    private void launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zaltalin.dt2wtoggler");
        // Fails early if the package's launch intent does not resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        return activity.<CompoundButton>findViewById(id).isChecked();
    }

    private void assertWakeupMode(String expected) throws Exception {
        String value = null;
        // Polls about every 50 ms, up to 100 reads, since the write may land after the click
        // returns; the sleep runs only after a mismatched read.
        for (int i = 0; i < 100 && !expected.equals(value); i++, Thread.sleep(50))
            value = wakeupMode.exists() ? Files.readString(wakeupMode.toPath()).trim() : null;
        assertEquals(expected, value);
    }

    private void assertBootWrites(String expected) throws Exception {
        // Deleting first keeps an earlier value from passing the check.
        wakeupMode.delete();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the broadcast is delivered before polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertWakeupMode(expected);
    }

    @Test
    public void screenTogglesDt2wAndStoresTheChoices() throws Exception {
        launch();
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        assertFalse(checked(R.id.dt2wButton) || checked(R.id.onBoot));
        click(R.id.dt2wButton);
        assertWakeupMode("1");
        assertTrue(preferences.getBoolean("dt2w_toggle", false));
        click(R.id.onBoot);
        assertTrue(preferences.getBoolean("dt2w_onBoot", false));
        // A second launch must restore both switches from the preferences saved above.
        launch();
        assertTrue(checked(R.id.dt2wButton) && checked(R.id.onBoot));
        click(R.id.dt2wButton);
        assertWakeupMode("0");
        assertFalse(preferences.getBoolean("dt2w_toggle", true));
    }

    @Test
    public void bootAppliesTheStoredChoice() throws Exception {
        // Boot runs before any launch here, with no choices stored.
        assertBootWrites("1");
        launch();
        click(R.id.dt2wButton);
        assertWakeupMode("1");
        assertBootWrites("1");
        click(R.id.onBoot);
        // The second click returns onBoot to its first state, for which boot is expected to write
        // "0".
        click(R.id.onBoot);
        assertBootWrites("0");
    }
}
