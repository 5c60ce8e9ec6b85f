/*
 * Handles boards that sleep and wake the screen by writing 1 or 0 to an AXP sysfs node, and it
 * changes mCurrentState only when that write succeeds.
 */
package com.example.guoweionoff.device.meirui;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceMeiRuiEveryone extends DeviceMeiRui {
    public static final String DEVICE = "meirui:";

    private static final String AXP_PATH = "/sys/class/axppower/axpdebug";

    public DeviceMeiRuiEveryone(Context context) {
        super(context);
    }

    @Override
    public boolean sleep() {
        if(mCurrentState != STATE_SLEEPING) {
            if(setScreenOnOff(1)) {
                mCurrentState = STATE_SLEEPING;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean wakeup() {
        if(mCurrentState == STATE_SLEEPING) {
            if(setScreenOnOff(0)) {
                mCurrentState = STATE_RUNNING;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only if opening, writing and closing the node all succeed; an IOException is
     * logged and leaves the caller's state as it was.
     */
    private boolean setScreenOnOff(int cmd) {
        boolean ret = false;
        File file = new File(AXP_PATH);
        FileWriter fw;
        try {
            fw = new FileWriter(file);
            fw.write(String.valueOf(cmd));
            fw.close();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
