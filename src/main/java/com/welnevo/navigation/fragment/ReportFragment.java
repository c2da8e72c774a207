package com.welnevo.navigation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.MenuHelper;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.animation.HeightAnimation;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.Catalog;
import com.welnevo.navigation.task.BaseAsyncTask;
import com.welnevo.navigation.task.ReportBuildTask;

import java.util.ArrayList;

/**
 * Report builder screen: the user picks objects, a time interval, a report from the spinner and
 * its scheme, then the build button starts the report build.
 */
public class ReportFragment extends BaseMapFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ObjectListFragment objectFragment;
    TimeIntervalFragment timeIntervalFragment;

    private Button toggleButton;
    private FrameLayout paramsContainer;
    private ParamSettingsFragment paramsFragment;
    private HeightAnimation expandAnimation;
    private HeightAnimation collapseAnimation;
    private Spinner reportSpinner;

    /**
     * Shrinks the parameter panel back and marks it collapsed; a panel whose height is already 0
     * is left untouched.
     */
    private void collapseParams() {
        if (collapseAnimation == null) {
            collapseAnimation = new HeightAnimation(paramsContainer, false);
            collapseAnimation.setDuration(500);
        }
        // The target height is refreshed on every call because the preferred height follows the
        // currently populated scheme.
        collapseAnimation.setTargetHeight(paramsFragment.getPreferredHeight());
        int h = paramsContainer.getLayoutParams().height;
        if (h == 0) return;
        paramsContainer.startAnimation(collapseAnimation);
        paramsFragment.setCollapsed(true);
        toggleButton.setBackground(AskApplication.loadDrawable(R.drawable.ic_arrow_drop_down_24dp));
    }

    /**
     * Opens the parameter panel to the preferred height and marks it open; a panel that is already
     * open is left alone.
     */
    private void expandParams() {
        if (expandAnimation == null) {
            expandAnimation = new HeightAnimation(paramsContainer, true);
            expandAnimation.setDuration(500);
        }
        int h = paramsContainer.getLayoutParams().height;
        // Any positive layout height counts as open, so repeated taps never restart the animation.
        if (h > 0) return;
        expandAnimation.setTargetHeight(paramsFragment.getPreferredHeight());
        paramsContainer.startAnimation(expandAnimation);
        paramsFragment.setCollapsed(false);
        toggleButton.setBackground(AskApplication.loadDrawable(R.drawable.ic_arrow_drop_up_24dp));
    }

    @Override
    public void build() {
        // The selection is read again on every build, so changes made in the object list are
        // picked up here.
        selectedPositions = objectFragment.getSelectedPositions();
        if (selectedPositions.size() == 0) {
            AskApplication.showToastRes(R.string.object_not_selected, Toast.LENGTH_SHORT);
            return;
        }

        // Phones fold the panel before building; tablets leave it as it is.
        if (!AskApplication.isTablet()) collapseParams();
        Catalog selectedReport = (Catalog) reportSpinner.getSelectedItem();
        // An empty spinner (the report list failed to load) has nothing to build.
        if (selectedReport == null) return;
        // This writes the collected parameters and the scheme key into the selected Catalog
        // instance itself, so they stay on that spinner item after the build.
        selectedReport.setParameters(paramsFragment.collectParams());
        selectedReport.setCode(paramsFragment.getSelectedSchemeKey());
        new ReportBuildTask(getContext(), objectFragment.getSelectedObjects(), selectedReport, timeIntervalFragment.getBeginInterval().toUtcString(), timeIntervalFragment.getEndInterval().toUtcString()).execute();

        Bundle log = new Bundle();
        log.putString("report_name", selectedReport.toString());
        // Arguments are only present when the fragment was opened through newInstance, and that
        // case is logged as a separate event.
        if(getArguments()==null) analytics.logEvent("ask_build_report",log);
        else analytics.logEvent("ask_build_report_from_bar",log);
    }

    /**
     * A collapsed panel is opened by the toggle; otherwise it is closed.
     */
    public void toggleParams() {
        if (paramsFragment.isCollapsed()) {
            expandParams();
        } else {
            collapseParams();
        }
    }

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
        View view = inflater.inflate(R.layout.fragment_build_report, container, false);

        setHasOptionsMenu(true); // to report to activity about const menu.
        objectFragment = ObjectListFragment.newInstance(SelectionAdapter.SELECTION_MULTI);
        timeIntervalFragment = new TimeIntervalFragment();
        // On tablets the object list goes to the activity's left pane; on phones it is embedded in
        // this layout.
        if (AskApplication.isTablet())

        {
            FragmentTransaction fm = getChildFragmentManager().beginTransaction();
            fm.add(R.id.fragBuildReport_frame_timeInterval, timeIntervalFragment);
            fm.commit();
            ((MainActivity) getActivity()).setLeftFragment(objectFragment);
        } else

        {
            FragmentTransaction fm = getChildFragmentManager().beginTransaction();
            fm.add(R.id.fragBuildReport_frame_timeInterval, timeIntervalFragment);
            fm.add(R.id.fragBuildReport_frame_object, objectFragment);
            fm.commit();
        }

        toggleButton = view.findViewById(R.id.fragBuildReport_btn_showParams);
        toggleButton.setBackground(AskApplication.loadDrawable(R.drawable.ic_arrow_drop_down_24dp));
        // Only phones get tap-to-toggle; tablets keep the panel as the code leaves it.
        if (!AskApplication.isTablet()) {
            view.findViewById(R.id.fragBuildReport_tv_name).setOnClickListener(this);
            toggleButton.setOnClickListener(this);
        }
        paramsFragment = new ParamSettingsFragment();
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.add(R.id.fragBuildReport_params, paramsFragment);
        fm.commit();
        // The container looked up here is the same one that hosts paramsFragment, and it is the
        // view the height animations resize.
        paramsContainer = view.findViewById(R.id.fragBuildReport_params);
        reportSpinner = view.findViewById(R.id.fragBuildReport_reportList);
        reportSpinner.setOnItemSelectedListener(this);

        new LoadReportsTask(getContext()).execute();

        Bundle args = getArguments();
        // An absent argument key leaves selectedPositions null, and no preselection is then applied.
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
        MenuHelper.setupMenu(menu, ((AppCompatActivity) getActivity()).getSupportActionBar(), R.string.title_fragment_report, false, false, false, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragBuildReport_btn_showParams:
            case R.id.fragBuildReport_tv_name:
                toggleParams();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Populating the parameters on each selection keeps the panel in step with the chosen
        // scheme.
        Catalog report = (Catalog) reportSpinner.getAdapter().getItem(position);
        paramsFragment.populate(report.getParameters(), report.getGroups());
        if (!AskApplication.isTablet()) collapseParams();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        collapseParams();
    }

    /**
     * Loads the reports in the background and fills the spinner; a progress dialog covers
     * the wait.
     */
    class LoadReportsTask extends BaseAsyncTask<Void, Void, ArrayList<Catalog>> {
        ProgressDialog progressDialog;

        public LoadReportsTask(Context context) {
            super(context);
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected ArrayList<Catalog> doInBackground(Void... params) {
            return DataRepository.getReports();
        }

        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.pd_message));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<Catalog> result) {
            super.onPostExecute(result);
            // A null context means the fragment is no longer attached, so the adapter cannot be
            // built; that case is reported as a load failure, the same as a null result.
            if (result != null && getContext() != null) {
                ArrayAdapter<Catalog> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, result);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                reportSpinner.setAdapter(adapter);
            } else {
                AskApplication.showToastRes(R.string.loading_fail, Toast.LENGTH_SHORT);
            }
            // The dialog is dismissed on both the success and the failure path.
            progressDialog.dismiss();
        }
    }

    /**
     * The selected positions are stored under the same key that onCreateView reads them back from.
     */
    public static ReportFragment newInstance(ArrayList<Integer> selectedPositions) {
        ReportFragment reportFragment = new ReportFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("selectedItemIndex", selectedPositions);
        reportFragment.setArguments(bundle);
        return reportFragment;
    }
}
