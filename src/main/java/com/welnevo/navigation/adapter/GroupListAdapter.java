/*
 * Shows folders as rows, each with its label and child count, and highlights at most one row.
 * setSelectedPosition stores the chosen index and triggers a redraw. getView then restyles every
 * row it binds, giving the matching row the selected background and white text and icon, and
 * restoring the default look on all other rows.
 */
package com.welnevo.navigation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnevo.navigation.AskApplication;
import com.welnevo.navigation.R;
import com.welnevo.navigation.model.Folder;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    private ArrayList<Folder> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Taken from a freshly inflated row and put back on unselected rows. Recycled views may still
     * carry the selected background, so it must be reset explicitly.
     */
    private Drawable defaultBackground;

    public GroupListAdapter(Context context, ArrayList<Folder> groups) {
        this.groups = groups;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null folder list counts as empty, so the list shows nothing instead of failing.
        if (groups == null) return 0;
        else return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.group_item_view, viewGroup, false);
            defaultBackground = view.getBackground();
        }

        Folder group = (Folder) getItem(i);
        TextView tvGroupName = view.findViewById(R.id.tv_groupName);
        tvGroupName.setText(group.getLabel());
        TextView tvChildCount = view.findViewById(R.id.tv_childrenCount);
        // The count is joined to "" to pass a String. setText with a bare int would treat the
        // number as a resource id.
        tvChildCount.setText(group.getChildCount() + "");
        ImageView folderIcon = view.findViewById(R.id.groupItemView_img_folder);
        // change background and icon color
        if (i == selectedPosition) {
            view.setBackground(AskApplication.loadDrawable(R.drawable.select_group_item));
            tvGroupName.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            folderIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_white));
        } else {
            view.setBackground(defaultBackground);
            tvGroupName.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_default_material_light));
            folderIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_icon));
        }

        return view;
    }
}
