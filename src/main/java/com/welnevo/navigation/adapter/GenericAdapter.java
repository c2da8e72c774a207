/*
 * Base adapter for lists shown inside a MapFragment whose rows react to clicks. The constructor
 * takes the inflater from the fragment's activity. Subclasses own the items list, fill it through
 * setItems and addItem, and handle clicks through onItemClick.
 */
package com.welnevo.navigation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.welnevo.navigation.fragment.MapFragment;

import java.util.ArrayList;

public abstract class GenericAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Not created here: getCount and getItem throw until a subclass assigns this list.
     */
    protected ArrayList<T> items;
    protected LayoutInflater inflater;
    protected MapFragment owner;

    protected GenericAdapter(MapFragment owner) {
        Context context = owner.getActivity();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are only stable while the list is unchanged.
        return i;
    }

    public abstract void setItems(ArrayList<?> items);
    public abstract void addItem(Object item);
}
