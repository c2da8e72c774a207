/*
 * Hosts an ObjectListFragment in multi-selection mode as a child and turns its selection into
 * actions. The map button opens a map of the selected waypoints, and the toolbar items open track,
 * report or schedule screens built from the selected positions or objects. Before navigating away
 * it copies the list's selected positions into selectedPositions; when the view is created again,
 * a new list fragment receives them and restores the selection after its first load. The toolbar
 * search view filters the list through SearchTextListener, and analytics events are logged for map
 * and search actions.
 */
package com.welnevo.navigation.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.listener.SearchTextListener;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ObjectsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    private ObjectListFragment listFragment;
    /**
     * Kept in the fragment instance across view recreation; null until the first navigation or
     * menu action.
     */
    private ArrayList<Integer> selectedPositions;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registers this fragment as having an options menu, so onCreateOptionsMenu is called.
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setLeftFragment(this);
        View view = inflater.inflate(R.layout.fragment_objects, container, false);
        getActivity().getIntent();
        // A new child is created on every onCreateView, so only what selectedPositions carries
        // survives from the previous list.
        listFragment = ObjectListFragment.newInstance(SelectionAdapter.SELECTION_MULTI);
        androidx.fragment.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragObject_frag_objectList, listFragment);
        // commit is asynchronous, so the child has not yet created its view when this method
        // returns.
        ft.commit();

        FloatingActionButton mapButton = view.findViewById(R.id.fab_goMap);
        mapButton.setOnClickListener(this);

        if(selectedPositions!=null)
        {
            // This only stores the list in the child; setObjects applies it once the child's first
            // load finishes, so passing it before the child's view exists is enough.
            listFragment.setSelectedPositions(selectedPositions);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Positions are captured for every menu item, including ones not handled below, so a later
        // return to this screen restores them.
        selectedPositions = listFragment.getSelectedPositions();

        switch(id) {
            case R.id.menu_tb_buildTrack:
                androidx.fragment.app.Fragment fragment = TrackReportFragment.newInstance(selectedPositions);
                ((MainActivity)getActivity()).switchLeftFragment(fragment,true);
                break;
            case R.id.menu_tb_buildReport:
                fragment = ReportFragment.newInstance(selectedPositions);
                // On tablets the report opens in the right pane, as it moves the object list to the
                // left one; otherwise it replaces the left one.
                if(AskApplication.isTablet())
                {
                    ((MainActivity) getActivity()).setRightFragment(fragment);
                }
                else {
                    ((MainActivity)getActivity()).switchLeftFragment(fragment,true);
                }
                break;
            case R.id.menu_tb_buildSchedule:
                // The schedule screen receives the Waypoint objects themselves rather than their
                // positions.
                fragment = ScheduleFragment2.newInstance(listFragment.getSelectedObjects());
                ((MainActivity)getActivity()).switchLeftFragment(fragment,true);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // analytics is set here and used by onClick and the search item listener, so those rely on
        // the activity having been created first.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_goMap) {
            ArrayList<Waypoint> selectedObjects = listFragment.getSelectedObjects();
            // A null or empty selection only shows a toast; nothing opens and selectedPositions
            // keeps its old value.
            if(selectedObjects==null || selectedObjects.size()==0)
            {
                AskApplication.showToastRes(R.string.object_not_selected, Toast.LENGTH_SHORT);
            }
            else {
                selectedPositions = listFragment.getSelectedPositions();
                // On tablets the map goes to the right pane and the list stays visible; otherwise
                // it replaces the list. "mobileObjects" is also the argument key
                // VehicleMapFragment reads its objects from.
                if(AskApplication.isTablet())
                {
                    ((MainActivity) getActivity()).setRightFragment(MapFragment.create(listFragment.getSelectedObjects(), "mobileObjects"));
                }
                else {
                    ((MainActivity) getActivity()).switchLeftFragment(MapFragment.create(listFragment.getSelectedObjects(), "mobileObjects"),true);
                }
                analytics.logEvent("ask_show_on_map", null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("DEBUG","ObjectsFragment::onCreateOptionsMenu()");
        // Sets the action bar title to the objects screen title through MenuHelper.
        MenuHelper.setupMenu(menu,((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar(),R.string.title_fragment_objects,true,false,true,false);
        MenuItem item = menu.findItem(R.id.main_tb_search);
        SearchView searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(item);
        // The action view can be null, in which case search is not wired and no click event is
        // logged.
        if (searchView != null) {
            // Связываем поиск с фильтром ресайклера
            searchView.setOnQueryTextListener(new SearchTextListener(searchView, listFragment));
            item.setOnMenuItemClickListener(
                    (menuItem) -> {
                        analytics.logEvent("ask_search_click",null);
                        // Returning false does not consume the click, so normal menu item handling
                        // continues after the event is logged.
                        return false;
                    }
            );
        }
    }
}
