/*
 * Robolectric tests of reports, from choosing objects in the list to the saved PDF. openReport
 * logs in, selects rows and opens ReportFragment, whose form is built from the chosen report's
 * parameters by type. build taps the toolbar button and reads the "report ready" notification.
 * That notification's intent carries the scheme, columns and rows into ReportActivity, which draws
 * them as a table. Further tests cover the export service and model equality. The `activity` field
 * is set by openReport, so `tap`, `pane` and `build` only work after it has run.
 */
package com.welnevo.navigation.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.ReportActivity;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.Service.ReportExportService;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.model.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

public class ReportTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read through the Robolectric shadow of this manager.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set by openReport; tap and pane read it, so they need a report already opened.
     */
    private MainActivity activity;

    private void tap(int id) {
        Toolbar toolbar = activity.findViewById(R.id.mainActitity_leftToolbar);
        // The toolbar's menu is filled after the fragment appears, so the item is awaited before
        // it is triggered as a tap.
        waitFor(() -> toolbar.getMenu().findItem(id) != null);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private Fragment pane(int id) { return activity.getSupportFragmentManager().findFragmentById(id); }

    private static ListView loaded(Fragment list) {
        ListView view = list.getView().findViewById(R.id.fragObj_lv_objects);
        // The adapter fills once the objects arrive, so the wait ends on the first row.
        waitFor(() -> view.getAdapter().getCount() > 0);
        return view;
    }

    /** Logs in, picks the folder of all objects, selects rows and taps "build report" in the toolbar. */
    private ReportFragment openReport(int pane, int... rows) {
        activity = openAllObjects();
        ListView list = activity.findViewById(R.id.fragObj_lv_objects);
        // A click on a row selects that object; passing no rows leaves nothing selected.
        for (int r : rows) list.performItemClick(null, r, r);
        tap(R.id.menu_tb_buildReport);
        // The report opens in the left pane on a phone and in the right pane on a tablet, so the
        // caller names the pane to wait on.
        waitFor(() -> pane(pane) instanceof ReportFragment && pane(pane).getView() != null);
        ReportFragment report = (ReportFragment) pane(pane);
        // The fragment exists before its report list and parameter form are filled, so both are
        // awaited.
        waitFor(() -> reports(report).getAdapter() != null && form(report).getChildCount() > 0);
        return report;
    }

    private static Spinner reports(ReportFragment r) { return r.getView().findViewById(R.id.fragBuildReport_reportList); }

    private static LinearLayout form(ReportFragment r) { return r.getView().findViewById(R.id.fragParamSettings_root); }

    private static View input(LinearLayout form, int row) {
        LinearLayout r = (LinearLayout) form.getChildAt(row);
        // Each form row is a LinearLayout whose last child is the input, after any label.
        return r.getChildAt(r.getChildCount() - 1);
    }

    private static String text(Notification n) { return n.extras.getString(Notification.EXTRA_TEXT); }

    /** Taps the toolbar's build button; returns the intent of the "report ready" notification. */
    private Intent build() {
        tap(R.id.tb_btn_build);
        waitFor(() -> shadowOf(nm).size() > 0);
        // After one build the first notification is the "report ready" one.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.report_ready), text(n));
        // The shadow gives back the intent wrapped in the notification's PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static List<List<String>> rows(Intent report) {
        // Each Selection2 row becomes the list of its cells.
        return report.<Selection2>getParcelableArrayListExtra("rows").stream().map(Selection2::getItems).collect(Collectors.toList());
    }

    private static List<String> codes(Intent report) {
        // The first cell of each row is its row type code, with "0" marking an object's header
        // row.
        return rows(report).stream().map(r -> r.get(0)).collect(Collectors.toList());
    }

    private static List<String> cells(View row) {
        TableRow r = (TableRow) row;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) out.add(((TextView) r.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void buildsReportForSelectedObjects() {
        ReportFragment report = openReport(R.id.contentMainFragment_left, 0);
        // R.array.reportsId names 101 and 102; the server's 103 is left out
        assertEquals(2, reports(report).getAdapter().getCount());
        assertEquals("Расход топлива", reports(report).getAdapter().getItem(1).toString());
        // scheme label, scheme spinner, divider, then the four parameters of "Движение и стоянки"
        assertEquals(7, form(report).getChildCount());

        Intent open = build();
        assertEquals(ReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Движение и стоянки", open.getStringExtra("reportName"));
        // The scheme travels as the Group whose key is the chosen scheme's code.
        assertEquals("1011", ((Group) open.getParcelableExtra("scheme")).getKey());
        // The first row is the header of the selected object: type "0" and then its name.
        assertEquals(Arrays.asList("0", "КамАЗ 65115"), rows(open).get(0));
        // One selected object gives exactly one header row.
        assertEquals(1, Collections.frequency(codes(open), "0"));
    }

    @Test
    public void parameterRowsByTypeAndTheirCollectedValuesReachTheServer() {
        ReportFragment report = openReport(R.id.contentMainFragment_left, 0);
        LinearLayout form = form(report);
        // Rows 0 to 2 are the scheme label, spinner and divider, so the parameters sit at rows 3
        // to 6.
        EditText minStop = (EditText) input(form, 3);
        EditText maxSpeed = (EditText) input(form, 4);
        Switch totals = (Switch) input(form, 5);
        Spinner detail = (Spinner) input(form, 6);
        assertEquals("00:05:00", minStop.getText().toString());
        // A TimeSpan parameter uses the time keyboard, a plain integer uses the number class.
        assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME, minStop.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, maxSpeed.getInputType());
        assertTrue(totals.isChecked());
        assertEquals("brief", ((Zone) detail.getSelectedItem()).getId());

        // TimeSpan: colons come by themselves, the text stops at hh:mm:ss, and deleting a colon
        // takes the digit before it too
        minStop.setText("");
        // Seven digits are typed; the colons appear by themselves and the seventh digit is
        // dropped, since the text is already full at hh:mm:ss.
        for (char c : "0030001".toCharArray()) minStop.append("" + c);
        assertEquals("00:30:00", minStop.getText().toString());
        // From "00:30:00", two deletions give "00:30:", and deleting that colon also removes the 0
        // before it, leaving "00:3".
        for (int i = 0; i < 3; i++) minStop.getText().delete(minStop.length() - 1, minStop.length());
        assertEquals("00:3", minStop.getText().toString());
        // Typing "000" rebuilds "00:30:00", the value the server later receives.
        for (char c : "000".toCharArray()) minStop.append("" + c);

        maxSpeed.setText("40");
        totals.setChecked(false);
        detail.setSelection(1);
        ((Spinner) form.getChildAt(1)).setSelection(1);
        Intent open = build();

        Catalog chosen = (Catalog) reports(report).getSelectedItem();
        // Values reach the server encoded: the colons of the time become %3A and the switch is
        // sent as "False".
        assertEquals("[MinStop:00%3A30%3A00, MaxSpeed:40, ShowTotals:False, Detail:full]", chosen.getParameters().toString());
        assertEquals("1012", chosen.getCode());
        assertEquals(Arrays.asList("RowType", "Kind", "Begin", "Distance"), open.getStringArrayListExtra("columns"));
        assertTrue(codes(open).contains("9"));     // full detail: track points
        assertFalse(codes(open).contains("8"));    // no stop lasts 30 minutes
        assertFalse(codes(open).contains("1"));    // no totals
        // The limit of 40 km/h typed into the form shows up in the server's row kinds.
        assertTrue(rows(open).stream().anyMatch(r -> r.get(1).equals("Движение (превышение 40 км/ч)")));

        // a Double takes a sign and a fraction
        reports(report).setSelection(1);
        waitFor(() -> ((Spinner) form.getChildAt(1)).getSelectedItem().toString().equals("Топливо"));
        // A Double parameter's input type adds the decimal and signed flags to the number class.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
                ((EditText) input(form, 4)).getInputType());
    }

    @Test
    public void panelOpensAndClosesAndBuildNeedsASelection() {
        // No rows are selected, so the build at the end has no objects.
        ReportFragment report = openReport(R.id.contentMainFragment_left);
        View panel = report.getView().findViewById(R.id.fragBuildReport_params);
        report.getView().findViewById(R.id.fragBuildReport_tv_name).performClick();
        // The panel animates its height, so the looper is idled past the animation before the
        // height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Opened, the panel is as tall as the form plus 64, capped at 400.
        assertEquals(Math.min(form(report).getHeight() + 64, 400), panel.getLayoutParams().height);
        report.getView().findViewById(R.id.fragBuildReport_btn_showParams).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, panel.getLayoutParams().height);

        // Without a selection the build only shows the toast, and no notification is posted.
        tap(R.id.tb_btn_build);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.object_not_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void buildWithTheReportListNotLoadedDoesNothing() {
        ReportFragment report = openReport(R.id.contentMainFragment_left, 0);
        // With the cache cleared and an invalid session, reloading the report list leaves it
        // empty.
        DataRepository.clearCache();
        DataRepository.sessionId = "expired";
        report.new LoadReportsTask(activity).execute();
        waitFor(() -> reports(report).getCount() == 0);
        // Building with no report in the list posts no notification.
        tap(R.id.tb_btn_build);
        waitFor(() -> true);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void onTabletReportTakesRightPaneAndObjectListTheLeft() {
        // The w800dp layout puts the report in the right pane and keeps the object list on the
        // left.
        openReport(R.id.contentMainFragment_right, 1);
        assertTrue(pane(R.id.contentMainFragment_left) instanceof ObjectListFragment);
        // The list is awaited before build so the selection of row 1 is in place.
        loaded(pane(R.id.contentMainFragment_left));
        // Row 1 is the MAZ, so the report's first header row names it.
        assertEquals(Arrays.asList("0", "МАЗ 5440"), rows(build()).get(0));
    }

    @Test
    public void tableShowsSchemeColumnsAndRowsOfABuiltReport() {
        ReportFragment report = openReport(R.id.contentMainFragment_left, 0, 1);
        reports(report).setSelection(1);
        waitFor(() -> ((Spinner) form(report).getChildAt(1)).getSelectedItem().toString().equals("Топливо"));
        Intent open = build();
        TableLayout table = Robolectric.buildActivity(ReportActivity.class, open).setup().get().findViewById(R.id.activityReport_tl_report);
        // The header row holds the column titles of the "Топливо" scheme.
        assertEquals(Arrays.asList("Объект", "Начало", "Окончание", "Топливо в начале, л", "Топливо в конце, л", "Расход, л"),
                cells(table.getChildAt(0)));
        // The table has one row for the header and then one for each report row.
        assertEquals(rows(open).size() + 1, table.getChildCount());
        // the second object's header row
        assertEquals(Arrays.asList("МАЗ 5440"), cells(table.getChildAt(codes(open).lastIndexOf("0") + 1)));
    }

    @Test
    public void tableHidesHiddenColumnsColoursRowsByTypeAndShowsLocalTimes() {
        Group scheme = new Group("s", "S");
        // Only the entry whose last argument is true, RowType, is missing from the table header.
        scheme.setEntries(new ArrayList<>(Arrays.asList(new Place("RowType", "Тип", "String", true),
                new Place("Name", "Имя", "String", false), new Place("Time", "Время", "DateTime", false),
                new Place("Value", "Значение", "Double", false))));
        ArrayList<Selection2> rows = new ArrayList<>();
        // Rows are keyed by their first cell: 0, 1, 6, 8, 9, 11, 7 and then a short "0" row with
        // fewer cells than columns.
        for (String[] r : new String[][]{{"0", "Obj"}, {"1", "Итого", "2026-05-01T22:30:00Z", "5"},
                {"6", "a", "", "1"}, {"8", "b", "", "2"}, {"9", "c", "", "3"}, {"11", "d", "", "4"}, {"7", "e", "", "5"}, {"0", "f", ""}}) {
            rows.add(new Selection2(new ArrayList<>(Arrays.asList(r))));
        }
        Intent intent = new Intent(app, ReportActivity.class).putExtra("scheme", scheme).putExtra("reportName", "R")
                .putStringArrayListExtra("columns", new ArrayList<>(Arrays.asList("RowType", "Name", "Time", "Value")))
                .putParcelableArrayListExtra("rows", rows);
        TimeZone zone = TimeZone.getDefault();
        // With the zone at GMT+05:00, 22:30 UTC moves past midnight, so the cell shows 03:30:00 on
        // the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            TableLayout table = Robolectric.buildActivity(ReportActivity.class, intent).setup().get()
                    .findViewById(R.id.activityReport_tl_report);
            assertEquals(Arrays.asList("Имя", "Время", "Значение"), cells(table.getChildAt(0)));
            assertEquals(Arrays.asList("Obj"), cells(table.getChildAt(1)));
            // a short row's last cell spans the columns left
            assertEquals(3, ((TableRow.LayoutParams) ((TableRow) table.getChildAt(1)).getChildAt(0).getLayoutParams()).span);
            assertEquals(Arrays.asList("Итого", "02.05.26 03:30:00", "5"), cells(table.getChildAt(2)));
            assertEquals(Arrays.asList("a", "", "1"), cells(table.getChildAt(3)));
            int green = R.color.color_green_100;
            // Type 0 is light blue, 1 is orange and 6, 8, 9 and 11 are green.
            int[] colours = {R.color.color_light_blue_100, R.color.color_orange_100, green, green, green, green};
            for (int i = 0; i < colours.length; i++) {
                assertEquals(ContextCompat.getColor(app, colours[i]), ((ColorDrawable) table.getChildAt(i + 1).getBackground()).getColor());
            }
            // The type-7 row gets no background at all.
            assertNull(table.getChildAt(7).getBackground());
            // only the last cell of a short row spans
            TableRow shortRow = (TableRow) table.getChildAt(8);
            assertEquals(1, ((TableRow.LayoutParams) shortRow.getChildAt(0).getLayoutParams()).span);
            assertEquals(2, ((TableRow.LayoutParams) shortRow.getChildAt(1).getLayoutParams()).span);
        } finally {
            // The default zone is restored so the other tests see the one they started with.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void downloadAsksForStorageThenSavesPdfAndOffersToOpenIt() throws Exception {
        openReport(R.id.contentMainFragment_left, 0);
        // The table activity is opened from the intent the ready notification carries.
        ReportActivity table = Robolectric.buildActivity(ReportActivity.class, build()).setup().get();
        // as on a device, the public Download folder lies in external storage (the FileProvider's root)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        View download = table.findViewById(R.id.activityReport_fab_dowload);
        download.performClick();
        // The first click only asks for storage permission, and no export service is started yet.
        assertEquals(storage, shadowOf(table).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app).peekNextStartedService());

        shadowOf(app).grantPermissions(storage);
        // Grant code 0 means granted; the result starts the export service for the scheme key
        // 1011.
        table.onRequestPermissionsResult(1, new String[]{storage}, new int[]{0});
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("1011", start.getStringExtra("sid"));
        ReportExportService service = Robolectric.buildService(ReportExportService.class, start).create().get();
        service.onStartCommand(start, 0, 1);    // the main looper is not idled here: the task's result waits
        // While the export runs, the notification shows the download in progress.
        assertEquals(app.getString(R.string.report_download), text(shadowOf(nm).getAllNotifications().get(0)));
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.report_download_complete), text(done));
        // The PDF is saved in Downloads under the report's name.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Движение и стоянки.pdf");
        // ISO-8859-1 maps each byte to one character, so the file's first bytes can be compared
        // with the PDF signature.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The open intent points at the file through the FileProvider with the app's authority.
        assertEquals(FileProvider.getUriForFile(app, "com.welnevo.navigation", pdf), view.getData());

        // with the permission granted the button starts the export at once
        download.performClick();
        assertEquals("1011", shadowOf(app).getNextStartedService().getStringExtra("sid"));
    }

    @Test
    public void downloadOfAReportNotBuiltShowsErrorAndStops() {
        logIn("demo", "demo");
        // Scheme 1022 was never built in this session, so the export has nothing to fetch.
        Intent start = new Intent(app, ReportExportService.class).putExtra("sid", "1022").putExtra("reportName", "Пробег");
        ReportExportService service = Robolectric.buildService(ReportExportService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(app.getString(R.string.loading_fail), text(shadowOf(nm).getAllNotifications().get(0)));
        // A failed export leaves no file behind.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Пробег.pdf").exists());
    }

    @Test
    public void noSchemeOfTheCodeAndForeignComparisonsAnswerPlainly() {
        Catalog report = new Catalog("101", "Движение и стоянки");
        assertNull(report.findGroup());
        report.addGroup(new Group("1011", "Подробная"));
        report.setCode("1012");
        // A group whose key is not the report's code is not found, so findGroup still returns
        // null.
        assertNull(report.findGroup());
        for (Object model : new Object[]{new Zone("a", "A"), new Group("a", "A"), new Place("a", "A", "String", false), new Waypoint("a", "A", "")}) {
            // Comparing with null or with an object of another type returns false instead of
            // throwing.
            assertFalse(model.equals(null));
            assertFalse(model.equals("a"));
        }
    }
}
