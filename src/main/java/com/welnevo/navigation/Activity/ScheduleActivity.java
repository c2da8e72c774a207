/*
 * Hosts a single ScheduleFragment built from the sensors, object id, and begin and end times
 * passed in the launching intent; without an intent the activity closes at once.
 */
package com.welnevo.navigation.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.R;
import com.welnevo.navigation.fragment.ScheduleFragment;
import com.welnevo.navigation.model.DateTime;

import java.util.ArrayList;

public class ScheduleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Missing extras come back as null and are passed on to the fragment as null.
        ArrayList sensors = intent.getParcelableArrayListExtra("sensors");
        String objectId = intent.getStringExtra("objectId");
        DateTime begin = intent.getParcelableExtra("begin");
        DateTime end = intent.getParcelableExtra("end");

        // A recreated activity gets its chart fragment back from the saved state.
        if (savedInstanceState != null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add rather than replace, since the container starts empty on a fresh launch.
        ft.add(R.id.activitySchedule_frag_schedule, ScheduleFragment.newInstance(sensors, objectId, begin, end));
        ft.commit();
    }

}
