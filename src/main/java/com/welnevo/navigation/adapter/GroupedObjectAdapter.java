/*
 * Lists waypoints in the map fragment's right drawer, each wrapped in a PlaceHolder and drawn with
 * its icon and title. Clicking a row closes the drawer and asks the owning fragment to show that
 * one location.
 */
package com.welnevo.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.MapFragment;
import com.welnevo.navigation.model.PlaceHolder;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GroupedObjectAdapter extends GenericAdapter<PlaceHolder> {

    public GroupedObjectAdapter(MapFragment owner) {
        super(owner);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.object_item_rigth_view, viewGroup, false);
        }

        ImageView imageView = view.findViewById(R.id.objectItemRightView_img_icon);
        imageView.setImageResource(items.get(i).getPlace().getIconRes());
        TextView textView = view.findViewById(R.id.objectItemRightView_tv_name);
        textView.setText(items.get(i).getPlace().getTitle());

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        LatLng location = ((PlaceHolder) getItem(i)).getPlace().getPosition();
        owner.closeRightDrawer();
        // showLocations takes an array, so the single position is wrapped in a one-element array.
        owner.showLocations(new LatLng[]{location});
    }

    @Override
    public void setItems(ArrayList<?> items) {
        // The list is created on first use and then kept. Each call appends, so calling setItems
        // twice with the same waypoints lists them twice.
        if (super.items == null) {
            super.items = new ArrayList<>();
        }

        // Unchecked cast: the list must hold Waypoint objects, otherwise the loop throws
        // ClassCastException.
        ArrayList<Waypoint> pointList = (ArrayList<Waypoint>) items;
        for (Waypoint waypoint : pointList) {
            this.items.add(new PlaceHolder(waypoint));
        }
        notifyDataSetChanged();
    }

    @Override
    public void addItem(Object item) {
        // Needs setItems to have run first, since the list is created there. It does not notify
        // the view, so the caller must call notifyDataSetChanged.
        items.add(new PlaceHolder((Waypoint) item));
    }
}
