/*
 * Wraps a GroupListBinder, itself a BaseExpandableListAdapter, and forwards each adapter call to
 * it unchanged. The constructor registers an observer on the binder that re-sends the binder's
 * change and invalidation notices to whatever list observes this wrapper.
 * FloatingExpandableBaseListView's setAdapter takes this type, so the list gets the binder's data
 * through it.
 */
package com.galnovex.uap.um.control.floating;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.galnovex.uap.um.binder.GroupListBinder;

/**
 * 浮动分组列表的适配器：把 GroupListBinder（组和子项的数据与视图）交给
 * FloatingExpandableBaseListView，并把 binder 的数据变化转告列表。
 */
public class FloatingExpBaseListAdapter extends BaseExpandableListAdapter {

	/**
	 * Typed as the base adapter, because only adapter methods are called on the binder.
	 */
	private final BaseExpandableListAdapter mWrapped;

	public FloatingExpBaseListAdapter(GroupListBinder binder) {
		mWrapped = binder;
		// The list observes this wrapper, not the binder, so without this relay the list would not
		// refresh when the binder's data changes or is invalidated.
		mWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getGroupCount() {
		return mWrapped.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mWrapped.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mWrapped.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mWrapped.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return mWrapped.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mWrapped.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return mWrapped.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return mWrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return mWrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return mWrapped.isChildSelectable(groupPosition, childPosition);
	}
}
