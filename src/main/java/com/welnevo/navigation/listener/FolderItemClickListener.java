/*
 * Handles taps in a folder list hosted by SelectionFolderActivity. A folder with children opens a
 * nested FolderSelectionFragment for that folder, and a leaf folder is marked selected in the
 * list's GroupListAdapter. In both cases the activity is then told which folder was tapped.
 */
package com.welnevo.navigation.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.welnevo.navigation.Activity.SelectionFolderActivity;
import com.welnevo.navigation.adapter.GroupListAdapter;
import com.welnevo.navigation.fragment.FolderSelectionFragment;
import com.welnevo.navigation.model.Folder;

public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    Context context;
    public FolderItemClickListener(Context context){
        this.context = context;
    }


    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
        Folder folder = (Folder)parent.getItemAtPosition(position);
        // The else covers only the setSelectedPosition call, so onFolderSelected runs for parent
        // and leaf folders alike; the context must be a SelectionFolderActivity or the casts
        // throw.
        if(folder.hasChildren()){
            FolderSelectionFragment fragment = FolderSelectionFragment.newInstance(folder);
            ((SelectionFolderActivity) context).openFragment( fragment);
        }

        else
            ((GroupListAdapter)parent.getAdapter()).setSelectedPosition(position);
        ((SelectionFolderActivity) context).onFolderSelected(folder);
    }

}
