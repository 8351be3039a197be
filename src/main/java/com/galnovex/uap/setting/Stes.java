/*
 * Shows a full-screen activity whose only content is a red LinearLayout, built in code rather than
 * from a layout resource.
 */
package com.galnovex.uap.setting;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class Stes extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout lin = new LinearLayout(this);
		lin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lin.setBackgroundColor(Color.RED);
		setContentView(lin);
	}
	
}
