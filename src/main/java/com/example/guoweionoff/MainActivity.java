/*
 * Shows and edits a schedule of power-off and power-on times held in the shared Constant.timeTool,
 * whose time string keeps entries separated by "^". onCreate prepares the config files and a fresh
 * TimeTool before init wires the views, and loadInfo fills the two labels from the "off_on_time"
 * config value. DataListAdapter shows the parsed lists of TimeTool according to the radio filter.
 * Its add, delete and delete-all methods rewrite the time string, call initTime to reparse it, and
 * redraw the list. The close button saves the time string under "shutnew", broadcasts "tosetonoff"
 * and rereads the labels half a second later.
 */
package com.example.guoweionoff;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.internal.view.menu.MenuPopupHelper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity extends Activity {
    private TextView onText;
    private TextView offText;
    private Button addTask;
    private Button cancel;
    private ListView dataList;
    private RadioButton cbCurrent;
    private RadioGroup filterGroup;
    private OnSaveListener mOnSaveListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because a window feature
        // cannot be requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newmenuset_onoff);
        // The new TimeTool is static shared state that the adapter and the click handlers all
        // read. The config files are created next, before init runs loadInfo, so the "off_on_time"
        // lookup has a file to read.
        Constant.timeTool = new CustomTime.TimeTool();
        Tool.CreateDefaultFile();
        Tool.CreateConfigFile();
        init();
    }

    public void init() {
        offText = (TextView) findViewById(R.id.offText);
        onText = (TextView) findViewById(R.id.onText);
        // loadInfo writes to offText and onText, so it must run after both views are found.
        loadInfo();
        addTask = (Button) findViewById(R.id.btn_addTime);
        cancel = (Button) findViewById(R.id.btn_close);
        dataList = (ListView) findViewById(R.id.ll_showTime);
        filterGroup = (RadioGroup) findViewById(R.id.rg_time);
        cbCurrent = (RadioButton) findViewById(R.id.rb_now);
        // The radio button is checked before the listener below is attached, so no filter change
        // fires here. The adapter's own default filter is already cbCurrent, which matches this
        // button.
        cbCurrent.setChecked(true);

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The adapter is set further down in init, but this listener only runs on a later
                // user change, so the cast finds a DataListAdapter.
                DataListAdapter adapter = (DataListAdapter) MainActivity.this.dataList.getAdapter();
                switch (checkedId) {
                    case R.id.rb_now:
                        adapter.setFilter(Filter1.cbCurrent);
                        break;
                    case R.id.rb_on:
                        adapter.setFilter(Filter1.cbOpen);
                        break;
                    case R.id.rb_off:
                        adapter.setFilter(Filter1.cbClose);
                        break;
                    case R.id.rb_all:
                        adapter.setFilter(Filter1.cbAll);
                        break;
                }
            }
        });

        addTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.haveSetOnOff = true;
                showAddTaskDialog();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.haveSetOnOff = true;
                // An empty time string is saved as a single space after "shutnew!", the same empty
                // form that deleteAllItem writes.
                if (!Constant.timeTool.time.equals("")) {
                    Tool.saveConfig("shutnew!" + Constant.timeTool.time, Constant.defaultconfig);
                } else {
                    Tool.saveConfig("shutnew! ", Constant.defaultconfig);
                }
                Constant.haveSetOnOff = true;
                MainActivity.this.sendBroadcast(new Intent("tosetonoff"));
                // The Handler is bound to the main thread's looper, so loadInfo runs on the UI
                // thread 500 ms later rather than right after the broadcast is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInfo();
                    }
                }, 500);
            }
        });

        dataList.setAdapter(new DataListAdapter());

        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int pos,
                                    long id) {
                PopupMenu menu = new PopupMenu(MainActivity.this, view);
                menu.inflate(R.menu.list_click);
                // Force the popup menu to show its item icons
                try {
                    Field field = menu.getClass().getDeclaredField("mPopup");
                    field.setAccessible(true);
                    MenuPopupHelper helper = (MenuPopupHelper) field.get(menu);
                    helper.setForceShowIcon(true);
                } catch (Exception e) {
                    // If the hidden mPopup field or its helper cannot be reached, the exception is
                    // only printed and the menu still shows, just without icons.
                    e.printStackTrace();
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        DataListAdapter adapter = (DataListAdapter) parent.getAdapter();
                        switch (item.getItemId()) {
                            case R.id.add:
                                showAddTaskDialog();
                                break;
                            case R.id.delete:
                                // Under the current filter, position 0 is taken as closeTime and
                                // position 1 as openTime when a close time exists. Otherwise the
                                // only row is treated as openTime. Every other filter deletes the
                                // row's own string.
                                if (adapter.getFilter() == Filter1.cbCurrent) {
                                    if (Constant.timeTool.closeTime != null) {
                                        if (pos == 0) {
                                            adapter.deleteItem(Constant.timeTool.closeTime.toString());
                                        } else if (pos == 1) {
                                            adapter.deleteItem(Constant.timeTool.openTime.toString());
                                        }
                                    } else {
                                        adapter.deleteItem(Constant.timeTool.openTime.toString());
                                    }
                                } else {
                                    adapter.deleteItem((String) adapter.getItem(pos));
                                }
                                // Deleting, adding from the dialog and deleting everything all set
                                // the shared Constant.setonoff flag.
                                Constant.setonoff = true;
                                break;
                            case R.id.deleteall:
                                adapter.deleteAllItem();
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });
    }

    private void showAddTaskDialog() {
        // The dialog hands back one string holding the open and close parts, and addItems splits
        // it into two entries.
        new AddTaskDialog2(MainActivity.this, new AddTaskDialog2.OnAddTask() {
            @Override
            public void addTask(String time) {
                DataListAdapter adapter = (DataListAdapter) dataList.getAdapter();
                adapter.addItems(time);
                Constant.setonoff = true;
            }
        }).show();
    }

    /**
     * Selects which rows the list shows: the current close and open times, only open entries, only
     * close entries, or every entry in the time string.
     */
    public enum Filter1 {
        cbCurrent, cbOpen, cbClose, cbAll
    }

    /**
     * Holds the three cells of one row: the hour and minute, the weekdays, and the open or close
     * state.
     */
    public static class ViewHolder {
        public TextView timeView;
        public TextView weekView;
        public TextView opencloseView;
    }

    public interface OnSaveListener {
        void onSave();
    }

    public void setOnSaveListener(OnSaveListener listener) {
        mOnSaveListener = listener;
    }

    private void loadInfo() {
        String[] values = Tool.loadConfig(
                new String[]{"off_on_time",}, Constant.defaultconfig);
        String[] times = values[0].split("\\*");

        if ("-1*-1".equals(values[0]) || TextUtils.isEmpty(values[0])) {
            offText.setText(new StringBuilder().append(getString(R.string.t_close)).append(":")
                    .append(getString(R.string.none)).toString());
            onText.setText(new StringBuilder().append(getString(R.string.t_open)).append(":")
                    .append(getString(R.string.none)).toString());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
            offText.setText(new StringBuilder().append(getString(R.string.t_close)).append(":")
                    .append(sdf.format(Long.parseLong(times[0]))).toString());
            onText.setText(new StringBuilder().append(getString(R.string.t_open)).append(":")
                    .append(sdf.format(Long.parseLong(times[1]))).toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class DataListAdapter extends BaseAdapter {
        /**
         * The default filter matches the rb_now button that init checks.
         */
        Filter1 filter = Filter1.cbCurrent;

        public void setFilter(Filter1 f) {
            filter = f;
            // notifyDataSetChanged makes the ListView call getCount and getView again under the
            // new filter.
            notifyDataSetChanged();
        }

        public Filter1 getFilter() {
            return filter;
        }

        public void addItems(String task) {
            // The text before "[" becomes the open entry and the text after it the close entry, so
            // "A[B" adds "A" and then "B". Input with no "[" throws ArrayIndexOutOfBoundsException
            // on the second split.
            String opentime = task.split("\\[")[0];
            String closetime = task.split("\\[")[1];
            addItem(opentime);
            addItem(closetime);
        }

        public void addItem(String time) {
            CustomTime ctime = new CustomTime(time);
            // Open entries are checked against oList and close entries against cList. If any
            // existing entry includes the new one, the method returns and nothing changes.
            if (CustomTime.isOpenTime(time)) {
                for (CustomTime ctime1 : Constant.timeTool.oList) {
                    if (ctime1.include(ctime)) {
                        return;
                    }
                }
            } else {
                for (CustomTime ctime1 : Constant.timeTool.cList) {
                    if (ctime1.include(ctime)) {
                        return;
                    }
                }
            }
            // The new entry is joined onto the time string and any doubled "^" is collapsed.
            // initTime then reparses the string, so oList, cList, times and the near times that
            // the other adapter methods read are rebuilt.
            StringBuffer sb = new StringBuffer(Constant.timeTool.time);
            sb.append("\\^" + time);
            Constant.timeTool.time = sb.toString();
            Constant.timeTool.time = Constant.timeTool.time.replaceAll("\\^\\^", "\\^");
            Constant.timeTool.initTime(Constant.timeTool.time);
            notifyDataSetChanged();
        }

        public void deleteItem(String time) {
            // Only a whole entry between separators goes, not one that it begins.
            Constant.timeTool.time = ("^" + Constant.timeTool.time).replace("^" + time + "^", "^");
            // Removing a middle entry can leave "^^" behind, so the doubled separator is collapsed
            // before reparsing.
            Constant.timeTool.time = Constant.timeTool.time.replaceAll("\\^\\^", "\\^");
            Constant.timeTool.initTime(Constant.timeTool.time);
            notifyDataSetChanged();
        }

        public void deleteAllItem() {
            // Resets the stored values to their empty forms, "-1*-1" and a single space, then
            // rebuilds the in-memory state and reloads the labels so they read "none".
            Tool.saveConfig("work_time!" + "-1*-1", Constant.defaultconfig);
            Tool.saveConfig("off_on_time!" + "-1*-1", Constant.defaultconfig);
            Tool.saveConfig("shutnew! ", Constant.defaultconfig);
            Constant.timeTool.initTime();
            Constant.setonoff = true;
            notifyDataSetChanged();
            loadInfo();
        }

        @Override
        public int getCount() {
            int count = 0;
            switch (filter) {
                case cbCurrent:
                    // The current filter shows 2 rows when both near times exist, 1 row when
                    // exactly one exists, and 0 rows when neither exists.
                    if (Constant.timeTool.nearCloseTime != null && Constant.timeTool.nearOpenTime != null) {
                        count = 2;
                    } else if (Constant.timeTool.nearCloseTime == null && Constant.timeTool.nearOpenTime != null
                            || Constant.timeTool.nearCloseTime != null && Constant.timeTool.nearOpenTime == null) {
                        count = 1;
                    }
                    break;
                case cbOpen:
                    if (Constant.timeTool.oList != null)
                        count = Constant.timeTool.oList.size();
                    break;
                case cbClose:
                    if (Constant.timeTool.cList != null)
                        count = Constant.timeTool.cList.size();
                    break;
                case cbAll:
                    // An empty time string gives 0 rows, whatever the times array still holds.
                    if (!Constant.timeTool.time.equalsIgnoreCase(""))
                        count = Constant.timeTool.times.length;
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            String item = "";
            switch (filter) {
                case cbCurrent:
                    // Under the current filter, row 0 is read from nearCloseTime and any later row
                    // from nearOpenTime.
                    if (position == 0)
                        item = Constant.timeTool.nearCloseTime.toString();
                    else
                        item = Constant.timeTool.nearOpenTime.toString();
                    break;
                case cbOpen:
                    item = Constant.timeTool.oList.get(position).toString();
                    break;
                case cbClose:
                    item = Constant.timeTool.cList.get(position).toString();
                    break;
                case cbAll:
                    item = Constant.timeTool.times[position];
                    break;
                default:
                    item = Constant.timeTool.times[position];
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call; convertView is not reused. The three cells get
            // zero width, and their weights 0.2, 0.6 and 0.2 add up to the weightSum of 1, giving
            // 20%, 60% and 20% of the row width.
            LinearLayout rowView = new LinearLayout(MainActivity.this);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.timeView = new TextView(MainActivity.this);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.weight = 0.2f;
            viewHolder.weekView = new TextView(MainActivity.this);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.weight = 0.6f;
            viewHolder.opencloseView = new TextView(MainActivity.this);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.weight = 0.2f;
            viewHolder.timeView.setTextSize(20);
            viewHolder.weekView.setTextSize(20);
            viewHolder.opencloseView.setTextSize(20);
            rowView.setWeightSum(1);
            rowView.setPadding(10, 5, 5, 5);
            rowView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowView.addView(viewHolder.timeView, lp1);
            rowView.addView(viewHolder.weekView, lp2);
            rowView.addView(viewHolder.opencloseView, lp3);
            rowView.setTag(viewHolder);
            String time = getItem(position).toString();
            int color;
            // Open entries are drawn in black and close entries in #C83849, with the same color
            // applied to all three cells.
            if (CustomTime.isOpenTime(time)) {
                color = Color.parseColor("#000000");
            } else {
                color = Color.parseColor("#C83849");
            }
            viewHolder.timeView.setTextColor(color);
            viewHolder.weekView.setTextColor(color);
            viewHolder.opencloseView.setTextColor(color);
            viewHolder.timeView.setText(getHM(time));
            viewHolder.weekView.setText(getWeekText(time));
            CustomTime currentTime = new CustomTime(time);
            // The state cell first tests nearCloseTime, then nearOpenTime, and otherwise falls
            // back to a plain open or close label chosen by isOpenTime.
            if (currentTime.include(Constant.timeTool.nearCloseTime)) {
                viewHolder.opencloseView.setText(MainActivity.this.getResources().getString(R.string.t_cnow));
            } else if (currentTime.include(Constant.timeTool.nearOpenTime)) {
                viewHolder.opencloseView.setText(MainActivity.this.getResources().getString(R.string.t_onow));
            } else {
                viewHolder.opencloseView.setText(CustomTime.isOpenTime(time) ? MainActivity.this.getResources()
                        .getString(R.string.t_open) : MainActivity.this.getResources().getString(R.string.t_close));
            }
            return rowView;
        }

        private String getWeekText(String time) {
            String week_str = "";
            StringBuilder sb = new StringBuilder();
            // Entries are split on "_". Field 0 holds the weekday flags, and getHM reads the hour
            // and minute from field 2.
            String week = time.split("\\_")[0];
            // The week field holds one hex digit per day, week1 in the lowest digit and week7 in
            // the seventh. The WEEK_ALL test matches only when all seven day flags are set, and the
            // row then shows the all-day text instead of listing the days.
            if ((Integer.parseInt(week) & CustomTime.WEEK_ALL) == CustomTime.WEEK_ALL) {
                week_str = MainActivity.this.getResources().getString(R.string.t_all_day);
            } else {
                sb.append("");
                // The matching day names are appended in order from week1 to week7, with no
                // separator between them.
                if ((Integer.parseInt(week) & CustomTime.WEEK1) == CustomTime.WEEK1) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week1));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK2) == CustomTime.WEEK2) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week2));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK3) == CustomTime.WEEK3) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week3));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK4) == CustomTime.WEEK4) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week4));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK5) == CustomTime.WEEK5) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week5));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK6) == CustomTime.WEEK6) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week6));
                }
                if ((Integer.parseInt(week) & CustomTime.WEEK7) == CustomTime.WEEK7) {
                    sb.append(MainActivity.this.getResources().getString(R.string.week7));
                }
                week_str = sb.toString();
            }
            return week_str;
        }

        private String getHM(String time) {
            String hm = time.split("\\_")[2];
            // The hour and minute are each padded to two digits, so "8:5" becomes "08:05".
            // Locale.CHINA only affects formatting, and it keeps ASCII digits.
            hm = String.format(Locale.CHINA, "%02d:%02d", Integer.parseInt(hm.split("\\:")[0]),
                    Integer.parseInt(hm.split("\\:")[1]));
            return hm;
        }
    }
}
