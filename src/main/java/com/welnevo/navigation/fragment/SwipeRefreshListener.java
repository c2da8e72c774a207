/*
 * Reloads the list on pull-to-refresh, using the folder in MainActivity.currentFolder and the
 * fragment's withSubfolders flag; when no folder is set, nothing is loaded.
 */
package com.welnevo.navigation.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.model.Folder;

class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final  ObjectListFragment fragment;

    SwipeRefreshListener(ObjectListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        Folder folder=null;
        if((folder = MainActivity.currentFolder)!=null)
        {
            fragment.loadObjects(folder.getId(),fragment.withSubfolders);
        }
        // The spinner is hidden at once, because loadObjects only starts a background task and
        // returns before the list changes.
        fragment.refreshLayout.setRefreshing (false);
    }
}
