/*
 * Background service that, once created, waits one minute on its own handler thread and then
 * recomputes and applies the power schedule with a fresh TimeTool. The work-time and on/off steps
 * match MyBootUpReceiver's and share the same static Constant state and defaultconfig entries.
 * Alarm setup is handed to a new MyBootUpReceiver, so later cycles continue through that
 * receiver's "settime" broadcast rather than through this service.
 */
package com.example.guoweionoff.service;

import static com.example.guoweionoff.Constant.*;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.serialport.Application;
import android.widget.Toast;

import com.example.guoweionoff.CustomTime.TimeTool;
import com.example.guoweionoff.R;
import com.example.guoweionoff.Tool;
import com.example.guoweionoff.receiver.MyBootUpReceiver;

import java.text.SimpleDateFormat;

public class DaemonService extends Service{

    /**
     * Owns the looper that sThreadHandler runs on; quit in onDestroy.
     */
    private HandlerThread mHandlerThread;
    /**
     * Static, so code outside the instance can post to the worker thread while the service exists;
     * null after onDestroy.
     */
    public static Handler sThreadHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    private void initService() {
        mHandlerThread = new HandlerThread("DaemonServiceHandlerThread");
        mHandlerThread.start();
        // Runs the same sequence for any message: rebuild timeTool, apply off-hours schedule, then
        // the regular one, all off the main thread.
        sThreadHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                timeTool = new TimeTool();
                checkWorkTime();
                initOnOff();
            }
        };
        // Only one delayed message is posted here, so the schedule is applied once per service
        // creation, 60000 ms after onCreate.
        sThreadHandler.sendEmptyMessageDelayed(1,60000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and its delayed update.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * Sets the receiver's "settime" alarm, 3 minutes after the power-off.
     */
    public void sendTimmerEvent(Context context,long offTime) {
        // A fresh receiver works because its sendTimmerEvent uses only the given context and the
        // alarm service.
        new MyBootUpReceiver().sendTimmerEvent(context, offTime);
    }

    public void initOnOff() {
        // Same rule as the receiver: skip when off-hours and haveSetOnOff is false; otherwise
        // clear both flags and use timeTool's times.
        if (useWorkTime && isNotWorkTime() && !haveSetOnOff) {
        } else {
            haveSetOnOff = false;
            setonoff = false;
            long onTime = timeTool.nextOpenTime;
            long offTime = timeTool.nextCloseTime;
            // A -1 from timeTool in either time stores "-1*-1" and later cancels the hardware
            // schedule.
            if (offTime != -1 && onTime != -1) {
                Tool.saveConfig("off_on_time!" + offTime + "*" + onTime, defaultconfig);
            } else {
                Tool.saveConfig("off_on_time!-1*-1", defaultconfig);
            }
            SimpleDateFormat showDataFormat = new SimpleDateFormat("MM-dd HH:mm");
            // Without a device handle only the config is updated; nothing is scheduled.
            if (Application.mDevice != null) {
                if (offTime != -1 && onTime != -1) {
                    Application.mDevice.setPowerOnAtTime(onTime);
                    Application.mDevice.setPowerOffAtTime(offTime);
                    Application.mDevice.setPowerOnOff();
                    Toast.makeText(Application.app,
                            Application.app.getString(R.string.t_cnow) + ":\n"
                                    + showDataFormat.format(offTime) + "\n"
                                    + Application.app.getString(R.string.t_onow) + ":\n"
                                    + showDataFormat.format(onTime), 1).show();
                    sendTimmerEvent(Application.app,offTime);
                } else {
                    // Both times must be known to program the device; any -1 removes an existing
                    // power schedule instead.
                    Application.mDevice.cancelPowerOnOff();

                }
            }
        }
    }

    /**
     * Off-hours test against work_time "open*close"; on false it also rewrites work_time from
     * timeTool, which must not be null.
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
        Tool.saveConfig("work_time!"+timeTool.nextOpenTime+"*"+timeTool.nextCloseTime, defaultconfig);
        Tool.saveConfig("work_time!"+timeTool.nextOpenTime+"*"+timeTool.nextCloseTime, defaultconfig);
        return false;
    }

    /**
     * Power-off during off-hours is workCloseTime after the call moment.
     */
    public static long getNotWorkCloseTime(){
        long closeTime = System.currentTimeMillis();
        return closeTime+ workCloseTime;
    }

    /**
     * Open time from work_time, or 0 when the entry does not parse.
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

    public void checkWorkTime(){
        // Programs an early power-off and the stored open time as power-on when the window says
        // off-hours.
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


    @Override
    public void onDestroy() {
        // Messages are removed before the thread quits so no pending update runs after the handler
        // is cleared.
        super.onDestroy();
        //取消Handler队列中所有的消息
        sThreadHandler.removeCallbacksAndMessages(null);
        // Quitting stops the looper; the static handler is nulled so later posts cannot reach a
        // dead thread.
        mHandlerThread.quit();
        mHandlerThread = null;
        sThreadHandler = null;

    }
}
