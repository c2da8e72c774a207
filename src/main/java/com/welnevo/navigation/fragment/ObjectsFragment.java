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
import com.welnevo.navigation.listener.SearchTextListener;
import com.welnevo.navigation.model.Waypoint;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Left-pane fragment hosting the object list, with menu actions that open track, report and
 * schedule screens for the selection.
 */
public class ObjectsFragment extends androidx.fragment.app.h implements View.OnClickListener {

    private ObjectListFragment listFragment;
    private ArrayList<Integer> selectedIds;
    private FirebaseAnalytics analytics;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registers this fragment as having an options menu, so a(Menu, MenuInflater) is called.
        f(true);

        ((MainActivity)f()).setLeftFragment(this);
        View view = inflater.inflate(R.layout.fragment_objects, container, false);
        f().getIntent();
        listFragment = ObjectListFragment.newInstance(1);
        androidx.fragment.app.C ft = m().a();
        ft.b(R.id.fragObject_frag_objectList, listFragment);
        ft.a();

        FloatingActionButton b = view.findViewById(R.id.fab_goMap);
        b.setOnClickListener(this);

        // Restores the selection kept from an earlier visit, since the list fragment is created
        // anew each time.
        if(selectedIds!=null)
        {
            listFragment.setSelectedIds(selectedIds);
        }
        return view;
    }

    @Override
    public boolean b(MenuItem item) {
        int id = item.getItemId();
        // The selection is saved on every menu action so it can be restored when the user returns.
        selectedIds = listFragment.getSelectedIds();

        switch(id) {
            case R.id.menu_tb_buildTrack:
                androidx.fragment.app.h fragment = TrackReportFragment.newInstance(selectedIds);
                ((MainActivity)f()).switchLeftFragment(fragment,true);
                break;
            case R.id.menu_tb_buildReport:
                fragment = ReportFragment.newInstance(selectedIds);
                ((MainActivity)f()).switchLeftFragment(fragment,true);
                break;
            case R.id.menu_tb_buildSchedule:
                fragment = ScheduleFragment2.newInstance(listFragment.getObjects());
                ((MainActivity)f()).switchLeftFragment(fragment,true);
                break;
            default:
                break;
        }

        return super.b(item);
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(n());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_goMap) {
            ArrayList<Waypoint> selectedObjects = listFragment.getObjects();
            // Needs at least one selected object before the map is opened.
            if(selectedObjects==null || selectedObjects.size()==0)
            {
                AskApplication.showToastRes(R.string.object_not_selected, Toast.LENGTH_SHORT);
            }
            else {
                selectedIds = listFragment.getSelectedIds();
                // On tablets the map opens in the right pane; otherwise it replaces the left one.
                if(AskApplication.isTablet())
                {
                    ((MainActivity) f()).setRightFragment(MapFragment.create(listFragment.getObjects(), "mobileObjects"));
                }
                else {
                    ((MainActivity) f()).switchLeftFragment(MapFragment.create(listFragment.getObjects(), "mobileObjects"),true);
                }
                analytics.a("ask_show_on_map", null);
            }
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.a(menu, inflater);
        Log.d("DEBUG","ObjectsFragment::onCreateOptionsMenu()");
        MenuHelper.setupToolbar(menu,((androidx.appcompat.app.m)f()).k(),R.string.title_fragment_objects,true,false,true,false);
        MenuItem item = menu.findItem(R.id.main_tb_search);
        // The search view can be null if the menu item carries no action view, so the listener is
        // attached only when it exists.
        SearchView searchView = (SearchView) b.g.h.g.a(item);
        if (searchView != null) {
            // Связываем поиск с фильтром ресайклера
            searchView.setOnQueryTextListener(new SearchTextListener(searchView, listFragment));
            item.setOnMenuItemClickListener(
                    (i) -> {
                        analytics.a("ask_search_click",null);
                        return false;
                    }
            );
        }
    }
}
