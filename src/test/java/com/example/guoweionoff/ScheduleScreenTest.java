/*
 * Drives MainActivity by clicks: the add dialog with its day boxes and hour and minute pickers,
 * the four list filters, the row popup menu and the apply button. Schedules are written relative
 * to the wall clock, so times are built as now plus minutes and compared as HH:mm|days|label rows
 * read from each row's ViewHolder. AppTest waits out the last seconds of a minute, so now plus two
 * minutes does not shift between saving and checking.
 */
package com.example.guoweionoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** Jobs 1 to 4 on the schedule screen, driven as a person would. */
public class ScheduleScreenTest extends AppTest {
    static final int EVERY_DAY = CustomTime.WEEK_ALL;
    /**
     * Day bits combine by OR; this mask holds the first and third weekday.
     */
    static final int MON_WED = CustomTime.WEEK1 | CustomTime.WEEK3;

    /** now + minutes, as "H:m". */
    static String at(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Hour and minute are not padded, so 8:05 comes out as 8:5, the form schedule entries are
        // saved in; hm pads it to 08:05 as rows display it.
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    static String hm(int minutes) {
        String[] t = at(minutes).split(":");
        return String.format("%02d:%02d", Integer.parseInt(t[0]), Integer.parseInt(t[1]));
    }

    /** An every-day pair closing in 2 minutes and opening an hour later, and a Mon/Wed pair a minute after each. */
    static void saveTwoPairs() {
        // The every-day close at now+2 is the nearest, so it becomes the next close and its open
        // at now+62 the next open; the Mon/Wed pair falls a minute after each.
        saveSchedule(EVERY_DAY + "_0_" + at(2) + "^" + EVERY_DAY + "_1_" + at(62) + "^"
                + MON_WED + "_0_" + at(3) + "^" + MON_WED + "_1_" + at(63) + "^");
    }

    /** The day name of now + minutes. */
    static String day(MainActivity activity, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and (d+5)%7 maps Monday 2 to 0 and Sunday
        // 1 to 6; for Wednesday 4 it gives 2, week3. This needs the week1 to week7 string ids to
        // be consecutive.
        return activity.getString(R.string.week1 + (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The rows the list draws, each "HH:mm|days|label". */
    static List<String> rows(MainActivity activity, int filter) {
        // Clicking the filter first makes the list show that filter's rows before the adapter is
        // read.
        activity.findViewById(filter).performClick();
        ListView list = activity.findViewById(R.id.ll_showTime);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row, whose text views are
            // reached through the holder set as its tag.
            MainActivity.ViewHolder row = (MainActivity.ViewHolder) adapter.getView(i, null, list).getTag();
            rows.add(text(row.timeView) + "|" + text(row.weekView) + "|" + text(row.opencloseView));
        }
        return rows;
    }

    static void setPicker(TimePickerLayout picker, String hhmm) {
        TextView shown = picker.findViewById(R.id.timePicker);
        while (!text(shown).startsWith(hhmm.substring(0, 3))) picker.findViewById(R.id.add_hours).performClick();
        while (!text(shown).equals(hhmm)) picker.findViewById(R.id.add_minute).performClick();
    }

    static Dialog addDialog(MainActivity activity) {
        activity.findViewById(R.id.btn_addTime).performClick();
        // The dialog the button opened is the latest one Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    static void addEveryDayPair(MainActivity activity) {
        Dialog dialog = addDialog(activity);
        dialog.findViewById(R.id.weekall).performClick();
        setPicker(dialog.findViewById(R.id.closetime_layout), hm(2));
        setPicker(dialog.findViewById(R.id.opentime_layout), hm(62));
        dialog.findViewById(R.id.add_task).performClick();
        // A valid add closes the dialog; an add with no day leaves it open, as the next test
        // shows.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addsAPairThroughTheDialogOnce() {
        MainActivity activity = open();
        Dialog dialog = addDialog(activity);
        dialog.findViewById(R.id.weekall).performClick();
        for (int id : new int[]{R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7}) {
            // The all-days box checks every weekday box.
            assertTrue(((CheckBox) dialog.findViewById(id)).isChecked());
        }
        TimePickerLayout picker = dialog.findViewById(R.id.closetime_layout);
        TextView shown = picker.findViewById(R.id.timePicker);
        setPicker(picker, "23:59");
        // Each field wraps on its own: hour up from 23 gives 00 with minutes kept, minute up from
        // 59 gives 00 with no hour carry, and the down buttons wrap back the same way.
        picker.findViewById(R.id.add_hours).performClick();
        assertEquals("00:59", text(shown));
        picker.findViewById(R.id.add_minute).performClick();
        assertEquals("00:00", text(shown));
        picker.findViewById(R.id.minus_hours).performClick();
        assertEquals("23:00", text(shown));
        picker.findViewById(R.id.minus_minute).performClick();
        assertEquals("23:59", text(shown));
        dialog.dismiss();

        addEveryDayPair(activity);
        String allDay = activity.getString(R.string.t_all_day);
        // Being the only pair, it carries the next-close and next-open labels.
        List<String> expected = Arrays.asList(hm(2) + "|" + allDay + "|" + activity.getString(R.string.t_cnow),
                hm(62) + "|" + allDay + "|" + activity.getString(R.string.t_onow));
        assertEquals(expected, rows(activity, R.id.rb_all));

        // Adding the same pair again leaves the rows unchanged, so a duplicate is not stored
        // twice.
        addEveryDayPair(activity);
        assertEquals(expected, rows(activity, R.id.rb_all));
    }

    @Test
    public void addWithNoDayShowsTheTipAndCancelAddsNothing() {
        MainActivity activity = open();
        Dialog dialog = addDialog(activity);
        dialog.findViewById(R.id.add_task).performClick();
        // With no day checked, add shows the tip and keeps the dialog open.
        assertEquals(activity.getString(R.string.t_no_selector_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A day is checked first, so cancel is shown to drop even a valid choice.
        dialog.findViewById(R.id.week2).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, rows(activity, R.id.rb_all).size());
    }

    @Test
    public void theFourFiltersShowTheirRows() {
        saveTwoPairs();
        MainActivity activity = open();
        String allDay = activity.getString(R.string.t_all_day);
        String monWed = activity.getString(R.string.week1) + activity.getString(R.string.week3);
        String nextOff = hm(2) + "|" + allDay + "|" + activity.getString(R.string.t_cnow);
        String nextOn = hm(62) + "|" + allDay + "|" + activity.getString(R.string.t_onow);
        // The Mon/Wed pair is not the next one, so it carries the plain close and open labels.
        String otherOff = hm(3) + "|" + monWed + "|" + activity.getString(R.string.t_close);
        String otherOn = hm(63) + "|" + monWed + "|" + activity.getString(R.string.t_open);

        // the current filter shows the next occurrences, on the day they fall
        assertEquals(Arrays.asList(hm(2) + "|" + day(activity, 2) + "|" + activity.getString(R.string.t_cnow),
                hm(62) + "|" + day(activity, 62) + "|" + activity.getString(R.string.t_onow)), rows(activity, R.id.rb_now));
        // The on and off filters have no fixed order between pairs, so they are compared as sets;
        // the all filter puts both closes before both opens.
        assertEquals(new HashSet<>(Arrays.asList(nextOn, otherOn)), new HashSet<>(rows(activity, R.id.rb_on)));
        assertEquals(new HashSet<>(Arrays.asList(nextOff, otherOff)), new HashSet<>(rows(activity, R.id.rb_off)));
        List<String> all = rows(activity, R.id.rb_all);
        assertEquals(new HashSet<>(Arrays.asList(nextOff, otherOff)), new HashSet<>(all.subList(0, 2)));
        assertEquals(new HashSet<>(Arrays.asList(nextOn, otherOn)), new HashSet<>(all.subList(2, 4)));
    }

    static void clickMenu(MainActivity activity, int row, int item) {
        ListView list = activity.findViewById(R.id.ll_showTime);
        // A row click opens the popup, and its item listener is then called directly with the
        // chosen menu item.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void rowMenuDeletesAddsAndDeletesAll() {
        saveTwoPairs();
        long now = System.currentTimeMillis();
        // Stores two millisecond times, 2 and 62 minutes ahead, joined by *, matching the
        // every-day pair.
        Tool.saveConfig("off_on_time!" + (now + 120000) + "*" + (now + 3720000), Constant.defaultconfig);
        MainActivity activity = open();
        activity.findViewById(R.id.rb_now).performClick();
        // Row 0 of the current filter is the every-day close at now+2; deleting it leaves three
        // entries, none at that time.
        clickMenu(activity, 0, R.id.delete);
        List<String> all = rows(activity, R.id.rb_all);
        assertEquals(3, all.size());
        assertFalse(all.toString().contains(hm(2) + "|"));

        // Row 1 of the on filter is remembered; after deleting row 0 it must remain, compared
        // without its label field.
        String kept = rows(activity, R.id.rb_on).get(1);
        clickMenu(activity, 0, R.id.delete);
        List<String> on = rows(activity, R.id.rb_on);
        assertEquals(1, on.size());
        assertTrue(on.get(0).startsWith(kept.substring(0, kept.lastIndexOf('|'))));

        clickMenu(activity, 0, R.id.add);
        // The row menu's add item opens AddTaskDialog2.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddTaskDialog2);
        ShadowDialog.getLatestDialog().dismiss();

        clickMenu(activity, 0, R.id.deleteall);
        // Delete all empties the list and resets both next-time labels to none.
        assertEquals(0, rows(activity, R.id.rb_all).size());
        String none = activity.getString(R.string.none);
        assertEquals(activity.getString(R.string.t_close) + ":" + none, text(activity.findViewById(R.id.offText)));
        assertEquals(activity.getString(R.string.t_open) + ":" + none, text(activity.findViewById(R.id.onText)));
    }

    @Test
    public void deletingAnEntryKeepsTheLongerOneItBegins() {
        // The closes 8:5 and 8:55 share the text 8:5; deleting the first row, 08:05, must leave
        // 08:55.
        saveSchedule(EVERY_DAY + "_0_8:5^" + EVERY_DAY + "_0_8:55^" + EVERY_DAY + "_1_9:0^");
        MainActivity activity = open();
        activity.findViewById(R.id.rb_off).performClick();
        clickMenu(activity, 0, R.id.delete);
        List<String> off = rows(activity, R.id.rb_off);
        assertEquals(1, off.size());
        assertTrue(off.get(0).startsWith("08:55|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void applySavesTheScheduleAndShowsTheNextTimes() {
        MainActivity activity = open();
        addEveryDayPair(activity);
        activity.findViewById(R.id.btn_close).performClick();
        // Apply saves the TimeTool's schedule string under the shutnew key.
        assertEquals(Constant.timeTool.time, config("shutnew"));

        // The labels are read after the main looper runs 500 ms of posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Labels use a two-digit year; the close is now+2 minutes and the open 60 minutes after
        // it.
        SimpleDateFormat label = new SimpleDateFormat("yy-MM-dd HH:mm");
        Calendar off = Calendar.getInstance();
        off.add(Calendar.MINUTE, 2);
        assertEquals(activity.getString(R.string.t_close) + ":" + label.format(off.getTime()),
                text(activity.findViewById(R.id.offText)));
        off.add(Calendar.MINUTE, 60);
        assertEquals(activity.getString(R.string.t_open) + ":" + label.format(off.getTime()),
                text(activity.findViewById(R.id.onText)));

        // the black power-on rows stand on a light background
        View screen = activity.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        // NATIVE graphics mode draws real pixels, so a corner luminance above 0.5 means the
        // background is light.
        assertTrue(Color.luminance(drawn.getPixel(1, 1)) > 0.5f);
    }
}
