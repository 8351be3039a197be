package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.control.UMTable;
import com.galnovex.uap.um.core.IUMContextAccessor;
import com.galnovex.uap.um.log.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Binds a UMTable to a page-context field holding an array of rows, each row an object of cell
 * values under the column numbers ("0", "1", ...): the table shows exactly those rows, header
 * rows first. A table shows data only; nothing is written back.
 */
public class UMTableBinder extends UMBinder {
	private static final String TAG = "UMTableBinder";

	public UMTableBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (!(control instanceof UMTable))
			return;
		UMTable table = (UMTable) control;
		Object value = getValue();
		try {
			// An empty field becomes [], which just clears the table. A JSONArray from the context
			// is used as it is.
			JSONArray rows = value instanceof JSONArray ? (JSONArray) value : new JSONArray(
					value.toString().length() == 0 ? "[]" : value.toString());
			// Parsing happens before clearing, so unparsable text leaves the old rows in place. A
			// non-object row stops the loop, and the rows added so far stay.
			table.clearRows();
			for (int i = 0; i < rows.length(); i++)
				table.addRow(rows.getJSONObject(i), 0);
		} catch (JSONException e) {
			Log.w(TAG, "table rows are not a JSON array of objects - " + value);
		}
	}

	/**
	 * This also ends the inherited dataCollect(), so the field is never written.
	 */
	@Override
	public void dataCollect(String dataTrgtFlag) {
	}
}
