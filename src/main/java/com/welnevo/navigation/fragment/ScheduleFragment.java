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

import androidx.fragment.app.h;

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

import d.a.a.a.c.f;
import d.a.a.a.g.b.e_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Arguments arrive through the Bundle keys "sensors", "objectId", "begin" and "end". The chart
 * loads only when these arguments exist.
 */
public class ScheduleFragment extends h {
    private ArrayList<Selection> sensors;
    private String objectId;
    private DateTime beginTime;
    private DateTime endTime;
    private LinearLayout legendLayout;
    LineChart chart;

    public static ScheduleFragment newInstance(Bundle bundle) {
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.m(bundle);
        return fragment;
    }

    private void loadChartData() {
        LoadScheduleTask task = new LoadScheduleTask(n());
        task.execute();
    }

    /**
     * Builds the chart data off the main thread. onPreExecute must set legendEntries before
     * doInBackground adds to it.
     */
    class LoadScheduleTask extends AsyncTask<Void, Void, d.a.a.a.d.k> {
        final ScheduleFragment fragment = ScheduleFragment.this;
        ProgressDialog progressDialog;
        Context context;
        Calendar startDate;
        ArrayList<d.a.a.a.c.g> legendEntries;
        f legend;
        ArrayList<PolylineStyle> legendItems = new ArrayList<>();

        public LoadScheduleTask(Context context) {
            this.context = context;
        }

        @Override
        protected d.a.a.a.d.k doInBackground(Void... params) {
            List<e_2> dataSets = new ArrayList<>();
            for (Selection selected : sensors) {
                // The id "0" marks the work-interval pseudo-sensor. Every other id is requested as
                // a report series.
                if (!selected.getPoint().getId().equals("0")) {
                    /*request for sensor*/
                    ArrayList<Measurement> measurements =
                            DataRepository.getReport(
                                    objectId,
                                    selected.getPoint().getId(),
                                    selected.isVisible(),
                                    beginTime.toUtcString(),
                                    endTime.toUtcString());
                    List<d.a.a.a.d.j> entries = new ArrayList<>();
                    for (Measurement measurement : measurements) {
                        entries.add(new d.a.a.a.d.j(measurement.getCount(), (float) measurement.getAmount()));
                    }
                    d.a.a.a.d.l entrySet = new d.a.a.a.d.l(entries, selected.getPoint().getName());
                    entrySet.e(selected.getValue());
                    entrySet.c(false);
                    dataSets.add(entrySet);
                    // Legend entries are added from the background thread. They are applied to the
                    // chart only in onPostExecute.
                    legendEntries.add(new d.a.a.a.c.g(selected.getPoint().getName(), f.b_2.CIRCLE, 12f, 0, null, selected.getValue()));
                } else {
                    /*request for intervals*/
                    ArrayList<PolylineStyle> weekIntervals =
                            DataRepository.getEvents(objectId, beginTime.toUtcString(), endTime.toUtcString());
                    for (PolylineStyle set : weekIntervals) {
                        List<d.a.a.a.d.j> strokeList = new ArrayList<>();
                        List<d.a.a.a.d.j> entries = new ArrayList<>();
                        // Each interval adds two datasets built from the same two points. One uses
                        // the axis formatter and one uses the fill formatter.
                        strokeList.add(new d.a.a.a.d.j(set.getWidth(), 0));
                        strokeList.add(new d.a.a.a.d.j(set.getOpacity(), 0));
                        entries.add(new d.a.a.a.d.j(set.getWidth(), 0));
                        entries.add(new d.a.a.a.d.j(set.getOpacity(), 0));
                        StyledPolyline strokes = new StyledPolyline(strokeList, set);
                        d.a.a.a.d.l entrySet = new StyledPolyline(entries, set);
                        strokes.a(new ChartAxisFormatter(this));
                        entrySet.a(new ChartFillFormatter(this));
                        dataSets.add(strokes);
                        dataSets.add(entrySet);
                        // contains() relies on PolylineStyle equality, so repeated styles get one
                        // legend row.
                        if (!legendItems.contains(set)) {
                            legendItems.add(set);
                        }
                    }

                }
            }
            return new d.a.a.a.d.k(dataSets);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(b(R.string.pd_message));
            progressDialog.show();
            // The x-axis labels are offsets from startDate. It must match the beginTime sent in
            // the requests.
            startDate = beginTime.toCalendar();
            legendEntries = new ArrayList<>();
            legend = chart.getLegend();
        }

        @Override
        protected void onPostExecute(d.a.a.a.d.k data) {
            super.onPostExecute(data);
            for (int i = 0; i < legendItems.size(); i++) {
                addLegendItem(legendItems.get(i));
            }
            d.a.a.a.c.a_2 xAxis = chart.getXAxis();
            xAxis.a(new TimeAxisFormatter(startDate));
            xAxis.a(60f);
            legend = chart.getLegend();
            legend.a(legendEntries);
            // The chart data is replaced only when at least one dataset exists. Otherwise the old
            // data stays.
            if (data.d() > 0) {
                chart.setData(data);
            }
            d.a.a.a.c.c_2 description = new d.a.a.a.c.c_2();
            description.a("");
            chart.setDescription(description);
            chart.invalidate();
            progressDialog.dismiss();
        }
    }

    /**
     * Adds a colour swatch with its label to the custom legend layout. It must be called on the
     * main thread.
     */
    public void addLegendItem(PolylineStyle item) {
        LinearLayout itemContainer = new LinearLayout(n());
        ImageView legendColor = new ImageView(n());
        legendColor.setBackgroundColor(item.getColor());
        LinearLayout.LayoutParams lLParams = new LinearLayout.LayoutParams(
                (int) x().getDimension(R.dimen.legend_color_size),
                (int) x().getDimension(R.dimen.legend_color_size));
        lLParams.setMargins(2, 2, 2, 2);
        legendColor.setLayoutParams(lLParams);
        itemContainer.addView(legendColor);

        TextView legendText = new TextView(n());
        legendText.setText(item.getLabel());
        legendText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                x().getDimension(R.dimen.legend_text_size));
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
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        chart = (LineChart) view.findViewById(R.id.actShedule_sedule);
        // Without arguments nothing loads, and the chart stays empty.
        Bundle args = l();
        if (args != null) {
            this.sensors = args.getParcelableArrayList("sensors");
            this.objectId = args.getString("objectId");
            this.beginTime = args.getParcelable("begin");
            this.endTime = args.getParcelable("end");
            legendLayout = (LinearLayout) view.findViewById(R.id.actShedule_legend);
            // Only failures while starting the task are caught here. Errors inside doInBackground
            // are not.
            try {
                loadChartData();
            } catch (Exception e) {
                AskApplication.showToastRes(R.string.add_chart_exception, Toast.LENGTH_SHORT);
            }
        }

        return view;
    }
}
