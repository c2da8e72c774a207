/*
 * Robolectric tests of the settings screen as reached from the login screen's settings button.
 * When the server preference has changed, save clears the session and reopens login, and login
 * then reads the new host. When nothing has changed, save starts no activity.
 */
package com.welnevo.navigation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.welnevo.navigation.AppTestBase;
import com.welnevo.navigation.R;
import com.welnevo.navigation.config.ServerConfig;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.fragment.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Opens settings as a user would. On the way it asserts that the login button targets
     * SettingsActivity and that SettingsFragment fills the content area.
     */
    private static ActivityController<SettingsActivity> openSettingsFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Button) login.findViewById(R.id.actLogin_btn_settings)).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SettingsFragment);
        return controller;
    }

    private static void save(SettingsActivity activity) {
        // Triggers the save item through the options menu, just as tapping it would.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.settingsMenu_save, 0);
    }

    @Test
    public void changedServerIsSavedAndLoginReopens() {
        SettingsActivity activity = openSettingsFromLogin().get();
        // Sets a non-empty session id so the test can see save clear it.
        DataRepository.sessionId = "old";
        // commit writes synchronously, so the new host is stored before save runs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("server", "localhost").commit();
        save(activity);

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", DataRepository.sessionId);
        // Creating and resuming the login screen reads the saved host into ServerConfig.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertEquals("localhost", ServerConfig.serverHost);
    }

    @Test
    public void saveWithoutChangeStaysOnSettings() {
        SettingsActivity activity = openSettingsFromLogin().get();
        save(activity);
        // Null means save started no activity, so the user stays on settings.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
