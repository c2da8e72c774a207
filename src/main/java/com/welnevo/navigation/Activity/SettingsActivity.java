/*
 * Fills the whole screen with SettingsFragment.
 */
package com.welnevo.navigation.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welnevo.navigation.fragment.SettingsFragment;

/**
 * Hosts the settings screen, reached from the login screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after recreation the restored fragment is kept
        // rather than replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance())
                    .commit();
        }
    }
}
