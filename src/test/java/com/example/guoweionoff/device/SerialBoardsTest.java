/*
 * Drives each serial-port board chosen by useBoard against an Mcu opened at that board's port,
 * reading the frames the board writes and answering them. frame parses a power-on frame and
 * returns its seconds field, armed polls the app's worker looper until the accepted reply has
 * scheduled a task, and shutdowns counts the shutdown broadcasts sent so far in the test. The Mcu
 * is opened in try-with-resources before the board is chosen and is closed when each test ends.
 */
package com.example.guoweionoff.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.serialport.Application;

import com.example.guoweionoff.AppTest;
import com.example.guoweionoff.Mcu;
import com.example.guoweionoff.device.meirui.DeviceMeiRuiEveryone;
import com.example.guoweionoff.device.meirui.Device_MR_M3X_A64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/** Job 9: the serial MCU boards, each with the MCU played at its port. */
public class SerialBoardsTest extends AppTest {
    /**
     * Milliseconds, so HOUR is 3,600,000.
     */
    static final long MINUTE = 60 * 1000, HOUR = 60 * MINUTE;

    /**
     * Counts every broadcast with the shutdown action since the test began; the count is
     * cumulative, so a second arming that fired would raise it to 2.
     */
    static int shutdowns() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("wits.com.simahuan.shutdown".equals(intent.getAction())) count++;
        }
        return count;
    }

    /** The frame 00 AA FF 55 status seconds(24 bits) 55, checked and its seconds returned. */
    static long frame(Mcu mcu, int status) throws Exception {
        // Nine bytes come back as 18 hex characters: 10 for the header and status, 6 for the
        // 24-bit seconds and 2 for the trailer. For 8 hours the seconds are 28800, hex 007080, so
        // a status-1 frame reads 00AAFF5501, then 007080, then 55.
        String frame = mcu.read(9);
        assertEquals(String.format("00AAFF55%02X", status), frame.substring(0, 10));
        assertEquals("55", frame.substring(16));
        return Long.parseLong(frame.substring(10, 16), 16);
    }

    /** Waits until the reply has armed the shutdown on the app's worker thread. */
    static ShadowLooper armed() throws Exception {
        // Polls every 10 ms for up to about 5 s until the worker looper has a task scheduled,
        // because the reply is handled off the test thread; on timeout the looper is still
        // returned and the next assertion fails.
        ShadowLooper worker = shadowOf(Application.sThreadHandler.getLooper());
        for (int i = 0; i < 500 && worker.getNextScheduledTaskTime().isZero(); i++) Thread.sleep(10);
        return worker;
    }

    /**
     * Sets both times before applying them, so setPowerOnOff sees the pair just set.
     */
    static void program(Device board, long on, long off) {
        board.setPowerOnAtTime(on);
        board.setPowerOffAtTime(off);
        board.setPowerOnOff();
    }

    /** The shutdown armed for an hour from now is broadcast at that time, not before. */
    static void assertShutdownInAnHour(ShadowLooper looper) {
        // Idling 59 minutes and then 2 more pins the broadcast between 59 and 61 minutes; this
        // holds only if no shutdown was broadcast earlier in the test, since shutdowns() is
        // cumulative.
        looper.idleFor(Duration.ofMinutes(59));
        assertEquals(0, shutdowns());
        looper.idleFor(Duration.ofMinutes(2));
        assertEquals(1, shutdowns());
    }

    @Test
    public void meiRuiProgramsTheMcuAndPowersOffAtTheTime() throws Exception {
        try (Mcu mcu = new Mcu("/dev/ttyS3")) {
            Device board = useBoard("Allwinner", "M7", "octopus_f1");
            long now = System.currentTimeMillis();
            program(board, now + 8 * HOUR, now + HOUR);
            // The frame carries the power-on time as seconds from now, within one second; a 0x00
            // reply makes the board send the same frame again.
            assertEquals(8 * 3600, frame(mcu, 1), 1);
            mcu.reply(0x00);
            assertEquals(8 * 3600, frame(mcu, 1), 1);
            // 0x55 is the agreeing reply, after which the power-off is armed on the worker.
            mcu.reply(0x55);
            ShadowLooper worker = armed();
            assertShutdownInAnHour(worker);

            // A second schedule, with the power-off at three hours, is cancelled once armed: the
            // cancel frame has status 0 and zero seconds, and four hours later the count is still
            // the single earlier shutdown.
            program(board, now + 8 * HOUR, now + 3 * HOUR);
            frame(mcu, 1);
            mcu.reply(0x55);
            armed();
            board.cancelPowerOnOff();
            assertEquals(0, frame(mcu, 0));
            worker.idleFor(Duration.ofHours(4));
            assertEquals(1, shutdowns());
        }
    }

    @Test
    public void zc20xxProgramsTheMcuAndPowersOffAtOnceWhenTheTimeIsPast() throws Exception {
        try (Mcu mcu = new Mcu("/dev/ttyS2")) {
            // Set before useBoard, so the board is chosen with this property in place.
            ShadowSystemProperties.override("ro.pinhe.version", "ZC-20A");
            Device board = useBoard("robolectric", "robolectric", "robolectric");
            long now = System.currentTimeMillis();
            // The power-off is a minute in the past, yet the frame still carries the two-hour
            // power-on; 0x01 is not 0x55, so it brings a resend.
            program(board, now + 2 * HOUR, now - MINUTE);
            assertEquals(2 * 3600, frame(mcu, 1), 1);
            mcu.reply(0x01);
            frame(mcu, 1);
            mcu.reply(0x55);
            // idle() runs what is already due without moving the clock, so the past power-off
            // fires at once.
            armed().idle();
            assertEquals(1, shutdowns());
            board.cancelPowerOnOff();
            assertEquals(0, frame(mcu, 0));
        }
    }

    @Test
    public void m3xResendsUntilTheMcuAgreesAndPowersOffThroughItsHandler() throws Exception {
        try (Mcu mcu = new Mcu("/dev/ttyS3")) {
            Device board = useBoard("Allwinner", "M3X(A64)", "tulip_p1");
            long now = System.currentTimeMillis();
            program(board, now + 8 * HOUR, now + HOUR);
            // The first frame is allowed 60 s of drift, the resend only 5 s.
            assertEquals(8 * 3600, frame(mcu, 1), 60);
            mcu.reply(0x00);
            // the resend timer's first frame comes 2 s later
            assertEquals(8 * 3600, frame(mcu, 1), 5);
            mcu.reply(0x55);
            // After agreement the port must stay quiet and no ReadThread may still be alive.
            Thread.sleep(1500);
            assertTrue(mcu.quiet());
            // the resend kept the one reader, and the agreement ended it
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                assertFalse(thread instanceof Device_MR_M3X_A64.ReadThread && thread.isAlive());
            }

            // This board's shutdown is scheduled on the main looper, not on the app's worker.
            assertShutdownInAnHour(shadowOf(Looper.getMainLooper()));
            // a later schedule is checked and resent as the first was
            now = System.currentTimeMillis();
            program(board, now + 9 * HOUR, now + 2 * HOUR);
            assertEquals(9 * 3600, frame(mcu, 1), 60);
            mcu.reply(0x00);
            assertEquals(9 * 3600, frame(mcu, 1), 5);
            mcu.reply(0x55);
            // Called inside the try, so it runs before the Mcu at the port is closed.
            Device_MR_M3X_A64.closeSerialPort();
        }
    }

    @Test
    public void zcH3SendsItsFrames() throws Exception {
        try (Mcu mcu = new Mcu("/dev/ttyS0")) {
            Device board = useBoard("Allwinner", "dolphin", "dolphin_fvd_p2");
            // Each frame is six bytes, twelve hex characters: AA, a command byte, zeros, then 55.
            // Choosing the board already sends the 05 frame.
            assertEquals("AA0500000055", mcu.read(6));
            // sleep writes two frames, 04 then 02, and wakeup writes 05 then 03.
            assertTrue(board.sleep());
            assertEquals("AA0400000055AA0200000055", mcu.read(12));
            assertTrue(board.wakeup());
            assertEquals("AA0500000055AA0300000055", mcu.read(12));
            board.feedWatchDog();
            assertEquals("AA0000000055", mcu.read(6));
            board.reboot();
            assertEquals("AA0600000055", mcu.read(6));
        }
    }

    @Test
    public void meiRuiEveryoneGoesOnWithoutItsPortAndKeepsItsStateWhenTheScreenRefuses() {
        // Set directly, and the board is built with new rather than through useBoard.
        Device.sDeviceInfo = "softwinner-ZC-30X-fiber_a31st";
        Device board = new DeviceMeiRuiEveryone(RuntimeEnvironment.getApplication());
        // this machine has no /sys/class/axppower
        assertFalse(board.sleep());
        assertEquals(Device.STATE_IDLE, board.getmCurrentState());
        assertFalse(board.wakeup());
    }
}
