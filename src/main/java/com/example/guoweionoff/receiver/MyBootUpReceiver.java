/*
 * Turns stored and computed working times into the device's scheduled power-off and power-on. The
 * broadcast action picks the path: boot starts DaemonService, while "tosetonoff" and "settime" run
 * checkWorkTime and then initOnOff, and "settime" first replaces the shared timeTool. Both steps
 * read and write static state from Constant (timeTool, haveSetOnOff, setonoff) and the work_time
 * and off_on_time entries of defaultconfig. Whenever a power-off is programmed, a "settime" alarm
 * is also set three minutes after it, which brings control back here for the next cycle.
 */
package com.example.guoweionoff.receiver;

import static com.example.guoweionoff.Constant.*;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.serialport.Application;
import android.widget.Toast;

import com.example.guoweionoff.CustomTime.TimeTool;
import com.example.guoweionoff.R;
import com.example.guoweionoff.Tool;
import com.example.guoweionoff.service.DaemonService;

import java.text.SimpleDateFormat;

public class MyBootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            context.startService(new Intent(context, DaemonService.class));
        }else if (intent.getAction().equals("tosetonoff")){
            // checkWorkTime runs first so an off-hours schedule can be programmed; initOnOff then
            // leaves it alone when off-hours and haveSetOnOff is false.
            checkWorkTime();
            initOnOff();
        }else if (intent.getAction().equals("settime")){
            // "settime" arrives from the alarm set after a power-off, so a new TimeTool replaces
            // the shared one before its open and close times are read.
            timeTool = new TimeTool();
            checkWorkTime();
            initOnOff();
        }

    }

    public void initOnOff() {
        // Does nothing when work-time mode is on, the stored window says off-hours and
        // haveSetOnOff is false, keeping checkWorkTime's schedule; every other case clears both
        // flags and applies timeTool's times. isNotWorkTime returning false also rewrites
        // work_time.
        if(useWorkTime && isNotWorkTime() && !haveSetOnOff){
        }else {
            haveSetOnOff = false;
            setonoff = false;
            long onTime = timeTool.nextOpenTime;
            long offTime = timeTool.nextCloseTime;
            // Stored off time first, then on time: offTime 5000 and onTime 9000 give
            // "off_on_time!5000*9000"; a -1 in either stores "-1*-1".
            if (offTime != -1 && onTime != -1) {
                Tool.saveConfig("off_on_time!" + offTime + "*" + onTime, defaultconfig);
            } else {
                Tool.saveConfig("off_on_time!-1*-1", defaultconfig);
            }
            SimpleDateFormat showDataFormat = new SimpleDateFormat("MM-dd HH:mm");
            // Without a device handle only the config is written; no power schedule or alarm is
            // set.
            if (Application.mDevice != null) {
                if (offTime != -1 && onTime != -1) {
                    Application.mDevice.setPowerOnAtTime(onTime);
                    Application.mDevice.setPowerOffAtTime(offTime);
                    Application.mDevice.setPowerOnOff();
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(Application.app,
                            Application.app.getString(R.string.t_cnow) + ":\n"
                                    + showDataFormat.format(offTime) + "\n"
                                    + Application.app.getString(R.string.t_onow) + ":\n"
                                    + showDataFormat.format(onTime), 1).show();
                    sendTimmerEvent(Application.app,offTime);
                } else {
                    Application.mDevice.cancelPowerOnOff();

                }
            }
        }
    }

    /**
     * Schedules a wall-clock wake-up broadcast of "settime" to this receiver 180000 ms after
     * offTime, e.g. offTime 5000 fires at 185000.
     */
    public void sendTimmerEvent(Context context,long offTime){
        Intent ite = new Intent(context, MyBootUpReceiver.class);
        ite.setAction("settime");
        PendingIntent SENDER = PendingIntent.getBroadcast(context, 0, ite, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager ALARM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Drops any earlier "settime" alarm so only the newest schedule triggers the next cycle.
        ALARM.cancel(SENDER);
        ALARM.set(AlarmManager.RTC_WAKEUP, offTime + 3 * 60 * 1000, SENDER);
    }

    /**
     * Builds the same request code 0 "settime" intent as sendTimmerEvent so the cancel matches the
     * alarm it set.
     */
    public void clearTimmerEvent(Context context){
        Intent ite = new Intent(context, MyBootUpReceiver.class);
        ite.setAction("settime");
        PendingIntent SENDER = PendingIntent.getBroadcast(context, 0, ite, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager ALARM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ALARM.cancel(SENDER);
    }

    /**
     * True only when work_time parses as "open*close" and now lies in [close, open -
     * workOffsetTime]; with "1000*5000" and workOffsetTime 600 that is 1000 to 4400.
     */
    public static boolean isNotWorkTime(){
        String[] workTime = Tool.loadConfig(new String[]{"work_time"}, defaultconfig);
        String time = workTime[0];
        if(!"-1*-1".equals(time) && !"".equals(time)){
            try{
                long openTime =Long.parseLong(time.split("\\*")[0]);
                long closeTime = Long.parseLong(time.split("\\*")[1]);
                long curTime = System.currentTimeMillis();
                if(curTime >= closeTime && curTime <= openTime - workOffsetTime){
                    return true;
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
        // Reached when there is no window, parsing fails or now is outside it; work_time is
        // replaced by timeTool's next open and close, so timeTool must already be set.
        Tool.saveConfig("work_time!"+timeTool.nextOpenTime+"*"+timeTool.nextCloseTime, defaultconfig);
        Tool.saveConfig("work_time!"+timeTool.nextOpenTime+"*"+timeTool.nextCloseTime, defaultconfig);
        return false;
    }

    /**
     * When off-hours, powers off workCloseTime after now and back on at the stored open time.
     */
    public void checkWorkTime(){
        if(useWorkTime && isNotWorkTime()){
            long openTime = getNotWorkOpenTime();
            long closeTime = getNotWorkCloseTime();
            SimpleDateFormat showDataFormat = new SimpleDateFormat("MM-dd HH:mm");
            Toast.makeText(Application.app,
                    Application.app.getString(R.string.non_working)+":\n"+Application.app.getString(R.string.t_cnow) + ":\n"
                            + showDataFormat.format(closeTime) + "\n"
                            + Application.app.getString(R.string.t_onow) + ":\n"
                            + showDataFormat.format(openTime), 1).show();
            if (Application.mDevice != null) {
                Application.mDevice.setPowerOnAtTime(openTime);
                Application.mDevice.setPowerOffAtTime(closeTime);
                Application.mDevice.setPowerOnOff();
                sendTimmerEvent(Application.app,closeTime);
            }
        }
    }

    /**
     * Off-hours close time is always relative to the call moment, not to the stored window.
     */
    public static long getNotWorkCloseTime(){
        long closeTime = System.currentTimeMillis();
        return closeTime+ workCloseTime;
    }

    /**
     * Returns the open part of work_time, -1 for "-1*-1" and 0 when it does not parse.
     */
    public static long getNotWorkOpenTime(){
        long openTime = 0;
        String[] workTime = Tool.loadConfig(new String[]{"work_time"}, defaultconfig);
        String time = workTime[0];
        try{
            openTime =Long.parseLong(time.split("\\*")[0]);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return openTime;
    }
}
