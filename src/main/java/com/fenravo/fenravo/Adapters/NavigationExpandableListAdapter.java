/*
 * Builds the side menu's expandable list from a flat group list and a map from group id to child
 * list. Each group and child count is worked out on demand from that map, so a group whose id is
 * missing or mapped to null has no children. Groups and children share one layout and one binding
 * method, so both rows look the same apart from their data. Ids are the plain positions, so they
 * are not stable and hasStableIds says so. Every child row can be selected.
 */
package com.fenravo.fenravo.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.fenravo.common.view.widget.TextViewUniqueLight;
import com.fenravo.fenravo.Model.SideMenuItem;
import com.fenravo.fenravo.R;

import java.util.HashMap;
import java.util.List;

/**
 * The side menu: each group is an entry with icon and title. Children are looked up by the
 * group's id; a group mapped to null has none.
 */
public class NavigationExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<SideMenuItem> groups;
    /**
     * Keys are group ids; a missing key or a null value both mean no children.
     */
    private final HashMap<String, List<SideMenuItem>> children;

    public NavigationExpandableListAdapter(Context context, List<SideMenuItem> groups,
                                           HashMap<String, List<SideMenuItem>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a group whose id maps to a list of three gives 3, and one whose id is
        // absent gives 0.
        List<SideMenuItem> items = children.get(groups.get(groupPosition).getId());
        return items == null ? 0 : items.size();
    }

    @Override
    public SideMenuItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SideMenuItem getChild(int groupPosition, int childPosition) {
        // There is no null check here. It is reached only for positions below getChildrenCount,
        // which is 0 for groups without children.
        return children.get(groups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is just the position, so it changes when groups move; this is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindItem(getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindItem(getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * A recycled view is reused and only inflated when none is given. Icon and title are set on
     * every call, so a reused view never shows the previous item.
     */
    private View bindItem(SideMenuItem item, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.side_menu_item, parent, false);
        }
        ImageView ivIcon = view.findViewById(R.id.iv_side_menu_icon);
        TextViewUniqueLight tvTitle = view.findViewById(R.id.tv_side_menu_title);
        ivIcon.setImageResource(item.getIcon());
        tvTitle.setText(item.getTitle());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be tapped; child clicks are handled outside this adapter.
        return true;
    }
}
