/*
 * Drives the main activity's track feature under Robolectric: each UI test logs in, selects rows
 * in the all-objects list, opens the track builder and then either builds tracks or works its time
 * pickers. Built tracks are checked on the map (polylines, start/end markers, camera), in the
 * right-hand route list, in the bottom sheet and on its seek-bar playback. The helpers share the
 * activity field, which openTrackBuilder sets, so left and tracksIn only work after that call. The
 * last test feeds a JSON document straight to the response parser.
 */
package com.welnevo.navigation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.api.ResponseParser;
import com.welnevo.navigation.model.Geofence;
import com.welnevo.navigation.model.Route;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrackTest extends AppTestBase {
    /**
     * Set only by openTrackBuilder; every fragment and view lookup below goes through it.
     */
    private MainActivity activity;

    private Fragment left() {
        // On the default layout the builder and the track screen both replace this left pane.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_left);
    }

    /** The track screen in the given pane once its map is ready, else null. */
    private TrackControllerFragment tracksIn(int pane) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(pane);
        // Yields null both while the pane holds another fragment and while the map is not ready,
        // so one waitFor on a non-null result covers the fragment swap and the map setup.
        return f instanceof TrackControllerFragment && ((TrackControllerFragment) f).getGoogleMap() != null ? (TrackControllerFragment) f : null;
    }

    /** Logs in, picks the folder of all objects, taps the given rows and opens "build track". */
    private TrackReportFragment openTrackBuilder(int... rows) {
        activity = openAllObjects();
        ListView list = activity.findViewById(R.id.fragObj_lv_objects);
        // Each listed row is clicked once, in order; with no rows nothing is selected, which
        // emptySelectionShowsNotSelected relies on.
        for (int row : rows) shadowOf(list).performItemClick(row);
        shadowOf(activity).clickMenuItem(R.id.menu_tb_buildTrack);
        waitFor(() -> left() instanceof TrackReportFragment);
        TrackReportFragment builder = (TrackReportFragment) left();
        // Holds back until the builder's own object list has at least one item, so callers never
        // act on an empty list.
        waitFor(() -> builder.objectFragment.getAdapter().getCount() > 0);
        return builder;
    }

    /** Builds the tracks of the given rows (today) and returns the shown track screen once its map is ready. */
    private TrackControllerFragment buildTracks(int... rows) {
        return buildTracksIn(R.id.contentMainFragment_left, rows);
    }

    /**
     * The pane is a parameter so the tablet test can look for the track screen in the right pane
     * instead of the left.
     */
    private TrackControllerFragment buildTracksIn(int pane, int... rows) {
        openTrackBuilder(rows);
        shadowOf(activity).clickMenuItem(R.id.tb_btn_build);
        waitFor(() -> tracksIn(pane) != null);
        return tracksIn(pane);
    }

    private static ListView routeList(TrackControllerFragment tracks) {
        return tracks.getView().findViewById(R.id.rightObjectList_lv_objects);
    }

    private static Route tapRoute(TrackControllerFragment tracks, int row) {
        shadowOf(routeList(tracks)).performItemClick(row);
        waitFor(() -> true);
        // Reads the item back from the adapter after the click, so callers get the Route the row
        // stands for.
        return (Route) routeList(tracks).getAdapter().getItem(row);
    }

    private static BottomSheetBehavior<View> sheet(TrackControllerFragment tracks) {
        return BottomSheetBehavior.from(tracks.getView().findViewById(R.id.bottomSheetTrackControl_bottomSheet));
    }

    /** The sheet's state once it has settled (a laid-out sheet slides there). */
    private static int sheetState(TrackControllerFragment tracks) {
        // The main looper's clock is advanced two seconds so the sheet's slide can finish; read
        // straight away, the state could still be STATE_SETTLING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return sheet(tracks).getState();
    }

    @Test
    public void buildsTracksOfSelectedObjects() {
        TrackControllerFragment tracks = buildTracks(0, 1);
        GoogleMap map = tracks.getGoogleMap();
        // Two routes give two polylines and four markers, a start and an end marker per route,
        // stored route by route: route i has its start at index 2i and its end at 2i+1, so route 1
        // uses markers 2 and 3.
        assertEquals(2, map.getPolylines().size());
        assertEquals(4, map.getMarkers().size());
        ListView list = routeList(tracks);
        waitFor(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            Route route = (Route) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(route.getInfo().getTitle(), ((TextView) row.findViewById(R.id.objectItemRightView_tv_name)).getText().toString());
            // The icon is compared by the resource id its drawable was created from, not by
            // pixels.
            assertEquals(route.getInfo().getIconRes(), shadowOf(((ImageView) row.findViewById(R.id.objectItemRightView_img_icon)).getDrawable()).getCreatedFromResId());
            ArrayList<LatLng> points = new ArrayList<>();
            for (Geofence p : route.getPoints()) points.add(p.getLocation());
            assertEquals(points, map.getPolylines().get(i).getPoints());
            assertEquals(points.get(0), map.getMarkers().get(2 * i).getPosition());
            assertEquals(points.get(points.size() - 1), map.getMarkers().get(2 * i + 1).getPosition());
        }
    }

    /**
     * The sw600dp qualifier picks the tablet layout, in which the built track screen appears in
     * the right pane.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletTracksOpenInRightPane() {
        TrackControllerFragment tracks = buildTracksIn(R.id.contentMainFragment_right, 0);
        assertEquals(1, tracks.getGoogleMap().getPolylines().size());
    }

    @Test
    public void emptySelectionShowsNotSelected() {
        openTrackBuilder();
        shadowOf(activity).clickMenuItem(R.id.tb_btn_build);
        // With nothing selected, building shows a toast, and the following check shows the builder
        // stays in the left pane.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.object_not_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(left() instanceof TrackReportFragment);
    }

    @Test
    public void pickersChangeTheInterval() {
        TrackReportFragment builder = openTrackBuilder(0);
        TimeIntervalFragment interval = builder.timeIntervalFragment;
        Calendar today = Calendar.getInstance();
        // The builder starts on today's date at 00:00.
        assertEquals(today.get(Calendar.DAY_OF_MONTH), interval.getBeginInterval().toCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals("00:00", interval.getBeginInterval().getTimeString());

        interval.getView().findViewById(R.id.et_beginningDate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2024, 2, 5) is 5 March 2024, which the field
        // shows as "05.03.24".
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("05.03.24", ((EditText) interval.getView().findViewById(R.id.et_beginningDate)).getText().toString());

        interval.getView().findViewById(R.id.et_endingTime).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("07:30", ((EditText) interval.getView().findViewById(R.id.et_endingTime)).getText().toString());
        // Only the end time was changed, so the begin time stays 00:00; the expected "03" and "05"
        // need getMonth and getDay to print two digits.
        assertEquals("2024-03-05 00:00", String.format("%s-%s-%s %s", interval.getBeginInterval().getYear(),
                interval.getBeginInterval().getMonth(), interval.getBeginInterval().getDay(), interval.getBeginInterval().getTimeString()));
        assertEquals("07:30", interval.getEndInterval().getTimeString());
    }

    @Test
    public void tappingRouteHighlightsItAndPlaysItBack() {
        TrackControllerFragment tracks = buildTracks(0, 1);
        Route first = tapRoute(tracks, 0);
        Route second = (Route) routeList(tracks).getAdapter().getItem(1);
        Polyline firstLine = tracks.getGoogleMap().getPolylines().get(0);
        Polyline secondLine = tracks.getGoogleMap().getPolylines().get(1);
        int selected = ContextCompat.getColor(activity, R.color.color_track_select);
        // Only the tapped route's line takes the selection colour; the other keeps its own colour.
        assertEquals(selected, firstLine.getColor());
        assertNotEquals(selected, secondLine.getColor());
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (Geofence p : first.getPoints()) bounds.include(p.getLocation());
        // The camera is expected at the centre of the bounds of all the tapped route's points.
        assertEquals(bounds.build().getCenter(), tracks.getGoogleMap().getCameraPosition().target);
        // Tapping a route expands the control sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(tracks));

        tapRoute(tracks, 1);
        // Selecting another route moves the highlight and takes it off the first line.
        assertEquals(selected, secondLine.getColor());
        assertNotEquals(selected, firstLine.getColor());

        SeekBar bar = tracks.getView().findViewById(R.id.bottomSheetTrackControl_sb_trackControl);
        Button play = tracks.getView().findViewById(R.id.bottomSheetTrackControl_btn_play);
        // One seek-bar step per point, so a route of n points gives a maximum of n - 1.
        assertEquals(second.getPoints().size() - 1, bar.getMax());
        play.performClick();
        // The play button's tag is TRUE while playing and FALSE when stopped, so this waits until
        // playback reaches the last point and stops by itself.
        waitFor(() -> bar.getProgress() == bar.getMax() && Boolean.FALSE.equals(play.getTag()));
        Marker position = tracks.getGoogleMap().getMarkers().get(4);
        assertEquals(second.getEnd(), position.getPosition());
        // Index 4 holds the playback position marker, added after the four start and end markers;
        // a total of five shows that playback adds only one marker.
        assertEquals(5, tracks.getGoogleMap().getMarkers().size());
    }

    @Test
    public void seekBarShowsPointTimeAndPosition() {
        TrackControllerFragment tracks = buildTracks(0);
        Route route = tapRoute(tracks, 0);
        SeekBar bar = tracks.getView().findViewById(R.id.bottomSheetTrackControl_sb_trackControl);
        // Progress 5 picks the sixth point; its shown time is the screen's startDate argument plus
        // that point's offset, printed with Date.toString.
        bar.setProgress(5);
        Date begin = (Date) tracks.getArguments().getSerializable("startDate");
        Geofence point = route.getPoints().get(5);
        assertEquals(new Date(begin.getTime() + point.getTimeOffsetMillis()).toString(),
                ((TextView) tracks.getView().findViewById(R.id.bottomSheetTrackControl_tv_time)).getText().toString());
        assertEquals(point.getLocation(), tracks.getGoogleMap().getMarkers().get(2).getPosition());
        // With one route, markers 0 and 1 are its start and end and index 2 is the position
        // marker, so three in all.
        assertEquals(3, tracks.getGoogleMap().getMarkers().size());
    }

    @Test
    public void pauseStopsPlaybackAndNewRouteRestartsBar() {
        TrackControllerFragment tracks = buildTracks(0, 1);
        tapRoute(tracks, 0);
        SeekBar bar = tracks.getView().findViewById(R.id.bottomSheetTrackControl_sb_trackControl);
        Button play = tracks.getView().findViewById(R.id.bottomSheetTrackControl_btn_play);
        play.performClick();
        assertEquals(Boolean.TRUE, play.getTag());
        // At least two steps are played before the second click pauses playback.
        waitFor(() -> bar.getProgress() >= 2);
        play.performClick();
        assertEquals(Boolean.FALSE, play.getTag());
        waitFor(() -> true);
        int stopped = bar.getProgress();
        // After a 300 ms wait the progress must not have moved; stopped < max shows the pause
        // stopped playback before it reached the end.
        long until = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(stopped, bar.getProgress());
        assertTrue(stopped < bar.getMax());

        Route second = tapRoute(tracks, 1);
        // Choosing another route resets the bar to 0 and sizes it to that route's points.
        assertEquals(0, bar.getProgress());
        assertEquals(second.getPoints().size() - 1, bar.getMax());
    }

    @Test
    public void markerTapExpandsSheetOnceTrackShown() {
        TrackControllerFragment tracks = buildTracks(0);
        GoogleMap map = tracks.getGoogleMap();
        map.clickMarker(map.getMarkers().get(0));
        // A marker tap before any route has been tapped must not expand the sheet.
        assertNotEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(tracks));
        tapRoute(tracks, 0);
        sheet(tracks).setState(BottomSheetBehavior.STATE_COLLAPSED); // the user drags it down
        // setState stands in for the user dragging the sheet down, so the later marker tap has to
        // expand it again.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState(tracks));
        map.clickMarker(map.getMarkers().get(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState(tracks));
    }

    @Test
    public void trackPointWithoutSpeedKeepsItsTrack() throws Exception {
        // The first point's fifth value is JSON null and it has six values, the second only five;
        // the parser must still keep the track and both its points.
        JSONObject json = new JSONObject("{\"tracks\":[{\"id\":\"1001\",\"points\":[[0,56.3,37.7,150,null,90],[60,56.31,37.71,150,40]]}]}");
        ArrayList<Route> tracks = ResponseParser.parseTracks(new ArrayList<>(), json);
        assertEquals(1, tracks.size());
        assertEquals(2, tracks.get(0).getPoints().size());
    }
}
