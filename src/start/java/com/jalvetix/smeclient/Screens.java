package com.jalvetix.smeclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetix.smeclient.control.ServiceCall;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens under Robolectric as a user does: taps on what the screen shows, types,
 * goes back. A screen that the front screen starts comes to the front; one that finishes hands its
 * result back. After each step the app settles: its calls to the server are answered and the main
 * thread is idle. The start command and the tests use it.
 */
public class Screens {

    private final Deque<ActivityController<? extends Activity>> mScreens = new ArrayDeque<>();
    /** The request code each screen was started with (-1: no result asked). */
    private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
    /** Intents started that open no screen of the app (a call, a text message). */
    public final List<Intent> outsideIntents = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        push(intent, -1);
        settle();
        return (T) front();
    }

    public Activity front() {
        return mScreens.peek().get();
    }

    /** The dialog on show over the front screen, or null. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Taps the view showing the text (or whose id is the name), in the dialog on show, else on the
     * front screen; "row>target" looks in the list row that shows "row".
     */
    public void tap(String target) {
        View root = null;
        if (target.contains(">")) {
            root = find(target.substring(0, target.indexOf('>')));
            while (root != null && !(root.getParent() instanceof AdapterView)) {
                root = root.getParent() instanceof View ? (View) root.getParent() : null;
            }
            target = target.substring(target.indexOf('>') + 1);
        }
        View view = root == null ? find(target) : find(root, target);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + target + "\" in " + texts());
        }
        View clicked = view;
        while (!clicked.isClickable() && clicked.getParent() instanceof View && !(clicked.getParent() instanceof AdapterView)) {
            clicked = (View) clicked.getParent();
        }
        if (!clicked.isClickable() && clicked.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) clicked.getParent();
            int position = list.getPositionForView(clicked);
            list.performItemClick(clicked, position, list.getItemIdAtPosition(position));
        } else {
            clicked.performClick();
        }
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    /** Pulls the view with the id down by the distance in pixels, and lets go. */
    public void pull(String idName, int distance) {
        View view = find(idName);
        long time = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 10; y <= 10 + distance; y += distance / 4) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + distance + 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
        settle();
    }

    /** Picks the date in the date picker on show and confirms it. */
    public void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the front screen's action bar item with the title. */
    public void menu(String title) {
        RoboMenu menu = new RoboMenu(front());
        front().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                ((RoboMenuItem) menu.getItem(i)).click();
            }
        }
        settle();
    }

    /** The action bar's home. */
    public void home() {
        shadowOf(front()).clickMenuItem(android.R.id.home);
        settle();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            front().onBackPressed();
        }
        settle();
    }

    public void settle() {
        settleUntil(() -> true);
    }

    /** Settles, and goes on until the condition holds (at most 20 s). */
    public void settleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = ServiceCall.pendingCalls() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            follow();
            quiet = busy ? 0 : quiet + 1;
            if (quiet >= 5 && condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /** The texts on show: the dialog's, else the front screen's, then the latest toast. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(shown(), texts);
        if (ShadowToast.getLatestToast() != null) {
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return texts;
    }

    /** Saves a picture of the dialog on show, else of the front screen. */
    public void screenshot(String file) throws IOException {
        View root = shown();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The view whose id is the name or whose text is the target, a button first; else the first whose
     * text holds it.
     */
    private View find(String target) {
        return find(shown(), target);
    }

    /** The window on show: the dialog's, else the front screen's. */
    private View shown() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView();
    }

    private View find(View root, String target) {
        for (int pass = 0; pass < 3; pass++) {
            View found = find(root, target, pass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pass 0: a clickable view whose id or text is the target; 1: any; 2: any whose text holds it. */
    private View find(View view, String target, int pass) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        boolean named = view.getId() > 0 && target.equals(idName(view)) || target.equals(text);
        if (pass == 0 && named && view.isClickable() || pass == 1 && named || pass == 2 && text != null && text.contains(target)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Adds the texts on show in the view and its children, in order. */
    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void push(Intent intent, int requestCode) {
        if (!mScreens.isEmpty()) {
            mScreens.peek().pause();
        }
        mScreens.push(Robolectric.buildActivity(classOf(intent), intent).setup());
        mRequestCodes.push(requestCode);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings a started screen to the front, and takes a finished one away with its result. */
    private void follow() {
        if (mScreens.isEmpty()) {
            return;
        }
        ShadowActivity front = shadowOf(front());
        ShadowActivity.IntentForResult started = front.getNextStartedActivityForResult();
        if (started != null) {
            if (started.intent.getComponent() == null) {
                outsideIntents.add(started.intent);
            } else {
                push(started.intent, started.requestCode);
            }
        } else if (front().isFinishing() && mScreens.size() > 1) {
            ActivityController<? extends Activity> done = mScreens.pop();
            int requestCode = mRequestCodes.pop();
            done.pause().stop().destroy();
            if (requestCode >= 0) {
                shadowOf(front()).callOnActivityResult(requestCode, front.getResultCode(), front.getResultIntent());
            }
            mScreens.peek().resume();
        }
    }
}
