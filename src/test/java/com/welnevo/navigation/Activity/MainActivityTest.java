/*
 * Robolectric tests of the main screen, opened through openMainScreen from AppTestBase. They check
 * that the object list appears in the left pane with its toolbar items and that it starts the
 * folder picker. They check that the profile item opens UserInfoActivity and that the profile gets
 * filled in. They check that the settings item swaps the left pane to SettingsFragment, and that
 * exit ends the session and returns to login. select switches the bottom navigation item before
 * each check.
 */
package com.welnevo.navigation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.fragment.ObjectsFragment;
import com.welnevo.navigation.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /**
     * The left pane is the container whose fragment the bottom navigation swaps.
     */
    private static Fragment leftPane(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentMainFragment_left);
    }

    private static void select(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.main_bottomBar)).setSelectedItemId(item);
        waitFor(() -> true);
    }

    @Test
    public void opensObjectListWithItsToolbarAndAsksForFolder() {
        MainActivity activity = openMainScreen().get();
        // The object list loads asynchronously, so the test waits until it fills the left pane.
        waitFor(() -> leftPane(activity) instanceof ObjectsFragment);
        // Opening the object list also starts SelectionFolderActivity, which picks the folder to
        // show.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectionFolderActivity.class.getName(), next.getComponent().getClassName());

        Toolbar toolbar = activity.findViewById(R.id.mainActitity_leftToolbar);
        assertEquals(activity.getString(R.string.title_fragment_objects), toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        // Matches the object list's toolbar setup: search and the build menu are visible, while
        // the right drawer and the build button are hidden.
        assertTrue(menu.findItem(R.id.main_tb_search).isVisible());
        assertTrue(menu.findItem(R.id.menu_tb_buildTrack).isVisible());
        assertFalse(menu.findItem(R.id.tb_btn_rightDrawer).isVisible());
        assertFalse(menu.findItem(R.id.tb_btn_build).isVisible());
    }

    @Test
    public void profileShowsTheUsersProfile() {
        MainActivity activity = openMainScreen().get();
        // Consumes the folder picker's intent first, so the next started activity read is the
        // profile screen.
        shadowOf(activity).getNextStartedActivity();
        select(activity, R.id.mi_profile);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());

        // Starts the profile screen from the exact intent the main screen sent.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        TextView name = info.findViewById(R.id.userInfo_tv_name);
        // The profile loads on a background task, so the test waits until the name view has text.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Демо Пользователь", name.getText().toString());
        // Each line holds its label, ": " and the value, as UserInfoActivity.showProfile builds
        // it.
        assertEquals("Логин: demo", ((TextView) info.findViewById(R.id.userInfo_tv_login)).getText().toString());
        assertEquals("E-mail: demo@example.com", ((TextView) info.findViewById(R.id.userInfo_tv_email)).getText().toString());
        assertEquals("Телефон: +7 900 000-00-01", ((TextView) info.findViewById(R.id.userInfo_tv_phone)).getText().toString());
    }

    @Test
    public void settingsItemShowsSettings() {
        MainActivity activity = openMainScreen().get();
        select(activity, R.id.mi_settings);
        // Checked without waiting, because the settings item swaps the left pane to
        // SettingsFragment straight away.
        assertTrue(leftPane(activity) instanceof SettingsFragment);
    }

    @Test
    public void exitEndsTheSessionAndOpensLogin() {
        MainActivity activity = openMainScreen().get();
        // Discards the folder picker's intent, so the next intent read comes from the exit item.
        shadowOf(activity).getNextStartedActivity();
        // Saved so that the old session can be put back after logout for the final check.
        String session = DataRepository.sessionId;
        select(activity, R.id.mi_exit);

        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the session id in the background, so the test waits until it is empty.
        waitFor(() -> DataRepository.sessionId.isEmpty());
        // Restores the old id to show that the server no longer accepts it: the object list
        // request then returns null.
        DataRepository.sessionId = session;
        assertNull(DataRepository.getObjectList());
    }
}
