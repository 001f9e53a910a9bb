package com.jalvetix.smeclient.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.sme.R;

/**
 * The app's screens: the action bar with the screen's title and home, the loading dialogs, whether
 * the screen is in front, and the answer to an expired train order.
 */
public abstract class BaseActivity extends SherlockActivity {

    /** The booking server's code for a train order whose pay time is over. */
    public static final int CODE_TRAIN_ORDER_EXPIRED = 2001;

    /** True while the screen is in front. */
    protected boolean mIsActive;
    /** The page's loading dialog. */
    protected LoadingBuilder mLoadingBuilder;
    private LoadingBuilder mDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingBuilder = new LoadingBuilder();
        mDialogBuilder = new LoadingBuilder();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getActionBarTitle());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected abstract String getActionBarTitle();

    @Override
    protected void onResume() {
        super.onResume();
        mIsActive = true;
    }

    @Override
    protected void onPause() {
        mIsActive = false;
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.loading));
    }

    public void showLoadingDialog(String message) {
        showLoadingDialog(message, null);
    }

    /** Shows a cancelable loading dialog; a cancel goes to the listener. */
    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        mDialogBuilder.show(message, true, cancelListener);
    }

    public void dismissLoadingDialog() {
        mDialogBuilder.endLoadingDialog();
    }

    /**
     * Tells the user when the code says the train order's pay time is over.
     *
     * @return whether it did
     */
    public boolean handleTrainExpire(int code) {
        if (code != CODE_TRAIN_ORDER_EXPIRED) {
            return false;
        }
        Toast.makeText(this, R.string.train_order_expired, Toast.LENGTH_LONG).show();
        return true;
    }

    public class LoadingBuilder {

        private ProgressDialog mDialog;

        public void showLoadingDialog(boolean cancelable) {
            show(getString(R.string.loading), cancelable, null);
        }

        void show(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            endLoadingDialog();
            mDialog = new ProgressDialog(BaseActivity.this);
            mDialog.setMessage(message);
            mDialog.setCancelable(cancelable);
            mDialog.setOnCancelListener(cancelListener);
            mDialog.show();
        }

        public void endLoadingDialog() {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }
}
