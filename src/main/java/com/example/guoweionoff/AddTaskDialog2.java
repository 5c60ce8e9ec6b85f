/*
 * Dialog that builds one weekly on/off schedule entry from seven weekday checkboxes plus an "all"
 * box, and from two TimePickerLayout views for the open and close times. Pressing add turns the
 * checked days into a bitmask with getWeek, builds an open entry and a close entry in the
 * "week_flag_H:M" form that CustomTime parses, joins them with '[' and passes the result to the
 * OnAddTask listener before dismissing. If no day is checked, it shows a toast instead and stays
 * open.
 */
package com.example.guoweionoff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class AddTaskDialog2 extends Dialog implements View.OnClickListener {
    Button addTask, cancel;
    OnAddTask listener;
    /**
     * cb1 to cb7 feed WEEK1 to WEEK7 in getWeek; cball only sets or clears the other seven.
     */
    CheckBox cb1, cb2, cb3, cb4, cb5, cb6, cb7, cball;

    public AddTaskDialog2(Context context, OnAddTask listener) {
        super(context);
        this.listener = listener;
    }

    private TimePickerLayout openTimePicker;
    private TimePickerLayout closeTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back dismisses the dialog, but touching outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // The window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_task2);
        addTask = (Button) findViewById(R.id.add_task);
        cancel = (Button) findViewById(R.id.cancel);
        cb1 = (CheckBox) findViewById(R.id.week1);
        cb2 = (CheckBox) findViewById(R.id.week2);
        cb3 = (CheckBox) findViewById(R.id.week3);
        cb4 = (CheckBox) findViewById(R.id.week4);
        cb5 = (CheckBox) findViewById(R.id.week5);
        cb6 = (CheckBox) findViewById(R.id.week6);
        cb7 = (CheckBox) findViewById(R.id.week7);
        cball = (CheckBox) findViewById(R.id.weekall);
        // Checking or clearing "all" forces all seven days to match it; clearing one day does not
        // clear cball.
        cball.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cb1.setChecked(isChecked);
                cb2.setChecked(isChecked);
                cb3.setChecked(isChecked);
                cb4.setChecked(isChecked);
                cb5.setChecked(isChecked);
                cb6.setChecked(isChecked);
                cb7.setChecked(isChecked);
            }
        });

        openTimePicker = (TimePickerLayout) findViewById(R.id.opentime_layout);
        closeTimePicker = (TimePickerLayout) findViewById(R.id.closetime_layout);

        // Close defaults to the current hour and open to the next hour, wrapping 23 to 0; both
        // take the current minute. At 23:40 close shows 23:40 and open 0:40.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        closeTimePicker.setCurrentHour(hour);
        openTimePicker.setCurrentHour(hour == 23 ? 0 : hour+1);
        openTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        closeTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        addTask.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_task:
                int week = getWeek();
                if (week == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.t_no_selector_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                String openHours, closeHours;
                String openMinute, closeMiniute;
                // The getter values are kept if reading the edit fields below fails.
                openHours = openTimePicker.getCurrentHour().toString();
                closeHours = closeTimePicker.getCurrentHour().toString();
                openMinute = openTimePicker.getCurrentMinute().toString();
                closeMiniute = closeTimePicker.getCurrentMinute().toString();
                //通过反射读取输入框中的文本
                try {
                    // Reads the text now shown in each picker's internal edit fields. The Field
                    // objects come from openTimePicker's class and are reused on closeTimePicker,
                    // so both views must be of that class; otherwise IllegalArgumentException is
                    // caught, and values read before the failure are kept.
                    Field mHourSpinnerInput = openTimePicker.getClass().getDeclaredField("mHourSpinnerInput");
                    mHourSpinnerInput.setAccessible(true);
                    Field mMinuteSpinnerInput = openTimePicker.getClass().getDeclaredField("mMinuteSpinnerInput");
                    mMinuteSpinnerInput.setAccessible(true);
                    openHours = ((EditText) mHourSpinnerInput.get(openTimePicker)).getText().toString();
                    closeHours = ((EditText) (mHourSpinnerInput.get(closeTimePicker))).getText().toString();
                    openMinute = ((EditText) (mMinuteSpinnerInput.get(openTimePicker))).getText().toString();
                    closeMiniute = ((EditText) (mMinuteSpinnerInput.get(closeTimePicker))).getText().toString();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // With Monday and Wednesday checked, open 8:30 and close 22:15, the result is
                // "257_1_8:30[257_0_22:15".
                StringBuffer open = new StringBuffer();
                open.append(week);
                open.append("_");
                open.append(1);
                open.append("_");
                open.append(openHours + ":" + openMinute);

                StringBuffer close = new StringBuffer();
                close.append(week);
                close.append("_");
                close.append(0);
                close.append("_");
                close.append(closeHours + ":" + closeMiniute);
                // Both entries carry the same week mask; the open entry comes first.
                listener.addTask(open.toString() + "[" + close.toString());
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    //选中的周几按位组合: 周一 1, 周二 16, 周三 256 ... 周日 16777216
    private int getWeek() {
        int r = 0;
        if (cb1.isChecked()) {
            r |= CustomTime.WEEK1;
        }
        if (cb2.isChecked()) {
            r |= CustomTime.WEEK2;
        }
        if (cb3.isChecked()) {
            r |= CustomTime.WEEK3;
        }
        if (cb4.isChecked()) {
            r |= CustomTime.WEEK4;
        }
        if (cb5.isChecked()) {
            r |= CustomTime.WEEK5;
        }
        if (cb6.isChecked()) {
            r |= CustomTime.WEEK6;
        }
        if (cb7.isChecked()) {
            r |= CustomTime.WEEK7;
        }
        return r;
    }


    /**
     * Receives the joined open and close entries.
     */
    public interface OnAddTask {
        void addTask(String task);
    }


}
