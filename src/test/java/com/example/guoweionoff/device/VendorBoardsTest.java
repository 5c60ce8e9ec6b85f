/*
 * Checks the boards that are driven through a vendor system class and through JNI functions by
 * reading back what those calls logged. Each test picks a board with useBoard, clears the log with
 * asked, acts on the board, then compares the next asked list with the exact calls and arguments
 * in order. today builds the wall-clock times that the board formats as hours and minutes.
 */
package com.example.guoweionoff.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.guoweionoff.AppTest;
import com.example.guoweionoff.Constant;
import com.example.guoweionoff.Tool;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 9: the boards programmed through the vendor system API and the vendor JNI. */
public class VendorBoardsTest extends AppTest {

    /** What the stand-in logged under this tag since the last call. */
    static List<String> asked(String tag) {
        // Collects the messages under the tag, then clears the whole ShadowLog, every tag
        // included, so the next call sees only newer calls.
        List<String> asked = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) asked.add(item.msg);
        ShadowLog.clear();
        return asked;
    }

    /**
     * Now, shifted by the given days, with the hour and minute set; seconds and milliseconds stay
     * as now's, which the HH:mm arguments ignore. For example, today(6, 0, 1) is tomorrow at
     * 06:00.
     */
    static long today(int hour, int minute, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void ds181ProgramsOnlyAPowerOffOfTodayAndCancelsTheStoredOne() {
        Device board = useBoard("Allwinner", "QUAD-CORE R18 ads", "tulip_ads");
        // A stored pair, off at 22:00 today and on at 06:00 tomorrow, which setPowerOnOff cancels
        // with enable 0 before it programs.
        Tool.saveConfig("off_on_time!" + today(22, 0, 0) + "*" + today(6, 0, 1), Constant.defaultconfig);
        // Drops what useBoard and saveConfig logged.
        asked("SmdtManager");
        board.setPowerOnAtTime(today(7, 5, 1));
        board.setPowerOffAtTime(today(23, 59, 0));
        board.setPowerOnOff();
        assertEquals("[smdtSetTimingSwitchMachine 22:00 06:00 0, smdtSetTimingSwitchMachine 23:59 07:05 1]",
                asked("SmdtManager").toString());
        // With the power-off moved to tomorrow, only the cancel is sent, and it names 22:00 06:00
        // again, so the first programming did not replace the stored pair.
        board.setPowerOffAtTime(today(23, 59, 1));
        board.setPowerOnOff();
        assertEquals("[smdtSetTimingSwitchMachine 22:00 06:00 0]", asked("SmdtManager").toString());

        board.enableWatchDog();
        board.feedWatchDog();
        board.disableWatchDog();
        board.reboot();
        // The watchdog flag is a char and is logged as its code, 1 or 0.
        board.powerOff();
        assertEquals("[smdtWatchDogEnable 1, smdtWatchDogFeed, smdtWatchDogEnable 0, smdtReboot reboot, shutDown]",
                asked("SmdtManager").toString());
    }

    @Test
    public void ds83xReachesSmdtThroughReflectionAndTracksTheScreen() {
        Device board = useBoard("Allwinner", "DS83X", "octopus_perf");
        asked("SmdtManager");
        assertTrue(board.sleep());
        // A second sleep or wakeup in the same state returns false and sends no backlight call, so
        // the log holds exactly one setBackLight 0 and one setBackLight 1.
        assertFalse(board.sleep());
        assertEquals(Device.STATE_SLEEPING, board.getmCurrentState());
        assertTrue(board.wakeup());
        assertFalse(board.wakeup());
        assertEquals(Device.STATE_RUNNING, board.getmCurrentState());
        // The context passed to the screenshot call is not logged.
        assertTrue(board.takeScreenshot("/shots/", "a.png"));
        board.enableWatchDog();
        board.feedWatchDog();
        board.disableWatchDog();
        // The pin numbers pass through unchanged to the external-GPIO calls.
        board.readGpioValue(3);
        board.setGpioValue(2, true);
        assertEquals("[setBackLight 0, setBackLight 1, smdtTakeScreenshot /shots/ a.png, smdtWatchDogEnable 1, "
                + "smdtWatchDogFeed, smdtWatchDogEnable 0, smdtReadExtrnalGpioValue 3, smdtSetExtrnalGpioValue 2 true]",
                asked("SmdtManager").toString());
    }

    @Test
    public void guoWeiPassesTheSpansToTheMcuAndReadsPin2() {
        Device board = useBoard("unknown", "SoftwinerEvb", "wing_mbox203");
        // Power-off 2 h 30 min 30 s from now, power-on 8 h 15 min after it; the extra 30 s keeps
        // the span at 2 h 30 min whether the board truncates or rounds seconds after a few
        // milliseconds pass.
        long off = System.currentTimeMillis() + (2 * 60 + 30) * 60 * 1000 + 30 * 1000;
        board.setPowerOffAtTime(off);
        board.setPowerOnAtTime(off + (8 * 60 + 15) * 60 * 1000);
        board.setPowerOnOff();
        List<String> asked = asked("posix");
        // The descriptor is taken from the open line because posix counts descriptors up from 3
        // across the whole run.
        String fd = asked.get(0).substring(asked.get(0).lastIndexOf(' ') + 1);
        // Between an open and a close, poweronoff gets the on span 8 15, the off span 2 30, flag 3
        // and the descriptor.
        assertEquals("[open /dev/McuCom 3 438 = " + fd + ", poweronoff 8 15 2 30 3 " + fd + ", close " + fd + "]",
                asked.toString());
        board.cancelPowerOnOff();
        // The cancel sends 0 5 0 5 with flag 0; get(1) skips the open line, and the regex strips
        // the trailing descriptor.
        assertEquals("poweronoff 0 5 0 5 0", asked("posix").get(1).replaceAll(" \\d+$", ""));

        assertEquals(0, board.readGpioValue(1));
        assertEquals(0, asked("Gpio").size());
        board.readGpioValue(2);
        assertEquals("[readGpio H 11]", asked("Gpio").toString());
    }
}
