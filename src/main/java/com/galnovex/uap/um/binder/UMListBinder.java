/*
 * Serves both as the list control's adapter and as its binder. dataBinding reads the array at the
 * list path, and load flattens it into parallel lists of row data, levels and data indexes.
 * getView builds or reuses a row view, gathers the binders of its bindable controls and binds each
 * one to that row's XJSON. dataCollect runs every registered row group. For single-level context
 * data whose order was marked changed, it also writes the rows back as a new array. editItemData
 * and delItemData change mArray and reload it.
 */
package com.galnovex.uap.um.binder;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galnovex.uap.um.base.IUMListView;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.core.XJSON;
import com.galnovex.uap.um.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表绑定器：列表控件（IUMListView，如UMListViewBase）的适配器兼绑定器。
 * <p>
 * 绑定字段是上下文中数组的路径，数组的每个元素是一行（单级数据）；字段为"a,b"时是两级数据：
 * a的每个元素一行（层级0），其后是它的b数组的每个元素各一行（层级1）。每行的视图由列表按该行的
 * 层级取模板生成（getItemView(层级, 行绑定器组, 行号)），行内可绑定控件的绑定器以该行的数据
 * （与上下文共用同一个JSON对象）为数据源，所以行内的编辑经dataCollect写回上下文。
 */
public class UMListBinder extends BaseAdapter implements IBinder {
	private static final String TAG = "UMListBinder";
	private BindInfo mBindInfo;
	private IUMContextAccessor mDataSource;
	private View mControl;
	private boolean mAutoCollect = true;
	/** 行数据、行的层级、行在数据中的下标（层级0的下标为键0，层级1的下标为键1） */
	private final List<XJSON> mData = new ArrayList<XJSON>();
	/**
	 * addRow fills mData, mLevels and mDataIndex together, and load clears all three, so the same
	 * position in each list describes one row.
	 */
	private final List<Integer> mLevels = new ArrayList<Integer>();
	private final List<HashMap<Integer, Integer>> mDataIndex = new ArrayList<HashMap<Integer, Integer>>();
	/** 各行控件的绑定器，按行号 */
	private final SparseArray<SimpleBinderGroup> mBinderList = new SparseArray<SimpleBinderGroup>();
	/** 单级数据的数组（上下文中的数组本身，或setSingleData给出的数组） */
	private JSONArray mArray = new JSONArray();
	/**
	 * True when mArray was taken from the context. editItemData and delItemData reload with this
	 * flag, and dataCollect writes a reordered array back only while it is set.
	 */
	private boolean mFromContext = false;
	/**
	 * Set from outside through setIsChanged. dataCollect resets it after writing the rows back.
	 */
	private boolean mIsChanged = false;

	public UMListBinder(IUMContextAccessor dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void setBindInfo(BindInfo info) {
		mBindInfo = info;
	}

	@Override
	public BindInfo getBindInfo() {
		return mBindInfo;
	}

	@Override
	public void setDataSource(IUMContextAccessor value) {
		mDataSource = value;
	}

	@Override
	public IUMContextAccessor getDataSource() {
		return mDataSource;
	}

	/** 绑定到列表即成为它的适配器 */
	@Override
	public void setControl(View c) {
		mControl = c;
		// An adapter already on the list is kept, so this binder becomes the adapter only of a
		// list that has none.
		if (c instanceof ListView && ((ListView) c).getAdapter() == null) {
			((ListView) c).setAdapter(this);
		}
	}

	@Override
	public View getControl() {
		return mControl;
	}

	/** 单级数据（绑定字段中没有","） */
	public boolean isSingle() {
		// With no bind info the list counts as single-level. A field such as "a,b" gives two
		// levels.
		return mBindInfo == null || mBindInfo.getBindField().indexOf(',') < 0;
	}

	/** 上下文中列表数组的值；没有时为null */
	@Override
	public Object getValue() {
		if (mDataSource == null || mBindInfo == null)
			return null;
		try {
			// Only the part of the field before the comma is looked up; load reads the child key
			// itself.
			return mDataSource.getValue(getListPath());
		} catch (JSONException e) {
			Log.w(TAG, "bindfield not found - " + mBindInfo.getBindField());
			return null;
		}
	}

	/** 按上下文中的数组重建各行；不是数组的值当作没有行 */
	@Override
	public void dataBinding() {
		Object value = getValue();
		JSONArray array = null;
		// A string value that starts with [ is parsed and stored back at the list path as a
		// JSONArray. Later edits then work on the stored array. If parsing fails, the list has no
		// rows.
		if (value instanceof JSONArray) {
			array = (JSONArray) value;
		} else if (value != null && value.toString().trim().startsWith("[")) {
			try {
				array = new JSONArray(value.toString());
				mDataSource.setValue(getListPath(), array);
			} catch (JSONException e) {
				Log.w(TAG, "not an array - " + getListPath());
			}
		}
		// Any other value, or no value, shows an empty list. Data loaded here counts as taken from
		// the context.
		load(array == null ? new JSONArray() : array, true);
		notifyDataSetChanged();
	}

	/** 把各行控件的值收集回行数据；行的顺序改变过时（setIsChanged）也把新顺序写回上下文 */
	@Override
	public void dataCollect() {
		// Groups are the ones getView registered, keyed by position. Rows that were never shown
		// have no group and are not collected.
		for (int i = 0; i < mBinderList.size(); i++) {
			mBinderList.valueAt(i).collectAll();
		}
		// Two-level data and data given through setSingleData are never written back here.
		if (mIsChanged && isSingle() && mFromContext) {
			JSONArray array = new JSONArray();
			// A caller that reorders the list returned by getMData and then calls
			// setIsChanged(true) gets that order stored. For example, rows [A,B] reordered to
			// [B,A] store the array [B,A].
			for (XJSON row : mData)
				array.put(row.toJSONObject());
			// mArray now points at the new array, so later edits work on the stored order.
			mArray = array;
			mDataSource.setValue(getListPath(), array);
			mIsChanged = false;
		}
	}

	/** 以JSON数组文本替换上下文中的列表数组 */
	@Override
	public void dataCollect(String value) {
		// Text that is not a JSON array is only logged. The rows on screen are not reloaded here;
		// a later dataBinding shows the new array.
		try {
			mDataSource.setValue(getListPath(), new JSONArray(value));
		} catch (JSONException e) {
			Log.w(TAG, "not an array - " + value);
		}
	}

	@Override
	public boolean isAutoCollect() {
		return mAutoCollect;
	}

	@Override
	public void setAutoCollect(boolean value) {
		mAutoCollect = value;
	}

	/** 以给定的数组作为单级数据（不写入上下文） */
	public void setSingleData(JSONArray array) {
		load(array == null ? new JSONArray() : array, false);
		notifyDataSetChanged();
	}

	/**
	 * 修改单级数据：data是一个JSON对象或对象数组；position为null时追加到末尾，否则替换该行
	 * （数组只取第一个对象）。绑定到上下文时上下文中的数组随之改变。
	 */
	public void editItemData(String data, Integer position) {
		try {
			String text = data.trim();
			// Text starting with [ is an array of items, and anything else is parsed as one
			// object. For example, {"n":1} becomes [{"n":1}].
			JSONArray items = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
			// With no position, every item is appended. With a position, only the first item is
			// used, and JSONArray.put(index, value) replaces that slot, padding with nulls past
			// the end. load skips those nulls.
			if (position == null) {
				for (int i = 0; i < items.length(); i++)
					mArray.put(items.get(i));
			} else if (items.length() > 0) {
				mArray.put(position.intValue(), items.get(0));
			}
		} catch (JSONException e) {
			Log.w(TAG, "invalid item data - " + data);
			return;
		}
		// Reloading rebuilds every row and clears the binder groups, so row views register again
		// when they are next shown.
		load(mArray, mFromContext);
		notifyDataSetChanged();
	}

	/** 删除单级数据的一行；上下文中的数组随之改变 */
	public void delItemData(int position) {
		// Positions outside the array are ignored.
		if (position < 0 || position >= mArray.length())
			return;
		// Later rows shift up by one. While mFromContext is set, mArray is the array taken from
		// the context.
		mArray.remove(position);
		load(mArray, mFromContext);
		notifyDataSetChanged();
	}

	/** 各行控件的绑定器组（按行号），清空后各行在下次显示时重新登记 */
	public SparseArray<SimpleBinderGroup> getBinderList() {
		return mBinderList;
	}

	public List<XJSON> getMData() {
		return mData;
	}

	public void setIsChanged(boolean changed) {
		mIsChanged = changed;
	}

	/** 每行在数据中的下标：键0为第一级的下标，两级数据的子行还有键1（子数组中的下标） */
	public List<HashMap<Integer, Integer>> getDataIndex() {
		return mDataIndex;
	}

	/** 行的层级（0或1）；不存在的行为-1 */
	public int getLevel(int position) {
		if (position < 0 || position >= mLevels.size())
			return -1;
		return mLevels.get(position);
	}

	/** 列表中position处（含列表头）的行视图：显示中的取现有视图，其他的新建 */
	public View getViewByPosition(int position, ListView listView, ViewGroup parent) {
		// Visible children are indexed from the first visible position. For example, first=5 with
		// 3 children covers positions 5 to 7, so position 6 is child 1.
		int first = listView.getFirstVisiblePosition();
		int last = first + listView.getChildCount() - 1;
		if (position >= first && position <= last)
			return listView.getChildAt(position - first);
		// Positions the list's adapter does not have give null. Other positions get a fresh view
		// through that adapter, built with no convertView, so header positions count.
		if (position < 0 || position >= listView.getAdapter().getCount())
			return null;
		return listView.getAdapter().getView(position, null, parent == null ? listView : parent);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position).toJSONObject();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep level-0 and level-1 row views from being recycled into each other.
		// Unknown positions, which have level -1, count as type 0.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getLevel(position) > 0 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Only a fresh view asks the list for a template by level. The group passed to
			// getItemView is not kept.
			row = ((IUMListView) mControl).getItemView(getLevel(position), new SimpleBinderGroup(), position);
		}
		// The binders of a reused view are gathered again from its tree and pointed at this
		// position's data. This group replaces the one stored for the position.
		SimpleBinderGroup group = new SimpleBinderGroup();
		collectBinders(row, group);
		XJSON data = mData.get(position);
		for (IBinder binder : group.values()) {
			binder.setDataSource(data);
			binder.dataBinding();
		}
		mBinderList.put(position, group);
		return row;
	}

	private String getListPath() {
		String field = mBindInfo.getBindField();
		int comma = field.indexOf(',');
		// For example, the field "orders, items" gives the path "orders".
		return (comma < 0 ? field : field.substring(0, comma)).trim();
	}

	private void load(JSONArray array, boolean fromContext) {
		mArray = array;
		mFromContext = fromContext;
		mData.clear();
		mLevels.clear();
		mDataIndex.clear();
		// The old groups point at rows that are about to be discarded, so they are dropped and
		// register again as views are rebound.
		mBinderList.clear();
		String childKey = null;
		if (!isSingle()) {
			String field = mBindInfo.getBindField();
			// For example, the field "orders, items" gives the child key "items".
			childKey = field.substring(field.indexOf(',') + 1).trim();
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Elements that are not objects produce no row, but i still advances, so the stored
			// index is the position in the original array.
			if (item == null)
				continue;
			addRow(item, 0, i, -1);
			JSONArray children = childKey == null ? null : item.optJSONArray(childKey);
			// A parent without a child array gets only its own row.
			for (int j = 0; children != null && j < children.length(); j++) {
				JSONObject child = children.optJSONObject(j);
				if (child != null)
					addRow(child, 1, i, j);
			}
		}
	}

	private void addRow(JSONObject item, int level, int index, int childIndex) {
		mData.add(new XJSON(item));
		mLevels.add(level);
		HashMap<Integer, Integer> dataIndex = new HashMap<Integer, Integer>();
		dataIndex.put(0, index);
		// Level-0 rows store only key 0, and child rows add key 1. For example, the third child of
		// the second parent gets {0:1, 1:2}.
		if (childIndex >= 0)
			dataIndex.put(1, childIndex);
		mDataIndex.add(dataIndex);
	}

	/** 行内（任意深度）带绑定字段的可绑定控件的绑定器 */
	private static void collectBinders(View view, SimpleBinderGroup group) {
		// Controls whose binder has no bind info are left out. The walk still goes into every
		// ViewGroup, bindable or not.
		if (view instanceof IBindingAble) {
			IBinder binder = ((IBindingAble) view).getBinder();
			if (binder != null && binder.getBindInfo() != null)
				group.addBinderToGroup(binder);
		}
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++)
				collectBinders(vg.getChildAt(i), group);
		}
	}
}
