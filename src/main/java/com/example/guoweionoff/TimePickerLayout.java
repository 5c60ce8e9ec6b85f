/*
 * A compound view that shows a 24-hour time as text and lets the user step the hour and minute up
 * or down with buttons from an inflated layout. The hour and minute fields are the shared state:
 * each click handler changes one field, wraps it at the edge of its range, and calls
 * updateTimePicker to redraw the label, while the getters and setters let callers read or preset
 * the time.
 */
package com.example.guoweionoff;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TimePickerLayout extends LinearLayout
{
    private int mHour;
    private int mMinute;
    private TextView timePicker;

    public TimePickerLayout(Context context)
    {
        super(context);
        init();
    }

    public TimePickerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public TimePickerLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Inflated with no parent and added at the end of init, so the buttons and label live in a
        // child layout nested inside this LinearLayout.
        View layoutView = inflate(getContext(), R.layout.time_picker_layout, null);
        layoutView.findViewById(R.id.add_hours).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stepping up from 23 wraps to 0, keeping a button-driven hour within 0–23.
                TimePickerLayout.this.mHour++;
                if (TimePickerLayout.this.mHour > 23)
                    TimePickerLayout.this.mHour = 0;
                TimePickerLayout.this.updateTimePicker();
            }
        });
        layoutView.findViewById(R.id.add_hours).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TimePickerLayout.this.mHour++;
                if (TimePickerLayout.this.mHour > 23)
                    TimePickerLayout.this.mHour = 0;
                TimePickerLayout.this.updateTimePicker();
            }
        });
        layoutView.findViewById(R.id.add_minute).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TimePickerLayout.this.mMinute++;
                if (TimePickerLayout.this.mMinute > 59)
                    TimePickerLayout.this.mMinute = 0;
                TimePickerLayout.this.updateTimePicker();
            }
        });
        layoutView.findViewById(R.id.minus_hours).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stepping down from 0 wraps to 23; the minute handlers wrap the same way between
                // 59 and 0.
                TimePickerLayout.this.mHour--;
                if (TimePickerLayout.this.mHour < 0)
                    TimePickerLayout.this.mHour = 23;
                TimePickerLayout.this.updateTimePicker();
            }
        });
        layoutView.findViewById(R.id.minus_minute).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TimePickerLayout.this.mMinute--;
                if (TimePickerLayout.this.mMinute < 0)
                    TimePickerLayout.this.mMinute = 59;
                TimePickerLayout.this.updateTimePicker();
            }
        });
        // The label is looked up once and kept; only updateTimePicker writes to it, so its text is
        // not set here until the first click or setter call.
        this.timePicker = ((TextView)layoutView.findViewById(R.id.timePicker));
        addView(layoutView);
    }

    // Shows the time as HH:mm with zero padding
    private void updateTimePicker()
    {
        // Example: hour 7 and minute 5 give "07:05", while 13 and 45 are used as is and give
        // "13:45".
        String hour = this.mHour < 10 ? "0" + this.mHour : "" + this.mHour;
        String minute = this.mMinute < 10 ? "0" + this.mMinute : "" + this.mMinute;
        this.timePicker.setText(hour + ":" + minute);
    }

    /**
     * The int field is boxed on return, so the result is never null.
     */
    public Integer getCurrentHour()
    {
        return this.mHour;
    }

    public Integer getCurrentMinute()
    {
        return this.mMinute;
    }

    public void setCurrentHour(int currentHour)
    {
        // Stored without a range check and shown at once; a button press wraps it only after it
        // passes the edge, e.g. 30 becomes 0 on the next hour increment but 29 on a decrement.
        this.mHour = currentHour;
        updateTimePicker();
    }

    public void setCurrentMinute(int currentMinute)
    {
        this.mMinute = currentMinute;
        updateTimePicker();
    }
}
