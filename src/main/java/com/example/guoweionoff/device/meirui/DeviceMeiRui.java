/*
 * Drives timed power-on and power-off through a microcontroller on a serial port chosen from the
 * board's device info string. setPowerOnOff and cancelPowerOnOff each send a nine-byte frame and
 * register a data listener. When the reply's last byte is 0x55, the listener clears the state and
 * removes itself, and after a set it posts a runnable that calls powerOff at mTimeOff. Any other
 * reply makes it resend the command for the current state. Sleep and wakeup only change
 * mCurrentState.
 */
package com.example.guoweionoff.device.meirui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.serialport.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.HexDump;
import android_serialport_api.SerialPortManger;

import com.example.guoweionoff.device.Device;
import com.example.guoweionoff.utils.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceMeiRui extends Device {
    private final static String ZC_M7_M6_P5 = "Allwinner-M7-octopus_f1,"
            + "Allwinner-M6-octopus_f1,"
            + "Allwinner-P5-octopus_f1,";
    private final static String ZC_83A = "Allwinner-ZC-83A-octopus_f1,"
            + "Allwinner-ZC-83E-octopus_zc83e,";
    private final static String ZC_328 = "rockchip-ZC-328-rk3288";
    private final static String ZC_30X = "softwinner-ZC-30X-fiber_a31st,";
    private final static String ZC_20X = "unknown-ZC-20X-sugar_ref001,";

    /**
     * Joins the board lists above; the constructor tests sDeviceInfo against each list separately.
     */
    public static final String DEVICE =
            ZC_M7_M6_P5 + ZC_83A + ZC_328 + ZC_83A + ZC_30X + ZC_20X;


    /**
     * Posted on Application.sThreadHandler after an acknowledged set, timed for mTimeOff; removed
     * by every cancel and by a set that starts from idle.
     */
    private Runnable mShutdownRunnable = new Runnable() {
        @Override
        public void run() {
            powerOff();
        }
    };

    private int state;                   //定时设置状态：空闲为0，设置中为1，取消中为2
    private boolean isVerify = true;
    /**
     * Stays null when no board list matches or the open fails, and then set and cancel return
     * without sending.
     */
    private String mSerialDevice;

    /**
     * Registered only while a set or cancel awaits a reply; success is judged by the last received
     * byte alone, the same 0x55 that ends each outgoing frame.
     */
    SerialPortManger.OnDataReceivedListener mOnDataReceivedListener = new SerialPortManger.OnDataReceivedListener() {
        @Override
        public void onDataReceived(byte[] buffer, int size) {
            LogUtils.appLog2File("单片机返回码:" + HexDump.dumpHexString(buffer));
            if (size > 0 && (buffer[size - 1] & 0xff) == 0x55) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                LogUtils.appLog2File("串口设置开关机成功");
                // Only a set schedules the local shutdown, since cancel removed it when sending. A
                // mTimeOff already passed gives a negative delay, which Handler treats as zero, so
                // powerOff runs at once.
                if (state == 0x01) {
                    String time = "开机时间:" + sdf.format(mTimeOn) + "===关机时间" + sdf.format(mTimeOff);
                    LogUtils.appLog2File(time);
                    Application.sThreadHandler.postDelayed(mShutdownRunnable,
                            mTimeOff - System.currentTimeMillis());
                }
                Log.i("Test", "设置开关成功1");
                // Back to idle, so the next set or cancel adds the listener again; that is why the
                // listener removes itself here.
                state = 0;
                SerialPortManger.getInstance().
                        removeOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
            } else {
                isVerify = isVerify ? false : true;
                LogUtils.appLog2File("串口设置开关机失败" +
                        "状态:" + state + "---" +
                        "单片机返回码:" + HexDump.dumpHexString(buffer));
                // State 0 matches neither case, so a stray reply while idle is only logged. The
                // resend sees a nonzero state, so no second listener is added.
                switch (state) {
                    case 0x01:
                        setPowerOnOff();
                        break;
                    case 0x02:
                        cancelPowerOnOff();
                        break;
                }
            }
        }
    };

    public DeviceMeiRui(Context context) {
        super(context);
        try {
            // The first list that contains sDeviceInfo as a substring picks the port; ZC-30X is
            // also recognised from Build.MODEL.
            if (ZC_M7_M6_P5.contains(sDeviceInfo)) {
                LogUtils.appLog2File("串口ttyS3");
                mSerialDevice = "/dev/ttyS3";
            } else if (ZC_328.contains(sDeviceInfo)) {
                LogUtils.appLog2File("串口ttyS3");
                mSerialDevice = "/dev/ttyS3";
            } else if (ZC_83A.contains(sDeviceInfo)) {
                LogUtils.appLog2File("串口ttyS2");
                mSerialDevice = "/dev/ttyS2";
            } else if (ZC_30X.contains(sDeviceInfo) || Build.MODEL.equalsIgnoreCase("ZC-30X") ||
                    Build.MODEL.equalsIgnoreCase("Allwinner-Tablet")) {
                mSerialDevice = "/dev/ttyS5";
                LogUtils.appLog2File("串口ttyS5");
            } else if (ZC_20X.contains(sDeviceInfo)) {
                LogUtils.appLog2File("串口ttyS7");
                mSerialDevice = "/dev/ttyS7";
            }
            if (!TextUtils.isEmpty(mSerialDevice)) {
                SerialPortManger.getInstance().openSerialPort(mSerialDevice, 9600);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Without its port the board has nothing to set or cancel.
            mSerialDevice = null;
        }
    }

    @Override
    public void cancelPowerOnOff() {
        LogUtils.appLog2File("取消串口设置定时开关机");
        if (TextUtils.isEmpty(mSerialDevice)) return;
        if (state == 0) {                                 //避免重复增加此监听器
            SerialPortManger.getInstance().
                    addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        // Set after the listener check, so a cancel during a pending set reuses the same listener.
        // The frame carries command 0 with zero seconds, and the local shutdown is removed at once
        // rather than after the reply.
        state = 0x02;
        SerialPortManger.getInstance().sendMessage(mSerialDevice, longToByteArray(0, 0));
        Application.sThreadHandler.removeCallbacks(mShutdownRunnable);
    }

    @Override
    public void setPowerOnOff() {
        LogUtils.appLog2File("串口设置定时开关机");
        if (TextUtils.isEmpty(mSerialDevice)) return;
        if (state == 0) {                                 //避免重复增加此监听器
            // Drops any shutdown posted by an earlier acknowledged set before new times are sent.
            Application.sThreadHandler.removeCallbacks(mShutdownRunnable);
            SerialPortManger.getInstance().
                    addOnDataReceivedListener(mSerialDevice, mOnDataReceivedListener);
        }
        state = 0x01;
        // Milliseconds until mTimeOn, sent as whole seconds: a wake time 90 minutes ahead gives
        // 5,400,000 ms and 5400 s.
        long timeon = mTimeOn - System.currentTimeMillis();
        try {
            SerialPortManger.getInstance().sendMessage(mSerialDevice,
                    longToByteArray(0x01, timeon / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void formatTime(String title, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        Date d1 = new Date(time);
        String t1 = sdf.format(d1);
        Log.e(title, t1);
    }

    /**
     * Bytes 0 to 3 are a fixed header, byte 4 the command, bytes 5 to 7 the seconds big-endian and
     * byte 8 the 0x55 trailer. Only the low 24 bits are kept, so 5400 (0x001518) becomes 00 15 18,
     * and counts above 16,777,215 wrap.
     */
    public byte[] longToByteArray(int on_off, long seconds) {
        byte[] writeBuffer = new byte[9];
        writeBuffer[0] = 0x00;
        writeBuffer[1] = (byte) 0xAA;

        writeBuffer[2] = (byte) 0xFF;
        writeBuffer[3] = 0x55;
        writeBuffer[4] = (byte) on_off;
        writeBuffer[5] = (byte) ((seconds >> 16) & 0xFF);
        writeBuffer[6] = (byte) ((seconds >> 8) & 0xFF);
        writeBuffer[7] = (byte) (seconds & 0xFF);
        writeBuffer[8] = 0x55;
        LogUtils.appLog2File("发送给单片机的数据:" + HexDump.dumpHexString(writeBuffer));
        return writeBuffer;
    }

    @Override
    public boolean sleep() {
        // Records the state only; returns true just when it changes.
        if(mCurrentState != STATE_SLEEPING) {
            mCurrentState = STATE_SLEEPING;
            return true;
        }
        return false;
    }

    @Override
    public boolean wakeup() {
        if(mCurrentState == STATE_SLEEPING) {
            mCurrentState = STATE_RUNNING;
            return true;
        }
        return false;
    }

    @Override
    public void reboot() {
        reboot_native();
    }

    @Override
    public void powerOff() {
        LogUtils.appLog2File("发送了关机广播");
        // Shutdown is requested only by this broadcast; nothing here powers the board down
        // directly.
        mContext.sendBroadcast(new Intent("wits.com.simahuan.shutdown"));
    }
}
