/*
 * Builds a vertical form of input widgets from a list of Parameter objects, optionally headed by a
 * scheme spinner, and later reads the edited values back. onCreateView must run before populate or
 * collectParams, since it assigns the container that both use. Each call to populate clears the
 * container, adds the scheme label, spinner and divider, then adds one LinearLayout row per
 * parameter. collectParams finds values by walking those rows and reading the Parameter stored as
 * each widget's tag. The collapsed flag is only stored and returned here.
 */
package com.welnevo.navigation.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Group;
import com.welnevo.navigation.model.Parameter;
import com.welnevo.navigation.model.Zone;

import java.util.ArrayList;

public class ParamSettingsFragment extends Fragment {

    /**
     * The form's root layout from fragment_param_settings; it holds every view added by this
     * fragment.
     */
    private LinearLayout container;
    private Spinner schemeSpinner;
    private boolean collapsed = true;
    /**
     * One LayoutParams instance shared by every label and input widget, so each of them is full
     * width and wrap-content high.
     */
    private final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * A null list adds no label, spinner or divider, and schemeSpinner is then not assigned, so
     * getSelectedSchemeKey depends on an earlier call having created it.
     */
    private void addSchemeSelector(ArrayList<Group> schemes) {
        if (schemes == null) return;
        TextView schemeLabel = new TextView(getContext());
        schemeLabel.setText(getString(R.string.scheme));
        container.addView(schemeLabel);
        schemeSpinner = new Spinner(getContext());
        // LayoutParams sizes are in pixels, so the spinner is 56 px high whatever the screen
        // density.
        schemeSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56));
        container.addView(schemeSpinner);
        ImageView line = new ImageView(getContext());
        line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardview_dark_background));
        line.setAlpha(0.5f);
        // The divider is a 2 px translucent line with 5 px above it and 16 px below it.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        llp.setMargins(0, 5, 0, 16);
        line.setLayoutParams(llp);
        container.addView(line);
        ArrayAdapter schemeAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, schemes);
        schemeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        schemeSpinner.setAdapter(schemeAdapter);
    }

    /**
     * The scheme views are a TextView, a Spinner and an ImageView, so the exact LinearLayout check
     * in collectParams skips them and only the parameter rows are read.
     */
    public void populate(ArrayList<Parameter> params, ArrayList<Group> schemes) {
        container.removeAllViews();
        addSchemeSelector(schemes);
        addRows(params);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /**
     * Adds 64 to the container's drawn height and caps the sum at the param_setting_height
     * resource. For example, a 300 px container gives 364; with a cap of 320, the method returns
     * 320. Before layout the drawing rect is empty, so the result is 64 unless the cap is lower.
     */
    public int getPreferredHeight() {
        Rect bounds = new Rect();
        container.getDrawingRect(bounds);
        int height = bounds.height() + 64;
        int available = getContext().getResources().getInteger(R.integer.param_setting_height);
        return height > available ? available : height;
    }

    public String getSelectedSchemeKey() {
        // The adapter was built from the schemes list, so the selected item is one of those Group
        // objects.
        return ((Group) schemeSpinner.getSelectedItem())
                .getKey();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Writes each widget's current value into the same Parameter object stored as its tag, rather
     * than into a copy, and returns those objects in row order. A parameter of any other type is
     * added with its value unchanged.
     */
    public ArrayList<Parameter> collectParams() {
        ArrayList<Parameter> params = new ArrayList<>();
        View child;
        for (int i = 0; i < container.getChildCount(); i++) {
            // Uses exact class equality, so only plain LinearLayout rows count and subclasses of
            // LinearLayout are skipped too.
            if (!container.getChildAt(i).getClass().equals(LinearLayout.class)) continue;
            LinearLayout row = (LinearLayout) container.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); j++) {
                child = row.getChildAt(j);
                Parameter param = (Parameter) child.getTag();
                // Labels carry no tag and are skipped here, so each row contributes only its
                // single input widget.
                if (param == null) continue;
                switch (param.type) {
                    case "TimeSpan":
                    case "Double":
                    case "Int32":
                        // Passes the EditText's Editable directly, not a String.
                        param.setValue(((EditText) child).getText());
                        break;
                    case "Boolean":
                        param.setValue(((Switch) child).isChecked());
                        break;
                    case "NavVariant":
                        // Stores the id of the chosen Zone, not its position in the list.
                        param.setValue(
                                ((Zone) ((Spinner) child).getSelectedItem()).getId()
                        );
                        break;
                }
                params.add(param);
            }
        }
        return params;
    }

    private void addRows(ArrayList<Parameter> params) {
        for (Parameter param : params) {
            container.addView(
                    createRow(param)
            );
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final View rootView = inflater.inflate(R.layout.fragment_param_settings, container, false);
        this.container = rootView.findViewById(R.id.fragParamSettings_root);
        return rootView;
    }

    /**
     * Every parameter yields a LinearLayout row, so a type not listed here gives an empty row that
     * collectParams skips. Text, number and choice inputs are stacked under a label. A Boolean is
     * a single horizontal switch that carries the label as its own text.
     */
    private View createRow(Parameter param) {
        LinearLayout row = new LinearLayout(getContext());
        switch (param.type) {
            case "TimeSpan":
                row.setOrientation(LinearLayout.VERTICAL);
                TextView label = new TextView(getContext());
                label.setText(param.label);
                label.setLayoutParams(rowParams);
                row.addView(label);

                EditText editTime = new EditText(getContext());
                editTime.setText(param.value);
                editTime.setLayoutParams(rowParams);
                // The watcher receives this fragment rather than the EditText.
                editTime.addTextChangedListener(new TimeInputWatcher(this));
                editTime.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                editTime.setTag(param);
                row.addView(editTime);
                break;
            case "Double":
            case "Int32":
                row.setOrientation(LinearLayout.VERTICAL);
                label = new TextView(getContext());
                label.setText(param.label);
                label.setLayoutParams(rowParams);
                row.addView(label);

                EditText editNumber = new EditText(getContext());
                editNumber.setText(param.value);
                editNumber.setLayoutParams(rowParams);
                // A Double accepts a sign and a decimal point; an Int32 accepts only unsigned
                // digits.
                editNumber.setInputType(param.type.equals("Double")
                        ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                        : InputType.TYPE_CLASS_NUMBER);
                editNumber.setTag(param);
                row.addView(editNumber);
                break;
            case "NavVariant":
                row.setOrientation(LinearLayout.VERTICAL);
                label = new TextView(getContext());
                label.setText(param.label);
                label.setLayoutParams(rowParams);
                row.addView(label);

                Spinner editVariant = new Spinner(getContext());
                editVariant.setLayoutParams(rowParams);
                ArrayAdapter<Zone> navVariants =
                        new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, param.options);
                navVariants.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                editVariant.setAdapter(navVariants);
                editVariant.setTag(param);
                // select the option matching the current value, or the first one if none matches
                int selection = 0;
                // The loop stops at the first option that matches, so if several match, the
                // earliest one is selected.
                for (int i = 0; i < param.options.size(); i++) {
                    if (param.options.get(i).matchesId(param.value)) {
                        selection = i;
                        break;
                    }
                }
                editVariant.setSelection(selection);
                row.addView(editVariant);
                break;
            case "Boolean":
                row.setOrientation(LinearLayout.HORIZONTAL);
                Switch sw = new Switch(getContext());
                sw.setLayoutParams(rowParams);
                sw.setText(param.label);
                // Only the exact string "True" checks the switch, so "true" or any other value
                // leaves it off.
                sw.setChecked(param.value.equals("True"));
                sw.setTag(param);
                row.addView(sw);
                break;
        }
        return row;
    }
}
