/*
 * Toggles the selection of a tapped row by handing its position to the list's ItemListAdapter.
 */
package com.welnevo.navigation.listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.welnevo.navigation.adapter.ItemListAdapter;

public class AdapterItemClickListener implements AdapterView.OnItemClickListener {
    Context context;
    public AdapterItemClickListener(Context context){
        this.context = context;
    }

    /**
     * The cast requires the AdapterView's adapter to be an ItemListAdapter; any other adapter
     * throws ClassCastException.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ItemListAdapter)parent.getAdapter()).toggleSelection(position);
    }

}
