package com.zaltalin.dt2wtoggler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

    {
        wakeupMode.getParentFile().mkdirs();
    }

    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zaltalin.dt2wtoggler");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // su runs on after Runtime.exec returns: wait for what it writes.
    private void assertWakeupMode(String expected) throws Exception {
        String value = null;
        for (int i = 0; i < 100 && !expected.equals(value); i++, Thread.sleep(50))
            value = wakeupMode.exists() ? Files.readString(wakeupMode.toPath()).trim() : null;
        assertEquals(expected, value);
    }

    @Test
    public void screenTogglesDt2wAndStoresTheChoices() throws Exception {
        Activity activity = launch();
        CompoundButton toggle = activity.findViewById(R.id.dt2wButton);
        CompoundButton atBoot = activity.findViewById(R.id.onBoot);
        SharedPreferences preferences = activity.getPreferences(0);
        assertFalse(toggle.isChecked() || atBoot.isChecked());

        toggle.performClick();
        assertWakeupMode("1");
        assertTrue(preferences.getBoolean("dt2w_toggle", false));
        toggle.performClick();
        assertWakeupMode("0");
        assertFalse(preferences.getBoolean("dt2w_toggle", true));
        atBoot.performClick();
        assertTrue(preferences.getBoolean("dt2w_onBoot", false));
        toggle.performClick();
        assertWakeupMode("1");

        activity = launch();
        assertTrue(((CompoundButton) activity.findViewById(R.id.dt2wButton)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.onBoot)).isChecked());
    }
}
