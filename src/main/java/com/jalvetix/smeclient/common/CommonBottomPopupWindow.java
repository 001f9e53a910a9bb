/*
 * Shows a list of strings as a single-choice sheet at the bottom of the screen. A caller starts it
 * for a result with a title, the choices and the current choice; a tap returns RESULT_OK with that
 * choice's text, while going back leaves the default canceled result.
 */
package com.jalvetix.smeclient.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvetix.sme.R;

import java.util.Arrays;

/**
 * A choice at the bottom of the screen: a title ("extra_sort_title"), the choices
 * ("extra_sort_types") with the current one checked ("extra_selected_sort_type"). The chosen text
 * comes back as "extra_selected_sort_type".
 */
public class CommonBottomPopupWindow extends Activity {

    public static final String EXTRA_TITLE = "extra_sort_title";
    public static final String EXTRA_CHOICES = "extra_sort_types";
    public static final String EXTRA_SELECTED = "extra_selected_sort_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_bottom_popup);
        // The window is set to sit at the bottom, fill the width and be only as tall as its
        // content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.popup_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        final String[] choices = getIntent().getStringArrayExtra(EXTRA_CHOICES);
        ListView list = (ListView) findViewById(R.id.popup_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, choices));
        // The current choice is found by matching its text in the array, so it must equal one of
        // the choices exactly to be checked.
        list.setItemChecked(Arrays.asList(choices).indexOf(getIntent().getStringExtra(EXTRA_SELECTED)), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result uses the same key as the preselection, so the caller can pass it back
                // unchanged next time.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED, choices[position]));
                finish();
            }
        });
    }
}
