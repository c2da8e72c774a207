/*
 * Shows one waypoint in a bottom sheet: icon, title, fuel, speed, latitude and longitude.
 * newInstance stores the waypoint in the arguments under "mobileObject", and onCreateView reads it
 * back from there and fills the views.
 */
package com.welnevo.navigation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class MapObjectSheet extends BottomSheetDialogFragment {

    private TextView nameView;
    private ImageView iconView;
    private TextView fuelView;
    private TextView speedView;
    private TextView latitudeView, longitudeView;
    private MenuHelper callbacks;

    /**
     * Use this factory so the waypoint lives in the arguments and is there again when the sheet is
     * recreated.
     */
    public static MapObjectSheet newInstance(Waypoint waypoint) {
        Bundle args = new Bundle();
        args.putParcelable("mobileObject", waypoint);
        MapObjectSheet sheet = new MapObjectSheet();
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_map, container, false);

        // The host activity must implement MenuHelper, or this cast throws ClassCastException. Its
        // getString supplies the labels below.
        callbacks = (MenuHelper) getActivity();
        iconView = view.findViewById(R.id.bottomSheetMap_img_icon);
        nameView = view.findViewById(R.id.bottomSheetMap_tv_objName);
        fuelView = view.findViewById(R.id.bottomSheetMap_tv_fuel);
        speedView = view.findViewById(R.id.bottomSheetMap_tv_speed);
        latitudeView = view.findViewById(R.id.bottomSheetMap_tv_lat);
        longitudeView = view.findViewById(R.id.bottomSheetMap_tv_lon);

        MenuHelper activity = (MenuHelper) getActivity();

        // If there are no arguments or no waypoint, the views are returned as the layout defines
        // them.
        Bundle bundle = getArguments();
        Waypoint waypoint = null;
        if (bundle != null)
            waypoint = bundle.getParcelable("mobileObject");
        if (waypoint != null) {
            iconView.setImageResource(waypoint.getIconRes());
            nameView.setText(waypoint.getTitle());
            // The fuel figure is read from getFuel() and printed as a whole number with a
            // litre suffix.
            fuelView.setText(String.format(AskApplication.getLocale(), "%s: %d %s.",
                    activity.getString(R.string.fuel), waypoint.getFuel(), activity.getString(R.string.liter)));
            // Speed comes from getSpeed(), shown to one decimal place, e.g. 42.25 becomes
            // "42.3".
            speedView.setText(String.format(AskApplication.getLocale(), "%s: %.1f %s",
                    activity.getString(R.string.speed),
                    waypoint.getSpeed(),
                    activity.getString(R.string.kmph)));
            // %f prints six decimals in the app locale, e.g. 52.5 becomes "52.500000" (or
            // "52,500000" where a comma is the decimal mark). The longitude line below uses the
            // same format.
            latitudeView.setText(String.format(AskApplication.getLocale(), "%s: %f",
                    activity.getString(R.string.latitude),
                    waypoint.getPosition().latitude));
            longitudeView.setText(String.format(AskApplication.getLocale(), "%s: %f",
                    activity.getString(R.string.longitude),
                    waypoint.getPosition().longitude));
        }
        return view;
    }
}
