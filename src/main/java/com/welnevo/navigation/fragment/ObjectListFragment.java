/*
 * Shows a list of waypoints for the folder kept in the static MainActivity.currentFolder, which
 * other screens also read and write. onCreateView reads the mode argument and builds the
 * ItemListAdapter. It then loads the current folder or opens folder selection, and the chosen
 * folder comes back through onActivityResult into setFolder. Loading runs in LoadObjectsTask,
 * whose result goes through setObjects into the adapter, where any stored selected positions are
 * applied again. Tapping the subfolder icon flips withSubfolders and reloads, and selection
 * queries go to the adapter, so they work only after onCreateView has set listView.
 */
package com.welnevo.navigation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnevo.navigation.Activity.MainActivity;
import com.welnevo.navigation.Activity.SelectionFolderActivity;
import com.welnevo.navigation.Activity.SelectionObjectActivity;
import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.ItemListAdapter;
import com.welnevo.navigation.adapter.SelectionAdapter;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.listener.AdapterItemClickListener;
import com.welnevo.navigation.model.Folder;
import com.welnevo.navigation.model.Trip;
import com.welnevo.navigation.model.Waypoint;

import java.util.ArrayList;

public class ObjectListFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ListView listView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Stays -1 until onCreateView reads the "mode" argument; it is passed to the adapter and
     * compared with SelectionAdapter.SELECTION_SINGLE.
     */
    private int mode = -1;
    /**
     * Positions handed in from outside and kept so that each load can restore them; null means
     * there is nothing to restore.
     */
    private ArrayList<Integer> selectedPositions;
    private TextView folderName;
    private ImageView subgroupIcon;
    /**
     * When true, loading a group folder also includes objects of its subfolders; it starts true
     * and is flipped by the subgroup icon.
     */
    boolean withSubfolders = true;

    /**
     * Create new instance of fragment with mode
     * @param mode Fragment behavior mode
     * @return New fragment's instance
     */
    public static ObjectListFragment newInstance(int mode) {
        ObjectListFragment fragment = new ObjectListFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateSubgroupIcon()
    {
        // The tint shows the flag: accent colour when subfolders are included, plain icon colour
        // otherwise; it needs subgroupIcon from onCreateView and an attached activity for the
        // colour lookup.
        if(withSubfolders)
        {
            subgroupIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_accent));
        }
        else
        {
            subgroupIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.color_icon));
        }
    }

    private void openFolderSelection()
    {
        Intent intent = new Intent(getActivity(), SelectionFolderActivity.class);
        // The request code 0 is not checked on return; any RESULT_OK reply is treated as a folder
        // choice.
        startActivityForResult(intent,0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as withSubfolders and selectedPositions when
        // the activity is recreated.
        setRetainInstance(true);
    }

    public ItemListAdapter getAdapter(){
        return (ItemListAdapter) listView.getAdapter();
    }

    public ArrayList<Waypoint> getSelectedObjects() {
      return ((ItemListAdapter)listView.getAdapter()).getSelectedObjects();
    }

    public ArrayList<Integer> getSelectedPositions() {
        return getAdapter().getSelectedPositions();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked)
        {
            ((ItemListAdapter)listView.getAdapter()).selectAll();
        }
        else
        {
            ((ItemListAdapter)listView.getAdapter()).clearSelection();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fragObj_img_viewSubgroup:
                // With no folder chosen there is nothing to reload, so the flag and icon stay
                // unchanged.
                if(MainActivity.currentFolder!=null)
                {
                    withSubfolders = !withSubfolders;
                    updateSubgroupIcon();
                    // Only group folders are affected by the new flag, because LoadObjectsTask
                    // ignores it for the ids "0" and "-1".
                    loadObjects(MainActivity.currentFolder.getId(),withSubfolders);
                }
                break;
            case R.id.fragObj_tv_folderName:
                openFolderSelection();
                break;
            default:
                break;
        }
    }

    public void initFolderName(View view) {
        folderName = view.findViewById(R.id.fragObj_tv_folderName);
        folderName.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_objects_list, container, false);
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }

        listView = view.findViewById(R.id.fragObj_lv_objects);
        // Must follow the findViewById above, because the listener is set on listView.
        setOnItemClickListener(new AdapterItemClickListener(getActivity()));
        listView.setAdapter(new ItemListAdapter(this,mode));
        CheckBox chbox = view.findViewById(R.id.fragObjList_chb_selectAll);
        chbox.setOnCheckedChangeListener(this);

        // In single selection mode the select-all box is hidden but keeps its space, and the
        // initial selection comes from a hosting SelectionObjectActivity; it is applied when the
        // first load finishes.
        if(mode==SelectionAdapter.SELECTION_SINGLE) {
            chbox.setVisibility(View.INVISIBLE);
            if(getActivity() instanceof SelectionObjectActivity)
            {
                setSelectedPositions(((SelectionObjectActivity)getActivity()).getSelectedPositions());
            }
        }

        View grouper = view.findViewById(R.id.fragObj_img_viewSubgroup);
        grouper.setOnClickListener(this);
        subgroupIcon = view.findViewById(R.id.fragObj_img_viewSubgroup);
        updateSubgroupIcon();
        initFolderName(view);
        // Загружаем объекты из папки

        if(MainActivity.currentFolder!=null)
        {
            // An already chosen folder is shown and loaded at once.
            setFolder(MainActivity.currentFolder);
        }
        else
        {
            // Without a folder, selection opens immediately and loading waits for its result.
            openFolderSelection();
        }

        refreshLayout = view.findViewById(R.id.fragObj_sw_frame);
        // The listener reads refreshLayout and withSubfolders through this fragment.
        refreshLayout.setOnRefreshListener(new SwipeRefreshListener(this));
        // The spinner is not tied to loading; it only shows while SwipeRefreshListener runs.
        refreshLayout.setRefreshing(false);

        return view;
    }

    public void setObjects(ArrayList<Waypoint> items) {
        // A null result leaves the current list and selection as they were.
        if(items==null) return;
        ((ItemListAdapter)listView.getAdapter()).setItems(items);
        if(selectedPositions!=null)
        {
           // Selected positions are applied after every load, so the selection survives a reload.
           getAdapter().setSelectedPositions(selectedPositions);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showObjectDialog(Waypoint item, ArrayList<Trip> devices) {
        ObjectBottomSheet objectBottomSheet = ObjectBottomSheet.newInstance(item, devices);
        objectBottomSheet.show(getFragmentManager(),"bottom");
    }

    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A cancelled selection leaves the current folder and list unchanged.
            setFolder(data.getParcelableExtra("folder"));
        }
    }

    private void setFolder(Folder folder)
    {
        // The folder is stored globally before use, so SwipeRefreshListener and other screens see
        // it; a null folder clears it without touching the label or the list.
        MainActivity.currentFolder = folder;
        if ((folder = MainActivity.currentFolder)!=null)
        {
            folderName.setText(MainActivity.currentFolder.getPath());
            loadObjects(MainActivity.currentFolder.getId(),withSubfolders);
        }
    }

    void loadObjects(String folderId,boolean subfolders) {
        // Each call starts a new task; AsyncTask.execute runs tasks one after another, so results
        // arrive in call order and the last load's items stay in the adapter.
        new LoadObjectsTask(folderId, subfolders).execute();
    }



    /**
     * Получение объектов выбранной папки
     */
    class LoadObjectsTask extends AsyncTask<Void, Void, ArrayList<Waypoint>> {
        private String folderId;
        private boolean includeSubfolders;

        public LoadObjectsTask(String folderId,boolean subfolders) {
            this.folderId = folderId;
            includeSubfolders = subfolders;
        }

        @Override
        protected ArrayList<Waypoint> doInBackground(Void... unused) {

            ArrayList<Waypoint> objects;

            // Example: "0" loads the full object list and "-1" objects without a group, both
            // ignoring includeSubfolders; an id such as "17" loads that group, with its subfolders
            // when includeSubfolders is true.
            switch (folderId) {
                case "0":
                    objects = DataRepository.getObjectList();
                    break;
                case "-1":
                    objects = DataRepository.getObjectsWithoutGroup();
                    break;
                default:
                    objects= DataRepository.getGroupObjects(folderId,includeSubfolders);
            }
            return objects;
        }

        @Override
        protected void onPostExecute(ArrayList<Waypoint> waypoints) {
          super.onPostExecute(waypoints);
            // Runs on the main thread, so the adapter may be updated here.
            setObjects(waypoints);
        }
    }
}
