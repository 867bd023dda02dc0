/*
 * Broadcast receiver that, whenever it receives a broadcast, sets the touchscreen wakeup_mode node
 * through su to 1 or 0 based on two saved flags.
 */
package com.zaltalin.dt2wtoggler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;

public class DT2WAtBoot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reads from the file named by preference_file_key, not from the activity's own
        // preferences; both flags default to true, so with nothing saved the mode becomes 1.
        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        try {
            // Set the touchscreen wakeup mode through root
            if (sharedPref.getBoolean("dt2w_onBoot", true) && sharedPref.getBoolean("dt2w_toggle", true))
                Runtime.getRuntime().exec(new String[]{"su", "-c", "echo 1 > /sys/bus/i2c/devices/3-0038/wakeup_mode"});
            else
                Runtime.getRuntime().exec(new String[]{"su", "-c", "echo 0 > /sys/bus/i2c/devices/3-0038/wakeup_mode"});
        } catch (IOException e) {
            // Only a failure to start su lands here; nothing is retried.
            e.printStackTrace();
        }
    }
}
