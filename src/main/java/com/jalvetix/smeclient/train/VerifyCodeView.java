/*
 * A TextView that shows one of three states by swapping its text and background: a loading text,
 * the captcha image as background with no text, or a failure text. Each method clears what the
 * other states set.
 */
package com.jalvetix.smeclient.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvetix.sme.R;

/**
 * The refund captcha: a loading text, the captcha image, or a failure text.
 */
public class VerifyCodeView extends TextView {

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        setBackground(null);
        setText(R.string.verify_code_loading);
    }

    public void showVerfyCode(Bitmap bitmap) {
        setText(null);
        // The bitmap is drawn as the background, so it is stretched to the view's size.
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void showLoadFail() {
        setBackground(null);
        setText(R.string.verify_code_load_fail);
    }
}
