/*
 * Builds a download-list screen entirely in code and routes its taps to navigation actions.
 * onCreate hands off to onInit, which starts a debug server on a background thread, builds the
 * control tree through getCurrentWindow, shows it, and then fills idmap with each control name and
 * its fixed id. getCurrentWindow nests getMainViewView and getMSYS1629296224View, which add the
 * header, the two-button bar, the lstReport area and the bottom toolbar, storing every control in
 * a protected field as it is made. Click listeners call the action methods, each of which fills
 * the event with parameters, passes it to ActionProcessor.exec under the action's name, then
 * performs its own step.
 */
package com.galnovex.uap.ui;

import android.os.Bundle;
import android.view.View;

import com.galnovex.uap.um.base.UMDslConfigure;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.binder.IBinderGroup;
import com.galnovex.uap.um.control.UMButton;
import com.galnovex.uap.um.control.UMImage;
import com.galnovex.uap.um.control.UMLabel;
import com.galnovex.uap.um.control.XHorizontalLayout;
import com.galnovex.uap.um.control.XVerticalLayout;
import com.galnovex.uap.um.core.ActionProcessor;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMPDebugClient;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.core.UMWindowActivity;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.runtime.UMCtx;
import com.galnovex.uap.um.runtime.UMService;
import com.galnovex.uap.um.runtime.UMView;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * Declared abstract, so only a subclass can be instantiated; it may override any action method or
 * onReturn to change what a tap or a returned result does.
 */
public abstract class DownloadActivity extends UMWindowActivity {

	/**
	 * Every control field stays null until onInit runs getCurrentWindow, which assigns each one as
	 * it is built, so code that can run earlier, such as onLoad, has to allow for null.
	 */
	protected UMWindow viewPage = null;
	protected XVerticalLayout mainView = null;
	protected XVerticalLayout mSYS1629296224 = null;
	protected XHorizontalLayout header = null;
	protected UMButton header_cmdprev = null;
	protected UMLabel header_lbltitle = null;
	protected UMButton header_cmdnext = null;
	protected XHorizontalLayout mSYS73191899 = null;
	protected UMButton cmdDown = null;
	protected UMButton cmdDown2 = null;
	protected XVerticalLayout lstReport = null;
	protected XHorizontalLayout toolbar = null;
	protected UMImage toolbar_cmdHome = null;
	protected UMImage toolbar_cmdMarked = null;
	protected UMImage toolbar_cmdDown = null;
	protected UMImage toolbar_cmdSetting = null;
	/**
	 * Holds the same UMWindow object as viewPage, because getCurrentWindow returns the viewPage it
	 * has just assigned.
	 */
	protected UMWindow currentPage = null;

	/**
	 * Every lifecycle override logs the callback name through ULog.logLC before calling super, so
	 * the log shows the order of entry; onCreate adds onInit after super so the view is built only
	 * once the base activity has run its own setup.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		ULog.logLC("onCreate", this);
		super.onCreate(savedInstanceState);
		onInit(savedInstanceState);
	}

	@Override
	protected void onStart() {
		ULog.logLC("onStart", this);
		super.onStart();
	}

	@Override
	protected void onRestart() {
		ULog.logLC("onRestart", this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		ULog.logLC("onResume", this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ULog.logLC("onPause", this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		ULog.logLC("onStop", this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		ULog.logLC("onDestroy", this);
		super.onDestroy();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		ULog.logLC("onInit", this);
		UMDslConfigure config = new UMDslConfigure();
		getContainer();
		// The debug server starts on its own thread so onInit does not wait for it; a new thread
		// is started each time onInit runs.
		new Thread() {
			public void run() {
				UMPDebugClient.startServer();
			}
		}.start();
		// The built tree's root window becomes the content view, and registerControl follows once
		// every control field has been assigned.
		currentPage = this.getCurrentWindow(this, this, config);
		this.setContentView(currentPage);
		this.registerControl();

	}

	/**
	 * Maps each control's name to its constant id in the inherited idmap; the keys match the field
	 * names and the ids match those passed to ThirdControl.createControl, so a control added or
	 * renamed in a builder needs its entry here as well.
	 */
	private void registerControl() {
		idmap.put("viewPage", ID_VIEWPAGE);
		idmap.put("mainView", ID_MAINVIEW);
		idmap.put("mSYS1629296224", ID_MSYS1629296224);
		idmap.put("header", ID_HEADER);
		idmap.put("header_cmdprev", ID_HEADER_CMDPREV);
		idmap.put("header_lbltitle", ID_HEADER_LBLTITLE);
		idmap.put("header_cmdnext", ID_HEADER_CMDNEXT);
		idmap.put("mSYS73191899", ID_MSYS73191899);
		idmap.put("cmdDown", ID_CMDDOWN);
		idmap.put("cmdDown2", ID_CMDDOWN2);
		idmap.put("lstReport", ID_LSTREPORT);
		idmap.put("toolbar", ID_TOOLBAR);
		idmap.put("toolbar_cmdHome", ID_TOOLBAR_CMDHOME);
		idmap.put("toolbar_cmdMarked", ID_TOOLBAR_CMDMARKED);
		idmap.put("toolbar_cmdDown", ID_TOOLBAR_CMDDOWN);
		idmap.put("toolbar_cmdSetting", ID_TOOLBAR_CMDSETTING);
	}

	/**
	 * One fixed id per control, used both in ThirdControl.createControl and in registerControl;
	 * all sixteen values here are distinct, so a lookup by id reaches a single control.
	 */
	protected static final int ID_VIEWPAGE = 1275784972;
	protected static final int ID_MAINVIEW = 1269824734;
	protected static final int ID_MSYS1629296224 = 663397229;
	protected static final int ID_HEADER = 1464386143;
	protected static final int ID_HEADER_CMDPREV = 51252446;
	protected static final int ID_HEADER_LBLTITLE = 1113624176;
	protected static final int ID_HEADER_CMDNEXT = 1523896213;
	protected static final int ID_MSYS73191899 = 948337170;
	protected static final int ID_CMDDOWN = 78534628;
	protected static final int ID_CMDDOWN2 = 2015800477;
	protected static final int ID_LSTREPORT = 2060748630;
	protected static final int ID_TOOLBAR = 1268875269;
	protected static final int ID_TOOLBAR_CMDHOME = 1085423995;
	protected static final int ID_TOOLBAR_CMDMARKED = 1737392547;
	protected static final int ID_TOOLBAR_CMDDOWN = 1119035423;
	protected static final int ID_TOOLBAR_CMDSETTING = 1288726826;

	/**
	 * Forwards to the window only when onInit has already set currentPage; before that the call
	 * just logs.
	 */
	public void onLoad() {
		ULog.logLC("onLoad", this);
		if (currentPage != null) {
			currentPage.onLoad();
		}
	}

	public void onDatabinding() {
		ULog.logLC("onDatabinding", this);
		super.onDatabinding();
	}

	/**
	 * Finishing initialisation triggers the load step, so the window's onLoad runs once setup is
	 * complete.
	 */
	public void onAfterInit() {
		ULog.logLC("onAfterInit", this);
		this.onLoad();
	}

	/**
	 * Builds the 60dp header row holding a back button, a title label and an edit button.
	 * Attributes go to createControl as one flat array of alternating names and values, so every
	 * name must be followed directly by its value or the pairs shift.
	 */
	protected View getHeaderView(UMActivity me, IBinderGroup bindgroup, UMDslConfigure config) {
		this.header = (XHorizontalLayout) ThirdControl.createControl(
				new XHorizontalLayout(me), ID_HEADER, new String[] { "height",
						"60dp", "layout-type", "linear", "align", "center",
						"width", "fill", "padding", "5dp", "background-image",
						"header" });

		this.header.setup();
		// align = center
		// header/cmdPrev
		this.header_cmdprev = (UMButton) ThirdControl.createControl(new UMButton(me),
				ID_HEADER_CMDPREV, new String[] { "height", "40dp",
						"pressed-image", "button_up", "layout-type", "linear",
						"width", "60dp", "font-size", "16", "value", "返回",
						"background-image", "button" });

		this.header_cmdprev
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						// A fresh UMEventArgs is made on every click, so parameters put by one
						// action never carry over into the next.
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						actionOpenlogin(DownloadActivity.this.header_cmdprev, e);
					}
				});
		this.header_cmdprev.setup();
		this.header.addView(this.header_cmdprev);
		// end of header/cmdPrev
		// header/lblTitle
		this.header_lbltitle = (UMLabel) ThirdControl.createControl(new UMLabel(me),
				ID_HEADER_LBLTITLE, new String[] { "weight", "1", "height",
						"fill", "color", "#FFFFFF", "layout-type", "linear",
						"align", "center", "font-size", "22", "width", "0",
						"value", me.parseExpr("#{res.downlist}") });

		// The title was given weight 1 and width 0, so it fills whatever width the two 60dp
		// buttons leave; its text comes from me.parseExpr on the res.downlist expression rather
		// than from a literal as the buttons use.
		this.header_lbltitle.setup();
		this.header.addView(this.header_lbltitle);
		// end of header/lblTitle
		// header/cmdNext
		this.header_cmdnext = (UMButton) ThirdControl.createControl(new UMButton(me),
				ID_HEADER_CMDNEXT, new String[] { "height", "40dp",
						"pressed-image", "button_up", "layout-type", "linear",
						"width", "60dp", "font-size", "16", "value", "编辑",
						"background-image", "button" });

		this.header_cmdnext
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						// Unlike the back button, which opens another view, the edit button runs a
						// controller action on the current container.
						actionSwitchEditList(DownloadActivity.this.header_cmdnext, e);
					}
				});
		this.header_cmdnext.setup();
		this.header.addView(this.header_cmdnext);
		// end of header/cmdNext

		return header;
	}

	/**
	 * Builds the 40dp bar under the header; both buttons get weight 1 and the same attributes
	 * apart from value, so they split the width evenly.
	 */
	protected View getMSYS73191899View(UMActivity me, IBinderGroup bindgroup,
			UMDslConfigure config) {
		this.mSYS73191899 = (XHorizontalLayout) ThirdControl.createControl(
				new XHorizontalLayout(me), ID_MSYS73191899, new String[] {
						"height", "40dp", "width", "fill", "layout-type",
						"linear", "background-image", "xtools" });

		this.mSYS73191899.setup();
		this.cmdDown = (UMButton) ThirdControl.createControl(new UMButton(me), ID_CMDDOWN,
				new String[] { "weight", "1", "height", "fill", "color",
						"#000000", "width", "wrap", "font-size", "18",
						"layout-type", "linear", "value", "下载中",
						"background-image", "toggle_up" });

		this.cmdDown.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				UMEventArgs e = new UMEventArgs(DownloadActivity.this);
				// The first toggle opens the in-progress download screen and the second, below,
				// opens the finished-downloads screen.
				actionOpenRptDownload(DownloadActivity.this.cmdDown, e);
			}
		});
		this.cmdDown.setup();
		this.mSYS73191899.addView(this.cmdDown);
		// end of cmdDown
		// cmdDown2
		this.cmdDown2 = (UMButton) ThirdControl.createControl(new UMButton(me), ID_CMDDOWN2,
				new String[] { "weight", "1", "height", "fill", "color",
						"#000000", "width", "wrap", "font-size", "18",
						"layout-type", "linear", "value", "已下载",
						"background-image", "toggle_up" });

		this.cmdDown2
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						actionOpenRptDowned(DownloadActivity.this.cmdDown2, e);
					}
				});
		this.cmdDown2.setup();
		this.mSYS73191899.addView(this.cmdDown2);
		// end of cmdDown2

		return mSYS73191899;
	}

	/**
	 * Builds the bottom tab bar; each of the four images has weight 1 and width 0, so each takes a
	 * quarter of the width left after the 10dp padding.
	 */
	protected View getToolbarView(UMActivity me, IBinderGroup bindgroup,
			UMDslConfigure config) {
		this.toolbar = (XHorizontalLayout) ThirdControl.createControl(
				new XHorizontalLayout(me), ID_TOOLBAR, new String[] { "halign",
						"right", "height", "60dp", "layout-type", "linear",
						"width", "fill", "padding", "10dp", "valign", "center",
						"background-image", "toolbar" });

		this.toolbar.setup();
		// padding = 10dp
		// halign = right
		// toolbar.cmdHome
		this.toolbar_cmdHome = (UMImage) ThirdControl.createControl(new UMImage(me),
				ID_TOOLBAR_CMDHOME, new String[] { "height", "fill", "weight",
						"1", "layout-type", "linear", "width", "0",
						"scaletype", "fitCenter", "src", "tab0a" });

		this.toolbar_cmdHome
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						actionOpenRptList(DownloadActivity.this.toolbar_cmdHome, e);
					}
				});
		this.toolbar_cmdHome.setup();
		this.toolbar.addView(this.toolbar_cmdHome);
		// end of toolbar.cmdHome
		// toolbar.cmdMarked
		this.toolbar_cmdMarked = (UMImage) ThirdControl.createControl(new UMImage(me),
				ID_TOOLBAR_CMDMARKED, new String[] { "height", "fill",
						"weight", "1", "layout-type", "linear", "width", "0",
						"scaletype", "fitCenter", "src", "tab1a" });

		this.toolbar_cmdMarked
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						actionOpenRptMarked(DownloadActivity.this.toolbar_cmdMarked, e);
					}
				});
		this.toolbar_cmdMarked.setup();
		this.toolbar.addView(this.toolbar_cmdMarked);
		// end of toolbar.cmdMarked
		// toolbar.cmdDown
		this.toolbar_cmdDown = (UMImage) ThirdControl.createControl(new UMImage(me),
				ID_TOOLBAR_CMDDOWN, new String[] { "height", "fill", "weight",
						"1", "layout-type", "linear", "width", "0",
						"scaletype", "fitCenter", "src", "tab2" });

		// Unlike the other three tabs, toolbar_cmdDown gets no click listener, and its src is tab2
		// rather than a name ending in a.
		this.toolbar_cmdDown.setup();
		this.toolbar.addView(this.toolbar_cmdDown);
		// end of toolbar.cmdDown
		// toolbar.cmdSetting
		this.toolbar_cmdSetting = (UMImage) ThirdControl.createControl(new UMImage(me),
				ID_TOOLBAR_CMDSETTING, new String[] { "height", "fill",
						"weight", "1", "layout-type", "linear", "width", "0",
						"scaletype", "fitCenter", "src", "tab3a" });

		this.toolbar_cmdSetting
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View view) {
						UMEventArgs e = new UMEventArgs(DownloadActivity.this);
						actionSetting(DownloadActivity.this.toolbar_cmdSetting, e);
					}
				});
		this.toolbar_cmdSetting.setup();
		this.toolbar.addView(this.toolbar_cmdSetting);
		// end of toolbar.cmdSetting

		return toolbar;
	}

	/**
	 * Stacks the header, the button bar, lstReport and the toolbar from top to bottom; lstReport's
	 * weight of 1 gives it the spare height left by the fixed-height bars, keeping the toolbar at
	 * the bottom.
	 */
	protected View getMSYS1629296224View(UMActivity me,
			IBinderGroup bindgroup, UMDslConfigure config) {
		this.mSYS1629296224 = (XVerticalLayout) ThirdControl.createControl(
				new XVerticalLayout(me), ID_MSYS1629296224, new String[] {
						"height", "fill", "width", "fill", "layout-type",
						"linear" });

		this.mSYS1629296224.setup();
		View layout1 = getHeaderView(me, bindgroup, config);
		this.mSYS1629296224.addView(layout1);
		View xtoolbar1 = getMSYS73191899View(me, bindgroup, config);
		this.mSYS1629296224.addView(xtoolbar1);
		// lstReport
		this.lstReport = (XVerticalLayout) ThirdControl.createControl(
				new XVerticalLayout(me), ID_LSTREPORT, new String[] { "height",
						"200dp", "weight", "1", "width", "fill", "background",
						"#EAEAEA", "layout-type", "linear" });

		// No child is added to lstReport in this builder; it is attached empty.
		this.lstReport.setup();
		this.mSYS1629296224.addView(this.lstReport);
		// end of lstReport
		View toolbar1 = getToolbarView(me, bindgroup, config);
		this.mSYS1629296224.addView(toolbar1);

		return mSYS1629296224;
	}

	/**
	 * Wraps the column in a full-size layout marked with slidingtype main and the same background
	 * colour as lstReport.
	 */
	protected View getMainViewView(UMActivity me, IBinderGroup bindgroup,
			UMDslConfigure config) {// mainView
		this.mainView = (XVerticalLayout) ThirdControl.createControl(new XVerticalLayout(me),
				ID_MAINVIEW, new String[] { "height", "fill", "width", "fill",
						"background", "#EAEAEA", "layout-type", "linear",
						"slidingtype", "main" });

		this.mainView.setup();
		View layout1 = getMSYS1629296224View(me, bindgroup, config);
		this.mainView.addView(layout1);

		return mainView;
	}

	/**
	 * Builds the root window; its controller and namespace attributes are the same strings
	 * getControllerName and getNameSpace return, so a change to one needs the other too.
	 */
	protected UMWindow getCurrentWindow(UMActivity me, IBinderGroup bindgroup,
			UMDslConfigure config) {
		this.viewPage = (UMWindow) ThirdControl.createControl(new UMWindow(me), ID_VIEWPAGE,
				new String[] { "layout-type", "linear", "controller",
						"ReportDownload", "namespace", "com.galnovex.uap.report" });

		this.viewPage.setup();
		View layout1 = getMainViewView(me, bindgroup, config);
		this.viewPage.addView(layout1);

		return viewPage;
	}

	/* actionList */

	// openRptDowned
	public void actionOpenRptDowned(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.RptDowned");
		// Shared pattern of the open actions: viewid names the target screen, iskeep is false and
		// containername is empty; ActionProcessor.exec receives the event under the action name
		// before UMView.open acts on the same e.
		e.put("iskeep", "false");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openRptDowned", e);

		// open jobs
		UMView.open(e);

	}

	// setting
	public void actionSetting(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.Set");
		// Opens the settings screen from the toolbar's last tab, with the same parameters as the
		// other open actions.
		e.put("iskeep", "false");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "setting", e);

		// open jobs
		UMView.open(e);

	}

	// openRptDownload
	public void actionOpenRptDownload(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.RptDownload");
		// Opens the in-progress download screen; this is the action behind cmdDown.
		e.put("iskeep", "false");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openRptDownload", e);

		// open jobs
		UMView.open(e);

	}

	// openlogin
	public void actionOpenlogin(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.Login");
		// Unlike the other open actions, this one sets no iskeep parameter at all.
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openlogin", e);

		// open jobs
		UMView.open(e);

	}

	// loadRptList
	public void actionLoadRptList(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.u8.ReportController");
		// Instead of opening a view, this action passes the event to UMService.callAction with
		// sync set to false and action naming getReportList on the ReportController target.
		e.put("sync", "false");
		e.put("action", "getReportList");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "loadRptList", e);

		// callaction
		UMService.callAction(e);

	}

	// openReport
	public void actionOpenReport(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.RptQuery");
		// The report value nests an expression around cursor.rptIndex, the alias that
		// actionCcRptList creates; iskeep is true here, the only open action that sets it so.
		e.put("report", "#{#{cursor.rptIndex}}");
		e.put("iskeep", "true");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openReport", e);

		// open jobs
		UMView.open(e);

	}

	// openRptList
	public void actionOpenRptList(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.RptList");
		// Opens the report list; this is the action behind the toolbar's first tab.
		e.put("iskeep", "false");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openRptList", e);

		// open jobs
		UMView.open(e);

	}

	// closeWindow
	public void actionCloseWindow(View sender, UMEventArgs e) {
		// paramlist
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "closeWindow", e);

		// close window
		UMView.close(e);

	}

	// openRptMarked
	public void actionOpenRptMarked(View sender, UMEventArgs e) {
		// paramlist
		e.put("viewid", "com.galnovex.uap.ureport.RptMarked");
		// Opens the marked-reports screen; this is the action behind the toolbar's second tab.
		e.put("iskeep", "false");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "openRptMarked", e);

		// open jobs
		UMView.open(e);

	}

	// switchEditList
	public void actionSwitchEditList(View sender, UMEventArgs e) {
		// paramlist
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "switchEditList", e);

		// exec controller actions
		this.getContainer().exec("switchEditList", "switchEditList", e);

	}

	// ccRptList
	public void actionCcRptList(View sender, UMEventArgs e) {
		// paramlist
		e.put("arraypath", "report");
		// Creates a cursor over the report array path under the alias rptIndex, the same name
		// actionOpenReport reads through cursor.rptIndex.
		e.put("alias", "rptIndex");
		e.put("containername", "");
		// paramlist

		ActionProcessor.exec(this, "ccRptList", e);

		// create cursor
		UMCtx.createCursor(e);

	}

	/* end of actionList */

	@Override
	public void onReturn(String action, Object retObject) {

	}

	/**
	 * Must stay equal to the namespace attribute set on viewPage in getCurrentWindow.
	 */
	@Override
	public String getNameSpace() {
		return "com.galnovex.uap.report";
	}

	@Override
	public String getControllerName() {
		return "ReportDownload";
	}

	@Override
	public String getContextName() {
		return "";
	}
}
