package com.welnevo.navigation.fragment;

import android.os.Bundle;

import com.welnevo.navigation.loader.VehicleLoaderTask;
import com.welnevo.navigation.marker.LabelClearAlgorithm;
import com.welnevo.navigation.marker.MapItem;
import com.welnevo.navigation.marker.MapItemRenderer;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import d.b.b.a.a.d_2;

import java.util.ArrayList;

/**
 * Map fragment that shows the passed waypoints as clustered markers and closes the right drawer
 * when a marker or cluster is tapped.
 */
public class VehicleMapFragment extends MapFragment implements d_2.d_3<MapItem>, d_2.b_2<MapItem> {
    private VehicleLoaderTask vehicleLoader;

    ArrayList<Waypoint> mobileObjects;
    private d_2<MapItem> clusterManager;
    private CameraPosition cameraPosition;


    private void addClusterItems( ArrayList<Waypoint> mobileObjects )
    {
        ArrayList<MapItem> clusterMarkers = new ArrayList<>(mobileObjects.size());

        for (Waypoint object: mobileObjects) {
            // Waypoints at exactly 0,0 are treated as having no position and are left off the map.
            if(object.getLocation().equals(new LatLng(0,0))){
              continue;
            }
            MapItem off = new MapItem(object);
            clusterMarkers.add(off);
        }

        // Items are added in one batch after filtering, so the list may hold fewer entries than
        // mobileObjects.
        clusterManager.a(clusterMarkers);
    }

    private void initClusterManager()
    {
        // Must run after super.a(map) has set googleMap, since the cluster manager and renderer
        // are bound to it.
        clusterManager = new d_2<>(n(), googleMap);

        // init cluster manager
        googleMap.a((com.google.android.gms.maps.c_2.b_2) this);
        googleMap.a((com.google.android.gms.maps.c_2.c_3) this);
        MapItemRenderer mapItemRenderer = new MapItemRenderer(n(), googleMap, clusterManager);
        clusterManager.a(mapItemRenderer);
        googleMap.a((com.google.android.gms.maps.c_2.f) clusterManager);
        clusterManager.a((d_2.d_3) this);
        clusterManager.a((d_2.b_2) this);

        // The algorithm is set last, after the renderer and click listeners are wired.
        clusterManager.a(new LabelClearAlgorithm());
    }

    @Override
    public void R() {
        super.R();
        // The loader exists only when arguments held a waypoint list, so it may be null here.
        if(vehicleLoader!=null)
        {
            vehicleLoader.stop();
        }
    }

    /**
     * Rebuilds the clusters when the camera position changes
     */
    @Override
    public void h() {
        // Reclustering runs only when field b of the camera position differs from the last stored
        // one; any other camera move just updates the stored position.
        if(cameraPosition.b != googleMap.a().b)
        {
            findViews();
        }
        cameraPosition = googleMap.a();
    }

    public void bindListeners() {
        MapHandler mHandler = new MapHandler(this);

        vehicleLoader = new VehicleLoaderTask(mHandler, mobileObjects);

        // The loader runs on its own thread and reports through MapHandler; it is stopped in R()
        // or when showing locations fails.
        new Thread(vehicleLoader).start();
    }

    public void findViews() {
        // Clears, refills and reclusters, so calling it again does not duplicate markers.
        clusterManager.a();
        addClusterItems(mobileObjects);
        clusterManager.b();
    }

    @Override
    public void a(com.google.android.gms.maps.c_2 map) {
        super.a(map);

        // Stored before any camera callback can fire, because h() reads cameraPosition without a
        // null check.
        cameraPosition = googleMap.a();

        Bundle args = l();
        if(args!=null)
        {
            mobileObjects = args.getParcelableArrayList("mobileObjects");
            if(mobileObjects!=null)
            {
                initClusterManager();
                bindListeners();
                objectListFragment = RightObjectListFragment.newGroupsFragment(this);
                objectListFragment.setItems(mobileObjects);
            }
            // The list fragment is attached only if it was created here or already set, so a
            // missing waypoint list adds nothing new.
            if(objectListFragment!=null) addObjectListFragment();
        }
    }

    @Override
    public void a(int i) {
        cameraPosition = googleMap.a();
    }

    @Override
    public boolean a(MapItem item) {
        closeRightDrawer();
        Waypoint object = item.getData();

        if(object != null)
        {
            MapObjectSheet sheet = MapObjectSheet.newInstance(object);
            sheet.a(s(),"bottom");
            Bundle object_args = new Bundle();
            object_args.putString("marker_type", "vehicle_marker");
            analytics.a("ask_map_click_item", object_args);
        }
        // Returning false leaves the map's default marker click handling in place.
        return false;
    }

    @Override
    public boolean a(d.b.b.a.a.a_2<MapItem> cluster) {
        closeRightDrawer();
        return false;
    }

    @Override
    public void showLocations(LatLng... locations) {
        try{
            super.showLocations(locations);
        }catch (Exception exc){
            // A failure while showing locations is logged and the loader stopped, so no further
            // updates are pushed to a map that could not be updated.
            exc.printStackTrace();
            if(vehicleLoader!=null)
            {
                vehicleLoader.stop();
            }
        }
    }

}
