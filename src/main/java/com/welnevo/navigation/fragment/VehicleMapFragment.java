/*
 * Shows moving objects as clustered markers and keeps them updated. onMapReady reads the
 * "mobileObjects" argument and sets up a ClusterManager with MapItemRenderer and
 * LabelClearAlgorithm. It starts a VehicleLoaderTask on its own thread with a MapHandler and fills
 * the right-side groups list. recluster rebuilds the cluster items from mobileObjects, and
 * onCameraIdle runs it when the zoom changed. Marker clicks go to the cluster manager, which calls
 * onClusterItemClick to open a MapObjectSheet for the waypoint, or onClusterClick; both close the
 * right drawer.
 */
package com.welnevo.navigation.fragment;

import android.os.Bundle;

import com.welnevo.navigation.loader.VehicleLoaderTask;
import com.welnevo.navigation.marker.LabelClearAlgorithm;
import com.welnevo.navigation.marker.MapItem;
import com.welnevo.navigation.marker.MapItemRenderer;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public class VehicleMapFragment extends MapFragment implements ClusterManager.OnClusterItemClickListener<MapItem>, ClusterManager.OnClusterClickListener<MapItem> {
    private VehicleLoaderTask vehicleLoader;

    /**
     * The same list is passed to the loader and is read again on each recluster.
     */
    ArrayList<Waypoint> mobileObjects;
    private ClusterManager<MapItem> clusterManager;
    /**
     * Camera position at the last move start or idle, used to detect a zoom change.
     */
    private CameraPosition cameraPosition;


    private void addClusterItems( ArrayList<Waypoint> mobileObjects )
    {
        ArrayList<MapItem> clusterMarkers = new ArrayList<>(mobileObjects.size());

        for (Waypoint object: mobileObjects) {
            // Objects at exactly latitude 0 and longitude 0 are left off the map but stay in
            // mobileObjects.
            if(object.getPosition().equals(new LatLng(0,0))){
              continue;
            }
            clusterMarkers.add(new MapItem(object));
        }

        // Items are only added here; they are grouped when cluster() runs, as in recluster.
        clusterManager.addItems(clusterMarkers);
    }

    private void initClusterManager()
    {
        // Must run after super.onMapReady(map) has set googleMap, since the cluster manager and renderer
        // are bound to it.
        clusterManager = new ClusterManager<>(getContext(), googleMap);

        // init cluster manager
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnCameraMoveStartedListener(this);
        MapItemRenderer mapItemRenderer = new MapItemRenderer(getContext(), googleMap, clusterManager);
        clusterManager.setRenderer(mapItemRenderer);
        // The cluster manager receives marker clicks and dispatches them to the two listeners set
        // below.
        googleMap.setOnMarkerClickListener(clusterManager);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterClickListener(this);

        clusterManager.setAlgorithm(new LabelClearAlgorithm());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(vehicleLoader!=null)
        {
            // The loader is null when no objects were passed, so nothing was started.
            vehicleLoader.stop();
        }
    }

    /**
     * Rebuilds the clusters when the camera's zoom has changed
     */
    @Override
    public void onCameraIdle() {
        // Reclustering runs only when the zoom of the camera position differs from the last stored
        // one; any other camera move just updates the stored position.
        if(cameraPosition.zoom != googleMap.getCameraPosition().zoom)
        {
            recluster();
        }
        cameraPosition = googleMap.getCameraPosition();
    }

    public void startVehicleLoader() {
        MapHandler mHandler = new MapHandler(this);

        vehicleLoader = new VehicleLoaderTask(mHandler, mobileObjects);

        // The loader runs on its own thread and reports through MapHandler; it is stopped in onDestroyView()
        // or when showing locations fails.
        new Thread(vehicleLoader).start();
    }

    public void recluster() {
        clusterManager.clearItems();
        // Clearing first keeps objects from being added twice; each call starts from the current
        // list.
        addClusterItems(mobileObjects);
        clusterManager.cluster();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        // Stored before any camera callback can fire, because onCameraIdle() reads cameraPosition
        // without a null check.
        cameraPosition = googleMap.getCameraPosition();

        Bundle args = getArguments();
        if(args!=null)
        {
            mobileObjects = args.getParcelableArrayList("mobileObjects");
            // With no objects, no cluster manager, loader or list is created, and this class
            // registers no camera idle listener.
            if(mobileObjects!=null)
            {
                initClusterManager();
                startVehicleLoader();
                objectListFragment = RightObjectListFragment.newGroupsFragment(this);
                objectListFragment.setItems(mobileObjects);
            }
            if(objectListFragment!=null) addObjectListFragment();
        }
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Storing the position at the start of a move lets onCameraIdle compare the zoom before
        // and after it: zoom 12 to 14 reclusters, a pan at 12 does not.
        cameraPosition = googleMap.getCameraPosition();
    }

    @Override
    public boolean onClusterItemClick(MapItem item) {
        closeRightDrawer();
        Waypoint object = item.getData();

        if(object != null)
        {
            MapObjectSheet sheet = MapObjectSheet.newInstance(object);
            sheet.show(getFragmentManager(),"bottom");
            Bundle object_args = new Bundle();
            object_args.putString("marker_type", "vehicle_marker");
            // The event carries the parameter marker_type with the value "vehicle_marker".
            analytics.logEvent("ask_map_click_item", object_args);
        }
        // Returning false lets the default marker handling continue after the sheet opens.
        return false;
    }

    @Override
    public boolean onClusterClick(Cluster<MapItem> cluster) {
        closeRightDrawer();
        return false;
    }

    @Override
    public void showLocations(LatLng... locations) {
        try{
            // Any exception is only printed and ends further loader updates; it is not rethrown,
            // so the caller continues.
            super.showLocations(locations);
        }catch (Exception exc){
            exc.printStackTrace();
            if(vehicleLoader!=null)
            {
                vehicleLoader.stop();
            }
        }
    }

}
