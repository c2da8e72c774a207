/*
 * Robolectric tests of the chart builder reached from the main screen, plus plain checks of the
 * colour cursor, the time-axis formatter and the interval style. Each screen test starts from the
 * main screen with every object listed, ticks an object, opens the builder from the toolbar and
 * ticks sensor rows. It then follows one of two paths: on a phone the build button starts
 * ScheduleActivity with an intent, and on a tablet layout it puts a ScheduleFragment in the right
 * pane. Lists, fragment swaps and loads all post their results to the main looper, so every helper
 * waits with waitFor instead of reading views straight away.
 */
package com.welnevo.navigation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.ScheduleActivity;
import com.welnevo.navigation.Activity.SelectionObjectActivity;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SensorAdapter;
import com.welnevo.navigation.chart.TimeAxisFormatter;
import com.welnevo.navigation.model.PolylineStyle;
import com.welnevo.navigation.model.Selection;
import com.welnevo.navigation.model.StyledPolyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartTest extends AppTestBase {

    /** Main screen with the folder "all groups" chosen and the objects loaded (КамАЗ, МАЗ, Lada, ...). */
    private static MainActivity mainWithObjects() {
        MainActivity main = openAllObjects();
        // Drops the activities started so far, so that later getNextStartedActivity calls see only
        // what the test's own taps start; the tablet test's final assertNull relies on this.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static androidx.fragment.app.Fragment left(MainActivity main) {
        // The left pane holds the object list at first and is replaced by the builder once the
        // toolbar item is clicked.
        return main.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_left);
    }

    /** Ticks object {@code position} (or none for -1) and opens the chart builder from the toolbar. */
    private static ScheduleFragment2 openBuilder(MainActivity main, int position) {
        ListView list = left(main).getView().findViewById(R.id.fragObj_lv_objects);
        // The click is given the real row view from row(), not null, so the list's click handling
        // gets the view it expects; -1 skips ticking and opens the builder with no object.
        if (position >= 0) list.performItemClick(row(list, position), position, position);
        shadowOf(main).clickMenuItem(R.id.menu_tb_buildSchedule);
        // The fragment swap is committed later on the looper, so the test waits for the new
        // fragment and for its view to exist.
        waitFor(() -> left(main) instanceof ScheduleFragment2 && left(main).getView() != null);
        return (ScheduleFragment2) left(main);
    }

    private static ListView sensorList(ScheduleFragment2 builder, int count) {
        ListView sensors = builder.getView().findViewById(R.id.objTabPage_lv_sensors);
        // The count is exact: three fixed rows come before the object's own sensors, so 3 + 4
        // means an object with four sensors, and an empty builder shows 0.
        waitFor(() -> sensors.getAdapter().getCount() == count);
        return sensors;
    }

    /** The list's row view at a position, scrolled into view as the user would. */
    private static View row(ListView list, int i) {
        list.setSelection(i);
        // setSelection only asks for a scroll; the row exists as a child once its position falls
        // inside the visible range.
        waitFor(() -> i >= list.getFirstVisiblePosition() && i - list.getFirstVisiblePosition() < list.getChildCount());
        // Children are numbered from the first visible row, for example first visible 2 and i = 5
        // gives child 3.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** Once an object is picked the header stays one row high and the sensor list shows its rows. */
    private static void assertSensorListHasRoom(ScheduleFragment2 builder, ListView sensors) {
        // The header is the parent of the object info block, which also holds the buttons beside
        // it.
        View header = (View) builder.getView().findViewById(R.id.fragObjTabPage_objInfo).getParent();
        // Heights are only valid after a layout pass, so the test waits until neither view still
        // asks for one.
        waitFor(() -> !header.isLayoutRequested() && !sensors.isLayoutRequested());
        assertTrue(sensors.getChildCount() >= 3);
        // The header may be no taller than one sensor row plus its own top and bottom padding.
        assertTrue(header.getHeight() <= sensors.getChildAt(0).getHeight() + header.getPaddingTop() + header.getPaddingBottom());
    }

    private static void tap(ListView list, int i, int viewId) {
        row(list, i).findViewById(viewId).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures, as on a device
    public void buildChartOpensWithFirstSelectedObjectAndSelectButtonPicksAnother() {
        MainActivity main = mainWithObjects();
        ScheduleFragment2 builder = openBuilder(main, 1);
        View info = builder.getView().findViewById(R.id.fragObjTabPage_objInfo);
        TextView name = builder.getView().findViewById(R.id.fragObjTabPage_tv_name);
        assertEquals("МАЗ 5440", name.getText().toString());
        // -1 is MATCH_PARENT: with an object picked, the info block fills the width.
        assertEquals(-1, info.getLayoutParams().width);
        assertSensorListHasRoom(builder, sensorList(builder, 3 + 4));

        builder.getView().findViewById(R.id.btn_selectObject).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectionObjectActivity.class.getName(), pick.getComponent().getClassName());
        // Mode 2 is the single-selection picker, the same mode ObjectListTest opens by hand.
        assertEquals(2, pick.getIntExtra("mode", 0));
        // Robolectric does not launch the requested activity itself, so the picker is built from
        // the captured intent.
        ActivityController<SelectionObjectActivity> picker = Robolectric.buildActivity(SelectionObjectActivity.class, pick).setup();
        ListView objects = picker.get().findViewById(R.id.fragObj_lv_objects);
        // More than two rows are needed so that row 2 exists to be tapped.
        waitFor(() -> objects.getAdapter() != null && objects.getAdapter().getCount() > 2);
        assertEquals(View.INVISIBLE, picker.get().findViewById(R.id.fragObjList_chb_selectAll).getVisibility());
        objects.performItemClick(row(objects, 0), 0, 0);
        objects.performItemClick(row(objects, 2), 2, 2); // single selection: the last tap wins
        shadowOf(picker.get()).clickMenuItem(R.id.settingsMenu_save);
        assertTrue(picker.get().isFinishing());
        // The result goes back with the same request intent, so the builder receives it as the
        // answer to its own request.
        shadowOf(main).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        assertEquals("Lada Vesta", name.getText().toString());
        // The newly picked object has three sensors of its own.
        sensorList(builder, 3 + 3);

        builder.getView().findViewById(R.id.fragObjTabPage_btn_clearObj).performClick();
        // Clearing collapses the info block to zero width, and the button block takes the full
        // width instead.
        assertEquals(0, info.getLayoutParams().width);
        assertEquals(-1, builder.getView().findViewById(R.id.fragObjTabPage_btnLayout).getLayoutParams().width);
        sensorList(builder, 0);
        // The build button still finds a handler, but with no object it shows a toast instead of
        // building.
        shadowOf(main).clickMenuItem(R.id.tb_btn_build); // the cleared object is gone
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.object_not_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sensorRowsFollowFixedRowsAndTakeSelectionColourAndConversion() {
        MainActivity main = mainWithObjects();
        ListView sensors = sensorList(openBuilder(main, 0), 3 + 4);
        SensorAdapter adapter = (SensorAdapter) sensors.getAdapter();
        String[] names = {"Рейсы", "Скорость", "Высота", "Уровень топлива", "Зажигание"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(sensors, i).findViewById(R.id.sensorItemView_tv_desc)).getText().toString());
        }
        // Row 0 is trips, the only row whose colour is -1.
        assertEquals(-1, ((Selection) adapter.getItem(0)).getColor()); // trips: no colour of its own
        assertEquals(ContextCompat.getColor(main, R.color.color_red_dark), ((Selection) adapter.getItem(1)).getColor());
        for (int i = 1; i <= 4; i++) { // only a sensor the server converts offers the switch
            assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, row(sensors, i).findViewById(R.id.sensorItemView_sw_converted).getVisibility());
        }

        // Taps: row 3 on, row 1 on, row 2 on and off again, so two rows stay ticked.
        tap(sensors, 3, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 1, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 2, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 2, R.id.sensorItemView_cb_isSelect); // unticked again
        tap(sensors, 3, R.id.sensorItemView_sw_converted);
        // The colour button opens a dialog fragment tagged "select color", which the test waits
        // for by tag.
        tap(sensors, 3, R.id.sensorItemView_btn_selectColor);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("select color") != null
                && main.getSupportFragmentManager().findFragmentByTag("select color").getView() != null);
        ViewGroup grid = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag("select color").getView();
        // The dialog's view is a grid of row groups; this picks the second swatch of the third
        // row.
        View swatch = ((ViewGroup) grid.getChildAt(2)).getChildAt(1);
        // Drops the tag's first character and parses the rest as hex into a long before narrowing,
        // so a value with the top bit set still fits: FF112233 becomes 4279312947, then the int
        // -15654349.
        int swatchColour = (int) Long.parseLong(((String) swatch.getTag()).substring(1), 16);
        swatch.performClick();
        // Picking a swatch dismisses the dialog, so the tag lookup returns null again.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("select color") == null);

        ArrayList<Selection> selected = adapter.getSelectedSensors();
        assertEquals(2, selected.size());
        // Row 3 was ticked before row 1 and comes first, so the list follows tick order, not row
        // order.
        assertEquals("5011", selected.get(0).getSensor().getId());
        assertEquals(swatchColour, selected.get(0).getColor());
        assertFalse(selected.get(0).isRaw()); // switch on: converted values (raw=false)
        assertEquals("1", selected.get(1).getSensor().getId());
        // The row's round button now shows the picked swatch colour too.
        assertEquals(swatchColour, ((at.markushi.ui.CircleButton) row(sensors, 3).findViewById(R.id.sensorItemView_btn_selectColor)).getColor());
        // a row view the list hands on from another row shows this row's switch
        View reused = adapter.getView(3, adapter.getView(1, null, sensors), sensors);
        assertTrue(((Switch) reused.findViewById(R.id.sensorItemView_sw_converted)).isChecked());
        // Rebinding a reused view must not change the stored conversion flag.
        assertFalse(selected.get(0).isRaw());
    }

    @Test
    public void buildButtonShowsChartActivityOnPhone() {
        MainActivity main = mainWithObjects();
        ListView sensors = sensorList(openBuilder(main, 0), 3 + 4);
        tap(sensors, 0, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 1, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 3, R.id.sensorItemView_cb_isSelect);
        tap(sensors, 3, R.id.sensorItemView_sw_converted);
        shadowOf(main).clickMenuItem(R.id.tb_btn_build);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), intent.getComponent().getClassName());
        // The id is that of object 0, the one ticked before the builder opened.
        assertEquals("1001", intent.getStringExtra("objectId"));

        // turned while the chart loads: the screen keeps one chart, loads it anew and closes the first dialog
        PausedExecutorService loads = new PausedExecutorService();
        // Async tasks now queue on this executor until runAll, so the screen can be recreated
        // while its first load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        ActivityController<ScheduleActivity> screen = Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
        // The dialog the screen shows while it loads.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // recreate rebuilds the activity as on a rotation, so the old instance's dialog has to
        // close.
        screen.recreate();
        assertFalse(first.isShowing());
        ScheduleActivity activity = screen.get();
        // A single fragment after recreation means the chart fragment was not added a second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // Runs every queued load, the one from the first instance as well as the new one.
        loads.runAll();
        LineChart chart = activity.findViewById(R.id.actShedule_sedule);
        waitFor(() -> chart.getData() != null);
        List<ILineDataSet> sets = chart.getData().getDataSets();
        // trips: two bands per work interval; then speed and the fuel sensor, each in its row's colour
        int bands = sets.size() - 2;
        assertTrue(bands > 0 && bands % 2 == 0);
        for (int i = 0; i < bands; i += 2) {
            StyledPolyline top = (StyledPolyline) sets.get(i);
            StyledPolyline bottom = (StyledPolyline) sets.get(i + 1);
            // Each pair shares its x at entry 1, so top and bottom outline the same interval.
            assertEquals(top.getEntryForIndex(1).getX(), bottom.getEntryForIndex(1).getX(), 0f);
            assertTrue(top.getColor() == Color.rgb(0, 160, 60) || top.getColor() == Color.rgb(220, 40, 40));
            // The top band fills up to the left axis maximum and the bottom band down to its
            // minimum, which together shade the interval over the chart's full height.
            assertEquals(chart.getAxisLeft().getAxisMaximum(), top.getFillFormatter().getFillLinePosition(top, chart), 0f);
            assertEquals(chart.getAxisLeft().getAxisMinimum(), bottom.getFillFormatter().getFillLinePosition(bottom, chart), 0f);
        }
        LineDataSet speed = (LineDataSet) sets.get(bands);
        assertEquals("Скорость", speed.getLabel());
        assertEquals(ContextCompat.getColor(activity, R.color.color_red_dark), speed.getColor());
        assertTrue(speed.getEntryCount() > 10);
        LineDataSet fuel = (LineDataSet) sets.get(bands + 1);
        assertEquals("Уровень топлива", fuel.getLabel());
        assertEquals(300f, fuel.getEntryForIndex(0).getY(), 0.01f); // converted: 3000 * 0.1
        // Only the two sensor lines enter the chart's own legend; the bands do not.
        assertEquals(2, chart.getLegend().getEntries().length);
        assertEquals("Скорость", chart.getLegend().getEntries()[0].label);
        // one legend row per interval style: moving and standing
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.actShedule_legend)).getChildCount());
        // An x of 0 seconds formats as the chart's start time, which here is 00:00.
        assertEquals("00:00", chart.getXAxis().getValueFormatter().getFormattedValue(0f, chart.getXAxis()));
        // X values are seconds, so a granularity of 60 keeps axis labels at least a minute apart.
        assertEquals(60f, chart.getXAxis().getGranularity(), 0f);
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buildButtonShowsChartInRightPaneOnTablet() {
        MainActivity main = mainWithObjects();
        ScheduleFragment2 builder = openBuilder(main, 0);
        ListView sensors = sensorList(builder, 3 + 4);
        assertSensorListHasRoom(builder, sensors);
        // Only the altitude row is ticked, so the chart has exactly one data set.
        tap(sensors, 2, R.id.sensorItemView_cb_isSelect);
        shadowOf(main).clickMenuItem(R.id.tb_btn_build);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_right) instanceof ScheduleFragment);
        ScheduleFragment chartPane = (ScheduleFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_right);
        waitFor(() -> chartPane.chart != null && chartPane.chart.getData() != null);
        assertEquals(1, chartPane.chart.getData().getDataSetCount());
        LineDataSet altitude = (LineDataSet) chartPane.chart.getData().getDataSets().get(0);
        assertEquals("Высота", altitude.getLabel());
        assertEquals(150f, altitude.getEntryForIndex(0).getY(), 0.01f);
        // On a tablet the chart stays inside the main screen and no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void nextColorCyclesThroughSwatchesRowByRow() {
        ViewGroup grid = (ViewGroup) LayoutInflater.from(AskApplication.getContext()).inflate(R.layout.fragment_color_selector, null);
        List<Integer> swatches = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup gridRow = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < gridRow.getChildCount(); j++) {
                // Swatches are collected row by row in layout order; the tag is parsed the same
                // way as in the sensor test.
                swatches.add((int) Long.parseLong(((String) gridRow.getChildAt(j).getTag()).substring(1), 16));
            }
        }
        // The cursor is shared across the process, so other tests may have moved it; the check
        // starts from wherever it stands now.
        int start = swatches.indexOf(ColorSelectorFragment.nextColor()); // the cursor is process-wide
        assertTrue(start >= 0);
        // Goes one step past a full cycle to prove it wraps: with 10 swatches and start 7 it
        // expects 8, 9, 0 … 7, 8.
        for (int k = 1; k <= swatches.size() + 1; k++) {
            assertEquals(swatches.get((start + k) % swatches.size()).intValue(), ColorSelectorFragment.nextColor());
        }
    }

    @Test
    public void timeAxisLabelsAddSecondsToStart() {
        Calendar start = Calendar.getInstance();
        start.set(2024, Calendar.MAY, 1, 10, 0, 0);
        TimeAxisFormatter formatter = new TimeAxisFormatter(start);
        // 5400 s is 1 h 30 min, so 10:00 becomes 11:30.
        assertEquals("11:30", formatter.getFormattedValue(5400f, null));
        // 59.9 s is under a minute, so the label stays 10:00.
        assertEquals("10:00", formatter.getFormattedValue(59.9f, null));
        assertEquals("15:00", formatter.getFormattedValue(5 * 3600f, null));
        // 14 h 5 min after 10:00 wraps past midnight to 00:05.
        assertEquals("00:05", formatter.getFormattedValue(14 * 3600f + 300f, null)); // past midnight
        // A repeat call gives the same label, so formatting does not move the start Calendar.
        assertEquals("11:30", formatter.getFormattedValue(5400f, null)); // the start stays put
    }

    @Test
    public void polylineStyleParsesRgbColourBoundsAndIdentity() {
        PolylineStyle style = new PolylineStyle("120", "3600", false, "rgb(12,34,56)", "Движение");
        assertEquals(Color.rgb(12, 34, 56), style.getColor());
        assertEquals(120f, style.getBegin(), 0f);
        assertEquals(3600f, style.getEnd(), 0f);
        PolylineStyle same = new PolylineStyle("0", "60", true, "rgb(12,34,56)", "Движение");
        // Equality compares colour and label only: begin, end and the flag all differ here and the
        // styles are still equal.
        assertEquals(style, same);
        assertNotEquals(style, new PolylineStyle("0", "60", true, "rgb(12,34,57)", "Движение"));
        assertNotEquals(style, new PolylineStyle("0", "60", true, "rgb(12,34,56)", "Стоянка"));
    }
}
