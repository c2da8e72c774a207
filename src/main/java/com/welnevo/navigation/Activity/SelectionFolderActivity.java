/*
 * Loads the group folders on a background task, wraps them in a root folder with id "0" and shows
 * that folder in a FolderSelectionFragment, which fills the whole content area. setCurrentFolder
 * records the folder being shown and onFolderSelected records the one highlighted inside it. Every
 * fragment opened after the first goes on the back stack, so Back returns to the parent folder.
 * The save item returns the highlighted folder, or the shown folder when nothing is highlighted.
 */
package com.welnevo.navigation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.fragment.FolderSelectionFragment;
import com.welnevo.navigation.model.Folder;

import java.util.ArrayList;

/**
 * Lets the user choose a folder of objects from the group tree under the root folder "0" (all
 * objects). A folder with subfolders opens them; the save action returns the highlighted folder,
 * or else the folder shown, as extra "folder".
 */
public class SelectionFolderActivity extends AppCompatActivity {
    private Folder currentFolder;
    /**
     * Null means nothing is highlighted in the folder shown. setCurrentFolder clears this field,
     * so a choice made in a parent folder does not carry over into a subfolder.
     */
    private Folder selectedFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads only on first creation; after recreation the fragments already restored are kept.
        if (savedInstanceState == null) {
            new LoadGroupsTask().execute();
        }
    }

    public void openFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The root folder opens while currentFolder is still null, so it is not put on the back
        // stack and Back from the root closes the activity; deeper folders are stacked.
        if (currentFolder != null) {
            ft.addToBackStack(null);
        }
        ft.replace(android.R.id.content, fragment);
        ft.commit();
    }

    public void setCurrentFolder(Folder folder) {
        currentFolder = folder;
        selectedFolder = null;
    }

    public void onFolderSelected(Folder folder) {
        selectedFolder = folder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A highlighted folder wins over the shown one. If neither is set, save falls through to
        // the default handling and the activity stays open.
        Folder folder = selectedFolder != null ? selectedFolder : currentFolder;
        if (item.getItemId() == R.id.settingsMenu_save && folder != null) {
            setResult(RESULT_OK, new Intent().putExtra("folder", folder));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class LoadGroupsTask extends android.os.AsyncTask<Void, Void, ArrayList<Folder>> {
        @Override
        protected ArrayList<Folder> doInBackground(Void... params) {
            return DataRepository.getGroups();
        }

        @Override
        protected void onPostExecute(ArrayList<Folder> groups) {
            super.onPostExecute(groups);
            openFragment(FolderSelectionFragment.newInstance(new Folder("0", "Все группы", groups)));
        }
    }
}
