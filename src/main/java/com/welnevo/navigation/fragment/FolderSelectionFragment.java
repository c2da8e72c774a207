/*
 * Shows the children of one folder as a clickable list and reports that folder to the hosting
 * SelectionFolderActivity as the current one. The folder arrives as a Parcelable argument under
 * the key "root", and the same key is written to the saved state. Taps on the list items are
 * handled by FolderItemClickListener, which receives the hosting activity.
 */
package com.welnevo.navigation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welnevo.navigation.Activity.SelectionFolderActivity;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.GroupListAdapter;
import com.welnevo.navigation.listener.FolderItemClickListener;
import com.welnevo.navigation.model.Folder;

public class FolderSelectionFragment extends Fragment {
    private Folder rootFolder;

    public static FolderSelectionFragment newInstance(Folder rootFolder) {
        FolderSelectionFragment fragment = new FolderSelectionFragment();
        Bundle bundle = new Bundle();
        // Use newInstance, because onCreateView reads the folder from the arguments and requires
        // it to be present.
        bundle.putParcelable("root", rootFolder);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FolderSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value restored here is overwritten in onCreateView by the argument, so the folder
        // passed to newInstance is the one that wins.
        if (savedInstanceState!=null){
            rootFolder=savedInstanceState.getParcelable("root");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("root",rootFolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selection_folder, container, false);

        rootFolder = getArguments().getParcelable("root");
        ListView foldersView = rootView.findViewById(R.id.fragSelFolder_lv_folders);
        // Each child of the root folder becomes one row; the root folder itself is not listed.
        GroupListAdapter groupListAdapter = new GroupListAdapter(getActivity(), rootFolder.getChildren());
        foldersView.setAdapter(groupListAdapter);

        // The activity is cast to SelectionFolderActivity just below, so this fragment can only be
        // hosted by that activity.
        foldersView.setOnItemClickListener(new FolderItemClickListener(getActivity()));

        ((SelectionFolderActivity) getActivity()).setCurrentFolder(rootFolder);

        return rootView;
    }
}
