/*
 * Extends the map screen with track playback. onMapReady draws each Route from the "tracks"
 * argument with start and end markers and lists it in the right-side list, and showTrack loads one
 * route into the seek bar and bottom sheet. The seek bar's tag holds the current Route, and each
 * progress change moves the single position marker to the point with that index and shows its time
 * as startDate plus the point's offset. The play button toggles a PlaybackTask that advances the
 * seek bar one point every 50 ms; the button's tag records whether playback runs.
 */
package com.welnevo.navigation.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Route;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TrackControllerFragment extends MapFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, GoogleMap.OnMarkerClickListener  {

    private SeekBar progressBar;
    private TextView timeView;
    private LinearLayout bottomSheet;
    /**
     * Null when no playback runs; at most one task is kept here.
     */
    private PlaybackTask playbackTask;
    /**
     * A single marker is reused for every position; addPositionMarker creates it on first use.
     */
    private Marker positionMarker;
    private Button playButton;
    private Bitmap trackIcon;
    /**
     * Read from the "startDate" argument in onMapReady; updateTimeLabel needs it to be set.
     */
    private Date startDate;


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Progress bar move.
     * Display new position on map and time
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // showTrack sets the range to 0 through size-1, so progress indexes the points directly;
        // PlaybackTask's programmatic changes also arrive here and move the marker the same way.
        Route route = (Route) seekBar.getTag();
        positionMarker = addPositionMarker(route.getPoints().get(progress).getLocation());
        updateTimeLabel(route.getPoints().get(progress).getTimeOffsetMillis());
    }

    /**
     * Progress bar move end
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}


    /**
     * Track view
     */
    private void drawTrack(Route route)
    {
        com.google.android.gms.maps.model.PolylineOptions trackPolyline = route.buildPolylineOptions();

        MarkerOptions marker = new MarkerOptions();
        marker.position(route.getStart());
        marker.icon(BitmapDescriptorFactory.fromBitmap(AskApplication.drawableToBitmap(R.drawable.ic_start_track_24dp)));
        // The anchor is a fraction of the icon size: 0.5, 0.9 puts the point at the horizontal
        // centre near the bottom, while the end marker below uses 0.2 horizontally.
        marker.anchor(0.5f, 0.9f);
        googleMap.addMarker(marker);

        MarkerOptions endMarker = new MarkerOptions();
        endMarker.position(route.getEnd());
        endMarker.icon(BitmapDescriptorFactory.fromBitmap(AskApplication.drawableToBitmap(R.drawable.ic_finish_track_24dp)));
        endMarker.anchor(0.2f, 0.9f);
        googleMap.addMarker(endMarker);
        showObjects(route.getPoints());
        // The polyline is added after both markers, and its handle is stored on the route.
        route.setPolyline(googleMap.addPolyline(trackPolyline));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a running task so its loop ends at the next isCancelled check or interrupted
        // sleep.
        stopPlayback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = view.findViewById(R.id.bottomSheetTrackControl_sb_trackControl);
        bottomSheet = view.findViewById(R.id.bottomSheetTrackControl_bottomSheet);
        timeView = view.findViewById(R.id.bottomSheetTrackControl_tv_time);

        playButton = view.findViewById(R.id.bottomSheetTrackControl_btn_play);

        playButton.setBackground(AskApplication.loadDrawable(R.drawable.ic_play_24dp));
        playButton.setOnClickListener(this);
        // The tag starts as false so that onClick's boolean cast finds a value before any
        // playback.
        playButton.setTag(false);

        return view;
    }

    /**
     * Show selected track on map
     */
    public void showTrack(Route route)
    {
        // Any running playback is cancelled first, because that task read the progress and max of
        // the previous route.
        stopPlayback();

        // Size minus one keeps every progress value a valid point index: 120 points give 0 to 119.
        progressBar.setMax(route.getPoints().size()-1);
        progressBar.setOnSeekBarChangeListener(this);
        // The tag is set before setProgress, so a callback from setProgress reads the new route.
        progressBar.setTag(route);
        progressBar.setProgress(0);

        // The icon must exist before addPositionMarker, which uses trackIcon for the marker.
        trackIcon = AskApplication.createMapIcon(getContext(), route.getInfo().getIconRes(),75);
        positionMarker = addPositionMarker(route.getPoints().get(0).getLocation());

        // The sheet now expands because positionMarker has just been set.
        expandSheet();

        playButton.setBackgroundResource(R.drawable.ic_play_24dp);
        playButton.setTag(false);
    }

    private Marker addPositionMarker(LatLng location)
    {
        if(positionMarker==null)
        {
            MarkerOptions marker = new MarkerOptions();
            marker.position(location);
            marker.icon(BitmapDescriptorFactory.fromBitmap(trackIcon));
            return googleMap.addMarker(marker);
        }
        else
        {
            positionMarker.setPosition(location);
            positionMarker.setIcon(BitmapDescriptorFactory.fromBitmap(trackIcon));
            positionMarker.setTitle(location.toString());
            positionMarker.showInfoWindow();
            return positionMarker;
        }
    }

    private void updateTimeLabel(int offsetMillis)
    {
        // Example: a start of 10:00:00 and an offset of 90000 ms give 10:01:30; Date.toString
        // prints it in the default time zone.
        long startMillis = startDate.getTime();
        Date updated = new Date();
        updated.setTime(startMillis+offsetMillis);
        timeView.setText(updated.toString());
    }


    @Override
    public void onMapReady(GoogleMap map)
    {
        super.onMapReady(map);
        Bundle args = getArguments();

        if(args!=null)
        {
            // Both arguments are optional; without "tracks" nothing is drawn.
            ArrayList<Route> tracks = args.getParcelableArrayList("tracks");
            startDate = (Date)args.getSerializable("startDate");

            if(tracks!=null)
            {
                // Each route is drawn and added to the new right-side list, which is refreshed
                // once after the loop.
                objectListFragment = RightObjectListFragment.newObjectsFragment(this);
                for(Route route : tracks)
                {
                    drawTrack(route);
                    objectListFragment.addItem(route);
                }
                objectListFragment.refresh();
            }
            if(objectListFragment!=null) addObjectListFragment();
        }

        // A click on any marker, including the start and end markers, expands the sheet.
        googleMap.setOnMarkerClickListener(this);
    }

    @Override
    public void showLocations(LatLng... locations)
    {
        super.showLocations(locations);
        collapseSheet();
    }

    private void collapseSheet()
    {
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // collapsed state
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void expandSheet()
    {
        // Before any track is shown positionMarker is null, so the sheet keeps its state and no
        // event is logged.
        if(positionMarker!=null)
        {
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // expanded state
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            analytics.logEvent("ask_show_track_controller",null);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        expandSheet();
        // Returning false keeps the map's default marker click handling, which moves the camera
        // and opens the info window.
        return false;
    }

    @Override
    public void onClick(View view) {
       switch(view.getId())
       {
           case R.id.bottomSheetTrackControl_btn_play:
               // The tag holds the playback flag that startPlayback and stopPlayback maintain.
               boolean playing = (boolean)view.getTag();

               if(playing)
               {
                   stopPlayback();
               }
               else {
                   startPlayback();
               }
               break;
           default:

       }
    }

    private void startPlayback()
    {
        playbackTask = new PlaybackTask();
        // SERIAL_EXECUTOR runs tasks one at a time, so playback starts only after any task queued
        // before it.
        playbackTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        playButton.setBackgroundResource(R.drawable.ic_pause_24dp);
        playButton.setTag(true);
    }


    private void stopPlayback()
    {
        if(playbackTask!=null)
        {
            // cancel(true) interrupts the sleeping thread, and the loop then breaks; a cancelled
            // task does not get onPostExecute.
            playbackTask.cancel(true);
            playbackTask=null;
        }
        // The button is reset even when no task was running.
        playButton.setBackgroundResource(R.drawable.ic_play_24dp);
        playButton.setTag(false);
    }

    private class PlaybackTask extends AsyncTask<Void,Integer,Void> {
        private int progress;
        private int max;
        @Override
        protected Void doInBackground(Void... voids) {
            // Example: from progress 10 with max 99 there are 89 steps, about 4.45 seconds at 50
            // ms each, ending at 99.
            while(progress<max && !isCancelled())
            {
                progress++;
                publishProgress(progress);
                try{
                    TimeUnit.MILLISECONDS.sleep(50);
                }catch (InterruptedException exc)
                {
                    break;
                }

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the loop starts, so playback continues from the
            // current seek position.
            progress = progressBar.getProgress();
            max = progressBar.getMax();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Setting the progress triggers onProgressChanged, which moves the marker and updates
            // the time.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Resets the button when playback reaches the last point.
            stopPlayback();
        }
    }

}
