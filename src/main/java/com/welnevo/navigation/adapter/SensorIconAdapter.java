/*
 * Fills a RecyclerView in a bottom sheet with sensors, showing each one's name and an icon picked
 * from its numeric type. Each view holder keeps the row's root layout, and onBindViewHolder looks
 * up the icon and name views inside it on every bind.
 */
package com.welnevo.navigation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnevo.navigation.R;
import com.welnevo.navigation.model.SensorItem;

import java.util.ArrayList;

public class SensorIconAdapter extends RecyclerView.Adapter<SensorIconAdapter.SensorViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<SensorItem> sensors;
    private Context context;

    public SensorIconAdapter(Context context, ArrayList<SensorItem> sensors) {
        this.context = context;
        this.sensors = sensors;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.bottom_sheet_object_sensor_item_view, viewGroup, false);
        // The holder keeps this LinearLayout, so the layout must contain a view with this id.
        LinearLayout root = view.findViewById(R.id.bottomObjectSheetSensorItemView_ll_root);
        return new SensorViewHolder(root);
    }

    @Override
    public void onBindViewHolder(SensorViewHolder viewHolder, int i) {
        // Children are looked up on every bind, since the holder stores only the root.
        LinearLayout root = viewHolder.root;
        ((ImageView) root.findViewById(R.id.bottomObjectSheetSensorItemView_img_icon)).setImageResource(iconForSensorType(sensors.get(i).getType()));
        ((TextView) root.findViewById(R.id.bottomObjectSheetSensorItemView_tv_sensorName)).setText(sensors.get(i).getName());
    }

    @Override
    public int getItemCount() {
        return sensors.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Types 1 and 2 share one icon. Any type not listed, such as 3, gets the generic sensor icon.
     */
    public int iconForSensorType(int type) {
        switch (type) {
            case 1:
            case 2:
                return R.drawable.ic_fuel_24dp;
            case 6:
                return R.drawable.ic_power_24dp;
            case 16:
                return R.drawable.ic_alert_24dp;
            case 33:
                return R.drawable.ic_cart_24dp;
            case 10:
                return R.drawable.ic_key_24dp;
            case 20:
                return R.drawable.ic_pressure_24dp;
            case 17:
                return R.drawable.ic_sattelite_24dp;
            default:
                return R.drawable.ic_sensor_24dp;
        }
    }

    /**
     * Holds only the root, so each bind finds the icon and name views again.
     */
    static class SensorViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;

        SensorViewHolder(LinearLayout root) {
            super(root);
            this.root = root;
        }
    }
}
