package com.galnovex.uap.um.core;

import android.os.Bundle;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMTextArea;
import com.galnovex.uap.um.control.UMTextbox;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * A window built the way the compiled windows build theirs (see ui/DownloadActivity): a UMWindow
 * root whose controls come from ThirdControl.createControl with attribute pairs.
 */
public class TestWindowActivity extends UMWindowActivity {
	static final int ID_VIEWPAGE = 1275784001;
	static final int ID_TXTNAME = 1275784002;
	static final int ID_LBLGREETING = 1275784003;

	public UMWindow viewPage;
	public UMTextbox txtName;
	public UMTextArea lblGreeting;
	public String lastAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit(savedInstanceState);
	}

	@Override
	public void onInit(Bundle bundle) {
		viewPage = (UMWindow) ThirdControl.createControl(new UMWindow(this), ID_VIEWPAGE,
				new String[] { "layout-type", "linear", "controller", "Main", "namespace", "demo" });
		viewPage.setup();
		txtName = (UMTextbox) ThirdControl.createControl(new UMTextbox(this), ID_TXTNAME,
				new String[] { "width", "fill", "height", "44dp", "bindfield", "user.name" });
		txtName.setup();
		viewPage.addView(txtName);
		lblGreeting = (UMTextArea) ThirdControl.createControl(new UMTextArea(this), ID_LBLGREETING,
				new String[] { "width", "fill", "value", "#{user.name}" });
		viewPage.addView(lblGreeting);
		setContentView(viewPage);
		idmap.put("viewPage", ID_VIEWPAGE);
		idmap.put("txtName", ID_TXTNAME);
		idmap.put("lblGreeting", ID_LBLGREETING);
	}

	public void actionSave(View sender, UMEventArgs args) {
		lastAction = "save:" + args.getString("from");
	}

	@Override
	public String getContextName() {
		return "test";
	}
}
