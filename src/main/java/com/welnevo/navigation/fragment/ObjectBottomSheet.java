/*
 * Shows a waypoint's title and icon in a bottom sheet, followed by one row per trip from the
 * "devices" argument. Each row shows the trip name and a vertical list of sensor icons built by
 * SensorIconAdapter from the trip's items.
 */
package com.welnevo.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SensorIconAdapter;
import com.welnevo.navigation.model.Trip;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class ObjectBottomSheet extends BottomSheetDialogFragment {

    /**
     * Package-private factory; the waypoint and its devices are passed as arguments so they survive
     * recreation.
     */
    static ObjectBottomSheet newInstance(Waypoint waypoint, ArrayList<Trip> devices) {
        Bundle args = new Bundle();
        args.putParcelable("mobileObject", waypoint);
        args.putParcelableArrayList("devices", devices);
        ObjectBottomSheet sheet = new ObjectBottomSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_object, container, false);

        // The code below dereferences both waypoint and devices, so the sheet must be created
        // through newInstance with non-null values.
        Bundle bundle = getArguments();
        Waypoint waypoint = null;
        ArrayList<Trip> devices = null;
        if (bundle != null) {
            waypoint = bundle.getParcelable("mobileObject");
            devices = bundle.getParcelableArrayList("devices");
        }

        TextView name = view.findViewById(R.id.bottomObjectSheet_tv_objectName);
        name.setText(waypoint.getTitle());
        ImageView icon = view.findViewById(R.id.bottomObjectSheet_img_icon);
        icon.setImageResource(waypoint.getIconRes());


        LinearLayout deviceContainer = view.findViewById(R.id.bottomObjectSheet_ll_Devices);
        // Removes any children the layout already has, so the container ends up holding exactly
        // one row per device, in list order.
        deviceContainer.removeAllViews();
        for (Trip device : devices)
            addDeviceView(deviceContainer, device);

        return view;
    }

    /**
     * Each row gets its own vertical LinearLayoutManager and its own adapter over
     * device.getItems(), so the rows do not share list state.
     */
    private void addDeviceView(LinearLayout deviceContainer, Trip device) {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed so the row gets the container's layout params. Attach is false
        // because addView below adds the row, and attaching it twice would throw.
        View view = inflater.inflate(R.layout.bottom_sheet_object_device_item_view, deviceContainer, false);
        TextView name = view.findViewById(R.id.buttomObjectSheetDeviceItemView_tv_DeviceName);
        name.setText(device.getName());
        RecyclerView sensorList = view.findViewById(R.id.bottomObjectSheetDeviceItemView_rv_sensors);
        sensorList.setLayoutManager(new LinearLayoutManager(getContext()));
        SensorIconAdapter adapter = new SensorIconAdapter(getContext(), device.getItems());
        sensorList.setAdapter(adapter);
        deviceContainer.addView(view);
    }

}
