/*
 * Lists routes in the map fragment's drawer by the icon and title of each route's info. Clicking a
 * row moves the highlight from the previously chosen route to the clicked one, shows that route's
 * points on the map and has the owning TrackControllerFragment draw its track.
 */
package com.welnevo.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.MapFragment;
import com.welnevo.navigation.fragment.TrackControllerFragment;
import com.welnevo.navigation.model.Route;

import java.util.ArrayList;

public class PlainObjectAdapter extends GenericAdapter<Route> {
    /**
     * The route clicked last, kept so its highlight can be turned off when another row is clicked.
     */
    private Route selectedRoute;

    public PlainObjectAdapter(MapFragment owner) {
        super(owner);
        // Starts empty, so getCount works before setItems is called.
        items = new ArrayList<>();
    }

    @Override
    public void setItems(ArrayList<?> items) {
        // Keeps the caller's list itself rather than a copy. Later changes the caller makes to it
        // show up on the next redraw.
        this.items = (ArrayList<Route>) items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.object_item_rigth_view, viewGroup, false);
        }

        ImageView imageView = view.findViewById(R.id.objectItemRightView_img_icon);
        imageView.setImageResource(items.get(i).getInfo().getIconRes());
        TextView textView = view.findViewById(R.id.objectItemRightView_tv_name);
        textView.setText(items.get(i).getInfo().getTitle());

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // Turning off the old highlight first keeps at most one route highlighted.
        if (selectedRoute != null) {
            selectedRoute.setHighlighted(false);
        }

        selectedRoute = (Route) getItem(i);
        selectedRoute.setHighlighted(true);
        this.owner.showObjects(selectedRoute.getPoints());
        ((TrackControllerFragment) owner).showTrack(selectedRoute);
    }

    @Override
    public void addItem(Object item) {
        // Does not notify the view, so the caller must call notifyDataSetChanged.
        items.add((Route) item);
    }
}
