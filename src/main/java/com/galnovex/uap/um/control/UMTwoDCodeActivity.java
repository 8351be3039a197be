/*
 * Hosts a full-screen two-dimensional code view inside a LinearLayout and passes nine string
 * extras from the launching Intent to it as properties of the same names. Resume and pause are
 * forwarded to the view, and getTwoDCode exposes it to other code.
 */
package com.galnovex.uap.um.control;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.core.UMActivity;

/**
 * 这里是二维码的activity
 */

public class UMTwoDCodeActivity extends UMActivity {
    private UMTwoDCode scannerView;
    private TextView txtResult;
    private LinearLayout ll = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAttributeSet ats = new UMAttributeSet();
        ll = new LinearLayout(this);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(ll);
        scannerView = new UMTwoDCode(this);
        scannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle map = new Bundle();
        // getExtras returns null when the Intent carries no extras, so the launcher must supply a
        // Bundle; a key that is absent gives null, which is handed to setProperty unchanged.
        Bundle bundle = this.getIntent().getExtras();
        String framewidth = bundle.getString("framewidth");
        String frameheight = bundle.getString("frameheight");
        String frametext = bundle.getString("frametext");
        String framevisible = bundle.getString("framevisible");
        String frameleft = bundle.getString("frameleft");
        String frametop = bundle.getString("frametop");
        String frameclose = bundle.getString("frameclose");
        String hastoast = bundle.getString("hastoast");
        String formatcode = bundle.getString("formatcode");

        scannerView.setProperty("framewidth", framewidth);
        scannerView.setProperty("frameheight", frameheight);
        scannerView.setProperty("frametext", frametext);
        scannerView.setProperty("framevisible", framevisible);
        scannerView.setProperty("frameleft", frameleft);
        scannerView.setProperty("frametop", frametop);
        scannerView.setProperty("frameclose", frameclose);
        scannerView.setProperty("hastoast", hastoast);
        scannerView.setProperty("formatcode", formatcode);
        // The view is attached only after all its properties are set, so it is first laid out with
        // the frame values it was given.
        ll.addView(scannerView);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the view's own resume and pause in step with the activity, after the superclass
        // call in each case.
        scannerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public UMTwoDCode getTwoDCode() {
        return this.scannerView;
    }

    @Override
    public String getContextName() {
        return null;
    }

    @Override
    public String getControllerName() {
        return null;
    }

    @Override
    public String getNameSpace() {
        return null;
    }
}
