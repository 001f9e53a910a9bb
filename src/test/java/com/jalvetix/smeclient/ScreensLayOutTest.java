package com.jalvetix.smeclient;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.jalvetix.smeclient.flight.FlightListActivity;
import com.jalvetix.smeclient.train.TrainOrderDetailActivity;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensLayOutTest {

    @Test
    public void bothScreensLayOut() {
        Intent flights = new Intent(RuntimeEnvironment.getApplication(), FlightListActivity.class)
            .putExtra(FlightListActivity.EXTRA_FROM_PLACE, "BJS").putExtra(FlightListActivity.EXTRA_TO_PLACE, "SHA")
            .putExtra(FlightListActivity.EXTRA_DEPART_DATE, Calendar.getInstance());
        FlightListActivity list = Robolectric.buildActivity(FlightListActivity.class, flights).setup().get();
        assertNotNull(list.findViewById(com.jalvetix.sme.R.id.flight_list_view));

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), TrainOrderDetailActivity.class)
            .putExtra("order_id", "1").putExtra("order_number", "T1");
        TrainOrderDetailActivity d = Robolectric.buildActivity(TrainOrderDetailActivity.class, detail).setup().get();
        assertNotNull(d.findViewById(com.jalvetix.sme.R.id.train_passenger_list));
    }
}
