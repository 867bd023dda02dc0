/*
 * Screen with a toggle button that writes 1 or 0 to the touchscreen wakeup_mode node through su,
 * and a switch that records whether the mode should be applied at boot. Both controls take their
 * starting state from this activity's private preferences, defaulting to false. Each change is
 * saved back there with commit.
 */
package com.zaltalin.dt2wtoggler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.ToggleButton;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    private boolean enabled;

    /**
     * Shared by both listeners and created once in onCreate, so neither listener may run before
     * onCreate has set it.
     */
    private SharedPreferences.Editor editor;

    public MainActivity() {
        this.enabled = false;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_main);

        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        this.editor = preferences.edit();

        final ToggleButton toggleButton = this.findViewById(R.id.dt2wButton);
        // The saved state is applied before any listener is attached, so restoring it does not run
        // su again.
        toggleButton.setChecked(preferences.getBoolean("dt2w_toggle", false));

        final Switch dt2wAtBoot = this.findViewById(R.id.onBoot);
        dt2wAtBoot.setChecked(preferences.getBoolean("dt2w_onBoot", false));

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Set the touchscreen wakeup mode through root
                if (isChecked) {
                    try {
                        // exec starts su without waiting for it to finish. An IOException means su
                        // could not start, so the flag is left as it was, though commit still
                        // runs.
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "echo 1 > /sys/bus/i2c/devices/3-0038/wakeup_mode"});
                        editor.putBoolean("dt2w_toggle", true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "echo 0 > /sys/bus/i2c/devices/3-0038/wakeup_mode"});
                        editor.putBoolean("dt2w_toggle", false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // commit writes to disk synchronously before it returns.
                editor.commit();
            }
        });

        dt2wAtBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch only stores the flag; no su command runs here.
                if (isChecked)
                    editor.putBoolean("dt2w_onBoot", true);
                else
                    editor.putBoolean("dt2w_onBoot", false);
                editor.commit();
            }
        });
    }
}
