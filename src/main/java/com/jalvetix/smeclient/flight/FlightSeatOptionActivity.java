/*
 * Lists the cabins of the flight from the "flight" extra that have a price, one text row each with
 * name, adult ticket price and discount. One loop builds two parallel lists, cabins and rows, so a
 * row's position is also its cabin's index. A tap starts FillFlightOrderActivity with all of this
 * screen's extras copied, plus the chosen cabin.
 */
package com.jalvetix.smeclient.flight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.domain.FlightCabin;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.util.PriceDiscountFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The priced cabins of the flight it is handed, with their prices; a tap goes on to the order
 * form with that cabin and the extras this screen was given.
 */
public class FlightSeatOptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_seat_option);
        final Flight flight = (Flight) getIntent().getSerializableExtra("flight");
        final List<FlightCabin> cabins = new ArrayList<FlightCabin>();
        List<String> rows = new ArrayList<String>();
        for (FlightCabin cabin : flight.cabins) {
            // Unpriced cabins (price -1) get no row. They are skipped in both lists together,
            // which keeps the positions aligned for the tap handler.
            if (FlightUtil.hasPrice(cabin)) {
                cabins.add(cabin);
                rows.add(cabin.getName() + "  ￥" + PriceDiscountFormat.getPrice(cabin.getAdultCabinPrice().getTicketPrice()) + "  "
                    + PriceDiscountFormat.getDisount(cabin.getAdultCabinPrice().getTicketParPriceDiscount()));
            }
        }
        ListView list = (ListView) findViewById(R.id.cabin_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(FlightSeatOptionActivity.this, FillFlightOrderActivity.class);
                // Copying all extras carries "flight" on, which the order form reads alongside
                // "cabin".
                i.putExtras(getIntent());
                i.putExtra("cabin", cabins.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.flight_seat_option);
    }
}
