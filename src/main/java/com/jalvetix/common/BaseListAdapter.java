package com.jalvetix.common;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items. The item id is the item's position in the data, so a list
 * with header views still finds the item from the id its click listener is given.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    private final List<T> mData = new ArrayList<T>();

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    /** Replaces the items and refreshes the list. */
    public void setData(List<? extends T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
