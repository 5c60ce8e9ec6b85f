/*
 * Stand-in for the board's firmware: the vendor system API of SMDT boards. It programs nothing;
 * each call is written with its arguments to android.util.Log under "SmdtManager", so a run shows
 * what the board was asked.
 */
package android.app.smdt;

import android.content.Context;
import android.util.Log;

public class SmdtManager {
    private static final String TAG = "SmdtManager";

    public static SmdtManager create(Context context) {
        Log.i(TAG, "create");
        return new SmdtManager();
    }

    public void smdtSetTimingSwitchMachine(String offTime, String onTime, String enable) {
        Log.i(TAG, "smdtSetTimingSwitchMachine " + offTime + " " + onTime + " " + enable);
    }

    public int smdtWatchDogEnable(char enable) {
        Log.i(TAG, "smdtWatchDogEnable " + (int) enable);
        return 0;
    }

    public void smdtWatchDogFeed() {
        Log.i(TAG, "smdtWatchDogFeed");
    }

    public void smdtReboot(String reason) {
        Log.i(TAG, "smdtReboot " + reason);
    }

    public void shutDown() {
        Log.i(TAG, "shutDown");
    }

    public void setBackLight(int on) {
        Log.i(TAG, "setBackLight " + on);
    }

    public void smdtTakeScreenshot(String path, String name, Context context) {
        Log.i(TAG, "smdtTakeScreenshot " + path + " " + name);
    }

    public int smdtReadExtrnalGpioValue(int pin) {
        Log.i(TAG, "smdtReadExtrnalGpioValue " + pin);
        return 0;
    }

    public int smdtSetExtrnalGpioValue(int pin, boolean high) {
        Log.i(TAG, "smdtSetExtrnalGpioValue " + pin + " " + high);
        return 0;
    }
}
