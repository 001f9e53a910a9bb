/*
 * Shows the remaining tickets of trains between two stations on one date. onCreate reads the
 * stations and date from intent extras and builds a heading; when the screen is for a change and
 * SmeCache holds the old ticket, the heading gets a line describing that ticket. It then shows the
 * loading dialog and asks TrainController for GET_LEFT_TICKET with the station names and date.
 * Each callback ends the dialog and sets the empty-view text, and a success fills the adapter with
 * one formatted row per train.
 */
package com.jalvetix.smeclient.train;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.sme.TrainClientService;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.control.TrainController;
import com.jalvetix.smeclient.database.Place;
import com.jalvetix.smeclient.util.StringUtils;
import com.jalvetix.train.domain.TrainOrder;
import com.jalvetix.train.response.GetLeftTicketResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The trains from "start_station" to "dest_station" on "extra_resign_leave_date", from the
 * server. For a change ("extra_is_resign") it names the ticket being changed, from SmeCache.
 */
public class TrainTicketActivity extends BaseActivity {

    /**
     * Starts empty and is filled only by a successful response.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Its text depends on the outcome: the no-trains text after a server answer, the search-failed
     * text after an exception.
     */
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_ticket);
        Place from = (Place) getIntent().getSerializableExtra("start_station");
        Place to = (Place) getIntent().getSerializableExtra("dest_station");
        Calendar date = (Calendar) getIntent().getSerializableExtra("extra_resign_leave_date");
        StringBuilder title = new StringBuilder();
        title.append(from.getName()).append(" - ").append(to.getName()).append("  ").append(DateFormatUtils.format(date, "yyyy-MM-dd"));
        TrainOrder.Ticket oldTicket = SmeCache.getOldResignTicket();
        // Both the flag and a cached old ticket are needed; with only one of them the heading
        // keeps just the route and date.
        if (getIntent().getBooleanExtra("extra_is_resign", false) && oldTicket != null) {
            title.append('\n').append(getString(R.string.resign_old_ticket, oldTicket.getPassengerName(),
                oldTicket.getTrainNum(), oldTicket.getSeatGradeName(), oldTicket.getSeatNumber()));
        }
        ((TextView) findViewById(R.id.train_route_text)).setText(title);
        ListView list = (ListView) findViewById(R.id.train_list_view);
        mEmptyView = (TextView) findViewById(R.id.train_list_empty);
        // The list shows mEmptyView whenever the adapter has no rows, including while the request
        // is still running.
        list.setEmptyView(mEmptyView);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);

        // Each of the three callbacks ends this dialog, so every outcome closes it.
        mLoadingBuilder.showLoadingDialog(true);
        // The query sends the station names rather than the Place objects, plus the Calendar date.
        TrainController.call(false, TrainClientService.TrainServiceType.GET_LEFT_TICKET, new ControllerListener<GetLeftTicketResponse>() {
            public void succeed(GetLeftTicketResponse response) {
                mLoadingBuilder.endLoadingDialog();
                // Set before the rows are added, so an empty data list shows the no-trains text.
                mEmptyView.setText(R.string.no_trains);
                List<String> rows = new ArrayList<String>();
                // Each train gives one row: number, departure time and station, arrival time and
                // station, duration through convertDurationDesc (so "05:08" reads 5小时8分), and seat
                // and sleeper availability.
                for (GetLeftTicketResponse.TrainSchedule train : response.getData()) {
                    rows.add(getString(R.string.train_schedule_row, train.getNumber(), train.getFrom().getTime(),
                        train.getFrom().getName(), train.getTo().getTime(), train.getTo().getName(),
                        StringUtils.convertDurationDesc(train.getDurationTime()),
                        getString(train.isSeatAvailable() ? R.string.seat_left : R.string.seat_none),
                        getString(train.isSleeperAvailable() ? R.string.sleeper_left : R.string.sleeper_none)));
                }
                // Cleared first, so the list holds only this response's trains.
                mAdapter.clear();
                mAdapter.addAll(rows);
            }

            public void fail(int code, String message, GetLeftTicketResponse response) {
                mLoadingBuilder.endLoadingDialog();
                // A server failure shows the server's message in a toast and leaves the list as it
                // was.
                mEmptyView.setText(R.string.no_trains);
                Toast.makeText(TrainTicketActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            public void occurException(Exception exception) {
                mLoadingBuilder.endLoadingDialog();
                // After an exception, both the empty view and a toast say the search failed.
                mEmptyView.setText(R.string.message_search_failed);
                Toast.makeText(TrainTicketActivity.this, R.string.message_search_failed, Toast.LENGTH_SHORT).show();
            }
        }, new Object[] { from.getName(), to.getName(), date });
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.train_ticket_title);
    }
}
