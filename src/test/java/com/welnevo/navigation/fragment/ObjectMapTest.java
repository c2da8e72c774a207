/*
 * Robolectric tests of the map panes on the main screen. The helpers open the object list or the
 * plain map, select objects and wait until a map shows them. The tests then check markers, how the
 * camera is fitted, icon size by zoom, the right drawer and the chosen map type. The static `main`
 * holds the activity the last helper opened, so `closeScreen` can remove its fragments after each
 * test. Loader threads are found by scanning every thread's stack. Taking the set before and after
 * a map opens singles out the thread that map started.
 */
package com.welnevo.navigation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Geofence;
import com.welnevo.navigation.model.Waypoint;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class ObjectMapTest extends AppTestBase {
    /**
     * Fixed points the tests compare marker positions and camera targets against; ZERO is the
     * (0,0) position that the map leaves off.
     */
    private static final LatLng KAMAZ = new LatLng(56.33, 37.75), VESTA = new LatLng(55.9, 38.1), ZERO = new LatLng(0, 0);

    private static MainActivity main;

    private static MainActivity mainScreen() {
        return main = openMainScreen().get();
    }

    /** Takes the screen's fragments down, so no map's loader outlives its test. */
    @After
    public void closeScreen() {
        // When no helper opened a screen there is nothing to take down.
        if (main != null) {
            androidx.fragment.app.FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
            main.getSupportFragmentManager().getFragments().forEach(ft::remove);
            // Everything is removed in one transaction and committed at once, so the map fragments
            // end before the next test starts; the state-loss variant does not throw if the
            // activity's state is already saved.
            ft.commitNowAllowingStateLoss();
            main = null;
        }
    }

    private static Fragment pane(MainActivity a, int id) {
        // Null when the container holds no fragment, so callers that cast or call on it fail
        // there.
        return a.getSupportFragmentManager().findFragmentById(id);
    }

    private static Fragment left(MainActivity a) {
        return pane(a, R.id.contentMainFragment_left);
    }

    /** Opens the main screen, picks the root folder as the folder screen returns it, waits for the objects. */
    private static MainActivity objectList() {
        MainActivity a = main = openAllObjects();
        // The root folder holds seven objects; the drawer test relies on the same count and on row
        // 2 being the Lada Vesta.
        assertEquals(7, list(a).getAdapter().getCount());
        return a;
    }

    private static ObjectListFragment list(MainActivity a) {
        // The object list is a child fragment of the left pane's fragment, so it is looked up
        // through that fragment's child manager and not the activity's.
        return (ObjectListFragment) left(a).getChildFragmentManager().findFragmentById(R.id.fragObject_frag_objectList);
    }

    /** Selects every object, taps the map button and waits until the map in the given pane shows them. */
    private static VehicleMapFragment showSelected(MainActivity a, int paneId) {
        ((CheckBox) list(a).getView().findViewById(R.id.fragObjList_chb_selectAll)).setChecked(true);
        // With every row checked, the map button replaces the given pane with a VehicleMapFragment
        // for the selection.
        a.findViewById(R.id.fab_goMap).performClick();
        return mapShown(a, paneId);
    }

    private static VehicleMapFragment mapShown(MainActivity a, int paneId) {
        // The pane is read again on each check because the fragment is replaced while the test
        // waits; a zoom above 2 is taken as the sign that the camera has already been fitted to
        // the objects.
        waitFor(() -> pane(a, paneId) instanceof VehicleMapFragment && ((MapFragment) pane(a, paneId)).getGoogleMap() != null
                && ((MapFragment) pane(a, paneId)).getGoogleMap().getCameraPosition().zoom > 2);
        return (VehicleMapFragment) pane(a, paneId);
    }

    /** The object's marker (the renderer titles it with the garage number); its label has no title. */
    private static Marker marker(GoogleMap map, String title) {
        // Returns null when no marker has that title, so a missing object fails at the caller's
        // getPosition or getIcon.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
    }

    private static Set<Thread> loaders() {
        // A thread counts only while one of its stack frames belongs to a class ending in
        // "VehicleLoaderTask"; a loader that has not reached that code yet, or has finished, is
        // not in the set.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("VehicleLoaderTask")))
                .map(java.util.Map.Entry::getKey).collect(Collectors.toSet());
    }

    private static Object drawer(MapFragment map) {
        // Each child of the flipper is tagged "open" or "close", so the tag of the shown child
        // gives the drawer's state.
        return ((ViewFlipper) map.getView().findViewById(R.id.mapFrag_vf_rigthObjectList)).getCurrentView().getTag();
    }

    /** Taps the bottom bar's map item and waits for the plain map to be ready. */
    private static MapFragment plainMap(MainActivity a) {
        ((BottomNavigationView) a.findViewById(R.id.main_bottomBar)).setSelectedItemId(R.id.mi_map);
        // The exact class is compared, so a VehicleMapFragment still in the pane does not end the
        // wait.
        waitFor(() -> left(a).getClass() == MapFragment.class && ((MapFragment) left(a)).getGoogleMap() != null);
        return (MapFragment) left(a);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View v) {
        v.performClick();
        // The condition is true from the start; the call only lets the click's posted work run
        // before the caller asserts.
        waitFor(() -> true);
    }

    @Test
    public void selectedObjectsShowOnMapAndRefresh() {
        MainActivity a = objectList();
        // With nothing selected, the map button shows a toast and the objects pane stays in place.
        tap(a.findViewById(R.id.fab_goMap));
        assertEquals(a.getString(R.string.object_not_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(left(a) instanceof ObjectsFragment);

        // A snapshot is taken before the map opens, so the loader that the map starts can be told
        // apart from threads that already exist.
        Set<Thread> before = loaders();
        VehicleMapFragment map = showSelected(a, R.id.contentMainFragment_left);
        GoogleMap g = map.getGoogleMap();
        // positions come from the server's state; the camera is fitted to all of them
        assertEquals(KAMAZ, marker(g, "Г-101").getPosition());
        // The target is the centre of bounds fitted over all seven objects' positions, not only
        // the two named in this test.
        assertEquals(55.915, g.getCameraPosition().target.latitude, 1e-6);
        assertEquals(37.676, g.getCameraPosition().target.longitude, 1e-6);
        // an object marker has the object's icon; its label shows the garage number
        assertNotNull(marker(g, "Г-101").getIcon());
        // Two markers sit at KAMAZ: the titled object marker and its untitled label.
        assertEquals(2, g.getMarkers().stream().filter(m -> m.getPosition().equals(KAMAZ)).count());
        Set<Thread> started = new HashSet<>(loaders());
        started.removeAll(before);
        // Opening the map starts exactly one new loader thread.
        assertEquals(1, started.size());
        Thread loader = started.iterator().next();

        a.getOnBackPressedDispatcher().onBackPressed();
        // Going back must both restore the objects pane and end the loader, so a left map leaves
        // no thread running.
        waitFor(() -> left(a) instanceof ObjectsFragment && !loader.isAlive());
    }

    @Test
    public void markerTapShowsObjectAndMapTapClosesDrawer() {
        MainActivity a = objectList();
        VehicleMapFragment map = showSelected(a, R.id.contentMainFragment_left);
        map.getGoogleMap().clickMarker(marker(map.getGoogleMap(), "Г-101"));
        // The object sheet is added under the tag "bottom"; the wait ends once a MapObjectSheet
        // holds that tag.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("bottom") instanceof MapObjectSheet);
        View sheet = a.getSupportFragmentManager().findFragmentByTag("bottom").getView();
        // The sheet's icon is the same drawable resource the object's marker uses, checked through
        // the shadow's source resource id.
        assertEquals(R.drawable.ic_tp3, shadowOf(((ImageView) sheet.findViewById(R.id.bottomSheetMap_img_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("КамАЗ 65115", text(sheet, R.id.bottomSheetMap_tv_objName));
        assertEquals("Топливо: 274 л.", text(sheet, R.id.bottomSheetMap_tv_fuel));
        assertEquals("Скорость: 0,0 км/ч", text(sheet, R.id.bottomSheetMap_tv_speed));
        assertEquals("Широта: 56,330000", text(sheet, R.id.bottomSheetMap_tv_lat));
        assertEquals("Долгота: 37,750000", text(sheet, R.id.bottomSheetMap_tv_lon));

        // Opening the drawer directly lets the test show that a tap on the map, not on a marker,
        // closes it.
        map.toggleRightDrawer();
        assertEquals("open", drawer(map));
        map.getGoogleMap().clickMap(VESTA);
        assertEquals("close", drawer(map));
    }

    @Test
    public void rightDrawerListsObjectsAndCentresOnTapped() {
        MainActivity a = objectList();
        VehicleMapFragment map = showSelected(a, R.id.contentMainFragment_left);
        // The toolbar's drawer item toggles the right drawer open.
        shadowOf(a).clickMenuItem(R.id.tb_btn_rightDrawer);
        waitFor(() -> true);
        assertEquals("open", drawer(map));
        ListView objects = map.getView().findViewById(R.id.rightObjectList_lv_objects);
        assertEquals(7, objects.getCount());
        int vesta = 2;
        assertEquals("Lada Vesta", text(objects.getAdapter().getView(vesta, null, objects), R.id.objectItemRightView_tv_name));
        shadowOf(objects).performItemClick(vesta);
        // Tapping a row centres the camera on that object at zoom 13 and closes the drawer, the
        // same as showLocations with one point.
        assertEquals(VESTA, map.getGoogleMap().getCameraPosition().target);
        assertEquals(13f, map.getGoogleMap().getCameraPosition().zoom, 0f);
        assertEquals("close", drawer(map));
        shadowOf(a).clickMenuItem(R.id.tb_btn_rightDrawer);
        // Two more taps open and close the drawer again, so the item toggles and does not only
        // open it.
        shadowOf(a).clickMenuItem(R.id.tb_btn_rightDrawer);
        assertEquals("close", drawer(map));
    }

    @Test
    public void mapTypeIsChosenMarkedAndKept() {
        MainActivity a = mainScreen();
        BottomNavigationView bar = a.findViewById(R.id.main_bottomBar);
        MapFragment map = plainMap(a);
        View v = map.getView();
        // The change-type checkbox shows the chooser, which must be visible before a type can be
        // tapped.
        tap(v.findViewById(R.id.map_cb_changeType));
        assertEquals(View.VISIBLE, v.findViewById(R.id.map_type_chooser).getVisibility());
        tap(v.findViewById(R.id.satellite_map));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getGoogleMap().getMapType());
        // The chosen type gets its selected image and colour while the others keep their default
        // image.
        assertEquals(R.drawable.gmwtv_map_satellite_selected, shadowOf(((ImageView) v.findViewById(R.id.satellite_map)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.gmwtv_map_default, shadowOf(((ImageView) v.findViewById(R.id.default_map)).getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(a, R.color.gmwtv_selected), ((TextView) v.findViewById(R.id.satellite_text)).getCurrentTextColor());

        // Leaving for the objects pane and coming back through the bar must keep the satellite
        // type on the new map.
        bar.setSelectedItemId(R.id.mi_objects);
        waitFor(() -> left(a) instanceof ObjectsFragment);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, plainMap(a).getGoogleMap().getMapType());
    }

    @Test
    public void plainMapFromBottomBar() {
        MainActivity a = mainScreen();
        // The map opened from the bottom bar has no objects to show, so it carries no markers.
        assertTrue(plainMap(a).getGoogleMap().getMarkers().isEmpty());
        assertEquals(a.getString(R.string.title_fragment_map), a.getSupportActionBar().getTitle().toString());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletShowsListAndMapSideBySide() {
        // On a large landscape screen the list stays on the left and a plain map fills the right
        // pane.
        MainActivity a = objectList();
        assertTrue(left(a) instanceof ObjectsFragment);
        assertSame(MapFragment.class, pane(a, R.id.contentMainFragment_right).getClass());
        // Showing the selection replaces only the right pane; the object list remains on the left.
        VehicleMapFragment map = showSelected(a, R.id.contentMainFragment_right);
        assertTrue(left(a) instanceof ObjectsFragment);
        assertEquals(KAMAZ, marker(map.getGoogleMap(), "Г-101").getPosition());
    }

    /** showLocations: nothing for none or only (0,0) (the drawer stays open), zoom 13 on one, (0,0) left out of a fit; showObjects alike. */
    @Test
    public void showLocationsCases() {
        MapFragment map = plainMap(mainScreen());
        GoogleMap g = map.getGoogleMap();
        // The camera position object is kept so that assertSame can show later calls did not move
        // the camera.
        Object start = g.getCameraPosition();
        map.toggleRightDrawer();
        map.showLocations();
        // Neither no points nor (0,0) alone moves the camera, and the drawer opened just before
        // stays open.
        map.showLocations(ZERO);
        assertSame(start, g.getCameraPosition());
        assertEquals("open", drawer(map));
        map.showLocations(VESTA);
        assertEquals(VESTA, g.getCameraPosition().target);
        assertEquals(13f, g.getCameraPosition().zoom, 0f);
        assertEquals("close", drawer(map));
        // ZERO is dropped from the fit: the centre of KAMAZ and VESTA is (56.33 + 55.9) / 2 =
        // 56.115 and (37.75 + 38.1) / 2 = 37.925.
        map.showLocations(ZERO, KAMAZ, VESTA);
        assertEquals(56.115, g.getCameraPosition().target.latitude, 1e-9);
        assertEquals(37.925, g.getCameraPosition().target.longitude, 1e-9);
        Object fitted = g.getCameraPosition();
        // The drawer was closed by the earlier move and is opened again, so the next calls can
        // show they leave it open.
        map.toggleRightDrawer();
        map.showLocations(ZERO, ZERO);
        // showObjects with these two geofences also leaves the fitted camera and the drawer as
        // they were.
        map.showObjects(new ArrayList<>(Arrays.asList(new Geofence(0, 0, 0, 0), new Geofence(60, 0, 0, 0))));
        assertSame(fitted, g.getCameraPosition());
        assertEquals("open", drawer(map));
    }

    /** An object at (0,0) gets no marker and is left out of the fit; a fit with nothing left keeps the camera and the loader. */
    @Test
    public void objectsAtZeroAreLeftOff() {
        MainActivity a = mainScreen();
        // Only the first waypoint has a position on the map; the second stands for an object
        // placed at (0,0).
        ArrayList<Waypoint> objects = new ArrayList<>(Arrays.asList(new Waypoint("1003", "Lada Vesta", "1"), new Waypoint("999", "Нет данных", "0")));
        Set<Thread> before = loaders();
        a.switchLeftFragment(MapFragment.create(objects, "mobileObjects"), true);
        VehicleMapFragment map = mapShown(a, R.id.contentMainFragment_left);
        GoogleMap g = map.getGoogleMap();
        // Two markers: the positioned object's icon and its label, with nothing for the object at
        // (0,0).
        assertEquals(2, g.getMarkers().size());
        assertTrue(g.getMarkers().stream().allMatch(m -> m.getPosition().equals(VESTA)));
        assertEquals(VESTA, g.getCameraPosition().target);
        Set<Thread> started = new HashSet<>(loaders());
        started.removeAll(before);
        // A fit over nothing but (0,0) points keeps the camera on VESTA.
        map.showLocations(ZERO, ZERO);
        assertEquals(VESTA, g.getCameraPosition().target);
        // The loader this map started is still running after the empty fit.
        assertTrue(!started.isEmpty() && started.stream().allMatch(Thread::isAlive));
    }

    /** The object's icon is sized 10 * (21 - zoom) percent, kept within 50..100. */
    @Test
    public void iconSizeFollowsZoomWithinRange() {
        MainActivity a = objectList();
        VehicleMapFragment map = showSelected(a, R.id.contentMainFragment_left);
        GoogleMap g = map.getGoogleMap();
        // A size of 100 percent gives the reference width the other sizes are checked against.
        int full = AskApplication.createMapIcon(a, R.drawable.ic_tp1, 100).getWidth();
        // At the zoom of the first fit, 10 * (21 - zoom) is at least 100, so the icon is drawn at
        // full width.
        assertEquals(full, marker(g, "Л-17").getIcon().getBitmap().getWidth());
        map.showLocations(VESTA);
        // Zoom 13 gives 10 * (21 - 13) = 80 percent of the full width.
        assertEquals((int) (full * 0.8f), marker(g, "Л-17").getIcon().getBitmap().getWidth());
        map.showLocations(VESTA, VESTA);
        // Bounds of a single point zoom in so far that 10 * (21 - zoom) falls below 50, so the
        // floor of 50 percent applies.
        assertEquals((int) (full * 0.5f), marker(g, "Л-17").getIcon().getBitmap().getWidth());
        // each object once with its label: the labels of earlier renders are gone
        assertEquals(14, g.getMarkers().size());
    }
}
