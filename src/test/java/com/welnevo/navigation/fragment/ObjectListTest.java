/*
 * Robolectric tests of the object list on the main screen: folder choice, row display, selection,
 * search, subgroup filtering, pull-to-refresh and the device sheet. Each test first calls
 * openList, which logs in and stores the folder request the list sends. The test then either
 * drives SelectionFolderActivity and returns its result, or calls choose to hand a Folder back
 * directly. main and request are set per test and read by the helpers, so openList must run before
 * choose.
 */
package com.welnevo.navigation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.SelectionFolderActivity;
import com.welnevo.navigation.Activity.SelectionObjectActivity;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.ItemListAdapter;
import com.welnevo.navigation.model.Folder;
import com.welnevo.navigation.model.Waypoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ObjectListTest extends AppTestBase {
    private MainActivity main;
    /**
     * The folder request that the main screen's object list starts for a result; results are
     * returned against it.
     */
    private Intent request;

    /** Opens the main screen; the object list asks for a folder, which this returns as the request. */
    private void openList() {
        main = openMainScreen().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Hands the folder back to the list as the chooser would, and waits for its objects. */
    private ListView choose(String id, String label) {
        // The root "0" is built with a null child list; any other folder gets the root's label as
        // its parent, which produces a path such as "Все группы\Без группы".
        Folder folder = id.equals("0") ? new Folder(id, label, (ArrayList<Folder>) null) : new Folder(id, label, "Все группы");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("folder", folder));
        ListView list = main.findViewById(R.id.fragObj_lv_objects);
        // Waits until the list has filled from the server.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The chooser's lists hold folders and the main list holds objects, so each item gets
            // the matching title.
            out.add(item instanceof Folder ? ((Folder) item).getLabel() : ((Waypoint) item).getTitle());
        }
        return out;
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter's current state with no reused view, so no scrolling
        // or layout is needed.
        return list.getAdapter().getView(i, null, list);
    }

    private static ListView folders(Activity chooser) {
        return chooser.findViewById(R.id.fragSelFolder_lv_folders);
    }

    private static void tap(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        // Runs whatever the click posted so that later reads see the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "Сохранить" in the screen's action bar. */
    private static void save(Activity activity) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // Goes through the action bar's menu as a tap would; false would mean no item handled the
        // save id.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.settingsMenu_save, 0));
    }

    private static boolean checked(ListView list, int i) {
        // The selection control is the first child of the row's selMode frame, read as a
        // CompoundButton.
        return ((CompoundButton) ((FrameLayout) row(list, i).findViewById(R.id.objItemView_selMode)).getChildAt(0)).isChecked();
    }

    private static int iconOf(View view, int id) {
        Drawable d = ((ImageView) view.findViewById(id)).getDrawable();
        // Reports which drawable resource the image was created from, so icons are compared by
        // resource id.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void choosesFolderInTreeAndListsItsObjects() {
        openList();
        assertEquals(SelectionFolderActivity.class.getName(), request.getComponent().getClassName());
        SelectionFolderActivity chooser = Robolectric.buildActivity(SelectionFolderActivity.class, request).setup().get();
        waitFor(() -> folders(chooser) != null);
        ListView top = folders(chooser);
        assertEquals(List.of("Без группы", "Транспорт", "Спецтехника"), titles(top));

        tap(top, 1);
        // Tapping a folder with children swaps in a new ListView, so the test waits until the
        // lookup returns a different instance.
        waitFor(() -> folders(chooser) != top);
        ListView sub = folders(chooser);
        assertEquals(List.of("Грузовые", "Легковые"), titles(sub));
        tap(sub, 0);
        int white = ContextCompat.getColor(chooser, R.color.color_white);
        // The highlighted row's name turns white and the other row's does not.
        assertEquals(white, ((TextView) row(sub, 0).findViewById(R.id.tv_groupName)).getCurrentTextColor());
        assertTrue(white != ((TextView) row(sub, 1).findViewById(R.id.tv_groupName)).getCurrentTextColor());

        save(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        TextView folderName = main.findViewById(R.id.fragObj_tv_folderName);
        // The label joins the folder path with backslashes, starting from the root.
        assertEquals("Все группы\\Транспорт\\Грузовые", folderName.getText().toString());
        ListView objects = main.findViewById(R.id.fragObj_lv_objects);
        waitFor(() -> objects.getAdapter().getCount() > 0);
        assertEquals(List.of("КамАЗ 65115", "МАЗ 5440"), titles(objects));

        // Tapping the folder name opens the chooser again.
        folderName.performClick();
        assertEquals(SelectionFolderActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backLeavesSubfolderSaveWithoutHighlightReturnsShownFolderAndCancelKeepsFolder() {
        openList();
        SelectionFolderActivity chooser = Robolectric.buildActivity(SelectionFolderActivity.class, request).setup().get();
        waitFor(() -> folders(chooser) != null);
        ListView top = folders(chooser);
        tap(top, 1);
        waitFor(() -> folders(chooser) != top);
        // Back inside a subfolder returns to the top level rather than closing the chooser.
        chooser.onBackPressed();
        waitFor(() -> titles(folders(chooser)).size() == 3);
        assertFalse(chooser.isFinishing());
        save(chooser);
        // With nothing highlighted, save returns the folder being shown, which is the root.
        Folder folder = shadowOf(chooser).getResultIntent().getParcelableExtra("folder");
        assertEquals("0", folder.getId());
        assertEquals("Все группы", folder.getPath());

        ListView list = choose("-1", "Без группы");
        // A cancelled result must leave the folder name and the list as they were.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Все группы\\Без группы", ((TextView) main.findViewById(R.id.fragObj_tv_folderName)).getText().toString());
        assertEquals(List.of("Генератор ДГУ-100", "Трактор Беларус 82"), titles(list));
    }

    @Test
    public void rootFolderListsAllObjectsWithIconAndAgeColouredTime() {
        // DateTime shifts by the raw zone offset only; a zone in daylight saving time would age every packet by an hour
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            openList();
            ListView list = choose("0", "Все группы");
            // The root lists every object, seven in all.
            assertEquals(7, list.getAdapter().getCount());
            View kamaz = row(list, 0);
            assertEquals("КамАЗ 65115", ((TextView) kamaz.findViewById(R.id.objItemView_tv_objName)).getText().toString());
            assertEquals(R.drawable.ic_tp3, iconOf(kamaz, R.id.objItemView_img_objIcon));
            int[] colours = {R.color.color_green_600, R.color.color_yellow_600, R.color.color_red_600};
            // The indices of the rows compared with colours that follow packet age, from green
            // through yellow to red.
            int[] rows = {0, 1, 3};   // last packets 2, 15 and 45 minutes ago
            for (int i = 0; i < rows.length; i++) {
                TextView time = row(list, rows[i]).findViewById(R.id.objItemView_tv_time);
                assertFalse(time.getText().toString().isEmpty());
                assertEquals(ContextCompat.getColor(main, colours[i]), time.getCurrentTextColor());
            }
        } finally {
            // Restores the zone so that later tests run in the default zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tapsSelectRowsAndSelectAllSelectsAndClears() {
        openList();
        ListView list = choose("0", "Все группы");
        tap(list, 1);
        tap(list, 3);
        assertTrue(checked(list, 1) && checked(list, 3) && !checked(list, 0));
        // A second tap on a row unticks it.
        tap(list, 1);
        assertFalse(checked(list, 1));

        CheckBox all = main.findViewById(R.id.fragObjList_chb_selectAll);
        // The first click ticks every row and the second clears them all.
        all.performClick();
        for (int i = 0; i < 7; i++) assertTrue(checked(list, i));
        all.performClick();
        for (int i = 0; i < 7; i++) assertFalse(checked(list, i));
    }

    @Test
    public void singleModeKeepsOneObjectAndReturnsIt() {
        openList();
        choose("-1", "Без группы");
        SelectionObjectActivity picker = Robolectric.buildActivity(SelectionObjectActivity.class,
                new Intent().putExtra("mode", 2)).setup().get();
        ListView list = picker.findViewById(R.id.fragObj_lv_objects);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.fragObjList_chb_selectAll).getVisibility());
        tap(list, 0);
        tap(list, 1);
        // In single mode a second tap on the ticked row leaves it ticked, and tapping another row
        // moves the tick.
        tap(list, 1);
        assertTrue(checked(list, 1) && !checked(list, 0));
        save(picker);
        Waypoint picked = shadowOf(picker).getResultIntent().getParcelableExtra("object");
        assertEquals("1007", picked.getId());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndSelectionStaysWithItsRow() {
        openList();
        ListView list = choose("0", "Все группы");
        int lada = titles(list).indexOf("Lada Vesta");
        tap(list, lada);
        Toolbar toolbar = main.findViewById(R.id.mainActitity_leftToolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.main_tb_search).getActionView();
        search.setQuery("lada", false);
        // A lowercase query finds the object whose title is mixed case.
        waitFor(() -> titles(list).equals(List.of("Lada Vesta")));
        // the selection stays with its row as the filter moves it
        assertTrue(checked(list, 0));
        assertEquals("Lada Vesta", ((ItemListAdapter) list.getAdapter()).getSelectedObjects().get(0).getTitle());
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 7);
        // With the query cleared, the tick is back at the row's first position and still only one
        // object is selected.
        assertTrue(checked(list, lada));
        assertEquals(1, ((ItemListAdapter) list.getAdapter()).getSelectedObjects().size());
        // An uppercase query matches a mixed-case title too, so matching ignores case both ways.
        search.setQuery("КАМ", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("КамАЗ 65115"), titles(list));
    }

    @Test
    public void subgroupIconTogglesSubgroupsAndPullToRefreshReloadsKeepingIt() throws Exception {
        openList();
        ListView list = choose("10", "Транспорт");
        // The folder lists its own objects together with those of its subfolders.
        assertEquals(List.of("КамАЗ 65115", "МАЗ 5440", "Lada Vesta", "ГАЗель Next"), titles(list));
        ImageView icon = main.findViewById(R.id.fragObj_img_viewSubgroup);
        // The subgroup icon switches the listing to a single object; a second tap restores all
        // four.
        icon.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("ГАЗель Next"), titles(list));

        Object before = list.getAdapter().getItem(0);
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragObj_sw_frame);
        pull(swipe);
        // Refresh replaces the items, so the test waits for a new instance at row 0 and then
        // checks the filter still applies.
        waitFor(() -> list.getAdapter().getItem(0) != before);
        assertEquals(List.of("ГАЗель Next"), titles(list));
        assertFalse(swipe.isRefreshing());

        icon.performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    /** Pulls the list down; Robolectric does not draw the spinner, so its animation end is called here. */
    private static void pull(SwipeRefreshLayout view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // A downward drag from y 10 to 1000 in steps of 20, enough to pass the layout's refresh
        // distance.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        // Lets the drag's animations run for a second of looper time before checking the refresh
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isRefreshing());
        // View.onAnimationEnd is protected, so reflection is needed to call it.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Every child except the list, that is the spinner, gets onAnimationEnd as if its
            // animation had finished.
            if (!(view.getChildAt(i) instanceof ListView)) end.invoke(view.getChildAt(i));
        }
    }

    @Test
    public void moreButtonShowsInstalledDevicesWithSensorIcons() {
        openList();
        ListView list = choose("11", "Грузовые");
        // Row 0 of the subfolder is the object whose sheet is opened by its more button.
        row(list, 0).findViewById(R.id.objItemView_btn_more).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("КамАЗ 65115", ((TextView) sheet.findViewById(R.id.bottomObjectSheet_tv_objectName)).getText().toString());
        LinearLayout devices = sheet.findViewById(R.id.bottomObjectSheet_ll_Devices);
        assertEquals(1, devices.getChildCount());
        View device = devices.getChildAt(0);
        assertEquals("T-1001-A", ((TextView) device.findViewById(R.id.buttomObjectSheetDeviceItemView_tv_DeviceName)).getText().toString());
        RecyclerView sensors = device.findViewById(R.id.bottomObjectSheetDeviceItemView_rv_sensors);
        // The sensor rows are laid out by the RecyclerView later, so the test waits for all four.
        waitFor(() -> sensors.getChildCount() == 4);
        int[] icons = {R.drawable.ic_fuel_24dp, R.drawable.ic_key_24dp, R.drawable.ic_power_24dp, R.drawable.ic_sattelite_24dp};
        for (int i = 0; i < icons.length; i++) {
            // The icons follow the order of the device's sensors: fuel, key, power, satellite.
            assertEquals(icons[i], iconOf(sensors.getChildAt(i), R.id.bottomObjectSheetSensorItemView_img_icon));
        }
        assertEquals("Уровень топлива", ((TextView) sensors.getChildAt(0).findViewById(R.id.bottomObjectSheetSensorItemView_tv_sensorName)).getText().toString());
    }
}
