/*
 * Lists monitored objects with their title, icon, last packet time and a single- or
 * multi-selection control, and supports text filtering. setItems wraps each waypoint in a
 * PlaceHolder and keeps two lists: allObjects holds every row, and visibleObjects holds the rows
 * that pass the current filter. Selection positions from SelectionAdapter always refer to
 * visibleObjects, so the filter remaps them whenever the visible list changes. A row's more button
 * loads that object's devices in a LoadSensorsTask and passes them to the owning
 * ObjectListFragment.
 */
package com.welnevo.navigation.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.data.DataRepository;
import com.welnevo.navigation.fragment.ObjectListFragment;
import com.welnevo.navigation.model.PlaceHolder;
import com.welnevo.navigation.model.Trip;
import com.welnevo.navigation.model.Waypoint;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ItemListAdapter extends SelectionAdapter implements Filterable, View.OnClickListener {
    /**
     * Rows currently shown. Both getView and the selection positions index into this list.
     */
    private ArrayList<PlaceHolder> visibleObjects = new ArrayList<>();
    /**
     * Snapshot of every row from the last setItems. The filter always searches this list, never
     * the filtered one.
     */
    private ArrayList<PlaceHolder> allObjects;
    private ObjectFilter filter;
    private FirebaseAnalytics analytics;

    public ItemListAdapter(Fragment fragment, int selectionMode) {
        super(fragment, selectionMode);
        analytics = FirebaseAnalytics.getInstance(fragment.getContext());
    }

    public ArrayList<Waypoint> getSelectedObjects() {
        ArrayList<Waypoint> result = new ArrayList<>();
        // Results follow the order of selectedPositions, which is the order rows were selected in,
        // not list order.
        for (Integer pos : selectedPositions) {
            // Positions restored after a reload can outlast a shorter list, so out-of-range
            // positions are skipped.
            if (pos < visibleObjects.size()) {
                result.add(visibleObjects.get(pos).getPlace());
            }
        }
        return result;
    }

    public void selectAll() {
        selectedPositions.clear();
        // Only visible rows are selected, so after filtering this selects only the matches.
        for (int i = 0; i < visibleObjects.size(); i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleObjects.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ObjectFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return visibleObjects.get(i).getPlace();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.object_item_view, viewGroup, false);
        }

        // The position is stored on the row view, so code that receives the view can find the
        // matching row.
        view.setTag(i);

        Waypoint waypoint = (Waypoint) getItem(i);
        TextView name = view.findViewById(R.id.objItemView_tv_objName);
        name.setText(waypoint.getTitle());

        TextView time = view.findViewById(R.id.objItemView_tv_time);

        if (waypoint.getLastPacketTime() != null) {
            time.setText(waypoint.getLastPacketTime().toDisplayString());
            final Date currentTime = Calendar.getInstance().getTime();
            // Age of the object's last packet time in milliseconds, which picks the color below.
            final long duration = currentTime.getTime() - waypoint.getLastPacketTime().toDate().getTime();
            if (duration <= 10 * 60 * 1000) {
                time.setTextColor(context.getResources().getColor(R.color.color_green_600));
            } else if (duration <= 30 * 60 * 1000) {
                time.setTextColor(context.getResources().getColor(R.color.color_yellow_600));
            } else {
                time.setTextColor(context.getResources().getColor(R.color.color_red_600));
            }
        } else {
            time.setText("");
        }
        ImageView image = view.findViewById(R.id.objItemView_img_objIcon);
        image.setImageResource(waypoint.getIconRes());

        Button btMore = view.findViewById(R.id.objItemView_btn_more);
        btMore.setOnClickListener(this);
        // The button's tag carries the position, so onClick can find the waypoint while sharing
        // one listener for all rows.
        btMore.setTag(i);
        btMore.setBackground(AskApplication.loadDrawable(R.drawable.ic_more_vert_24dp));

        switch (selectionMode) {
            case SELECTION_SINGLE:
                // A recycled row already holds the control in the frame's first child, so a new
                // one is only added when the frame is empty. The mode is fixed per adapter, so the
                // child is always of the expected type.
                RadioButton radio = (RadioButton) ((FrameLayout) view.findViewById(R.id.objItemView_selMode)).getChildAt(0);
                if (radio == null) {
                    radio = new RadioButton(context);
                    ((FrameLayout) view.findViewById(R.id.objItemView_selMode)).addView(radio);
                }
                radio.setChecked(selectedPositions.contains(i));
                // Not focusable or clickable, so taps reach the list row instead of being taken by
                // the control. The control only mirrors selectedPositions.
                radio.setFocusable(false);
                radio.setClickable(false);
                break;
            case SELECTION_MULTI:
                CheckBox checkBox = (CheckBox) ((FrameLayout) view.findViewById(R.id.objItemView_selMode)).getChildAt(0);
                if (checkBox == null) {
                    checkBox = new CheckBox(context);
                    checkBox.setHighlightColor(ContextCompat.getColor(context, R.color.color_accent));
                    ((FrameLayout) view.findViewById(R.id.objItemView_selMode)).addView(checkBox);
                }
                checkBox.setChecked(selectedPositions.contains(i));
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
                break;
            default:
                break;
        }

        return view;
    }

    @Override
    public void setItems(ArrayList<?> items) {
        visibleObjects.clear();

        // A null list leaves both lists empty.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                visibleObjects.add(new PlaceHolder((Waypoint) items.get(i)));
            }
        }
        // A copy, so filtering visibleObjects later never shrinks the full list.
        allObjects = new ArrayList<>(visibleObjects);

        // The parent clears the selection, because old positions do not fit the new rows, and then
        // redraws.
        super.setItems(items);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.objItemView_btn_more:
                // The tag holds the row's position in the visible list at bind time, so it names
                // the waypoint shown on that row.
                Waypoint waypoint = (Waypoint) getItem((Integer) v.getTag());
                new LoadSensorsTask(waypoint).execute();
                analytics.logEvent("ask_sensor_view", null);
                break;
            default:
                break;
        }
    }

    public void applyFilter(String query) {
        // Filtering runs asynchronously. The visible list changes only when publishResults runs.
        getFilter().filter(query);
    }

    /**
     * Loads the object's devices with their sensors off the main thread and hands them to the
     * object dialog of the owning fragment.
     */
    class LoadSensorsTask extends AsyncTask<Void, Void, ArrayList<Trip>> {

        private Waypoint waypoint;

        public LoadSensorsTask(Waypoint object) {
            waypoint = object;
        }

        @Override
        protected ArrayList<Trip> doInBackground(Void... params) {
            // Runs off the main thread, so this repository call must not touch views.
            return DataRepository.getDevices(waypoint.getId());
        }

        @Override
        protected void onPostExecute(ArrayList<Trip> devices) {
            super.onPostExecute(devices);

            ((ObjectListFragment) fragment).showObjectDialog(waypoint, devices);
        }

    }

    /**
     * Matches titles that contain the query, ignoring case. An empty query restores every row.
     */
    class ObjectFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<PlaceHolder> filteredObjects = new ArrayList<PlaceHolder>();
            // The query and the titles are lowercased the same way, so the match ignores case.
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            if (charSequence.toString().length() > 0) {
                for (PlaceHolder object : allObjects) {
                    if (object.getPlace().getTitle().toLowerCase().contains(charSequence)) {
                        filteredObjects.add(object);
                    }
                }
                filterResults.values = filteredObjects;
                filterResults.count = filteredObjects.size();

            } else {
                // An empty query hands back allObjects itself. publishResults copies its entries
                // into visibleObjects, so the full list stays untouched.
                filterResults.values = allObjects;
                filterResults.count = allObjects.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Selected rows keep their selection where they stay visible; positions are taken anew.
            ArrayList<PlaceHolder> selected = new ArrayList<>();
            for (Integer pos : selectedPositions) {
                if (pos < visibleObjects.size()) selected.add(visibleObjects.get(pos));
            }
            visibleObjects.clear();
            if (filterResults != null && filterResults.values != null) {
                visibleObjects.addAll((ArrayList<PlaceHolder>) filterResults.values);
            }
            selectedPositions.clear();
            for (PlaceHolder object : selected) {
                // Rows that were filtered out are dropped from the selection. Selecting them again
                // is needed after the filter is cleared.
                int pos = visibleObjects.indexOf(object);
                if (pos >= 0) selectedPositions.add(pos);
            }
            notifyDataSetChanged();

        }
    }

}
