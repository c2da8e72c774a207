package com.welnevo.navigation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Base for map screens: it sets up analytics and the shared menu, and lets subclasses build on the
 * build button.
 */
public abstract class BaseMapFragment extends Fragment {

    protected FirebaseAnalytics analytics;
    protected ArrayList<Integer> selectedPositions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // analytics stays null until onActivityCreated runs, so it is not usable before that point.
        analytics = FirebaseAnalytics.getInstance(getContext());
    }

    protected void showFragment(Bundle bundle) {
        // Only works when hosted by MainActivity; any other host makes this cast throw.
        MainActivity activity = (MainActivity) getActivity();
        activity.setRightFragment(ScheduleFragment.newInstance(bundle));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The build toolbar button builds first, then the item passes on to the default
        // handling.
        if (item.getItemId() == R.id.tb_btn_build) {
            build();
        }
        return super.onOptionsItemSelected(item);
    }


    public abstract void build();
}
