/*
 * An EditText that plugs into the framework's control model. Attributes that concern the text
 * field itself are handled in setProperty, and all others go to a ThirdControl, which also handles
 * events, the attribute set and binder lookup. init attaches a text watcher that records old and
 * new values into event args and, after each change, passes the text to the control's binder when
 * that binder is set to auto-collect. When a KeyBoardOffset attribute was set, focus changes shift
 * the window's keyboard offset, and losing focus always fires onblur through ThirdControl. Several
 * methods cast the context to UMActivity.
 */
package com.galnovex.uap.um.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMTextBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.UMWindow;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @Description:文本框，可以显示文本，也可以接受文本作为输入。
 */
public class UMEditText extends EditText implements UMControl, IBindingAble {
	private UMWindow.onKybdsChangeListener mListener;
	protected Object element;
	/**
	 * Colour applied by init and restored by setEditTextReadOnly(false).
	 */
	protected final static int defaultColor = Color.parseColor("#3c3c3c");
	protected String width;
	protected String height;
	protected String type;
	protected boolean enabled;
	protected boolean visible;
	protected boolean display;
	protected int id;
	private final static String TAG = "UMEditText";
	private final static String ONBLUR = "onblur";
	public final static String ONWATCHER = "oninput";
	/**
	 * Text before and after the most recent edit, refreshed by the watcher.
	 */
	public String oldValue = "";
	public String newValue = "";
	private UMEventArgs args;
	/**
	 * Each callback first runs UMEditTextWatcher's own handling through super. The watcher is
	 * created with the field but is attached to the view only by init.
	 */
	public TextWatcher textWatcher = new UMEditTextWatcher(UMEditText.this) {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			super.beforeTextChanged(s, start, before, count);
			oldValue = s.toString();
			Log.d("EditTextWatcher", "beforeTextChanged - " + s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			super.onTextChanged(s, start, before, count);
			// New event args are built for each change; oldValue was captured by beforeTextChanged
			// during the same edit.
			args = UMEventArgs.obtain((UMActivity) getContext());
			args.put("oldvalue", oldValue);
			newValue = s.toString();
			args.put("newvalue", newValue);
			Log.d("EditTextWatcher", "onTextChanged - " + args.toJSONObject().toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// Runs after the edit is applied, so the binder receives the final text.
			collectData(s.toString());
		}

	};

	private void collectData(String text) {
		IBinder binder = getBinder();
		// Does nothing when there is no binder or when the binder is not set to auto-collect.
		if (binder != null && binder.isAutoCollect()) {
			binder.dataCollect(text);
		}
	}

	public ThirdControl mControl = new ThirdControl(this);
	private boolean isfocusable;
	protected int mOffset = 0;

	private IBinder mBinder = null;
	private Context mContext;

	public UMEditText(Context context) {
		super(context);
		mContext = context;
	}

	public UMEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public UMEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Turned off only while setText runs, so code that checks it can tell programmatic text
	 * changes from user edits.
	 */
	private boolean isOpenWatch = true;

	public boolean isOpenWatch() {
		return isOpenWatch;
	}

	public void setOpenWatch(boolean isOpenWatch) {
		this.isOpenWatch = isOpenWatch;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// If super.setText throws, the flag stays false.
		setOpenWatch(false);
		super.setText(text, type);
		setOpenWatch(true);
	}

	/**
	 * true shows the text in gray and, for an EditText, hides the cursor and blocks both key and
	 * touch focus; false restores defaultColor and focusability. A plain TextView only changes
	 * colour.
	 */
	public static void setEditTextReadOnly(TextView view, boolean attributes) {
		if (attributes == true) {
			// Resolves the gray colour resource to its ARGB value.
			view.setTextColor(view.getResources().getColor(android.R.color.darker_gray));
			if (view instanceof EditText) {
				((EditText) view).setCursorVisible(false);
				((EditText) view).setFocusable(false);
				((EditText) view).setFocusableInTouchMode(false);
			}
		} else {
			view.setTextColor(defaultColor);
			if (view instanceof EditText) {
				((EditText) view).setCursorVisible(true);
				((EditText) view).setFocusable(true);
				((EditText) view).setFocusableInTouchMode(true);
			}
		}
	}

	public void setMaxLength(int maxlength) {
		// Replaces any existing input filters with a single length limit.
		this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlength) });
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// isfocusable mirrors the current focus state for focusable(). When isOffset is set, the
		// window offset is applied on focus gain and reset to 0 on focus loss.
		if (focused) {
			isfocusable = true;
			if (isOffset == true) {
				setWindowKeyBoardOffset(mOffset);
			}
		} else {
			isfocusable = false;
			if (isOffset == true) {
				setWindowKeyBoardOffset(0);
			}
			// onblur is sent after the offset is cleared and carries no event arguments.
			mControl.onEvent(ONBLUR, UMEditText.this, null);
		}

	}

	/**
	 * 主要用于文本框键盘上移
	 * 
	 * @param offset
	 */
	private void setWindowKeyBoardOffset(int offset) {
		// getContext must be a UMActivity, or this cast throws ClassCastException.
		UMActivity context = (UMActivity) getContext();
		if (context == null) {
			return;
		} else {
			UMWindow windowPage = context.getWindowPage();
			// The listener is registered on the first call with a non-null windowPage only.
			if (mListener == null && windowPage != null) {
				mListener = new UMWindow.onKybdsChangeListener() {

					@Override
					public void onKeyBoardStateChange(int state) {
					}
				};
				windowPage.setOnKybdsChangeListener(mListener);
			}
			if (windowPage != null) {
				// The offset is negated before it is passed; for example, a KeyBoardOffset
				// resolving to 120 px sends -120 to the window.
				windowPage.setKeyBoardOffset(-1 * offset);
			}
		}
	}

	public boolean focusable() {
		return isfocusable;
	}

	/**
	 * 初始化文本框
	 */
	@Override
	public void init() {
		// ThirdControl initialises first and the watcher is attached after it, so watcher
		// callbacks start only after init. Clearing the background removes the default EditText
		// background.
		mControl.init();
		this.addTextChangedListener(textWatcher);
		this.setTextColor(defaultColor);
		this.setBackgroundDrawable(null);
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		mControl.setEvent(event, listener);
	}

	@Override
	public void setProperty(String attribute, String value) {
		if (attribute.equalsIgnoreCase("hideinput")) { //对于属于控件的属性放在此处，对于属性组件的属性放在mControl.setattribute(attribute,vlaue)方法中系统对其进行处理。
			// Input is hidden only for the exact string true; any other value leaves input as it
			// is.
			if (value.equals("true")) {
				hideSoftInputMethod(this, mContext);
			}
		} else if (attribute.equalsIgnoreCase("setcursor")) {
			// setcursor ignores its value and moves the caret to the end of the current text.
			Editable etext = this.getText();
			Selection.setSelection(etext, etext.length());
		} else if (attribute.equals("min-height")) {
			int height = UMAttributeHelper.getSize(value);
			this.setMinHeight(height);
		} else if (attribute.equalsIgnoreCase("placeholder")) {
			this.setHint(value);
		} else if (attribute.equalsIgnoreCase("KeyBoardOffset")) {
			try {
				// isOffset is set before the size is parsed, so an unparsable value still enables
				// the offset, with mOffset at 0.
				isOffset = true;
				mOffset = UMAttributeHelper.getSize(value);
			} catch (Exception e) {
				mOffset = 0;
			}

		} else if (attribute.equalsIgnoreCase("attr")) {
			// attr is parsed as a float horizontal text scale; a value that is not a number throws
			// NumberFormatException.
			setTextScaleX(Float.parseFloat(value));
		} else if (attribute.equalsIgnoreCase("autofocus")) {
            // Takes effect only when the value is the word autofocus itself.
            if ("autofocus".equals(value)) {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
            }
		} else {
			// All other attributes are passed to ThirdControl.
			mControl.setProperty(attribute, value);
		}
	}

	/**
	 * Set by the KeyBoardOffset attribute and never cleared, so every later focus change moves the
	 * window.
	 */
	private boolean isOffset = false;

	@Override
	public void setProperty(UMAttributeSet attributes) {
		// ThirdControl takes the whole set first. The padding keys are then popped from its
		// attribute store and applied here as view padding in pixels.
		mControl.setProperty(attributes);

		// padding first, then each side over it; for example padding plus padding-left applies
		// padding and then the left side.
		if (mControl.getAttributes().containsKey("padding")) {
			String padding = new String(mControl.getAttributes().pop("padding"));
			this.setPadding(UMAttributeHelper.getSize(padding), UMAttributeHelper.getSize(padding), UMAttributeHelper.getSize(padding), UMAttributeHelper.getSize(padding));
		}
		if (mControl.getAttributes().containsKey("padding-left")) {
			String padding = new String(mControl.getAttributes().pop("padding-left"));
			this.setPadding(UMAttributeHelper.getSize(padding), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
		if (mControl.getAttributes().containsKey("padding-top")) {
			String padding = new String(mControl.getAttributes().pop("padding-top"));
			this.setPadding(getPaddingLeft(), UMAttributeHelper.getSize(padding), getPaddingRight(), getPaddingBottom());
		}
		if (mControl.getAttributes().containsKey("padding-right")) {
			String padding = new String(mControl.getAttributes().pop("padding-right"));
			this.setPadding(getPaddingLeft(), getPaddingTop(), UMAttributeHelper.getSize(padding), getPaddingBottom());
		}
		if (mControl.getAttributes().containsKey("padding-bottom")) {
			String padding = new String(mControl.getAttributes().pop("padding-bottom"));
			this.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), UMAttributeHelper.getSize(padding));
		}
		// autofocus is popped and sent through the single-attribute setProperty; when it is
		// absent, the whole set is handed to ThirdControl a second time.
		if (mControl.getAttributes().containsKey("autofocus")) {
            String func = new String(mControl.getAttributes().pop("autofocus"));
            this.setProperty("autofocus",func);
        } else {
			mControl.setProperty(attributes);
		}
	}

	@Override
	public String getProperty(String attribute) {
		// value, content and text all return the current text, or an empty string when there is
		// none.
		if (attribute.equalsIgnoreCase("value") || attribute.equalsIgnoreCase("content") || attribute.equalsIgnoreCase("text")) {
			if (!TextUtils.isEmpty(this.getText().toString()))
				return this.getText().toString();
			else
				return "";
		} else if (attribute.equalsIgnoreCase("padding-left")) {
			// Padding is reported in dp, converted from the pixel value the view holds.
			return "" + UMAttributeHelper.px2dp(getPaddingLeft());
		} else if (attribute.equalsIgnoreCase("padding-right")) {
			return "" + UMAttributeHelper.px2dp(getPaddingRight());
		} else if (attribute.equalsIgnoreCase("padding-top")) {
			return "" + UMAttributeHelper.px2dp(getPaddingTop());
		} else if (attribute.equalsIgnoreCase("padding-bottom")) {
			return "" + UMAttributeHelper.px2dp(getPaddingBottom());
		} else if (attribute.equalsIgnoreCase("cursorPosition")) {
			// Returns the selection start as a string, which is -1 when there is no selection.
			return getSelectionStart() + "";
		} else {
			return mControl.getProperty(attribute);
		}
	}

	@Override
	public void setTextSize(float size) {
		// Any size set through this one-argument overload is taken as dp rather than TextView's
		// default sp. For example, 16 gives 16 dp whatever the user's font scale.
		super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	@Override
	public IBinder getBinder(boolean createIfNull) {
		return mControl.getBinder(this, UMTextBinder.class, createIfNull);
	}

	@Override
	public IBinder getBinder() {
		return mControl.getBinder(this, UMTextBinder.class);
	}

	@Override
	public void setBinder(IBinder binder) {
		mControl.setBinder(binder);
	}

	@Override
	public String getAllProperty() {
		// Copies the live text into the control's value attribute first, so the serialised
		// property list is current.
		mControl.setProperty("value", getText().toString());
		return mControl.toString();
	}

	private int insetIndex;

	/**
	 * 在指定位置插入文本，位置为0时插入到光标处
	 * 
	 * @param index
	 * @param text
	 */
	public void insertContent(int index, String text) {
		// Index 0 means the caret position, so inserting at the very start requires the caret to
		// be at 0. For example, insertContent(0,"x") with the caret at 3 inserts at 3, and an
		// index past the text length makes Editable.insert throw.
		if (index == 0)
			insetIndex = getSelectionStart();
		else
			insetIndex = index;
		getText().insert(insetIndex, text);
	}

	/**
	 * context must be a UMActivity; its window is also told to keep the soft keyboard hidden.
	 */
	public void hideSoftInputMethod(EditText ed, Context context) {
		((UMActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// API 16 and up use setShowSoftInputOnFocus and API 14-15 use setSoftInputShownOnFocus,
		// both called by reflection with false. Older versions, or a missing method, fall back to
		// TYPE_NULL input, which also stops the soft keyboard.
		int currentVersion = Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentVersion >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}

		if (methodName == null) {
			ed.setInputType(android.text.InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(ed, false);
			} catch (NoSuchMethodException e) {
				ed.setInputType(android.text.InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

}
