/*
 * Adds pull-down refresh to a ListView through a text header above the rows. A pull is tracked
 * only when the touch begins with the top row in view. While the finger moves, the header's top
 * padding grows and its text says whether letting go will refresh. A release past the distance
 * calls the listener and ignores further pulls until onRefreshComplete resets the header.
 */
package com.jalvetix.smeclient.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetix.sme.R;

/**
 * A list whose header asks to be pulled: pulling the list down from its top far enough and letting
 * go starts a refresh, until {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int REFRESH_DISTANCE_DP = 60;

    private final TextView mHeader;
    private final int mRefreshDistance;
    private OnRefreshListener mRefreshListener;
    private float mStartY = -1;
    private boolean mRefreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The threshold is 60 dp in pixels: at density 2.0 it is 120 px, and the header's minimum
        // height is half of that.
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setMinHeight(mRefreshDistance / 2);
        addHeaderView(mHeader, null, false);
        onRefreshComplete();
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText(R.string.pull_to_refresh);
        mHeader.setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // -1 marks a touch that began below the top, which every later case ignores.
            mStartY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (mStartY >= 0 && !mRefreshing) {
                float pulled = event.getY() - mStartY;
                // Padding grows at half the finger's distance and never goes below zero on an
                // upward drag: from y 100 to 250 is 150 px pulled, giving padding 75 and, past
                // 120, the release text.
                mHeader.setPadding(0, (int) Math.max(0, pulled / 2), 0, 0);
                mHeader.setText(pulled >= mRefreshDistance ? R.string.release_to_refresh : R.string.pull_to_refresh);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mStartY >= 0 && !mRefreshing) {
                // The decision is taken before onRefreshComplete clears the padding; without a
                // listener nothing refreshes.
                boolean refresh = event.getY() - mStartY >= mRefreshDistance && mRefreshListener != null;
                onRefreshComplete();
                if (refresh) {
                    mRefreshing = true;
                    mHeader.setText(R.string.refreshing);
                    mRefreshListener.onRefresh();
                }
            }
            mStartY = -1;
            break;
        }
        return super.onTouchEvent(event);
    }
}
