/*
 * Passes each SearchView query change and submit to the filter of the ObjectListFragment's
 * adapter, so the list narrows as the user types.
 */
package com.welnevo.navigation.listener;

import androidx.appcompat.widget.SearchView;

import com.welnevo.navigation.fragment.ObjectListFragment;

public class SearchTextListener implements SearchView.OnQueryTextListener {
    private SearchView searchView;
    ObjectListFragment fragment;

    public SearchTextListener(SearchView searchView, ObjectListFragment fragment){
        this.searchView = searchView;
        this.fragment = fragment;
    }

    @Override
	public boolean onQueryTextChange(String newText) {
        fragment.getAdapter().applyFilter(newText);
        // Returning true tells SearchView the event is handled, so it takes no default action.
        return true;
    }

    @Override
	public boolean onQueryTextSubmit(String query) {
        // On submit the field also drops focus before the same filter is applied.
        searchView.clearFocus();
        fragment.getAdapter().applyFilter(query);
        return true;
    }
}
