/*
 * Controls a family of boards through broadcast intents and chooses between two ways to sleep by
 * sDeviceInfo. Devices found in MD_ADxxx sleep by broadcast and wake by reboot. Others write to
 * /sys/power/state through su or execShell and track mCurrentState. Watchdog, power-off, reboot
 * and timed power calls are broadcasts, with timed-power messages also copied under powerOff or
 * powerOn extras, and screenshots run screencap in a shell.
 */
package com.example.guoweionoff.device.maide;

import android.content.Context;
import android.content.Intent;

import com.example.guoweionoff.device.Device;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class Device_ZC_MD_ADxxx extends Device {

    /**
     * Comma-joined list read with String.contains, so any sDeviceInfo found inside it, even as
     * part of one entry, counts as listed.
     */
    public static final String MD_ADxxx = "Allwinner-UltraOcta A83-octopus_uarmmid," +
            "unknown-SoftwinerEvb-sugar_ad102," +
            "unknown-SoftwinerEvb-sugar_ad203,";

    /**
     * DEVICE adds ad206 to the list, but sleep and wakeup test only MD_ADxxx, so ad206 takes the
     * sysfs path.
     */
    public static final String DEVICE = "unknown-SoftwinerEvb-sugar_ad206," +
            MD_ADxxx;
    private static final String TAG = Device_ZC_MD_AD320.class.getSimpleName();

    public Device_ZC_MD_ADxxx(Context mContext) {
        super(mContext);
        feedDogTimeout = 20 * 1000;
    }

    @Override
    public void enableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogenable"));
    }

    @Override
    public void feedWatchDog() {
        enableWatchDog();
    }

    @Override
    public void disableWatchDog() {
        mContext.sendBroadcast(new Intent().setAction("android.intent.action.pubds_watchdogdisable"));
    }

    @Override
    public boolean sleep() {
        boolean handle = false;
        // Listed boards broadcast on every call and leave mCurrentState unchanged.
        if (MD_ADxxx.contains(sDeviceInfo)) {
            mContext.sendBroadcast(new Intent("android.intent.action.pubds_sleep"));
            handle = true;
        } else if (mCurrentState != 1) {
            try {
                Process p = Runtime.getRuntime().exec("su");
                OutputStream o = p.getOutputStream();
                DataOutputStream os = new DataOutputStream(o);
                // The command goes to an su process; mCurrentState becomes 1 and true is returned
                // only if writing it throws nothing.
                os.writeBytes("echo mem > /sys/power/state");
                os.flush();
                os.close();
                o.close();
                mCurrentState = 1;
                handle = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return handle;
    }

    @Override
    public boolean wakeup() {
        boolean handle = false;
        if (MD_ADxxx.contains(sDeviceInfo)) {
            // Listed boards wake by the reboot broadcast and report false; unlisted ones leave
            // sleep only from state 1, moving to 3.
            reboot();
        } else if (mCurrentState == 1) {
            execShell("echo on > /sys/power/state");
            mCurrentState = 3;
            handle = true;
        }
        return handle;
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
        if (mTimeOn != -1 && mTimeOff != -1) {
            String shutdowntime = "1,0,0,"+new SimpleDateFormat("HH,mm,yy,MM,dd").format(mTimeOff);
            Intent shutdownintent = new Intent("com.example.jt.shutdowntime");
            shutdownintent.putExtra("message", shutdowntime);
            // The same string goes under both message and powerOff (powerOn below), whereas
            // Device_ZC_MD_AD320 sends only message.
            shutdownintent.putExtra("powerOff", shutdowntime);
            mContext.sendBroadcast(shutdownintent);
        }
    }

    @Override
    public void cancelPowerOff() {
        String boottime = "cancel";
        Intent bootIntent = new Intent("com.example.jt.shutdowntime");

        bootIntent.putExtra("message", boottime);
        bootIntent.putExtra("powerOff", boottime);

        mContext.sendBroadcast(bootIntent);
    }

    @Override
    public void setPowerOn() {
            if (mTimeOn != -1 && mTimeOff != -1) {
                String boottime = "1,0,0,"+new SimpleDateFormat("HH,mm,yy,MM,dd").format(mTimeOn);

                Intent bootintent = new Intent("com.example.jt.boottime");
                bootintent.putExtra("message", boottime);
                bootintent.putExtra("powerOn", boottime);

                mContext.sendBroadcast(bootintent);
            }
    }

    @Override
    public void cancelPowerOn() {
        // Eight zero fields clear the power-on time, while power-off is cancelled with the word
        // cancel.
        String boottime0 = "0,0,0,0,0,0,0,0";
        Intent bootIntent0 = new Intent("com.example.jt.boottime");
        bootIntent0.putExtra("message", boottime0);
        bootIntent0.putExtra("powerOn", boottime0);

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

            // Path and name are concatenated as-is; true means no exception was thrown, not that
            // screencap succeeded.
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
