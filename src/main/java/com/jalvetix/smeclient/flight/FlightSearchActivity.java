/*
 * Collects a departure city code, an arrival city code and a departure date, then opens
 * FlightListActivity. The date lives in one Calendar, mDepartDate; the date picker writes into it
 * and showDate redraws the label. On search both codes are trimmed and upper-cased, and empty
 * input is refused with a toast. A copy of the date goes both to SmeCache and into the intent.
 */
package com.jalvetix.smeclient.flight;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.control.SmeCache;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The flight search form: from city code, to city code, date.
 */
public class FlightSearchActivity extends BaseActivity {

    /**
     * Starts at the current time, so the picker opens on today; later only year, month and day are
     * set, and the time of day is kept.
     */
    private final Calendar mDepartDate = Calendar.getInstance();
    private TextView mDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_search);
        final EditText fromEdit = (EditText) findViewById(R.id.from_city_edit);
        final EditText toEdit = (EditText) findViewById(R.id.to_city_edit);
        mDateText = (TextView) findViewById(R.id.depart_date_text);
        showDate();
        mDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DatePickerDialog(FlightSearchActivity.this, new DatePickerDialog.OnDateSetListener() {
                    // monthOfYear is zero-based, the same as Calendar.MONTH, so it is passed on
                    // unchanged.
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mDepartDate.set(year, monthOfYear, dayOfMonth);
                        showDate();
                    }
                }, mDepartDate.get(Calendar.YEAR), mDepartDate.get(Calendar.MONTH), mDepartDate.get(Calendar.DATE)).show();
            }
        });
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For example, " pek " becomes "PEK"; input of only spaces trims to empty and is
                // refused below.
                String from = StringUtils.upperCase(StringUtils.trim(fromEdit.getText().toString()));
                String to = StringUtils.upperCase(StringUtils.trim(toEdit.getText().toString()));
                if (StringUtils.isEmpty(from) || StringUtils.isEmpty(to)) {
                    Toast.makeText(FlightSearchActivity.this, R.string.flight_city_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A clone, so later picks on this screen do not change the date already cached and
                // sent to the list.
                Calendar date = (Calendar) mDepartDate.clone();
                SmeCache.setFlightLeaveDate(date);
                Intent i = new Intent(FlightSearchActivity.this, FlightListActivity.class);
                i.putExtra(FlightListActivity.EXTRA_FROM_PLACE, from);
                i.putExtra(FlightListActivity.EXTRA_TO_PLACE, to);
                i.putExtra(FlightListActivity.EXTRA_DEPART_DATE, date);
                startActivity(i);
            }
        });
    }

    /**
     * Shows the date in yyyy-MM-dd form; it is called once at start and again after each pick.
     */
    private void showDate() {
        mDateText.setText(DateFormatUtils.format(mDepartDate, "yyyy-MM-dd"));
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.flight_search);
    }
}
