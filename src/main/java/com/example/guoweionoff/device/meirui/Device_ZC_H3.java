/*
 * Sends fixed six-byte frames through SerialPortManger to a microcontroller on /dev/ttyS0 at 9600
 * baud, for sleep, wake, watchdog feeding and reboot. The constructor opens the port, sets a 60 s
 * watchdog timeout and sends the same frame that wakeup sends first. No reply is read.
 */
package com.example.guoweionoff.device.meirui;

import android.content.Context;

import android_serialport_api.SerialPortManger;

import com.android.internal.util.HexDump;
import com.example.guoweionoff.device.Device;

import java.io.IOException;

public class Device_ZC_H3 extends Device {
    public static final String TAG = "Device_ZC_H3";
    public static final String DEVICE = "Allwinner-dolphin-dolphin_fvd_p1,Allwinner-dolphin-dolphin_fvd_p2";

    public static final String SERIAL_PORT_H3 = "/dev/ttyS0";

    public Device_ZC_H3(Context context) {
        super(context);
        // Milliseconds, replacing the value inherited from Device.
        feedDogTimeout = 60000L;
        try {
            SerialPortManger.getInstance().openSerialPort(SERIAL_PORT_H3, 9600);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0500000055"));
    }

    @Override
    public boolean sleep() {
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0400000055"));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0200000055"));
        return true;
    }

    @Override
    public boolean wakeup() {
        // Follows the same two-step, one-second pattern as sleep, with its own pair of frames.
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0500000055"));
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0300000055"));
        return true;
    }


    @Override
    public void feedWatchDog() {
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0000000055"));
    }

    @Override
    public void reboot() {
        // One frame; the restart is left to the microcontroller, and the call returns right after
        // sending.
        SerialPortManger.getInstance().sendMessage(SERIAL_PORT_H3,
                HexDump.hexStringToByteArray("AA0600000055"));
    }
}
