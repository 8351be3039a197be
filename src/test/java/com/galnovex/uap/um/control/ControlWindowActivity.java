package com.galnovex.uap.um.control;

import android.os.Bundle;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMWindowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A window whose body is built from a UI description (DynamicView, the way dynamic windows build
 * theirs); its action "hit" records who fired it and with which arguments.
 */
public class ControlWindowActivity extends UMWindowActivity {
	public final List<View> senders = new ArrayList<View>();
	/** the arguments of each call, as JSON */
	public final List<String> args = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onInit(savedInstanceState);
	}

	@Override
	public void onInit(Bundle bundle) {
	}

	/** Shows the window the description describes. */
	public DynamicView show(String description) {
		DynamicView body = new DynamicView(this);
		body.setProperty("value", description);
		setContentView(body);
		return body;
	}

	public void actionHit(View sender, UMEventArgs e) {
		senders.add(sender);
		args.add(e == null ? "" : e.toJSONObject().toString());
	}

	@Override
	public String getContextName() {
		return "controls";
	}
}
