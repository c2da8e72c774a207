/*
 * Drives the single-object chart screen: an object comes from the arguments or from a selection
 * activity, its sensors load in the background into the list's SensorAdapter, and build passes the
 * object id, the chosen sensors and the interval bounds on. Sensor colours come back through
 * onActivityResult with request code 2. The adapter must be attached before any setObject, because
 * the load task writes its result into it. The object views must also be bound before
 * refreshObjectInfo reads them.
 */
package com.welnevo.navigation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.Activity.ScheduleActivity;
import com.welnevo.navigation.Activity.SelectionObjectActivity;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.adapter.SensorAdapter;
import com.welnevo.navigation.model.SensorItem;
import com.welnevo.navigation.model.Waypoint;
import com.welnevo.navigation.task.ObjectSensorTask;

import java.util.ArrayList;

/**
 * Chart builder for a single object: the user picks an object and its sensors, then the build
 * button shows the chart, embedded on tablets and as a separate activity on phones.
 */
public class ScheduleFragment2 extends BaseMapFragment implements View.OnClickListener {
    private ListView sensorList;

    private ImageView objectIcon;
    private TextView objectName;
    private FrameLayout objectButtonLayout;
    private LinearLayout objectInfoLayout;
    private TimeIntervalFragment timeIntervalFragment;

    private Waypoint selectedObject;

    /**
     * Sensors are loaded even for a null object; only the info panel refresh needs a non-null one.
     */
    private void setObject(Waypoint value) {
        selectedObject = value;
        loadSensors(selectedObject);
        if (selectedObject != null) refreshObjectInfo();
    }

    /**
     * True shows the select-object button at full width and collapses the info panel to width 0;
     * false does the reverse.
     */
    private void setInfoCollapsed(boolean collapsed) {
        int buttonWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int infoWidth = 0;
        if (!collapsed) {
            buttonWidth = 0;
            infoWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Reassigning the params with setLayoutParams makes the view lay itself out again with the
        // new width.
        ViewGroup.LayoutParams params = objectButtonLayout.getLayoutParams();
        params.width = buttonWidth;
        objectButtonLayout.setLayoutParams(params);
        params = objectInfoLayout.getLayoutParams();
        params.width = infoWidth;
        objectInfoLayout.setLayoutParams(params);
    }

    private void refreshObjectInfo() {
        objectIcon.setImageResource(selectedObject.getIconRes());
        objectName.setText(selectedObject.getTitle());
        setInfoCollapsed(false);
    }

    @Override
    public void build() {
        // Both branches send the same four keys; the tablet puts them in fragment arguments, the
        // phone in intent extras for ScheduleActivity.
        if (selectedObject != null) {
            if (AskApplication.isTablet()) {
                Bundle args = new Bundle();
                args.putParcelableArrayList("sensors", ((SensorAdapter) sensorList.getAdapter()).getSelectedSensors());
                args.putString("objectId", selectedObject.getId());
                args.putParcelable("begin", timeIntervalFragment.getBeginInterval());
                args.putParcelable("end", timeIntervalFragment.getEndInterval());
                showFragment(args);
            } else {
                Intent intent = new Intent(getActivity(), ScheduleActivity.class);
                intent.putExtra("objectId", selectedObject.getId());
                intent.putParcelableArrayListExtra("sensors", ((SensorAdapter) sensorList.getAdapter()).getSelectedSensors());
                intent.putExtra("begin", timeIntervalFragment.getBeginInterval());
                intent.putExtra("end", timeIntervalFragment.getEndInterval());
                startActivity(intent);
            }
            // newInstance always sets a bundle, so the "from_bar" event marks a screen made
            // through newInstance and the plain event one created without arguments.
            if (getArguments() == null)
                analytics.logEvent("ask_build_chart", null);
            else analytics.logEvent("ask_build_chart_from_bar", null);
        } else {
            AskApplication.showToastRes(R.string.object_not_selected, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_selectObject:
                Intent intent = new Intent(getActivity(), SelectionObjectActivity.class);
                intent.putExtra("mode", SelectionAdapter.SELECTION_SINGLE);
                // Request code 1 is read back in onActivityResult as the chosen object.
                startActivityForResult(intent, 1);
                break;

            case R.id.fragObjTabPage_btn_clearObj:
                // Clearing leaves the time interval as it is; the sensor list is emptied and the
                // select button takes the full width again.
                selectedObject = null;
                setInfoCollapsed(true);
                ((SensorAdapter) sensorList.getAdapter()).clearSensors();
                break;
        }
    }

    public static ScheduleFragment2 newInstance(ArrayList<Waypoint> objects) {
        ScheduleFragment2 scheduleFragment = new ScheduleFragment2();
        Bundle bundle = new Bundle();
        // Only the first object is kept; an empty list still yields an empty bundle, so no object
        // is preselected.
        if (objects.size() > 0) bundle.putParcelable("mobileObject", objects.get(0));
        scheduleFragment.setArguments(bundle);
        return scheduleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_build_schedule, container, false);

        setHasOptionsMenu(true); // to report to activity about const menu.

        Button btnSelectObject = view.findViewById(R.id.btn_selectObject);
        btnSelectObject.setOnClickListener(this);

        timeIntervalFragment = new TimeIntervalFragment();
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.add(R.id.fragBuildShedul_frag_timeInterval, timeIntervalFragment);
        fm.commit();

        sensorList = view.findViewById(R.id.objTabPage_lv_sensors);
        // Attached before any setObject below, since LoadSensorsTask fills this adapter.
        sensorList.setAdapter(new SensorAdapter(this));
        objectInfoLayout = view.findViewById(R.id.fragObjTabPage_objInfo);
        objectButtonLayout = view.findViewById(R.id.fragObjTabPage_btnLayout);
        ImageView btnClearObject = view.findViewById(R.id.fragObjTabPage_btn_clearObj);
        btnClearObject.setOnClickListener(this);
        objectIcon = view.findViewById(R.id.fragObjTabPage_img_icon);
        objectName = view.findViewById(R.id.fragObjTabPage_tv_name);
        // Starts with only the select button visible; a preselected object opens the info panel
        // afterwards through setObject.
        setInfoCollapsed(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            Waypoint mobileObject = arguments.getParcelable("mobileObject");
            if (mobileObject != null) setObject(mobileObject);
        }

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
        MenuHelper.setupMenu(menu, ((AppCompatActivity) getActivity()).getSupportActionBar(), R.string.title_fragment_schedule, false, false, false, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 1:
                // A result without an "object" extra passes null, which unsets the object and
                // starts a sensor load for null without touching the info panel.
                Waypoint object = data.getParcelableExtra("object");
                setObject(object);
                break;
            case 2:
                // Both extras default to 0 when absent, so a missing index addresses sensor 0.
                int index = data.getIntExtra("index", 0);
                int color = data.getIntExtra("color", 0);
                ((SensorAdapter) sensorList.getAdapter()).setSensorColor(index, color);
                return;
        }
    }

    /**
     * Returns at once; the sensors reach the adapter later, when the task completes.
     */
    private void loadSensors(Waypoint object) {
        new LoadSensorsTask(getContext(), object).execute();
    }

    class LoadSensorsTask extends ObjectSensorTask {
        public LoadSensorsTask(Context context, Waypoint object) {
            super(context, object);
        }

        @Override
        protected void onPostExecute(ArrayList<SensorItem> result) {
            // Runs ObjectSensorTask's own completion handling first, then replaces the adapter's
            // items with the result.
            super.onPostExecute(result);
            ((SensorAdapter) sensorList.getAdapter()).setItems(result);
        }
    }
}
