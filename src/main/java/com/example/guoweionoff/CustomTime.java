/*
 * A schedule entry stored as text "week_flag_H:M", where week is a bitmask with one hex digit per
 * weekday (WEEK1 Monday to WEEK7 Sunday) and flag 1 means open and 0 close. Each getter splits the
 * text again on every call. TimeTool parses a '^'-separated list into open and close lists, sorts
 * them by time of day, then uses getNearTime to find the next close from now and the next open
 * after that close, and turns both into millisecond timestamps. getNearTime reports the matched
 * entry and its day offset through the static fields currentTime and apartDay, which each search
 * overwrites.
 */
package com.example.guoweionoff;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间类
 */
public class CustomTime implements Comparator<CustomTime> {
    /**
     * The matched list entry itself, with its full week mask, read by TimeTool right after each
     * search.
     */
    private static CustomTime currentTime = null;
    private String time;

    /**
     * Now as an open entry: today's bit from WEEKS, flag 1, hour and minute without zero padding.
     * Tuesday 9:05 gives "16_1_9:5".
     */
    public CustomTime() {
        Calendar cal = Calendar.getInstance();
        time = WEEKS[getWeekOfDate() - 1] + "_1_" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
    }

    /**
     * An open entry at 0:0 for the given mask; getNearTime uses it as the start of the next day.
     */
    public CustomTime(int week) {
        time = week + "_1_0:0";
    }

    /**
     * @param time 格式 周几_开关_时:分, 周几为 WEEK1..WEEK7 按位组合
     *             0:关  1:开
     */
    public CustomTime(String time) {
        // Only the structure is checked: non-numeric parts pass here and throw
        // NumberFormatException later in the getters, and the flag value is not checked.
        if (time == null || time.equalsIgnoreCase("") || time.split("\\_").length != 3 || time.split("\\_")[2].split("\\:").length != 2) {
            throw new IllegalArgumentException("\u93c3\u5815\u68ff\u93cd\u714e\u7d21\u6d93\u5d86\ue11c\u7ead\ufffd");
        }
        this.time = time;
    }


    public int getWeek() {
        return Integer.parseInt(time.split("\\_")[0]);
    }

    public int getHours() {
        return Integer.parseInt(time.split("\\_")[2].split("\\:")[0]);
    }

    public int getMinute() {
        return Integer.parseInt(time.split("\\_")[2].split("\\:")[1]);
    }

    public boolean isOpenTime() {
        return time.split("\\_")[1].equalsIgnoreCase("1");
    }

    public static boolean isOpenTime(String time) {
        return time.split("\\_")[1].equalsIgnoreCase("1");
    }

    public boolean isCloseTime() {
        return time.split("\\_")[1].equalsIgnoreCase("0");
    }

    public String getOpenCloseString() {
        return time.split("\\_")[1];
    }

    public String getHMString() {
        return time.split("\\_")[2];
    }

    /**
     * Today's date at the entry's hour and minute, with seconds and milliseconds kept from the
     * clock and the week ignored, so comparing two results compares time of day.
     */
    public long getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getHours());
        calendar.set(Calendar.MINUTE, getMinute());
        return calendar.getTimeInMillis();
    }

    /**
     * 是否包含: 周几有交集, 且开关与时分相同
     */
    public boolean include(CustomTime target) {
        // "257_0_22:0" includes "256_0_22:0", since 257 & 256 is 256, but not "256_0_22:00",
        // because H:M is compared as text.
        return target != null &&
                ((getWeek() & target.getWeek()) != 0) &&
                getOpenCloseString().equalsIgnoreCase(target.getOpenCloseString()) &&
                getHMString().equalsIgnoreCase(target.getHMString());
    }

    @Override
    public String toString() {
        return time;
    }


    @Override
    public int compare(CustomTime o1, CustomTime o2) {
        long flag = o1.getTime() - o2.getTime();
        // 8:00 against 9:00 gives -3600000; a day's span fits in an int. Equal times are ordered
        // by week and never return 0, so equal entries stay distinct.
        return flag == 0 ? (o1.getWeek() < o2.getWeek() ? -1 : 1) : (int) flag;
    }

    //1:周一 ... 7:周日
    public static int getWeekOfDate() {
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting 1 gives Monday 1 and Sunday
        // 0, which becomes 7.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w <= 0) {
            w = 7;
        }
        return w;
    }

    /**
     * Indexed by day number minus 1; index 7 holds WEEK_ALL.
     */
    public static final int[] WEEKS = new int[]{1, 1 << 4, 1 << 8, 1 << 12, 1 << 16, 1 << 20, 1 << 24, 1 << 24 | 1 << 20 | 1 << 16 | 1 << 12 | 1 << 8 | 1 << 4 | 1};

    public static final int WEEK1 = 1; //0x1
    public static final int WEEK2 = 1 << 4; //0x10
    public static final int WEEK3 = 1 << 8; //0x100
    public static final int WEEK4 = 1 << 12; //0x1000
    public static final int WEEK5 = 1 << 16; //0x10000
    public static final int WEEK6 = 1 << 20; //0x100000
    public static final int WEEK7 = 1 << 24; //0x1000000
    public static final int WEEK_ALL = 1 << 24 | 1 << 20 | 1 << 16 | 1 << 12 | 1 << 8 | 1 << 4 | 1; //0x1111111

    public static CustomTime getNearTime(CustomTime customTime, List<CustomTime> oList) {
        // A search that finds nothing leaves no entry or day offset from an earlier search.
        currentTime = null;
        apartDay = 0;
        return getNearTime(customTime, oList, 0);
    }
    /**
     * Shifts the date by setting DAY_OF_MONTH past the month end, which lenient Calendar rolls
     * over: the 30th plus 3 in a 31-day month gives the 2nd of the next month. Seconds are kept
     * from now.
     */
    public static long getTime (int day ,  int h , int m){
        Calendar closeTime = Calendar.getInstance();
        closeTime.set(Calendar.DAY_OF_MONTH, closeTime.get(Calendar.DAY_OF_MONTH) + day);
        closeTime.set(Calendar.HOUR_OF_DAY, h);
        closeTime.set(Calendar.MINUTE, m);
        return closeTime.getTimeInMillis();
    }

    /**
     * Days from the search start to the last match, 0 for the same day.
     */
    public static int apartDay = 0;

    private static CustomTime getNearTime(CustomTime customTime, List<CustomTime> oList, int day) {
        CustomTime reTime = null;
        long minTime = Long.MAX_VALUE;
        for (CustomTime time : oList) {
            // An entry matches when its mask holds every bit of the search mask: a search for
            // WEEK3 (256) matches 257 but not 1.
            if (customTime.getWeek() == (customTime.getWeek() & (time.getWeek()))) {
                // Only times strictly later than the start count; the smallest gap wins, and on
                // ties the earlier list entry is kept.
                if ((time.getTime() - customTime.getTime()) > 0 && (time.getTime() - customTime.getTime()) < minTime) {
                    minTime = time.getTime() - customTime.getTime();
                    // The result carries the search day's bit, not the entry's mask, plus the
                    // entry's flag and H:M.
                    reTime = new CustomTime(customTime.getWeek() + "_" + time.toString().split("\\_")[1] + "_" + time.toString().split("\\_")[2]);
                    currentTime = time;
                    apartDay = day;
                }
            }
        }
        //当天没有则查找下一天
        if (reTime == null && day <= 6) {
            reTime = getNearTime(new CustomTime(customTime.getWeek() << 4 > WEEK7 ? WEEK1 : customTime.getWeek() << 4), oList, day + 1);
        }
        return reTime;
    }

    public static void formatTime(String time, List<CustomTime> openTime, List<CustomTime> closeTime) {
        String[] times = time.split("\\^");
        for (int i = 0; i < times.length; i++) {
            try {
                String t = times[i];
                // Any flag other than "1" sends the entry to the close list; an entry without '_'
                // throws here and is dropped.
                if (t.split("\\_")[1].equalsIgnoreCase("1")) {
                    openTime.add(new CustomTime(t));
                } else {
                    closeTime.add(new CustomTime(t));
                }
            } catch (Exception e) {
                //忽略格式不正确的项
            }
        }
    }

    public static class TimeTool {
        /**
         * After initTime, the sorted close entries followed by the sorted open entries, each
         * ending in '^'.
         */
        public String time = " ";
        public String[] times;
        public List<CustomTime> oList;
        public List<CustomTime> cList;

        public CustomTime openTime; //最近一次开机时间
        public CustomTime closeTime;// 最近一次关机时间
        public int openDay = 0;//开机距离天数
        public int closeDay = 0;//关机距离天数
        public long nextOpenTime = -1;//开机时间
        public long nextCloseTime = -1;//关机时间

        /**
         * Carry the matched day's bit; openTime and closeTime hold the list entries themselves.
         */
        public CustomTime nearOpenTime;
        public CustomTime nearCloseTime;

        public TimeTool() {
            initTime();
        }

        public void initTime() {
            initTime(null);
        }

        public void initTime(String tempTime) {
            try {
                // With no text given, the first value loaded for "shutnew" from the default config
                // file is used.
                if (tempTime == null)
                    time = Tool.loadConfig(new String[]{"shutnew"}, Constant.defaultconfig)[0];
                else
                    time = tempTime;
                times = time.split("\\^");
                // Reset before parsing, so a failure part way leaves nulls and -1.
                nearOpenTime = null;
                nearCloseTime = null;
                openTime = null;
                closeTime = null;
                nextCloseTime = -1;
                nextOpenTime = -1;
                oList = new ArrayList<>();
                cList = new ArrayList<>();
                CustomTime.formatTime(time, oList, cList);
                // The new CustomTime serves only as the comparator; its own time is unused.
                Collections.sort(cList, new CustomTime());
                CustomTime[] cArray = cList.toArray(new CustomTime[]{});
                StringBuilder target = new StringBuilder();
                for (CustomTime customTime : cArray) {
                    target.append(customTime.toString());
                    target.append("^");
                }
                time = target.toString();
                times = time.split("\\^");
                Collections.sort(oList, new CustomTime());
                CustomTime[] oArray = oList.toArray(new CustomTime[oList.size()]);
                for (CustomTime customTime : oArray) {
                    target.append(customTime.toString());
                    target.append("^");
                }
                time = target.toString();
                times = time.split("\\^");
                // The search starts from now; the flag of c is unused, since getNearTime reads
                // only week, hours and minutes.
                CustomTime c = new CustomTime();
                nearCloseTime = getNearTime(c, cList);
                // Must be read right after the search, before the open search overwrites it.
                closeTime = currentTime;
                closeDay = apartDay;

                // With no close entry, no open search runs and both timestamps stay -1.
                if (nearCloseTime != null) {
                    nextCloseTime = CustomTime.getTime(CustomTime.apartDay, nearCloseTime.getHours(), nearCloseTime.getMinute());

                    // The open search starts at the close moment, so its apartDay counts from the
                    // close day. If close is Saturday 22:00 (closeDay 1) and open is Monday 7:00
                    // (apartDay 2), nextOpenTime falls 3 days from today. If no open entry exists,
                    // nearOpenTime is null, the exception is caught, and nextOpenTime stays -1.
                    nearOpenTime = getNearTime(nearCloseTime, oList);

                    openTime = currentTime;
                    openDay = apartDay;

                    nextOpenTime = CustomTime.getTime(closeDay + apartDay, nearOpenTime.getHours(), nearOpenTime.getMinute());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void formatTime(String log, long time) {
            // Logs at error level, under the given tag, the time formatted in the default time
            // zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String t = dateFormat.format(new Date(time));
            Log.e(log, t);
        }
    }

}
