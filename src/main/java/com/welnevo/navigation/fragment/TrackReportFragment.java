/*
 * Builds movement tracks for several objects over a time interval and shows them on a map.
 * onCreateView puts an object list and an interval picker into child containers and applies any
 * preselected positions; build checks the selection and starts TrackReportTask. The task copies
 * the selected objects and interval bounds on the UI thread, fetches routes in the background,
 * then places a map of them in the right pane on tablets or swaps it into the left pane on phones.
 */
package com.welnevo.navigation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Route;
import com.welnevo.navigation.model.Waypoint;
import com.welnevo.navigation.task.BaseAsyncTask;

import java.util.ArrayList;

/**
 * selectedPositions, analytics and build come from BaseMapFragment; this class supplies only the
 * track-specific parts.
 */
public class TrackReportFragment extends BaseMapFragment {
    ObjectListFragment objectFragment;
    TimeIntervalFragment timeIntervalFragment;

    /**
     * Called by the system to draw fragment visual representation.
     *
     * @param inflater           Object used for visual object construction based on layout xml file.
     * @param container          Container for all fragment UI elements.
     * @param savedInstanceState A Bundle with data.
     * @return View containing hierarchy of UI elements.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_build_track, container, false);

        setHasOptionsMenu(true); // to report to activity about const menu.

        objectFragment = ObjectListFragment.newInstance(SelectionAdapter.SELECTION_MULTI);
        timeIntervalFragment = new TimeIntervalFragment();

        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.add(R.id.buildTrack_frame_object, objectFragment);
        fm.add(R.id.buildTrack_frag_timeInterval, timeIntervalFragment);
        fm.commit();

        Bundle args = getArguments();
        // Without arguments, the inherited selectedPositions keeps its current value and is
        // applied only if non-null.
        if (args != null) selectedPositions = args.getIntegerArrayList("selectedItemIndex");
        if (selectedPositions != null) objectFragment.setSelectedPositions(selectedPositions);

        return view;
    }

    /**
     * Called by the system to fill gap in main menu.
     * And complete management menu items.
     *
     * @param menu     Menu to fill in.
     * @param inflater Object used to create menu object based on xml file.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuHelper.setupMenu(menu, ((AppCompatActivity) getActivity()).getSupportActionBar(), R.string.title_fragment_track, false, false, false, true);
    }

    @Override
    public void build() {
        // The selection is read again here, so changes made in the object list since creation
        // count; nothing is fetched for an empty one.
        selectedPositions = objectFragment.getSelectedPositions();
        if (selectedPositions.size() == 0) {
            AskApplication.showToastRes(R.string.object_not_selected, Toast.LENGTH_SHORT);
            return;
        }
        new TrackReportTask(getContext()).execute();
        // newInstance always sets arguments, so the "from_bar" event marks fragments created
        // through it.
        if (getArguments() == null) {
            analytics.logEvent("ask_build_track", null);
        } else {
            analytics.logEvent("ask_build_track_from_bar", null);
        }
    }

    class TrackReportTask extends BaseAsyncTask<Void, Void, ArrayList<Route>> {
        ArrayList<Waypoint> objects;
        /**
         * Filled in onPreExecute on the UI thread, so doInBackground never touches the child
         * fragments.
         */
        String beginTime, endTime;
        ProgressDialog progressDialog;

        public TrackReportTask(Context context) {
            super(context);
        }

        @Override
        protected ArrayList<Route> doInBackground(Void... params) {
            // A null result is handled in onPostExecute as a failed load.
            return DataRepository.getHistory(objects, beginTime, endTime);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            objects = objectFragment.getSelectedObjects();
            beginTime = timeIntervalFragment.getBeginInterval().toUtcString();
            endTime = timeIntervalFragment.getEndInterval().toUtcString();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.pd_message));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<Route> result) {
            super.onPostExecute(result);
            // Null means the fetch failed and only a toast is shown; otherwise the map gets the
            // routes, the "tracks" label and the interval start as a Date, on the right pane for
            // tablets and the left pane for phones.
            if (result == null) {
                AskApplication.showToastRes(R.string.loading_fail, Toast.LENGTH_SHORT);
            } else if (AskApplication.isTablet()) {
                ((MainActivity) getActivity()).setRightFragment(MapFragment.create(result, "tracks", timeIntervalFragment.getBeginInterval().toDate()));
            } else {
                ((MainActivity) getActivity()).switchLeftFragment(MapFragment.create(result, "tracks", timeIntervalFragment.getBeginInterval().toDate()), true);
            }
            // Dismissed after each branch, failure included.
            progressDialog.dismiss();
        }
    }

    /**
     * The selected positions are stored under the key that onCreateView reads them back from.
     */
    public static TrackReportFragment newInstance(ArrayList<Integer> selectedPositions) {
        TrackReportFragment trackreportFragment = new TrackReportFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("selectedItemIndex", selectedPositions);
        trackreportFragment.setArguments(bundle);
        return trackreportFragment;
    }
}
