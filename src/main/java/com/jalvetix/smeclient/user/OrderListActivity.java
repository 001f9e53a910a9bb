/*
 * Lists the user's train orders. onCreate sets up the list and adapter and calls requestOrderList.
 * That method shows the loading dialog and asks TrainController for GET_ORDER_LIST; its callbacks
 * end the dialog, set the empty-view text and, on success, hand the orders to the adapter. A tap
 * opens TrainOrderDetailActivity with the order's id and code. IS_BACK_FROM_DETAIL is a static
 * flag shared with the detail screen: onResume reloads only when the flag is set, and resets it
 * first.
 */
package com.jalvetix.smeclient.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.product.sme.TrainClientService;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.control.TrainController;
import com.jalvetix.smeclient.train.TrainOrderDetailActivity;
import com.jalvetix.smeclient.util.StringUtils;
import com.jalvetix.train.domain.TrainOrder;
import com.jalvetix.train.response.GetOrderListResponse;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * The train orders from the server; a tap opens the order's detail. Back from the detail, the list
 * is loaded again.
 */
public class OrderListActivity extends BaseActivity {

    /** Set by the detail when the user leaves it; the list then reloads and clears it. */
    public static boolean IS_BACK_FROM_DETAIL = false;

    /**
     * Holds TrainOrder items; getView turns each one into two text lines.
     */
    private OrderListAdapter mAdapter;
    /**
     * Its text tells an empty answer apart from a failed search.
     */
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        ListView list = (ListView) findViewById(R.id.order_list_view);
        mEmptyView = (TextView) findViewById(R.id.order_list_empty);
        list.setEmptyView(mEmptyView);
        mAdapter = new OrderListAdapter(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding only TrainOrder items.
                TrainOrder order = (TrainOrder) mAdapter.getItem(position);
                Intent i = new Intent(OrderListActivity.this, TrainOrderDetailActivity.class);
                i.putExtra("order_id", order.getId());
                i.putExtra("order_number", order.getCode());
                startActivity(i);
            }
        });
        // The first load; later loads come only from onResume after a return from the detail.
        requestOrderList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so unless the flag was left set, the list is
        // not loaded a second time.
        if (IS_BACK_FROM_DETAIL) {
            // Reset before the request, so one return from the detail triggers one reload.
            IS_BACK_FROM_DETAIL = false;
            requestOrderList();
        }
    }

    private void requestOrderList() {
        mLoadingBuilder.showLoadingDialog(true);
        // The order list call takes no arguments, so an empty array is passed.
        TrainController.call(false, TrainClientService.TrainServiceType.GET_ORDER_LIST, new ControllerListener<GetOrderListResponse>() {
            public void succeed(GetOrderListResponse response) {
                mLoadingBuilder.endLoadingDialog();
                // Set before the data, so an empty order list shows the no-orders text.
                mEmptyView.setText(R.string.no_train_orders);
                mAdapter.setData(response.getData());
            }

            public void fail(int code, String message, GetOrderListResponse response) {
                mLoadingBuilder.endLoadingDialog();
                // A server failure keeps the current rows and shows the server's message.
                mEmptyView.setText(R.string.no_train_orders);
                Toast.makeText(OrderListActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            public void occurException(Exception exception) {
                mLoadingBuilder.endLoadingDialog();
                mEmptyView.setText(R.string.message_search_failed);
                Toast.makeText(OrderListActivity.this, R.string.message_search_failed, Toast.LENGTH_SHORT).show();
            }
        }, new Object[0]);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.train_order_list);
    }

    /**
     * An inner class, so it can use the activity's getLayoutInflater.
     */
    private class OrderListAdapter extends BaseListAdapter<TrainOrder> {

        OrderListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row view is inflated only when none is passed in, and both
            // texts are rewritten every time, so no old text survives.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TrainOrder order = (TrainOrder) getItem(position);
            // Only the order's segment is shown. Line one has the train number, stations and
            // status; line two has the order code, departure date and time, and total price, with
            // 320.0 shown as ￥320.
            TrainOrder.Segment segment = order.getSegment();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(segment.getTrainNum() + "  "
                + segment.getDepartStation() + " - " + segment.getArrStation() + "  " + order.getStatusName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(order.getCode() + "  "
                + DateFormatUtils.format(segment.getDepartDate(), "yyyy-MM-dd HH:mm") + "  ￥"
                + StringUtils.convertDoubleToString(order.getMergeTotalPrice()));
            return convertView;
        }
    }
}
