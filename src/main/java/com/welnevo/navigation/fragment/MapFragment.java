/*
 * Hosts a Google Map in a child SupportMapFragment and adds a map-type chooser, a right-hand
 * drawer and helpers that move the camera to fit given points. In onViewCreated the preferences
 * are opened, the map fragment is added and the chooser views are found and bound. When the map
 * arrives, onMapReady restores the saved map type through setMapType and centres on the last
 * network location if location permission is granted. The drawer is a ViewFlipper whose current
 * child's tag, "open" or "close", records its state. The toolbar button toggles the drawer, and a
 * map tap or a successful camera move closes it. The static create factories return subclasses
 * carrying waypoints in their arguments.
 */
package com.welnevo.navigation.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;

public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener {

    /**
     * Null until onMapReady stores the map. setMapType checks for null, but getGoogleMap() and the
     * show methods hand out or use the field as it is.
     */
    protected GoogleMap googleMap;
    /**
     * The current child's tag ("open" or "close") tells the drawer methods which state the drawer
     * is in. The background must be a TransitionDrawable, because both drawer methods cast it to
     * one.
     */
    protected ViewFlipper rightDrawerFlipper;
    /**
     * Placed into the right-hand list container by addObjectListFragment, so it must be assigned
     * before that method runs.
     */
    protected RightObjectListFragment objectListFragment;
    private ImageView defaultMapIcon, satelliteMapIcon, terrainMapIcon;
    private TextView defaultMapText, satelliteMapText, terrainMapText;
    private CheckBox changeTypeCheckBox;
    private View mapTypeChooser;
    /**
     * Opened in onViewCreated as the private preferences file named after the package. It holds
     * the "map_type" int that setMapType writes and onMapReady reads.
     */
    SharedPreferences preferences;
    protected FirebaseAnalytics analytics;

    public MapFragment() {
        // The constructor calls setHasOptionsMenu(true) on itself; the menu and item handling below depend on it.
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing before the map is ready. Otherwise it applies and saves the type, then
     * highlights the chosen icon and text and resets the other two. For example,
     * MAP_TYPE_SATELLITE gives the satellite icon its selected drawable and the selected colour. A
     * type outside the three cases is still applied and saved, but the chooser is left unchanged.
     */
    private void setMapType(int type) {
        if (googleMap == null)
            return;
        googleMap.setMapType(type);
        // apply() saves in the background, so the choice survives recreation and is restored by
        // onMapReady.
        preferences.edit().putInt("map_type", type).apply();
        switch (type) {
            case GoogleMap.MAP_TYPE_NORMAL:
                defaultMapIcon.setImageResource(R.drawable.gmwtv_map_default_selected);
                terrainMapIcon.setImageResource(R.drawable.gmwtv_map_terrain);
                satelliteMapIcon.setImageResource(R.drawable.gmwtv_map_satellite);

                defaultMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_selected));
                satelliteMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                terrainMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                defaultMapIcon.setImageResource(R.drawable.gmwtv_map_default);
                terrainMapIcon.setImageResource(R.drawable.gmwtv_map_terrain);
                satelliteMapIcon.setImageResource(R.drawable.gmwtv_map_satellite_selected);

                defaultMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                satelliteMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_selected));
                terrainMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                defaultMapIcon.setImageResource(R.drawable.gmwtv_map_default);
                terrainMapIcon.setImageResource(R.drawable.gmwtv_map_terrain_selected);
                satelliteMapIcon.setImageResource(R.drawable.gmwtv_map_satellite);

                defaultMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                satelliteMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_not_selected));
                terrainMapText.setTextColor(ContextCompat.getColor(getContext(), R.color.gmwtv_selected));
                break;
        }
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * The checkbox shows the chooser panel when checked and removes it from layout (GONE) when
     * unchecked. Each of the three icons switches the map to its own type.
     */
    private void bindListeners() {
        changeTypeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mapTypeChooser.setVisibility(View.VISIBLE);
            } else {
                mapTypeChooser.setVisibility(View.GONE);
            }
        });
        defaultMapIcon.setOnClickListener(view -> {
            setMapType(GoogleMap.MAP_TYPE_NORMAL);
        });
        satelliteMapIcon.setOnClickListener(view -> {
            setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        });
        terrainMapIcon.setOnClickListener(view -> {
            setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        });
    }

    /**
     * Views are looked up through getView(), the fragment's root view, so this must run after the layout
     * is inflated. It also binds the listeners, so it runs once per view.
     */
    private void findViews() {
        defaultMapIcon = getView().findViewById(R.id.default_map);
        satelliteMapIcon = getView().findViewById(R.id.satellite_map);
        terrainMapIcon = getView().findViewById(R.id.terrain_map);
        defaultMapText = getView().findViewById(R.id.default_text);
        satelliteMapText = getView().findViewById(R.id.satellite_text);
        terrainMapText = getView().findViewById(R.id.terrain_text);
        changeTypeCheckBox = getView().findViewById(R.id.map_cb_changeType);
        mapTypeChooser = getView().findViewById(R.id.map_type_chooser);
        bindListeners();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must be assigned before onMapReady runs, because onMapReady reads the saved map
        // type from it.
        preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        addMapFragment();
        rightDrawerFlipper = view.findViewById(R.id.mapFrag_vf_rigthObjectList);
        // setMapType, called from onMapReady, updates the chooser icons and texts, and those views
        // are looked up here.
        findViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // toggleRightDrawer logs to analytics, so it must not be called before this line runs.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer button toggles the drawer, then the item still goes on to the default
        // handling.
        if (item.getItemId() == R.id.tb_btn_rightDrawer) {
            toggleRightDrawer();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The host must be an AppCompatActivity, because its support action bar is passed to the
        // helper together with this screen's title string.
        MenuHelper.setupMenu(menu, ((AppCompatActivity) getActivity()).getSupportActionBar(), R.string.title_fragment_map, false, true, false, false);
    }

    /**
     * Each call adds a new SupportMapFragment into map_frame through the child fragment manager,
     * which ties it to this fragment's lifecycle.
     */
    protected void addMapFragment() {
        SupportMapFragment mapFragment = new SupportMapFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.map_frame, mapFragment, null);
        ft.commit();
        // The map is delivered later to onMapReady on this fragment, which is where googleMap is
        // first set.
        mapFragment.getMapAsync(this);
    }

    protected void addObjectListFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.fragMap_rightObjectList, objectListFragment, null);
        ft.commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The click listener is registered here, so map taps reach onMapClick and close the
        // drawer.
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // If no type has been saved yet, the map falls back to MAP_TYPE_NORMAL.
        int previousMapType = preferences.getInt("map_type", GoogleMap.MAP_TYPE_NORMAL);
        setMapType(previousMapType);

        LocationManager locMan = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // If neither fine nor coarse location is granted, the method stops here and the camera
        // keeps its default position. The map type has already been restored above.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location loc;
        try {
            // Only the network provider's cached fix is used. It can be null when no fix is
            // cached, and then the camera is not moved. A found fix is shown at zoom 10.
            loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10f));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        closeRightDrawer();
    }

    @Override
    public void onCameraIdle() {
    }

    public void closeRightDrawer() {
        // The current child's tag must be non-null, because equals is called on it.
        Object tag = rightDrawerFlipper.getCurrentView().getTag();
        // Only an open drawer is flipped back, and its background transition is reversed over 300
        // ms. Any other tag leaves the drawer alone.
        if (tag.equals("open")) {
            rightDrawerFlipper.showPrevious();
            ((TransitionDrawable) rightDrawerFlipper.getBackground()).reverseTransition(300);
        }
    }

    /**
     * A "close" tag starts the background transition and logs the show-list event. Any other tag
     * reverses the transition. Both cases then flip to the next child, and showNext wraps from the
     * last child back to the first.
     */
    public void toggleRightDrawer() {
        TransitionDrawable transition = (TransitionDrawable) rightDrawerFlipper.getBackground();
        Object tag = rightDrawerFlipper.getCurrentView().getTag();
        if (tag.equals("close")) {
            transition.startTransition(300);
            analytics.logEvent("ask_show_list_items_on_map", null);
        } else {
            transition.reverseTransition(300);
        }
        rightDrawerFlipper.showNext();
    }

    public static MapFragment create(ArrayList<? extends Parcelable> waypoints, String key, Date startDate) {
        // Returns a TrackControllerFragment, which must therefore be a MapFragment. Its arguments
        // hold the waypoints under the given key and the start date under "startDate".
        TrackControllerFragment fragment = new TrackControllerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, waypoints);
        bundle.putSerializable("startDate", startDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The waypoints are stored under the given bundle key.
     */
    public static MapFragment create(ArrayList<? extends Parcelable> waypoints, String key) {
        // Same argument layout as the three-argument create, but it returns a VehicleMapFragment
        // and stores no start date.
        VehicleMapFragment fragment = new VehicleMapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(key, waypoints);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Treats (0,0) as "no location". Empty or null input, or nothing but (0,0) points, leaves the
     * camera and drawer untouched. One real point zooms to 13. Several are fitted with 100 px
     * padding, so points (0,0), (10,20) and (12,22) give bounds from (10,20) to (12,22). The
     * drawer closes only when the camera actually moves.
     */
    public void showObjects(ArrayList<Geofence> points) {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        if (points == null || points.size() == 0)
            return;
        else if (points.size() == 1) {
            // A single point at (0,0) returns before the drawer is closed.
            if (points.get(0).getLocation().equals(new LatLng(0, 0)))
                return;
            else {
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(points.get(0).getLocation(), 13));
            }
        } else {
            boolean included = false;
            for (int i = 0; i < points.size(); i++) {
                if (!points.get(i).getLocation().equals(new LatLng(0, 0))) {
                    boundsBuilder.include(points.get(i).getLocation());
                    included = true;
                }
            }
            // Every location at (0,0) leaves nothing to show, as with a lone one.
            if (!included)
                return;
            LatLngBounds bounds = boundsBuilder.build();
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        closeRightDrawer();
    }

    /**
     * Same rules as showObjects: (0,0) is skipped, one point zooms to 13, several are fitted with
     * 100 px padding, and nothing is shown if every point is (0,0).
     */
    public void showLocations(LatLng... locs) {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        if (locs == null || locs.length == 0)
            return;
        else if (locs.length == 1) {
            if (locs[0].equals(new LatLng(0, 0)))
                return;
            else {
                getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(locs[0], 13));
            }
        } else {
            boolean included = false;
            for (int i = 0; i < locs.length; i++) {
                if (!locs[i].equals(new LatLng(0, 0))) {
                    boundsBuilder.include(locs[i]);
                    included = true;
                }
            }
            if (!included)
                return;
            LatLngBounds bounds = boundsBuilder.build();
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        // As in showObjects, this is reached only after an animateCamera call, so an early return
        // leaves the drawer as it was.
        closeRightDrawer();
    }
}
