/*
 * Follows a saved weekly schedule from a broadcast to the board: the receiver or DaemonService
 * computes the next power-off and power-on, stores them, broadcasts them to the board and sets a
 * settime alarm. Every test runs on the board chosen in ad320. told reads back the board's
 * broadcasts, alarm reads the next AlarmManager alarm, and assertProgrammed checks both against
 * given times or against off_on_time.
 */
package com.example.guoweionoff.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.serialport.Application;

import com.example.guoweionoff.AppTest;
import com.example.guoweionoff.Constant;
import com.example.guoweionoff.CustomTime;
import com.example.guoweionoff.R;
import com.example.guoweionoff.Tool;
import com.example.guoweionoff.service.DaemonService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 4 to 7: the schedule reaches the board through the receiver and the service. */
public class ProgrammingTest extends AppTest {
    static final String SCHEDULE = CustomTime.WEEK_ALL + "_0_3:0^" + CustomTime.WEEK_ALL + "_1_7:30^";
    /**
     * Hour, minute, two-digit year, month and day, so an off time at 03:00 starts with 03,00 and
     * the date fields follow.
     */
    static final SimpleDateFormat BOARD = new SimpleDateFormat("HH,mm,yy,MM,dd");
    static final SimpleDateFormat TOAST = new SimpleDateFormat("MM-dd HH:mm");

    Application app;

    /**
     * Runs before each test, so every test uses this board.
     */
    @Before
    public void ad320() {
        app = (Application) RuntimeEnvironment.getApplication();
        useBoard("rockchip", "AD320", "rk3288");
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages of the board's power-off and power-on broadcasts, in order. */
    List<String> told() {
        List<String> messages = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The prefix is 15 characters long, so the suffix, such as shutdowntime or boottime,
            // is kept; the list grows over the whole test.
            if (intent.getAction().startsWith("com.example.jt.")) {
                messages.add(intent.getAction().substring(15) + " " + intent.getStringExtra("message"));
            }
        }
        return messages;
    }

    ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The board was told the times that off_on_time holds, and the settime alarm follows. */
    void assertProgrammed() {
        String[] offOn = config("off_on_time").split("\\*");
        assertProgrammed(Long.parseLong(offOn[0]), Long.parseLong(offOn[1]));
    }

    /** The board was told these times, and the settime alarm is 3 minutes after the power-off. */
    void assertProgrammed(long off, long on) {
        List<String> told = told();
        // The last two board broadcasts are the power-on and then the power-off, each prefixed
        // with 1,0,0,.
        assertEquals("shutdowntime 1,0,0," + BOARD.format(off), told.get(told.size() - 1));
        assertEquals("boottime 1,0,0," + BOARD.format(on), told.get(told.size() - 2));
        assertEquals(off + 3 * 60 * 1000, alarm().triggerAtTime);
        assertEquals("settime", shadowOf(alarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void applyProgramsTheBoardOrCancelsAnEmptySchedule() {
        saveSchedule(SCHEDULE);
        Constant.timeTool = new CustomTime.TimeTool();
        // Read before the broadcast, as the times the receiver is expected to apply.
        long off = Constant.timeTool.nextCloseTime, on = Constant.timeTool.nextOpenTime;
        broadcast("tosetonoff");

        assertEquals(off + "*" + on, config("off_on_time"));
        // work_time holds the same pair in reverse order, power-on first.
        assertEquals(on + "*" + off, config("work_time"));
        assertProgrammed(off, on);
        assertEquals(app.getString(R.string.t_cnow) + ":\n" + TOAST.format(off) + "\n"
                + app.getString(R.string.t_onow) + ":\n" + TOAST.format(on), ShadowToast.getTextOfLatestToast());

        // A blank schedule gives -1 for both times, and the board gets an all-zero boottime and a
        // cancelled shutdowntime.
        saveSchedule(" ");
        Constant.timeTool = new CustomTime.TimeTool();
        broadcast("tosetonoff");
        assertEquals("-1*-1", config("off_on_time"));
        List<String> told = told();
        assertEquals("[boottime 0,0,0,0,0,0,0,0, shutdowntime cancel]", told.subList(told.size() - 2, told.size()).toString());
    }

    @Test
    public void settimeReloadsTheScheduleFromTheFile() {
        // The tool is built before the schedule is saved, so the board is programmed correctly
        // only if settime reloads the file.
        Constant.timeTool = new CustomTime.TimeTool();
        saveSchedule(SCHEDULE);
        broadcast("settime");
        assertProgrammed();
    }

    @Test
    public void bootStartsTheServiceThatProgramsAfterAMinute() {
        saveSchedule(SCHEDULE);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1);
        // After 59 s on the service's looper nothing is sent; one more second programs the board,
        // so the delay is exactly a minute.
        shadowOf(DaemonService.sThreadHandler.getLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, told().size());
        shadowOf(DaemonService.sThreadHandler.getLooper()).idleFor(Duration.ofSeconds(1));
        assertProgrammed();
    }

    @Test
    public void inTheNonWorkingWindowTheBoardPowersOffSoon() {
        saveSchedule(SCHEDULE);
        long now = System.currentTimeMillis(), open = now + 2 * 3600 * 1000;
        // The working hours closed an hour ago and open in two hours, so now lies outside them.
        Tool.saveConfig("work_time!" + open + "*" + (now - 3600 * 1000), Constant.defaultconfig);
        broadcast("settime");

        // The power-off is recovered from the alarm three minutes after it, and it must fall
        // workCloseTime after some moment during the test.
        long off = alarm().triggerAtTime - 3 * 60 * 1000;
        assertTrue(off >= now + Constant.workCloseTime && off <= System.currentTimeMillis() + Constant.workCloseTime);
        assertProgrammed(off, open);
        // Only the one boottime and shutdowntime pair was sent, and off_on_time is not updated.
        assertEquals(2, told().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.non_working)));
        assertEquals("", config("off_on_time"));
    }
}
