/*
 * Backs an ExpandableListView with tip questions as groups and their answers as children. headers
 * fixes the order of the groups, and each header text is the key into children for that group's
 * answers. Group and child rows are recycled, and each bind only sets their text.
 */
package com.dorrevex.printerzips.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorrevex.printerzips.R;

import java.util.HashMap;
import java.util.List;

/**
 * Quick tips: each question is a group and its answers are the group's children.
 */
public class QuickTipsAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> headers;
    /**
     * Must hold a non-null list for every string in headers; a missing key makes getChildrenCount
     * and getChild throw NullPointerException. Two equal headers share one answer list.
     */
    private final HashMap<String, List<String>> children;

    public QuickTipsAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group; since hasStableIds is false, the list doesn't rely
        // on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_tips_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewQuickTipsHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quick_tips_answer, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewQuickTipsAnswer)).setText(getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers can't be selected, so tapping one does nothing; only the groups react by
        // expanding or collapsing.
        return false;
    }
}
