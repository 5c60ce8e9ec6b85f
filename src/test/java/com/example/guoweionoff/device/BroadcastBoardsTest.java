/*
 * Checks two boards that act through broadcasts and the native calls that run shell commands
 * through su. Each board comes from useBoard with a Build identity. sent reads and then clears the
 * broadcasts Robolectric recorded, so each assertion sees only those since the last call. su reads
 * the su log and deletes it, so su("") at the start discards earlier commands.
 */
package com.example.guoweionoff.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.guoweionoff.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Job 9: the boards told by broadcasts, and the calls every board shares through su. */
public class BroadcastBoardsTest extends AppTest {

    /** The broadcasts sent since the last call, each action with its extras. */
    static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            TreeMap<String, Object> extras = new TreeMap<>();
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) extras.put(key, intent.getExtras().get(key));
            }
            // The android.intent.action. prefix is dropped and the extras are sorted by key in a
            // TreeMap, so the expected strings do not depend on bundle order.
            sent.add(intent.getAction().replace("android.intent.action.", "") + (extras.isEmpty() ? "" : " " + extras));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return sent;
    }

    @Test
    public void ad320SendsItsBroadcastsOncePerChangeOfState() {
        Device board = useBoard("rockchip", "AD320", "rk3288");
        board.enableWatchDog();
        board.feedWatchDog();
        board.disableWatchDog();
        assertTrue(board.sleep());
        assertTrue(board.sleep());
        assertTrue(board.wakeup());
        board.reboot();
        board.powerOff();
        // Enable and feed both send the enable action, the second sleep sends nothing while
        // asleep, wakeup and reboot each send the reboot action, and powerOff sends shutdown.
        assertEquals("[pubds_watchdogenable, pubds_watchdogenable, pubds_watchdogdisable, pubds_sleep, "
                + "pubds_reboot, pubds_reboot, shutdown]", sent().toString());
    }

    @Test
    public void adxxxSendsItsTimesUnderEveryKey() {
        Device board = useBoard("Allwinner", "UltraOcta A83", "octopus_uarmmid");
        long off = System.currentTimeMillis() + 3600 * 1000, on = off + 8 * 3600 * 1000;
        // Times go out as HH,mm,yy,MM,dd after a 1,0,0 prefix, under both message and a powerOn or
        // powerOff key.
        SimpleDateFormat format = new SimpleDateFormat("HH,mm,yy,MM,dd");
        board.setPowerOffAtTime(off);
        board.setPowerOnAtTime(on);
        board.setPowerOnOff();
        board.cancelPowerOnOff();
        String onMessage = "1,0,0," + format.format(on), offMessage = "1,0,0," + format.format(off);
        // Setting both times, applying and cancelling give four broadcasts: boot then shutdown
        // with the times, then a boot of eight zeros and a shutdown of cancel.
        assertEquals("[com.example.jt.boottime {message=" + onMessage + ", powerOn=" + onMessage + "}, "
                + "com.example.jt.shutdowntime {message=" + offMessage + ", powerOff=" + offMessage + "}, "
                + "com.example.jt.boottime {message=0,0,0,0,0,0,0,0, powerOn=0,0,0,0,0,0,0,0}, "
                + "com.example.jt.shutdowntime {message=cancel, powerOff=cancel}]", sent().toString());

        assertTrue(board.sleep());
        // On this board wakeup returns false, yet the list below shows it sent the reboot action
        // after sleep.
        assertFalse(board.wakeup());
        board.enableWatchDog();
        board.disableWatchDog();
        board.powerOff();
        assertEquals("[pubds_sleep, pubds_reboot, pubds_watchdogenable, pubds_watchdogdisable, shutdown]",
                sent().toString());
    }

    @Test
    public void adxxxOutsideItsListSleepsThroughSuAndTakesScreenshots() throws Exception {
        Device board = useBoard("unknown", "SoftwinerEvb", "sugar_ad206");
        su("");
        assertTrue(board.sleep());
        // A second sleep while asleep returns false and writes nothing more to su.
        assertFalse(board.sleep());
        assertEquals("echo mem > /sys/power/state\n", su("echo mem > /sys/power/state\n"));
        assertTrue(board.wakeup());
        assertEquals("echo on > /sys/power/state\n", su("echo on > /sys/power/state\n"));
        // This identity sends no broadcasts for sleep and wake.
        assertEquals(0, sent().size());

        File shot = new File(System.getProperty("serialport.root"), "shot.png");
        shot.delete();
        // The folder is given with a trailing slash and the file name separately.
        assertTrue(board.takeScreenshot(shot.getParent() + "/", "shot.png"));
        assertTrue(shot.exists());
    }

    @Test
    public void theNativeCallsGoToSuOncePerChangeOfState() throws Exception {
        su("");
        Device.sleep_native();
        Device.sleep_native();
        // Sleep and wake both send key 26, and each twice-made call yields one command, so a
        // repeat in the same state is skipped.
        assertEquals("input keyevent 26\n", su("input keyevent 26\n"));
        Device.wakeup_native();
        Device.wakeup_native();
        assertEquals("input keyevent 26\n", su("input keyevent 26\n"));
        Device.reboot_native();
        assertEquals("reboot\n", su("reboot\n"));
    }
}
