/*
 * A day bar that holds one Calendar and shows it as a date with its weekday. The previous and next
 * buttons build a shifted copy and adopt it only when no change listener is set or the listener
 * returns true. Tapping the date only notifies the select listener.
 */
package com.jalvetix.smeclient.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetix.sme.R;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * A date bar: the previous day, the date, the next day. A move to another day is asked of the
 * change listener first; a tap on the date goes to the select listener.
 */
public class DatePagination extends LinearLayout {

    public interface OnDateChangeListener {
        /** @return whether the bar may move to the date */
        boolean dateChanged(Calendar newDate);
    }

    public interface OnDateSelectListener {
        void dateSelect();
    }

    private final TextView mDateText;
    private Calendar mDate;
    private OnDateChangeListener mDateChangeListener;
    private OnDateSelectListener mDateSelectListener;

    public DatePagination(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.date_pagination, this);
        mDateText = (TextView) findViewById(R.id.date_text);
        findViewById(R.id.prev_day_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveDays(-1);
            }
        });
        findViewById(R.id.next_day_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveDays(1);
            }
        });
        mDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDateSelectListener != null) {
                    mDateSelectListener.dateSelect();
                }
            }
        });
    }

    public void initDate(Calendar date) {
        // The date is cloned so that later changes to the caller's Calendar do not move the bar;
        // it must be set before a day button is tapped, since moveDays copies it.
        mDate = (Calendar) date.clone();
        // Locale.CHINA makes the EEE part a Chinese weekday name.
        mDateText.setText(DateFormatUtils.format(mDate, "yyyy-MM-dd EEE", Locale.CHINA));
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mDateChangeListener = listener;
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        mDateSelectListener = listener;
    }

    private void moveDays(int days) {
        // Working on a copy leaves the shown date unchanged when the listener refuses;
        // Calendar.add rolls over months and years, so the last day of a month plus one gives the
        // first of the next month.
        Calendar newDate = (Calendar) mDate.clone();
        newDate.add(Calendar.DATE, days);
        if (mDateChangeListener == null || mDateChangeListener.dateChanged(newDate)) {
            initDate(newDate);
        }
    }
}
