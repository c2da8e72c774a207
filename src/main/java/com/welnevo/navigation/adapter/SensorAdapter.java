/*
 * Offers a multi-select list of sensors. Each sensor is wrapped in a Selection holding a color and
 * a raw flag. setItems puts three fixed entries ahead of the given sensors. Each row has a
 * checkbox that toggles selection, a color button that opens a ColorSelectorFragment aimed at the
 * owning fragment, and a switch between raw and converted values. setSensorColor writes a picked
 * color back to a row. getSelectedSensors returns the Selection objects at the selected positions.
 */
package com.welnevo.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import at.markushi.ui.CircleButton;

import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.ColorSelectorFragment;
import com.welnevo.navigation.model.Selection;
import com.welnevo.navigation.model.SensorItem;

import java.util.ArrayList;

public class SensorAdapter extends SelectionAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private ArrayList<Selection> sensors = new ArrayList<>();

    public SensorAdapter(Fragment fragment) {
        super(fragment, SELECTION_MULTI);
    }

    @Override
    public void setItems(ArrayList<?> items) {
        sensors.clear();
        // The three fixed entries take positions 0 to 2, so the given sensor at index k appears at
        // position k + 3.
        sensors.add(Selection.createUnassigned(new SensorItem("0", "Рейсы", 0, false)));
        sensors.add(Selection.createWithColor(new SensorItem("1", "Скорость", 0, false), ContextCompat.getColor(context, R.color.color_red_dark)));
        sensors.add(Selection.createDefault(new SensorItem("2", "Высота", 0, false)));

        // The list must be non-null and hold SensorItem objects.
        for (int i = 0; i < items.size(); i++) {
            sensors.add(Selection.createDefault((SensorItem) items.get(i)));
        }

        // The parent clears the selection, since positions from the previous list no longer fit.
        super.setItems(items);
    }

    public void clearSensors() {
        sensors.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Selection> getSelectedSensors() {
        ArrayList<Selection> list = new ArrayList<>();
        for (Integer position : selectedPositions) {
            // Positions come from toggleSelection on rows that were drawn, so they fall within
            // sensors until the list is replaced.
            list.add(sensors.get(position));
        }

        return list;
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int i) {
        return sensors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.sensor_item_view, viewGroup, false);
        }

        TextView desc = view.findViewById(R.id.sensorItemView_tv_desc);
        desc.setText(sensors.get(i).getSensor().getName());

        CheckBox checkBox = view.findViewById(R.id.sensorItemView_cb_isSelect);
        // Selection changes through onClick, not a checked-change listener, so setting the state
        // here does not feed back into toggleSelection.
        checkBox.setChecked(selectedPositions.contains(i));
        checkBox.setFocusable(true);
        checkBox.setTag(i);
        checkBox.setOnClickListener(this);

        CircleButton btSelectColor = view.findViewById(R.id.sensorItemView_btn_selectColor);
        btSelectColor.setTag(i);
        // -1 means no color, 0 means a color still has to be picked
        if (sensors.get(i).getColor() != -1 && sensors.get(i).getColor() == 0) {
            sensors.get(i).setColor(ColorSelectorFragment.nextColor());
        }
        btSelectColor.setColor(sensors.get(i).getColor());
        btSelectColor.setOnClickListener(this);

        Switch aSwitch = view.findViewById(R.id.sensorItemView_sw_converted);
        // The listener and tag are set before setChecked. If that call fires the listener, it
        // writes back this row's current raw value, so nothing changes.
        aSwitch.setOnCheckedChangeListener(this);
        aSwitch.setTag(i);
        aSwitch.setChecked(!sensors.get(i).isRaw());
        if (!sensors.get(i).getSensor().isConvertible()) {
            // INVISIBLE rather than GONE keeps the switch's space, so rows stay aligned.
            aSwitch.setVisibility(View.INVISIBLE);
        } else {
            aSwitch.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.sensorItemView_sw_converted:
                // When the switch is on, converted values are asked for, not raw ones.
                sensors.get((Integer) compoundButton.getTag()).setRaw(!isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sensorItemView_btn_selectColor:
                // The row position goes to the dialog, and request code 2 sends the result to the
                // owning fragment. A picked color then reaches this row through setSensorColor.
                ColorSelectorFragment fragment = ColorSelectorFragment.newInstance((Integer) view.getTag());
                fragment.setTargetFragment(this.fragment, 2);
                fragment.show(this.fragment.getActivity().getSupportFragmentManager(), "select color");
                break;
            case R.id.sensorItemView_cb_isSelect:
                toggleSelection((Integer) view.getTag());
                break;
            default:
                break;
        }
    }

    public void setSensorColor(int position, int color) {
        sensors.get(position).setColor(color);
        notifyDataSetChanged();
    }
}
