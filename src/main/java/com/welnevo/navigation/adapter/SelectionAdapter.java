/*
 * Base for list adapters whose rows can be selected, either one at a time or several at once.
 * Selection is stored as row positions in selectedPositions, and every change triggers a redraw so
 * subclasses can mark the rows in getView. Subclasses fill their own data in setItems and then
 * call this setItems, which clears the selection.
 */
package com.welnevo.navigation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class SelectionAdapter extends BaseAdapter {
    // selection modes
    public static final int SELECTION_MULTI = 1;
    public static final int SELECTION_SINGLE = 2;

    protected int selectionMode;
    /**
     * Row positions, not items, so they lose their meaning whenever the row list changes.
     */
    protected ArrayList<Integer> selectedPositions;
    protected LayoutInflater inflater;
    protected Context context;
    protected Fragment fragment;

    SelectionAdapter(Fragment fragment, int mode) {
        this.fragment = fragment;
        context = fragment.getActivity();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectionMode = mode;
        selectedPositions = new ArrayList<>();
    }

    public void setItems(ArrayList<?> items) {
        // Positions refer to the old rows, so they are dropped.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void setSelectedPositions(ArrayList<Integer> list) {
        // Stores the given list itself, for example one saved earlier from getSelectedPositions.
        // Positions beyond the current rows are not checked here.
        selectedPositions = list;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        switch (selectionMode) {
            case SELECTION_SINGLE:
                // Single mode replaces the selection, so tapping the selected row again keeps it
                // selected.
                selectedPositions.clear();
                selectedPositions.add(position);
                break;
            case SELECTION_MULTI:
                if (selectedPositions.contains(position)) {
                    // The cast makes this remove(Object). Example: with [3, 0], toggling 0 removes
                    // the value 0 and leaves [3], while remove(0) would drop index 0 and leave
                    // [0].
                    selectedPositions.remove((Integer) position);
                } else {
                    selectedPositions.add(position);
                }
                break;
            // Any other mode leaves the selection unchanged but still redraws.
            default:
                break;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

}
