/*
 * Draws a line chart of sensor readings and work intervals for one object over a time range, with
 * a progress dialog shown while the data loads. The sensors, the object id and both ends of the
 * range come from the fragment arguments. Each time the view is created, an AsyncTask starts. It
 * queries DataRepository once per selected sensor on a background thread and builds one data set
 * per sensor, or two data sets per work interval. It then fills the chart and its legends on the
 * main thread. Sensor names go into the chart's own custom legend. Interval styles go as rows into
 * a separate LinearLayout.
 */
package com.welnevo.navigation.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.chart.TimeAxisFormatter;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.DateTime;
import com.welnevo.navigation.model.Measurement;
import com.welnevo.navigation.model.PolylineStyle;
import com.welnevo.navigation.model.Selection;
import com.welnevo.navigation.model.StyledPolyline;
import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleFragment extends Fragment {
    private ArrayList<Selection> sensors;
    private String objectId;
    private DateTime beginTime;
    private DateTime endTime;
    private LinearLayout legendLayout;
    /**
     * Package-private so that ChartFillFormatter can read the left axis through the task's
     * fragment.
     */
    LineChart chart;
    private LoadScheduleTask task;

    /**
     * The bundle must use the same keys as the other newInstance ("sensors", "objectId", "begin",
     * "end"), or onCreateView finds nothing to load.
     */
    public static ScheduleFragment newInstance(Bundle bundle) {
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadChartData() {
        task = new LoadScheduleTask(getContext());
        task.execute();
    }

    /**
     * A load still running is cancelled and its dialog closed; a recreated view loads the chart
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.cancel(false);
            if (task.progressDialog != null) task.progressDialog.dismiss();
        }
    }

    /**
     * onPreExecute runs first on the main thread and creates the dialog, startDate and
     * legendEntries that doInBackground then fills. The results are applied to the chart in
     * onPostExecute.
     */
    class LoadScheduleTask extends AsyncTask<Void, Void, LineData> {
        final ScheduleFragment fragment = ScheduleFragment.this;
        ProgressDialog progressDialog;
        Context context;
        Calendar startDate;
        ArrayList<LegendEntry> legendEntries;
        Legend legend;
        /**
         * Holds each distinct interval style once, in the order first seen, for the row legend.
         */
        ArrayList<PolylineStyle> legendItems = new ArrayList<>();

        public LoadScheduleTask(Context context) {
            this.context = context;
        }

        @Override
        protected LineData doInBackground(Void... params) {
            List<ILineDataSet> dataSets = new ArrayList<>();
            for (Selection selected : sensors) {
                // A sensor id of "0" is reserved for work intervals; any other id is sent as the
                // report type, so "1" and "2" fetch speed and altitude, and anything else fetches
                // sensor values.
                if (!selected.getSensor().getId().equals("0")) {
                    /*request for sensor*/
                    ArrayList<Measurement> measurements =
                            DataRepository.getChartValues(
                                    objectId,
                                    selected.getSensor().getId(),
                                    selected.isRaw(),
                                    beginTime.toUtcString(),
                                    endTime.toUtcString());
                    List<Entry> entries = new ArrayList<>();
                    for (Measurement measurement : measurements) {
                        // The x value is the measurement time, which TimeAxisFormatter shows as
                        // seconds added to the start of the range; the y value is the amount.
                        entries.add(new Entry(measurement.getTime(), (float) measurement.getAmount()));
                    }
                    LineDataSet entrySet = new LineDataSet(entries, selected.getSensor().getName());
                    entrySet.setColor(selected.getColor());
                    entrySet.setDrawValues(false);
                    dataSets.add(entrySet);
                    // The legend circle uses the same color as the line, so each curve can be
                    // matched to its legend entry.
                    legendEntries.add(new LegendEntry(selected.getSensor().getName(), Legend.LegendForm.CIRCLE, 12f, 0, null, selected.getColor()));
                } else {
                    /*request for intervals*/
                    ArrayList<PolylineStyle> workIntervals =
                            DataRepository.getWorkIntervals(objectId, beginTime.toUtcString(), endTime.toUtcString());
                    // Each interval is drawn as two flat lines at y 0 from begin to end that share
                    // the interval's style, and each line gets its own fill formatter.
                    for (PolylineStyle interval : workIntervals) {
                        List<Entry> strokeList = new ArrayList<>();
                        List<Entry> entries = new ArrayList<>();
                        strokeList.add(new Entry(interval.getBegin(), 0));
                        strokeList.add(new Entry(interval.getEnd(), 0));
                        entries.add(new Entry(interval.getBegin(), 0));
                        entries.add(new Entry(interval.getEnd(), 0));
                        StyledPolyline strokes = new StyledPolyline(strokeList, interval);
                        LineDataSet entrySet = new StyledPolyline(entries, interval);
                        strokes.setFillFormatter(new ChartAxisFormatter(this));
                        // This line fills down to the minimum of the left axis, through
                        // ChartFillFormatter.
                        entrySet.setFillFormatter(new ChartFillFormatter(this));
                        dataSets.add(strokes);
                        dataSets.add(entrySet);
                        // The duplicate check relies on PolylineStyle equality, so intervals with
                        // an equal style produce a single legend row.
                        if (!legendItems.contains(interval)) {
                            legendItems.add(interval);
                        }
                    }

                }
            }
            // If there are no sensors, or all requests return nothing, the LineData holds no data
            // sets.
            return new LineData(dataSets);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.pd_message));
            progressDialog.show();
            // Captured before loading so that every X label is computed from the start of the
            // range.
            startDate = beginTime.toCalendar();
            legendEntries = new ArrayList<>();
            legend = chart.getLegend();
        }

        @Override
        protected void onPostExecute(LineData data) {
            super.onPostExecute(data);
            // Interval rows are added here, on the main thread, because addLegendItem creates
            // views.
            for (int i = 0; i < legendItems.size(); i++) {
                addLegendItem(legendItems.get(i));
            }
            XAxis xAxis = chart.getXAxis();
            xAxis.setValueFormatter(new TimeAxisFormatter(startDate));
            // Labels step by at least 60 x units, which is one minute when x is in seconds.
            xAxis.setGranularity(60f);
            legend = chart.getLegend();
            legend.setCustom(legendEntries);
            // With no data sets, setData is skipped, so the chart keeps whatever it showed before.
            if (data.getDataSetCount() > 0) {
                chart.setData(data);
            }
            Description description = new Description();
            description.setText("");
            chart.setDescription(description);
            chart.invalidate();
            progressDialog.dismiss();
        }
    }

    /**
     * Adds one row to the legend layout: a square in the style's color followed by its label.
     */
    public void addLegendItem(PolylineStyle item) {
        LinearLayout itemContainer = new LinearLayout(getContext());
        ImageView legendColor = new ImageView(getContext());
        legendColor.setBackgroundColor(item.getColor());
        LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.legend_color_size),
                (int) getResources().getDimension(R.dimen.legend_color_size));
        // Margins are raw pixels, unlike the size, which comes from a dimension resource.
        lLParams.setMargins(2, 2, 2, 2);
        legendColor.setLayoutParams(lLParams);
        itemContainer.addView(legendColor);

        TextView legendText = new TextView(getContext());
        legendText.setText(item.getLabel());
        // COMPLEX_UNIT_PX is used because getDimension already returns the size in pixels.
        legendText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.legend_text_size));
        itemContainer.addView(legendText);
        legendLayout.addView(itemContainer);
    }

    public static ScheduleFragment newInstance(ArrayList<Selection> sensors, String objectId, DateTime beginTime, DateTime endTime) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sensors", sensors);
        args.putString("objectId", objectId);
        args.putParcelable("begin", beginTime);
        args.putParcelable("end", endTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        chart = view.findViewById(R.id.actShedule_sedule);
        Bundle args = getArguments();
        // Without arguments, no load starts and legendLayout stays unset.
        if (args != null) {
            this.sensors = args.getParcelableArrayList("sensors");
            this.objectId = args.getString("objectId");
            this.beginTime = args.getParcelable("begin");
            this.endTime = args.getParcelable("end");
            legendLayout = view.findViewById(R.id.actShedule_legend);
            // Only errors thrown while starting the task are caught here; anything thrown in
            // doInBackground happens on another thread.
            try {
                loadChartData();
            } catch (Exception e) {
                AskApplication.showToastRes(R.string.add_chart_exception, Toast.LENGTH_SHORT);
            }
        }

        return view;
    }
}
