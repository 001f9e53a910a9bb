/*
 * Builds the flight filter screen at run time. For each of five option groups it adds a title and
 * one check box per option string passed in the matching intent extra, and checks the boxes whose
 * text is already in the cached FlightFilter's list. EXTRAS, TITLES, the chosen lists and the
 * indices given to checked() all share one order (start time, airline, start airport, arrival
 * airport, plane type), so they must change together. Clear only unchecks boxes; Confirm writes
 * each group's checked texts into the filter, stores it in SmeCache and finishes with RESULT_OK.
 */
package com.jalvetix.smeclient.flight;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.popmemus.filter.FlightFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The flight filter: the options it is handed, in groups, with those of the stored filter checked.
 * Confirming stores the checked options as the filter.
 */
public class FlightFilterActivity extends BaseActivity {

    /**
     * Extra keys in group order; index i here pairs with TITLES[i], chosen.get(i) and the index
     * passed to checked().
     */
    private static final String[] EXTRAS = { "extra_start_times", "extra_flight_companies", "extra_start_airports",
        "extra_arr_airports", "extra_airplane_type" };
    private static final int[] TITLES = { R.string.filter_start_time, R.string.filter_airline,
        R.string.filter_start_airport, R.string.filter_arr_airport, R.string.filter_plane_type };

    /**
     * One list of boxes per group, added in EXTRAS order, so mGroups.get(i) is group i.
     */
    private final List<List<CheckBox>> mGroups = new ArrayList<List<CheckBox>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_filter);
        // The same filter object is edited on confirm and then stored again.
        final FlightFilter filter = SmeCache.getFlightFilter();
        List<List<String>> chosen = Arrays.<List<String>>asList(filter.getMStartTimeList(), filter.getMFlightCompanyList(),
            filter.getMStartAirportList(), filter.getMArrAirportList(), filter.getMAirplaneTypeList());
        LinearLayout options = (LinearLayout) findViewById(R.id.filter_options);
        for (int i = 0; i < EXTRAS.length; i++) {
            TextView title = new TextView(this);
            title.setText(TITLES[i]);
            title.setTextColor(getResources().getColor(R.color.blue_color));
            options.addView(title);
            List<CheckBox> group = new ArrayList<CheckBox>();
            ArrayList<String> values = getIntent().getStringArrayListExtra(EXTRAS[i]);
            // A missing extra gives an empty group: its title still shows, with no boxes under it.
            for (String value : values == null ? new ArrayList<String>() : values) {
                CheckBox box = new CheckBox(this);
                box.setText(value);
                // A box starts checked only when its exact text is in the stored list; for
                // example, option "CA" is checked only if the airline list holds "CA". Stored
                // values with no box here cannot be checked, so the start airport, arrival airport
                // and plane type lists lose them on confirm, because those setters replace the
                // whole list.
                box.setChecked(chosen.get(i).contains(value));
                options.addView(box);
                group.add(box);
            }
            mGroups.add(group);
        }
        // Clear changes only the boxes; the stored filter is untouched until Confirm is pressed.
        findViewById(R.id.filter_clear_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (List<CheckBox> group : mGroups) {
                    for (CheckBox box : group) {
                        box.setChecked(false);
                    }
                }
            }
        });
        findViewById(R.id.filter_confirm_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Indices 0 to 4 follow the EXTRAS order.
                filter.setStartTimeOptions(checked(0));
                filter.setFlightCompanyOptions(checked(1));
                filter.setStartAirportOptions(checked(2));
                filter.setArrAirportOptions(checked(3));
                filter.setAirplaneTypeOptions(checked(4));
                SmeCache.setFlightFilter(filter);
                // RESULT_OK tells the caller that the filter in SmeCache was replaced.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Collects the texts of one group's checked boxes, in display order; a group with nothing
     * checked gives an empty list, which FlightFilter treats as no restriction.
     */
    private List<String> checked(int group) {
        List<String> values = new ArrayList<String>();
        for (CheckBox box : mGroups.get(group)) {
            if (box.isChecked()) {
                values.add(box.getText().toString());
            }
        }
        return values;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.filter_title);
    }
}
