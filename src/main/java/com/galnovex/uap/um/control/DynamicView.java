package com.galnovex.uap.um.control;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.dsl.core.UAttribute;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;
import com.galnovex.uap.um.dsl.loader.TemplateLoader;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.RoyalBlueRunner;
import com.galnovex.uap.um.royalblue.base.IRBFunction;
import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.RBFunction;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.royalblue.order.ACTOrder;
import com.galnovex.uap.um.royalblue.order.CRTOrder;
import com.galnovex.uap.um.third.ThirdControl;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The body of a dynamic window, built from an XML description given as its "value":
 * <pre>
 * &lt;window id="w" controller="Main" namespace="demo" onload="action:init"&gt;
 *   &lt;input id="txt" bindfield="name"/&gt;
 *   &lt;action id="init" method="UMService.callAction" viewid="demo.Main"/&gt;
 * &lt;/window&gt;
 * </pre>
 * Each element becomes a control through the CRTOrder tag table (div becomes vdiv or hdiv by its
 * layout, vbox by default, or stays div for any other layout; input becomes its type, text by
 * default); a missing id gets an mSYS### id. Its attributes (and its text, as value when there is
 * no value attribute) are applied to the control; on* attributes carry "action:NAME".
 * &lt;action&gt; elements define those actions: id (or name), method (what UMActivity.run runs)
 * and the other attributes as parameters. @{key} in attribute values is taken from the
 * activity's String intent extras. A div inside a list (listview, draglistview, grouplist,
 * azgrouplist) that is not its list-type header or footer is a row template: it becomes a function
 * named by the div's id, which the list runs for each row (in order: grouplist's first div is the
 * group row, the second the child row). An error in the description is shown in place of the window.
 */
public class DynamicView extends FrameLayout implements UMThirdControl {
	private static final String TAG = "DynamicView";
	/** the list tags whose child divs (other than list-type header or footer) are row templates */
	private static final List<String> LISTS = Arrays.asList("listview", "draglistview", "grouplist", "azgrouplist");
	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * The description last given, returned for value even when building it failed.
	 */
	private String mValue = "";

	public DynamicView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setProperty(String name, String value) {
		// Setting value rebuilds all the content. Other properties go to the control.
		if (name.equalsIgnoreCase("value")) {
			build(value);
		} else {
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		// Built before the remaining attributes are applied to the control.
		if (attrs.containsKey("value")) {
			build(attrs.pop("value"));
		}
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		if (name.equalsIgnoreCase("value")) {
			return mValue;
		}
		return mControl.getProperty(name);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	/**
	 * Replaces the current content with the window the description describes.
	 */
	private void build(String dsl) {
		// Stored before building, so getProperty returns the description even when building fails.
		mValue = dsl == null ? "" : dsl;
		removeAllViews();
		// Old content is removed first, so an empty description leaves the view empty.
		if (TextUtils.isEmpty(dsl)) {
			return;
		}
		// The context must be a UMActivity, or this cast throws.
		UMActivity activity = (UMActivity) getContext();
		try {
			UNode root = TemplateLoader.getLoader(getParams(activity)).load(
					new ByteArrayInputStream(dsl.getBytes(Charset.forName("UTF-8"))));
			IRBFunction function = new RBFunction();
			// All orders are gathered first and then run in a single pass.
			compile(root, null, function);
			View view = new RoyalBlueRunner(activity).execute(function);
			if (view != null) {
				// A null result adds nothing and shows no error.
				addView(view);
			}
		} catch (TemplateLoaderException e) {
			// Only these two exceptions are shown in place of the window. Any others propagate.
			showError(e);
		} catch (RoyalBlueException e) {
			showError(e);
		}
	}

	private void showError(Exception e) {
		Log.e(TAG, e.getMessage(), e);
		// Removes anything added before the failure.
		removeAllViews();
		TextView tv = new TextView(getContext());
		tv.setText(e.getMessage());
		addView(tv);
	}

	/**
	 * Turns a node and its subtree into orders, parents before children.
	 */
	private void compile(UNode node, String parentId, IRBFunction function) {
		if (node.getName().equalsIgnoreCase("action")) {
			// id wins over name. With neither, the action is named "".
			String name = node.getAttributeValue("id", node.getAttributeValue("name", ""));
			Map<String, String> params = new HashMap<String, String>();
			for (UAttribute a : node.getAttributes()) {
				String key = a.getName().toLowerCase();
				// Names are compared in lower case but kept as written in params.
				if (!key.equals("id") && !key.equals("name") && !key.equals("method")) {
					params.put(a.getName(), a.getValue());
				}
			}
			function.addOrder(new ACTOrder(name, node.getAttributeValue("method", ""), params));
			return;
		}
		String id = node.getId();
		UMAttributeSet attrs = new UMAttributeSet();
		for (UAttribute a : node.getAttributes()) {
			// The id travels as the order's own argument, not as an attribute. Other attribute
			// names are lower-cased.
			if (!a.getName().equalsIgnoreCase("id")) {
				attrs.put(a.getName().toLowerCase(), a.getValue());
			}
		}
		String content = node.getContent() == null ? "" : node.getContent().trim();
		// An explicit value attribute wins over the element text.
		if (content.length() > 0 && !attrs.containsKey("value")) {
			attrs.put("value", content);
		}
		// The parent's order comes before its children's, so the parent exists when a child is
		// created.
		function.addOrder(new CRTOrder(getTag(node), id, parentId, attrs));
		for (UNode child : node.getChilds()) {
			// header and footer match in any case.
			if (LISTS.contains(node.getName().toLowerCase()) && child.getName().equalsIgnoreCase("div")
					&& !child.getAttributeValue("list-type", "").matches("(?i)header|footer")) {
				// a row template: a function of its own, registered with the list as templates= does
				IRBFunction row = new RBFunction();
				// Compiled with no parent, since the row root is the top of its own function.
				compile(child, null, row);
				for (IRBOrder order : row.getOrders()) {
					((UMActivity) getContext()).addFunctionOrder(child.getId(), order);
				}
				// Template ids are appended in child order. Example: row divs g then c give "g,c".
				String templates = attrs.get("templates", "");
				attrs.put("templates", templates.length() == 0 ? child.getId() : templates + "," + child.getId());
			} else {
				// Other children take this node's id as their parent.
				compile(child, id, function);
			}
		}
	}

	/**
	 * The control tag of an element, resolved as UMJS.createControl resolves its tag.
	 */
	private static String getTag(UNode node) {
		String tag = node.getName().toLowerCase();
		if (tag.equals("div")) {
			// Layout defaults to vbox, so a plain div becomes vdiv. Any layout other than vbox or
			// hbox keeps div.
			String layout = node.getAttributeValue("layout", "vbox");
			if (layout.equalsIgnoreCase("vbox"))
				return "vdiv";
			if (layout.equalsIgnoreCase("hbox"))
				return "hdiv";
		}
		if (tag.equals("input")) {
			// Example: <input type="Date"/> gives date, and no type gives text.
			return node.getAttributeValue("type", "text").toLowerCase();
		}
		return tag;
	}

	/**
	 * The activity's String intent extras, the values of @{key} placeholders.
	 */
	private static Map<String, String> getParams(UMActivity activity) {
		Map<String, String> params = new HashMap<String, String>();
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Only String extras are used, so other value types cannot fill @{key}.
				if (value instanceof String) {
					params.put(key, (String) value);
				}
			}
		}
		return params;
	}
}
