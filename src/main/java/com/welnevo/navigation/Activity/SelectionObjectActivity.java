package com.welnevo.navigation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.fragment.ObjectListFragment;
import com.welnevo.navigation.model.Waypoint;

import java.util.ArrayList;

/**
 * Lets the user pick an object from the object list in the intent's "mode"; the save action
 * returns the picked object as extra "object".
 */
public class SelectionObjectActivity extends AppCompatActivity {
    // shared with the list's adapter, which keeps the picked positions in it
    private final ArrayList<Integer> selectedPositions = new ArrayList<>();
    private ObjectListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listFragment = ObjectListFragment.newInstance(getIntent().getIntExtra("mode", SelectionAdapter.SELECTION_SINGLE));
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, listFragment)
                .commit();
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settingsMenu_save) {
            ArrayList<Waypoint> objects = listFragment.getSelectedObjects();
            if (!objects.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra("object", objects.get(0)));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
