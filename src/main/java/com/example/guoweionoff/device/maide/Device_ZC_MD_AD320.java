/*
 * Controls the board through broadcast intents, except screenshots, which run screencap in a
 * shell. Feeding the watchdog re-sends the enable broadcast. Sleep and wakeup broadcast only when
 * mCurrentState changes. Timed power-on and power-off send mTimeOn or mTimeOff as a
 * comma-separated message, and the cancel methods send a fixed message on the same actions.
 */
package com.example.guoweionoff.device.maide;

import android.content.Context;
import android.content.Intent;

import com.example.guoweionoff.device.Device;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class Device_ZC_MD_AD320 extends Device {

    public static final String DEVICE = "rockchip-AD320-rk3288";
    private static final String TAG = Device_ZC_MD_AD320.class.getSimpleName();

    public Device_ZC_MD_AD320(Context mContext) {
        super(mContext);
        // The inherited watchdog timeout becomes 20000, and usbFenpan is turned on here, which
        // Device_ZC_MD_ADxxx does not do.
        feedDogTimeout = 20 * 1000;
        usbFenpan = true;
    }

    @Override
    public void enableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogenable"));
    }

    @Override
    public void feedWatchDog() {
        // Each feed is a fresh enable broadcast; there is no separate feed action.
        enableWatchDog();
    }

    @Override
    public void disableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogdisable"));
    }


    @Override
    public boolean sleep() {
        if (mCurrentState != 1) {
            mCurrentState = 1;
            mContext.sendBroadcast(new Intent("android.intent.action.pubds_sleep"));
        }
        return true;
    }

    @Override
    public boolean wakeup() {
        if (mCurrentState == 1) {
            // Waking is done with the reboot broadcast; both sleep and wakeup return true even
            // when nothing changed.
            mContext.sendBroadcast(new Intent("android.intent.action.pubds_reboot"));
            mCurrentState = 3;
        }
        return true;
    }

    @Override
    public void powerOff() {
        mContext.sendBroadcast(new Intent("android.intent.action.shutdown"));
    }

    @Override
    public void reboot() {
        mContext.sendBroadcast(new Intent("android.intent.action.pubds_reboot"));
    }

    @Override
    public void setPowerOff() {
        // Nothing is sent unless both times are set (-1 means unset); the message is "1,0,0," then
        // hour, minute, two-digit year, month and day, eight fields in all, so 07:05 starts
        // "1,0,0,07,05".
        if (mTimeOn != -1 && mTimeOff != -1) {

            String shutdowntime = "1,0,0,"+new SimpleDateFormat("HH,mm,yy,MM,dd").format(mTimeOff);

            Intent shutdownintent = new Intent("com.example.jt.shutdowntime");
            shutdownintent.putExtra("message", shutdowntime);

            mContext.sendBroadcast(shutdownintent);
        }
    }

    @Override
    public void cancelPowerOff() {
        String boottime = "cancel";
        Intent bootIntent = new Intent("com.example.jt.shutdowntime");
        bootIntent.putExtra("message", boottime);

        mContext.sendBroadcast(bootIntent);
    }

    @Override
    public void setPowerOn() {
            if (mTimeOn != -1 && mTimeOff != -1) {
                String boottime = "1,0,0,"+new SimpleDateFormat("HH,mm,yy,MM,dd").format(mTimeOn);

                Intent bootintent = new Intent("com.example.jt.boottime");
                bootintent.putExtra("message", boottime);

                mContext.sendBroadcast(bootintent);
            }
    }

    @Override
    public void cancelPowerOn() {
        // Eight zero fields, matching the field count of the set message, clear the power-on time;
        // power-off is cancelled with the word cancel instead.
        String boottime0 = "0,0,0,0,0,0,0,0";
        Intent bootIntent0 = new Intent("com.example.jt.boottime");
        bootIntent0.putExtra("message", boottime0);

        mContext.sendBroadcast(bootIntent0);
    }
    @Override
    public boolean takeScreenshot(String screenPath, String screenName){
        DataOutputStream os = null;
        boolean success = false;
        try {
            Process p = Runtime.getRuntime().exec("sh");
            OutputStream o = p.getOutputStream();
            os = new DataOutputStream(o);

            // screenPath and screenName are joined as-is, so the path needs its trailing
            // separator, e.g. /sdcard/ plus shot.png; success means no exception, and the
            // screencap exit code is not read.
            os.writeBytes("screencap -p " + screenPath + screenName + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            p.waitFor();
            os.close();
            o.close();

            success = true;
        } catch (Throwable t) {
            t.printStackTrace();
            return success;
        }
        return success;

    }
}
