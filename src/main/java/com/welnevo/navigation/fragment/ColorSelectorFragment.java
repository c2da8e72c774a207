/*
 * Offers a dialog of colour swatches, plus two static helpers that read colours from the same
 * layout. The layout's root holds rows, each row holds swatches, and each swatch's tag carries its
 * colour as hex text. A tapped swatch sends its tint colour and the sensor index given to
 * newInstance back to the target fragment under request code 2, then closes the dialog. nextColor
 * walks the swatches in order across calls through a shared static counter, while randomColor
 * picks any swatch with equal chance.
 */
package com.welnevo.navigation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Random;

public class ColorSelectorFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Sensor index read from the "index" argument and sent back with the chosen colour; it stays 0
     * when no arguments were set.
     */
    int sensorIndex;

    /**
     * Position of the swatch nextColor returns next; being static, one sequence is shared by every
     * caller in the process.
     */
    private static int nextColorIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_selector, container, false);

        Bundle args = getArguments();
        if (args != null) sensorIndex = args.getInt("index");

        LinearLayout colorTable = (LinearLayout) view;
        int rowCount = colorTable.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = (LinearLayout) colorTable.getChildAt(i);
            int columnCount = row.getChildCount();
            for (int j = 0; j < columnCount; j++) {
                row.getChildAt(j).setOnClickListener(this);
            }
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        FloatingActionButton fab = (FloatingActionButton) view;
        Intent intent = new Intent();
        // The colour comes from the button's tint, while nextColor and randomColor read the
        // swatch's tag instead.
        intent.putExtra("color", fab.getBackgroundTintList().getDefaultColor());
        intent.putExtra("index", sensorIndex);
        // Request code 2 is the one ScheduleFragment2.onActivityResult handles as a colour pick; a
        // target fragment has to be set before the dialog is shown.
        getTargetFragment().onActivityResult(2, Activity.RESULT_OK, intent);
        dismiss();
    }

    public static ColorSelectorFragment newInstance(int sensorIndex) {
        Bundle args = new Bundle();
        args.putInt("index", sensorIndex);
        ColorSelectorFragment fragment = new ColorSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static int nextColor() {
        LayoutInflater inflater = LayoutInflater.from(AskApplication.getContext());
        View view = inflater.inflate(R.layout.fragment_color_selector, null, false);

        LinearLayout colorTable = (LinearLayout) view;
        int rowCount = colorTable.getChildCount();
        int colorIndex = 0;
        int columnCount;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = (LinearLayout) colorTable.getChildAt(i);
            columnCount = row.getChildCount();
            for (int j = 0; j < columnCount; j++) {
                if (colorIndex == nextColorIndex) {
                    // Wraps after the last swatch, counted as rows times the current row's swatch
                    // count: with 3 rows of 4, index 11 is returned and the counter goes back to
                    // 0.
                    if (nextColorIndex == rowCount * columnCount - 1)
                        nextColorIndex = 0;
                    else
                        nextColorIndex++;
                    // each swatch's tag holds its colour as a hex string
                    return (int) Long.parseLong(((String) row.getChildAt(j).getTag()).replace("#", ""), 16);
                }
                colorIndex++;
            }
        }

        // Reached only when the counter points past every swatch in the layout.
        return ContextCompat.getColor(AskApplication.getContext(), R.color.color_blue_dark);
    }

    public static int randomColor() {
        LayoutInflater inflater = LayoutInflater.from(AskApplication.getContext());
        View view = inflater.inflate(R.layout.fragment_color_selector, null, false);
        ArrayList<Integer> colors = new ArrayList<>();

        LinearLayout colorTable = (LinearLayout) view;
        int rowCount = colorTable.getChildCount();
        int columnCount;
        int color;
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = (LinearLayout) colorTable.getChildAt(i);
            columnCount = row.getChildCount();
            for (int j = 0; j < columnCount; j++) {
                color = (int) Long.parseLong(((String) row.getChildAt(j).getTag()).replace("#", ""), 16);
                colors.add(color);
            }
        }
        int min = 0, max = colors.size();
        // nextInt(size) gives 0 to size-1, so any swatch can be drawn; with no swatches nextInt(0)
        // throws IllegalArgumentException.
        min += new Random().nextInt(max - min);
        return colors.get(min);
    }
}
