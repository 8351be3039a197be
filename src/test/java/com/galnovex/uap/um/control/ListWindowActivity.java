package com.galnovex.uap.um.control;

import android.os.Bundle;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMListViewBase;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled window with a list: the list comes from ThirdControl.createControl, its row template
 * is a public method of the window (a text box bound to the row's "name"), and its onitemclick
 * runs the window's action "hit", which records its arguments.
 */
public class ListWindowActivity extends TestWindowActivity {
	static final int ID_LSTROWS = 1275785001;
	public UMListViewBase lstRows;
	public final List<String> hits = new ArrayList<String>();

	@Override
	public void onInit(Bundle bundle) {
		super.onInit(bundle);
		lstRows = (UMListViewBase) ThirdControl.createControl(new UMListViewBase(this), ID_LSTROWS,
				new String[] { "id", "lstRows", "width", "fill", "height", "300", "bindfield", "rows",
						"onitemclick", "action:hit" });
		lstRows.addListItemView("rowView");
		lstRows.setup();
		viewPage.addView(lstRows);
	}

	public View rowView(UMActivity act, IBinderGroup group) {
		return ThirdControl.createControl(new UMTextbox(act), new String[] { "height", "40", "bindfield", "name" });
	}

	public void actionHit(View sender, UMEventArgs e) {
		hits.add(e.toJSONObject().toString());
	}
}
