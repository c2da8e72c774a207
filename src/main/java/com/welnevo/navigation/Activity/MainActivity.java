/*
 * Main screen hosting fragments in a left pane and, on tablets, a right pane, switched from a
 * bottom navigation bar. setLeftFragment and switchLeftFragment fill the left container.
 * setRightFragment fills the right one only on tablets and does nothing on phones, so phones show
 * a single pane. The leftFragment and rightFragment fields remember what is on screen and let the
 * navigation listener skip reloading a screen that is already visible. Both the exit item and
 * destruction of the activity call DataRepository.logout.
 */
package com.welnevo.navigation.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.fragment.MapFragment;
import com.welnevo.navigation.fragment.ObjectsFragment;
import com.welnevo.navigation.fragment.ReportFragment;
import com.welnevo.navigation.fragment.ScheduleFragment;
import com.welnevo.navigation.fragment.ScheduleFragment2;
import com.welnevo.navigation.fragment.SettingsFragment;
import com.welnevo.navigation.fragment.TrackControllerFragment;
import com.welnevo.navigation.fragment.TrackReportFragment;
import com.welnevo.navigation.model.Folder;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends MenuHelper {
    public static Folder currentFolder;
    /**
     * Set by every left-pane change; it must be non-null before the navigation listener runs,
     * which setupLayout at the end of onCreate ensures.
     */
    private androidx.fragment.app.Fragment leftFragment;
    /**
     * Only assigned on tablets, so it stays null on phones; the settings case reads it only in the
     * tablet branch.
     */
    private androidx.fragment.app.Fragment rightFragment;

    /**
     * Tablet start state: object list on the left, map on the right.
     */
    private void setupWideLayout() {
        setLeftFragment(new ObjectsFragment());
        setRightFragment(MapFragment.newInstance());
    }

    private void setupNarrowLayout() {
        setLeftFragment(new ObjectsFragment());
    }

    private void setupLayout() {
        if (AskApplication.isTablet()) {
            setupWideLayout();
        } else {
            setupNarrowLayout();
        }
    }

    /**
     * A plain replace with no back-stack handling, unlike switchLeftFragment, which clears the
     * stack first.
     */
    public void setLeftFragment(androidx.fragment.app.Fragment fragment) {
        leftFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentMainFragment_left, leftFragment, null);
        ft.commit();
    }

    public void setRightFragment(androidx.fragment.app.Fragment fragment) {
        if (AskApplication.isTablet()) {
            // popBackStack is asynchronous, but it is queued ahead of the replace committed below,
            // so the stack is emptied before the new right fragment is shown.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            rightFragment = fragment;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.contentMainFragment_right, rightFragment, null);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.mainActitity_leftToolbar);
        setSupportActionBar(toolbar);
        BottomNavigationView navigation = findViewById(R.id.main_bottomBar);

        // Each case checks the class of the fragment on screen and swaps only when it differs, so
        // tapping the current item changes nothing; every branch returns true, so the tapped item
        // is shown as selected.
        navigation.setOnNavigationItemSelectedListener(
                item -> {
                    switch (item.getItemId()) {
                        case R.id.mi_objects:
                            if (leftFragment.getClass() != ObjectsFragment.class) {
                                switchLeftFragment(new ObjectsFragment(), false);
                                // On phones setRightFragment does nothing, so only the object list
                                // changes.
                                setRightFragment(MapFragment.newInstance());
                            }
                            return true;
                        case R.id.mi_profile:
                            startActivity(new Intent(AskApplication.getContext(), UserInfoActivity.class));
                            return true;
                        case R.id.mi_buildReport:
                            if (leftFragment.getClass() != ReportFragment.class) {
                                // Tablets put the report form in the right pane and keep the left
                                // one; phones replace the left pane.
                                if (AskApplication.isTablet())
                                    setRightFragment(new ReportFragment());
                                else
                                    setLeftFragment(new ReportFragment());
                            }
                            return true;
                        case R.id.mi_map:
                            if (leftFragment.getClass() != MapFragment.class) {
                                // On a tablet the map always sits in the right pane, so this
                                // restores the object list plus the map; a phone shows the map
                                // alone in the left pane.
                                if (AskApplication.isTablet()) {
                                    switchLeftFragment(new ObjectsFragment(), false);
                                    setRightFragment(MapFragment.newInstance());
                                } else
                                    switchLeftFragment(MapFragment.newInstance(), false);
                            }
                            return true;
                        case R.id.mi_settings:
                            // Settings go to the right pane on tablets and to the left on phones,
                            // and the class check looks at that same pane.
                            if (AskApplication.isTablet()) {
                                if (rightFragment.getClass() != SettingsFragment.class)
                                    setRightFragment(SettingsFragment.newInstance());
                            } else {
                                if (leftFragment.getClass() != SettingsFragment.class)
                                    switchLeftFragment(SettingsFragment.newInstance(), false);
                            }
                            return true;
                        case R.id.mi_buildTrack:
                            if (leftFragment.getClass() != TrackReportFragment.class) {
                                // Example on a phone: the track report replaces the left pane, and
                                // the controller call that follows does nothing because there is
                                // no right pane.
                                switchLeftFragment(new TrackReportFragment(), false);
                                setRightFragment(new TrackControllerFragment());
                            }
                            return true;
                        case R.id.mi_buildSchedule:
                            if (leftFragment.getClass() != ScheduleFragment2.class) {
                                // The schedule pair: ScheduleFragment2 on the left, and
                                // ScheduleFragment on the right on tablets.
                                switchLeftFragment(new ScheduleFragment2(), false);
                                setRightFragment(new ScheduleFragment());
                            }
                            return true;
                        case R.id.mi_exit:
                            // finish only schedules the close, so the logout and the LoginActivity
                            // start that follow still run.
                            finish();

                            DataRepository.logout();

                            startActivity(new Intent(AskApplication.getContext(), LoginActivity.class));
                            return true;
                    }
                    return true;
                });
        // Runs after the listener is attached and sets leftFragment, which the listener reads.
        setupLayout();
    }

    @Override
    protected void onDestroy() {
        // Logout happens whenever this activity is destroyed, not only through the exit item.
        DataRepository.logout();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Empties the whole back stack synchronously before the replace, so previously stacked screens
     * never reappear under the new one. addToBackStack set to true would let Back return to the
     * replaced fragment; every shown caller passes false.
     */
    public void switchLeftFragment(androidx.fragment.app.Fragment fragment, boolean addToBackStack) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        leftFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.replace(R.id.contentMainFragment_left, leftFragment, null);
        ft.commit();
    }

}
