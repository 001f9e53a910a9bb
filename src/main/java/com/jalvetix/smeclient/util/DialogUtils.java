package com.jalvetix.smeclient.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** A dialog of choices with one checked (-1 for none); a tap goes to the listener. */
    public static Dialog showSingleChoiceDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener listener, int checkedItem) {
        return new AlertDialog.Builder(context).setTitle(title).setSingleChoiceItems(items, checkedItem, listener).create();
    }
}
