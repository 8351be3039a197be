package com.galnovex.uap.um.control.floating;

import android.os.Bundle;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.core.TestWindowActivity;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A compiled window with a grouped list bound to "groups,items" (in the list's package, where its
 * row templates can be added): template 0 (group row) and template 1 (child row) are a public
 * method of the window, a text box bound to "name"; the list's events run the window's action
 * "hit", which records its arguments.
 */
public class GroupListWindowActivity extends TestWindowActivity {
	public UMFloatingExpandListViewBase lstGroups;
	public final List<String> hits = new ArrayList<String>();

	@Override
	public void onInit(Bundle bundle) {
		super.onInit(bundle);
		lstGroups = (UMFloatingExpandListViewBase) ThirdControl.createControl(new UMFloatingExpandListViewBase(this),
				1275785101, new String[] { "id", "lstGroups", "width", "fill", "height", "300", "bindfield",
						"groups,items", "onitemclick", "action:hit", "onuprefresh", "action:hit" });
		lstGroups.mItemViewMethods.add("rowView");
		lstGroups.mItemViewMethods.add("rowView");
		lstGroups.setup();
		viewPage.addView(lstGroups);
	}

	public View rowView(UMActivity act, IBinderGroup group) {
		return ThirdControl.createControl(new UMTextbox(act), new String[] { "height", "40", "bindfield", "name" });
	}

	public void actionHit(View sender, UMEventArgs e) {
		hits.add(e.toJSONObject().toString());
	}
}
