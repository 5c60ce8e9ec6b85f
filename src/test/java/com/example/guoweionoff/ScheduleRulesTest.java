/*
 * Checks the schedule parser and the config file helpers without a screen. The first test saves a
 * close at the current minute today and reads the chosen next close and open back from TimeTool.
 * The second shows how saveConfig merges entries and how keys that are missing or malformed load.
 */
package com.example.guoweionoff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Job 11: the config file and the schedule rules. */
public class ScheduleRulesTest extends AppTest {

    @Test
    public void nextCloseIsStrictlyLaterRollsOverTheWeekAndTheOpenFollowsIt() {
        Calendar now = Calendar.getInstance();
        String hm = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        // getWeekOfDate is one-based, so it is shifted to index WEEKS and get today's day bit.
        int today = CustomTime.WEEKS[CustomTime.getWeekOfDate() - 1];
        // Entries are joined by ^ as days_kind_H:m, kind 0 a close and 1 an open; the list sizes
        // of one each show that bad, 1_x and 1_0_25 are skipped.
        saveSchedule(today + "_0_" + hm + "^bad^1_x^1_0_25^" + CustomTime.WEEK_ALL + "_1_" + hm + "^");
        CustomTime.TimeTool tool = new CustomTime.TimeTool();

        assertEquals(1, tool.cList.size());
        assertEquals(1, tool.oList.size());
        // not later today: the same weekday a week on, past Sunday into Monday
        assertEquals(7, tool.closeDay);
        // the open comes after that close: the day after it
        assertEquals(1, tool.openDay);
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        now.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(minute.format(now.getTime()), minute.format(tool.nextCloseTime));
        now.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(minute.format(now.getTime()), minute.format(tool.nextOpenTime));
    }

    @Test
    public void configFileMergesSkipsBadEntriesAndReadsMissingAsEmpty() {
        String file = Constant.defaultDIR + "/rules";
        assertArrayEquals(new String[]{"", ""}, Tool.loadConfig(new String[]{"a", "b"}, file));
        Tool.saveConfig("a!1", file);
        // % separates entries and ! separates key from value; c!3!4 has an extra field and d has
        // none, so both load as empty, while a from the earlier save is kept.
        Tool.saveConfig("b!2%c!3!4%d", file);
        assertArrayEquals(new String[]{"1", "2", "", ""}, Tool.loadConfig(new String[]{"a", "b", "c", "d"}, file));
    }
}
