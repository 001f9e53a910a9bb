/*
 * Shows the order form for one flight and one cabin, both read in onCreate as serializable intent
 * extras "flight" and "cabin". Three text views get their text: the airline name, flight code and
 * departure date; the route with departure and arrival times, airport short names and terminals;
 * and the cabin name with its adult ticket price. Nothing is stored or sent from this screen.
 */
package com.jalvetix.smeclient.flight;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvetix.flight.domain.Flight;
import com.jalvetix.flight.domain.FlightCabin;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.util.PriceDiscountFormat;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The order form of a flight: it shows the flight ("flight") and the cabin ("cabin") it was handed.
 */
public class FillFlightOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_flight_order);
        // Both extras must be set by the caller, as FlightSeatOptionActivity does by copying its
        // own extras and adding the cabin; the field reads below assume neither is null.
        Flight flight = (Flight) getIntent().getSerializableExtra("flight");
        FlightCabin cabin = (FlightCabin) getIntent().getSerializableExtra("cabin");
        ((TextView) findViewById(R.id.order_flight_text)).setText(flight.airlineCompany.getName() + " " + flight.code + "  "
            + DateFormatUtils.format(flight.depDateTime, "yyyy-MM-dd"));
        ((TextView) findViewById(R.id.order_route_text)).setText(DateFormatUtils.format(flight.depDateTime, "HH:mm") + " "
            + flight.depAirport.getShortName() + flight.depTerminal + " - " + DateFormatUtils.format(flight.arrDateTime, "HH:mm")
            + " " + flight.arrAirport.getShortName() + flight.arrTerminal);
        ((TextView) findViewById(R.id.order_cabin_text)).setText(cabin.getName() + " ￥"
            + PriceDiscountFormat.getPrice(cabin.getAdultCabinPrice().getTicketPrice()));
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.fill_flight_order);
    }
}
