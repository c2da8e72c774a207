/*
 * Shows a ListView whose adapter acts as both its data source and its item click handler. The two
 * factory methods are the only places the adapter is set: one gives a flat object adapter and the
 * other a grouped one, each tied to a parent MapFragment. Items are changed through setItems and
 * addItem, which pass straight to the adapter, and refresh asks it to redraw.
 */
package com.welnevo.navigation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welnevo.navigation.R;
import com.welnevo.navigation.adapter.GenericAdapter;
import com.welnevo.navigation.adapter.GroupedObjectAdapter;
import com.welnevo.navigation.adapter.PlainObjectAdapter;

import java.util.ArrayList;

public class RightObjectListFragment extends Fragment {

    /**
     * Set only by newObjectsFragment or newGroupsFragment; an instance created any other way has a
     * null adapter, so every other method here would fail.
     */
    private GenericAdapter adapter;

    public static RightObjectListFragment newObjectsFragment(MapFragment parent) {
        RightObjectListFragment fragment = new RightObjectListFragment();
        fragment.adapter = new PlainObjectAdapter(parent);
        return fragment;
    }

    public static RightObjectListFragment newGroupsFragment(MapFragment parent) {
        RightObjectListFragment fragment = new RightObjectListFragment();
        fragment.adapter = new GroupedObjectAdapter(parent);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Redraws the list after its data has been changed outside setItems and addItem.
     */
    public void refresh(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final View rootView = inflater.inflate(R.layout.fragment_right_object_list, container, false);
        final ListView listView = rootView.findViewById(R.id.rightObjectList_lv_objects);
        listView.setAdapter(adapter);
        // The same adapter object handles item clicks, so what a tap does depends on which factory
        // built this fragment.
        listView.setOnItemClickListener(adapter);
        return rootView;
    }
    /**
     * The list is handed to the adapter as is; the wildcard type lets either adapter accept its
     * own item type.
     */
    public void setItems(ArrayList<?> items){
        adapter.setItems(items);
    }
    public void addItem(Object object){
        adapter.addItem(object);
    }
}
