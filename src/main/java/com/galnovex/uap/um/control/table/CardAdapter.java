/*
 * Adapts a list of JSON rows to a card list. Each row becomes a padded card with one "title :
 * value" line per column, separated by thin lines. Values are read from each row using the column
 * index as a string key. Column titles are built from a multi-row header array and cached by
 * index.
 */
package com.galnovex.uap.um.control.table;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardAdapter extends BaseAdapter
{
	/**
	 * Rows in display order; the value for column i is stored under the key String.valueOf(i).
	 */
	private ArrayList<JSONObject> mData = new ArrayList<JSONObject>();
	private JSONArray mTitle = new JSONArray();
	private Context ctx = null;
	private int mColumnCount = 1;
	/**
	 * -1 means the card background has not been looked up yet. After the first lookup, 0 means no
	 * drawable was found and the grey color is used, with no further lookup.
	 */
	private int resid = -1;
	private static final int bg = Color.parseColor("#EAEAEA");
	private static final int textColor = Color.parseColor("#3c3c3c");
	private static final int lineClr = Color.parseColor("#E2E2E2");
	/**
	 * Column titles keyed by column index, built on first request and then kept.
	 */
	private HashMap<Integer, String> titles = new HashMap<Integer, String>();

	public CardAdapter(Context context)
	{
		ctx = context;
	}

	public int getCount()
	{
		return mData.size();
	}

	public Object getItem(int position)
	{
		return getJSONItem(position);
	}

	public JSONObject getJSONItem(int position)
	{
		// A position at or past the end gives null; a negative position reaches ArrayList.get and
		// throws.
		if (position < mData.size())
		{
			return mData.get(position);
		}
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject item = getJSONItem(position);
		LinearLayout root = new LinearLayout(ctx);
		// Density is truncated to an int, so 2.75 becomes 2, dp2 becomes 10, and the card padding
		// is 40 px at the sides and 20 px at top and bottom.
		int dp = (int) ApplicationContext.getDensity(), dp2 = 5 * dp;
		root.setPadding(4 * dp2, 2 * dp2, 4 * dp2, 2 * dp2);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout ll = new LinearLayout(ctx);
		root.addView(ll, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setOrientation(LinearLayout.VERTICAL);
		if (resid < 0)
			resid = BitmapUtil.getImageResourceIDByImageFileName(ctx, "rdiv2");
		if (resid > 0)
		{
			ll.setBackgroundResource(resid);
		} else
		{
			ll.setBackgroundColor(bg);
		}
		int padding = 3 * dp;
		// Renders exactly mColumnCount lines; a column missing from the row shows an empty value,
		// because optString returns an empty string.
		for (int i = 0; i < mColumnCount; i++)
		{
			TextView title = new TextView(ctx);
			title.setTextSize(18);
			title.setTextColor(textColor);
			title.setPadding(padding, padding, padding, padding);
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			String label = getColumnTitle(i);
			String value = item.optString(i + "");
			title.setText(label + "\t : " + value);
			// A 1 px divider goes before every line but the first.
			if (i != 0)
			{
				View line = new View(ctx);
				ll.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				line.setBackgroundColor(lineClr);
			}
			ll.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return root;
	}

	private String getColumnTitle(int index)
	{
		if (titles.containsKey(index))
		{
			return titles.get(index);
		}
		String str = "";
		String pre = "";
		// Joins this column's labels from each header row with dots, skipping a label equal to the
		// text so far. Rows {"0":"A"} then {"0":"x"} give "A.x" for column 0, while {"0":"A"}
		// twice gives just "A". A blank cell reuses the previous row's label.
		for (int i = 0; i < mTitle.length(); i++)
		{
			JSONObject item = mTitle.optJSONObject(i);
			if (item != null)
			{
				String s = item.optString(index + "");
				if (Common.isEmpty(s))
					s = pre;
				if (!Common.isEmpty(s))
				{
					if (Common.isEmpty(str) || str.equals(s))
					{
						str = s;
						pre = s;
					} else
					{
						str += "." + s;
						pre = s;
					}
				}
			}
		}
		titles.put(index, str);
		return str;
	}

	public void setTitle(JSONArray title)
	{
		mTitle = title;
	}

	public void setColumnCount(int columns)
	{
		// Values below 1 are ignored, so at least one column is always shown.
		if (columns < 1)
			return;
		mColumnCount = columns;
	}

	public void addItem(JSONObject item)
	{
		mData.add(item);
	}
}
