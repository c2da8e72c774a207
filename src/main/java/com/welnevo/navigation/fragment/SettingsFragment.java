/*
 * Shows the general preferences and tracks whether the server, port or language preference changed
 * since the screen opened. A change to the server is also logged as an analytics event with the
 * new value. When the save menu item is tapped after such a change, the repository cache is
 * cleared and the login screen replaces the whole task. Without such a change, tapping save does
 * nothing.
 */
package com.welnevo.navigation.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.preference.PreferenceFragmentCompat;

import com.welnevo.navigation.Activity.LoginActivity;
import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Представление настроек приложения.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private SharedPreferences sharedPreferences;
    /**
     * Once set, stays true for the life of this fragment; it is never reset to false.
     */
    private boolean settingsChanged = false;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreatePreferences, so the listener stops getting callbacks
        // once the fragment is gone.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_general);
        // The listener is attached to the same preferences that the XML entries write to.
        sharedPreferences = getPreferenceManager().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is never called and the save button does not appear.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //Firebase
        if (key.equals("server")){
            Bundle bundle = new Bundle();
            // If the key has no stored value, "undefine" is logged instead.
            bundle.putString("server_address",sharedPreferences.getString(key,"undefine"));
            FirebaseAnalytics.getInstance(getContext()).logEvent("ask_change_server",bundle);
        }
        // Changes to any other key do not trigger the restart on save.
        if (key.equals("server") || key.equals("lang")||key.equals("port")) {
            settingsChanged = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_activity_settings);
        MenuItem settingsSaveButton = menu.findItem(R.id.settingsMenu_save);
        settingsSaveButton.setOnMenuItemClickListener(item -> {
            saveAndRestart();
            return true;
        });
    }

    /**
     * Очищает кеш и открывает экран входа, если настройки подключения были изменены.
     */
    private void saveAndRestart() {
        // Tapping save with nothing relevant changed leaves the user on this screen.
        if(settingsChanged) {
            Intent loginActivity = new Intent(AskApplication.getContext(), LoginActivity.class);
            // The clear flags remove every existing activity, so the login screen becomes the only
            // one in the new task.
            loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Cleared before the login screen starts, so it begins with an empty session id and no
            // cached groups or reports.
            DataRepository.clearCache();
            startActivity(loginActivity);
        }
    }
}
