/*
 * Sets timed power-on through a microcontroller on serial port /dev/ttyS2 and does timed power-off
 * in software. setPowerOnOff and cancelPowerOnOff each send a nine-byte frame and register
 * mOnDataReceivedListener if no request is pending. A reply ending in 0x55 clears the pending
 * request and, for a set request, posts mShutdownRunnable on Application.sThreadHandler to
 * broadcast shutdown at mTimeOff. Any other reply resends the same request. The state field,
 * shared by all three, records which request awaits a reply.
 */
package com.example.guoweionoff.device.maide;

import android.content.Context;
import android.content.Intent;
import android.serialport.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.HexDump;
import android_serialport_api.SerialPortManger;

import com.example.guoweionoff.device.Device;
import com.example.guoweionoff.utils.LogUtils;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Device_ZC_20xx extends Device {

    private String mSerialDevice;
    /**
     * 0 means no request awaits a reply and the listener is not registered, 1 a set request, 2 a
     * cancel request; the listener puts it back to 0 on success.
     */
    private int state;

    public Device_ZC_20xx(Context mContext) {
        super(mContext);
        LogUtils.appLog2File("串口ttyS2");
        // The port is opened at 9600 baud once per instance. Without it the board has nothing to
        // set or cancel.
        mSerialDevice = "/dev/ttyS2";
        try {
            if (!TextUtils.isEmpty(mSerialDevice)) {
                SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
            }
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
            mSerialDevice = null;
        } catch (IOException e) {
            e.printStackTrace();
            mSerialDevice = null;
        }
    }

    /**
     * Posted only after the board confirms a set request; setPowerOnOff (when idle) and
     * cancelPowerOnOff remove it so an earlier shutdown does not fire.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };

    @Override
    public void powerOff() {
        LogUtils.appLog2File("发送了关机广播");
        mContext.sendBroadcast(new Intent("wits.com.simahuan.shutdown"));
    }

    @Override
    public void cancelPowerOnOff() {
        LogUtils.appLog2File("取消串口设置定时开关机");
        if (TextUtils.isEmpty(mSerialDevice)) return;
        if (state == 0) {
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 2;
        // Status 0 with zero seconds is the cancel frame; the pending software shutdown is dropped
        // whether or not the board answers.
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
        Application.sThreadHandler.removeCallbacks(mShutdownRunnable);
    }

    @Override
    public void setPowerOnOff() {
        LogUtils.appLog2File("串口设置定时开关机");
        if (TextUtils.isEmpty(mSerialDevice)) return;
        if (state == 0) {
            Application.sThreadHandler.removeCallbacks(mShutdownRunnable);
            SerialPortManger.getInstance().addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 1;
        // Seconds from now to mTimeOn; e.g. 90 minutes ahead gives 5400, sent as bytes 00 15 18.
        long one = (mTimeOn - System.currentTimeMillis()) / 1000;
        try {
            SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(1, one));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {
            LogUtils.appLog2File("单片机返回码:" + HexDump.dumpHexString(buffer));
            //返回结束位如果是0x55说明下发指令成功
            if (size > 0 && ((buffer[size - 1] & (0xff)) == 0x55)) {
                SimpleDateFormat data = new SimpleDateFormat("MM-dd HH:mm");
                LogUtils.appLog2File("串口设置开关机成功");
                // Only a confirmed set request schedules the local shutdown, and its delay is
                // measured from the time of the reply, not the send.
                if (state == 1) {
                    String formatTimeOn = data.format(mTimeOn);
                    String formatTimeOff = data.format(mTimeOff);
                    String strLog = "开机时间:" + formatTimeOn + "===关机时间" + formatTimeOff;
                    LogUtils.appLog2File(strLog);
                    Application.sThreadHandler.postDelayed(mShutdownRunnable, mTimeOff - System.currentTimeMillis());
                }
                Log.i("Test", "设置开关成功1");
                state = 0;
                SerialPortManger.getInstance().removeOnDataReceivedListener(mSerialDevice,
                        mOnDataReceivedListener);
            } else {
                LogUtils.appLog2File("串口设置开关机失败状态:" + state + "---单片机返回码:" + HexDump.dumpHexString(buffer));
                // Any other reply repeats the pending request; state is no longer 0, so the
                // listener is not registered a second time.
                switch (state) {
                    case 1:
                        setPowerOnOff();
                        break;
                    case 2:
                        cancelPowerOnOff();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public static void formatTime(String tag, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String sd = sdf.format(new Date(time));
        Log.e(tag, sd);
    }

    /**
     * Frame layout: header 00 AA FF 55, the status byte, the low 24 bits of time big-endian, then
     * trailer 55; e.g. time 3600 gives 00 0E 10, and values above 0xFFFFFF lose their high bits.
     */
    public byte[] longToByteArray(int status, long time) {
        long longZ = time;
        byte[] durations = new byte[9];
        durations[0] = (byte) 0x00;
        durations[1] = (byte) 0xAA;
        durations[2] = (byte) 0xFF;
        durations[3] = (byte) 0x55;
        durations[4] = (byte) status;
        durations[5] = (byte) (longZ >> 16 & 0xFF);
        durations[6] = (byte) (longZ >> 8 & 0xFF);
        durations[7] = (byte) (longZ >> 0 & 0xFF);
        durations[8] = (byte) 0x55;
        LogUtils.appLog2File("发送给单片机的数据:" + HexDump.dumpHexString(durations));
        return durations;
    }

    @Override
    public boolean sleep() {
        boolean handle = false;
        if (mCurrentState != 1) {
            mCurrentState = 1;
            handle = true;
        }
        return handle;
    }

    @Override
    public boolean wakeup() {
        boolean handle = false;
        if (mCurrentState == 1) {
            mCurrentState = 3;
            handle = true;
        }
        return handle;
    }

    @Override
    public void reboot() {
        reboot_native();
    }
}
