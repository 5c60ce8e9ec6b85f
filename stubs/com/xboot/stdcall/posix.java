/*
 * Stand-in for the board's firmware: the JNI calls that GuoWei boards make on the MCU node. It
 * opens no node; each call is written with its arguments to android.util.Log under "posix".
 */
package com.xboot.stdcall;

import android.util.Log;

public class posix {
    private static int sNextFd = 3;

    public static int open(String path, int flags, int mode) {
        int fd = sNextFd++;
        Log.i("posix", "open " + path + " " + flags + " " + mode + " = " + fd);
        return fd;
    }

    public static void poweronoff(byte onHour, byte onMinute, byte offHour, byte offMinute, byte flag, int fd) {
        Log.i("posix", "poweronoff " + onHour + " " + onMinute + " " + offHour + " " + offMinute + " " + flag + " " + fd);
    }

    public static void close(int fd) {
        Log.i("posix", "close " + fd);
    }
}
