/*
 * Builds a search bar of a search icon, a single-line text field and a clear icon, stacked inside
 * this vertical LinearLayout, with a drop-down popup that lists past search terms filtered by the
 * current text. Past terms are stored as one comma-joined string in a SharedPreferences file,
 * under a key made from "search", the host activity's simple name and any searchName values.
 * mSortedList mirrors that string in memory, and historySum marks the first index that is shown or
 * saved. Text changes post UPDATE messages to a main-thread handler, which refilters into
 * mRealDisplayList and refreshes the adapter. A submit from the icon, the keyboard search action
 * or a history row fires the listener registered under "onsearch" via setEvent. Unknown
 * properties, lifecycle calls and binding go to ThirdControl.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMImageView;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;
import com.galnovex.uap.um.binder.UMSearchControlBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索控件
 */
public class UMSearchControl extends LinearLayout  implements View.OnTouchListener,UMEventListener,UMControl,IBindingAble{
	// 存放整个搜索控件内容
	private LinearLayout mRelativeLayout;
	// 搜索
	private UMImageView mLeftBtn;
	private Bitmap mImg;
	private Bitmap mLeftImg;
	// 放输入文字的布局
	private RelativeLayout mSearchRelativeLayout;
	// 清除
	private UMImageView mCleanBtn;
	// 搜索的文本
	private EditText mSearchText = null;
	private CharSequence mHint = "";
	// 当前显示的历史记录
	private List<String> mRealDisplayList = new ArrayList<String>();
	// 所有的历史记录
	private List<String> mSortedList = new ArrayList<String>();

	/**
	 * Gate for clicks, focus handling and touch clearing; only setUMButtonEnable changes it,
	 * driven by the "disabled" attribute.
	 */
	private boolean enable = true;
	// 是否有焦点
	private boolean mHasFoucs;
	// 清除按钮的图片资源ID
	private int mDelDisImg = -1;
	/**
	 * Resource id taken from "search-del-icon"; a value above 0 replaces the bundled
	 * search_right.png when the clear icon is shown.
	 */
	private int mDelImg = -1;

	/**
	 * Base preference key, appended to and never reset. For example, an activity named
	 * LoginActivity plus a searchName of "user" gives "searchLoginActivityuser", and setting
	 * searchName twice appends it twice.
	 */
	private String searchName = "search";
	/**
	 * Event-map key; setEvent lowercases names, so a listener registered as "onSearch" is found
	 * here.
	 */
	public static final Object ON_SEARCH = "onsearch";
	private static final String SEARCHHISTORY = "search_history_file";
	/**
	 * Key of the typed text inside the UMEventArgs passed to the onsearch listener.
	 */
	private static final String SEARCHTEXT = "searchtext";
	/**
	 * Handler message codes: UPDATE refilters the visible list and INIT loads history from
	 * preferences.
	 */
	private static final int UPDATE = 1;
	private static final int INIT = 2;

	/**
	 * Host activity, set only when the constructor's context is an Activity; searchResult also
	 * casts it to UMActivity.
	 */
	private Activity mContext = null;
	// 搜索按钮左右LayoutParams
	private LinearLayout.LayoutParams mLeftParams;
	private LinearLayout.LayoutParams mRightParams;
	private String searchkeyword;
	private BaseAdapter mAdapter;
	private SharedPreferences mPreferences;
	// 历史记录开始输出的序列号
	public int historySum = 0;
	/** 搜索后是否清除历史记录 */
	private boolean isClearHistory;
	/**
	 * Keeps the popup list in step with typing and switches the clear icon while the field has
	 * focus.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 如果发生改变,马上停止 上一个handle的任务
			if (handler.hasMessages(UPDATE))
				handler.removeMessages(UPDATE);
			// Any pending UPDATE is removed first, so at most one refilter is queued however fast
			// the text changes.
			handler.sendMessage(handler.obtainMessage(UPDATE));

			// Without focus, the clear icon is left to the focus listener, which hides it when
			// focus leaves.
			if (mHasFoucs) {
				setClearIconVisible(s.length() > 0);
			}
			
			Log.v("umsearchcontrol", "onTextChanged -isShowing  :"+mPopupWindows.isShowing());
			// Opens the popup on the first non-empty text, so the user does not have to tap the
			// field.
			if (!mPopupWindows.isShowing() && mSearchText.getText().length() > 0) {
				mPopupWindows.showAsDropDown(mRelativeLayout, 0, 0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Runs on the thread that built the control. It is the only place the visible list is rebuilt
	 * or the adapter is created.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 模糊查询的结果
			case UPDATE:
				// Empty text matches every entry, because contains("") is true for any string.
				String searchInfo = mSearchText.getText().toString();
				if (searchInfo != null) {
					// 开始匹配
					mRealDisplayList.clear();
				}
				Log.v("umsearchcontrol", "UPDATE   :"+mSortedList.size());
				// Case-sensitive substring match over entries from historySum onward. For example,
				// history [a, bc, abc] with historySum 1 and text "b" shows [bc, abc].
				for (int i = historySum; i < mSortedList.size(); i++) {
					String name = mSortedList.get(i);
					Log.v("umsearchcontrol", "name   :"+name);
					Log.v("umsearchcontrol", "searchInfo   :"+searchInfo);
					if (name.contains(searchInfo)) {
						mRealDisplayList.add(name);
					}
				}

				// The null check is needed because mAdapter exists only after INIT has been
				// handled.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			case INIT:
				// 初始化显示的所有数据
				mSortedList = getZoneList();
				// A second call yields a separate list, so later adds to mSortedList do not appear
				// here until the next UPDATE. INIT runs after construction, so it reads searchName
				// as set by then.
				mRealDisplayList = getZoneList();
				Log.v("umsearchcontrol", "mSortedList   :"+mSortedList.size());
				Log.v("umsearchcontrol", "mRealDisplayList   :"+mRealDisplayList.size());
				// The list view gets its adapter only here, after any property calls made before
				// this message ran.
				mAdapter = new SearchResultAdapter(mContext);
				mListview.setAdapter(mAdapter);
				break;
			default:
				break;
			}
		};

		/**
		 * 返回查询列表
		 * @return 保存的历史记录
		 */
		private List<String> getZoneList() {
			// 用来保存获取的历史信息
			String str = mPreferences.getString(searchName, "");
			Log.v("umsearchcontrol", "str  :"+str);
			List<String> list = new ArrayList<String>();
			if (!TextUtils.isEmpty(str))
			{
				// String.split drops trailing empty strings, so the saved form "a,b," reads back
				// as [a, b].
				String[] data = str.split(",");
				for (int i = 0; i < data.length; i++) {
					list.add(data[i]);
				}

			}
			return list;
		}
	};
	private ListView mListview;
	PopupWindows mPopupWindows;
	public UMSearchControl(Context context) {
		super(context);
		initSearchControl(context);
	}

	public UMSearchControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSearchControl(context);
	}

	/**
	 * Field initializers, including mControl, events and mHistoryNumber declared further down,
	 * have already run. Views are built only for an Activity context; otherwise every view field
	 * stays null.
	 */
	private void initSearchControl(Context context) {
		if(context!=null&&(context instanceof Activity)){
			mContext = (Activity) context;
			Log.v("umsearchcontrol", "getSimpleName  "+mContext.getClass().getSimpleName());
			searchName+=mContext.getClass().getSimpleName();
			mPreferences=mContext.getSharedPreferences(SEARCHHISTORY,Context.MODE_PRIVATE);
			initView();
		}
	}

	/**
	 * 初始化搜索栏界面
	 */
	private void initView() {
		setOrientation(android.widget.LinearLayout.VERTICAL);
		setGravity(Gravity.LEFT);

		// 主布局 左搜索框，中间输入框，右取消框
		mRelativeLayout = new LinearLayout(mContext);
		mRelativeLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Fixed ids for the bar and its three children.
		mRelativeLayout.setId(1);
		

		// 搜索按钮
		mLeftBtn = new UMImageView(mContext);
		mLeftBtn.setId(0x00010000);
		mLeftBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mLeftBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
				"search_left.png"));

		// 清除按钮
		mCleanBtn = new UMImageView(mContext);
		mCleanBtn.setVisibility(VISIBLE);
		mCleanBtn.setId(0x00010002);
		mCleanBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mCleanBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
				"search_right_nuul.png"));

		// 搜索的情况
		mSearchText = new EditText(mContext);
		mSearchText.setSingleLine();
		mSearchText.setPadding(0,UMAttributeHelper.getSize("2"),0,UMAttributeHelper.getSize("2"));
		mSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchText.setBackgroundDrawable(null);
		mSearchText.setId(0x00010001);
		
		// The three children must be added to the bar before the bar itself is added to this
		// control at the end of initView.
		initSearch();
		mListview = new ListView(mContext);
		// The popup keeps a reference to this ListView, and mListview is then read back from it,
		// so both refer to the same list.
		mPopupWindows = new PopupWindows(mContext, mListview );
		mListview = mPopupWindows.view;
	   
	    
		// Listeners need mSearchText, mListview and mPopupWindows to exist, so this must follow
		// their creation.
		myOnClick();

		// 计算要显示的list
		handler.sendMessage(handler.obtainMessage(INIT));
		addView(mRelativeLayout);

	}

	/**
	 * Lays out icon, field and clear icon left to right, sharing the bar's width through weights
	 * 4, 1 and 4.
	 */
	private void initSearch() {
		// 设置左边查看按钮 
		
		mLeftParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 4);
		mRelativeLayout.addView(mLeftBtn,mLeftParams);
		// 设置要搜索的文字内容
		LayoutParams searchTextParams = new LinearLayout.LayoutParams(
				 LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
		
		mSearchRelativeLayout = new RelativeLayout(mContext);
		mSearchRelativeLayout.addView(mSearchText,searchTextParams);
		mSearchRelativeLayout.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
				"search_bg.png"));
		mRelativeLayout.addView(mSearchRelativeLayout,searchTextParams);

		// 清除文字按钮
		mRightParams = new LinearLayout.LayoutParams(
				 LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, 4);
		mRelativeLayout.addView(mCleanBtn,mRightParams);
	}
	
	private void myOnClick() {
		// 去查询
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the term before searching, so a new term is in history at once. With
				// isClearHistory set, all history is wiped right after each search.
				if (enable) {
					saveSearchHistory(mSearchText.getText().toString());
					searchResult();
					if (isClearHistory)
						setClearHistory();
				}
			}
		});

		// 取消
		mCleanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which posts an UPDATE showing every
				// history entry.
				mSearchText.setText("");
					setClearIconVisible(mSearchText.getText().length()>0);
			}
		});

		// 搜索框

		mSearchText.setHint(mHint);
		mSearchText.setPadding(1, 0, 0, 0);
		mSearchText.addTextChangedListener(mTextWatcher);
		mSearchText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (enable) {
					// Tapping the field toggles the popup. When the control is disabled, a tap
					// only closes it.
					if (mPopupWindows.isShowing()) {
						mPopupWindows.dismiss();
					} else {
						if (mRelativeLayout != null) {
							mPopupWindows.showAsDropDown(mRelativeLayout, 0, 0);
						}
					}
				} else {
					mPopupWindows.dismiss();
				}
			}
		});

		// 是否获得焦点
		mSearchText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (enable) {
					// On focus gain the popup opens and the list is refreshed; on loss only the
					// clear icon is hidden.
					mHasFoucs = hasFocus;
					if (mHasFoucs) {
						setClearIconVisible(mSearchText.getText().length() > 0);
						Log.v("umsearchcontrol", "OnFocusChange -isShowing  :"+mPopupWindows.isShowing());
						if (!mPopupWindows.isShowing() && mRelativeLayout != null) {
							mPopupWindows.showAsDropDown(mRelativeLayout, 0, 0);
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						setClearIconVisible(false);
					}
				} else {
					mPopupWindows.dismiss();
				}
			}
		});

		mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action saves and searches, but the popup closes and true is
				// returned for any action, so the keyboard's default handling never runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					saveSearchHistory(mSearchText.getText().toString());
					searchResult();
					if (isClearHistory)
						setClearHistory();
				}
				if(mPopupWindows.isShowing()){
					mPopupWindows.dismiss();
				}
				return true;
			}
		});

		// 历史记录列表的点击事件
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only logs. Row clicks are handled by listeners that SearchResultAdapter.getView
				// sets on each row container.
				Log.v("umsearchcontrol", "position :"+position);
				Log.v("umsearchcontrol", "size :"+mSortedList.size());
			}
		});
	}

	/**
	 * The custom icon from mDelImg is used only for the visible state; the hidden state always
	 * uses search_right_nuul.png.
	 */
	protected void setClearIconVisible(boolean visible) {
		if (visible) {
			if (mDelImg > 0) {
				mCleanBtn.setBackgroundResource(mDelImg);
			} else {
				mCleanBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
						"search_right.png"));
			}
		} else {
			mCleanBtn.setBackgroundDrawable(BitmapUtil.getDrawableFromSrc("",
					"search_right_nuul.png"));
		}
	}

	/**
	 * 保存历史记录查询
	 * @param acdNum 要保存的搜索文字
	 * @return 是否新保存了该记录
	 */
	protected boolean saveSearchHistory(String acdNum) {
		// Empty text and terms already in mSortedList leave everything unchanged and return false.
		if (!TextUtils.isEmpty(acdNum)) {
			SharedPreferences.Editor editor = mPreferences.edit();

			StringBuilder sBuilder = new StringBuilder();
			// 如果历史记录中不包含该值 则存下来
			if (-1 == mSortedList.indexOf(acdNum)) {
				// 添加到历史记录list中
				mSortedList.add(acdNum);
				// 存下来
				int size = mSortedList.size();
				// 超过保存的历史记录数目时，只保留最新的记录
				if (size > mHistoryNumber) {
					// historySum：需要输出数据的开始下标
					historySum = size - mHistoryNumber;
				}
				// 把历史记录的内容存到SharedPreferences中
				for (int i = historySum; i < mSortedList.size(); i++) {
					if (!TextUtils.isEmpty(mSortedList.get(i))) {
						sBuilder.append(mSortedList.get(i));
						sBuilder.append(",");
					}
				}
				Log.v("umsearchcontrol", "sBuilder "+sBuilder.toString());
				editor.putString(searchName, sBuilder.toString());
				// commit writes synchronously on the calling thread.
				editor.commit();
				return true;
			}
		}
		return false;

	}

	/**
	 * 完全匹配时的动作
	 */
	private void searchResult() {
		// Hides the soft keyboard and calls the onsearch listener with the text under
		// "searchtext", or with null args when the field is empty. This method does not add to
		// history.
		searchkeyword = mSearchText.getText().toString();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// 开始执行搜索监听方法
		if (events.containsKey(ON_SEARCH)) {
			OnEventListener searchEvent = events.get(ON_SEARCH);
			// This cast needs the host activity to be a UMActivity whenever an onsearch listener
			// is registered.
			UMEventArgs args = new UMEventArgs((UMActivity) mContext);
			if (mSearchText.getText() != null
					&& mSearchText.getText().length() > 0) {
				args.put(SEARCHTEXT, mSearchText.getText().toString());
				searchEvent.onEvent(mSearchText, args);
			} else {
				// 没输入文字
				searchEvent.onEvent(mSearchText, null);
			}

		}
	}
	/**
	 *清除历史记录,清除缓存
	 *
	 */
	private boolean setClearHistory() {
		// Empties both the memory list and the stored string, and resets historySum. It then posts
		// UPDATE so the popup list becomes empty too.
		SharedPreferences.Editor editor = mPreferences.edit();
		if (mSortedList == null) {
			return false;
		} else {
			mSortedList.clear();
			historySum = 0;
			editor.putString(searchName,"");
			editor.commit();
			if (mPopupWindows.isShowing()) {
				mPopupWindows.dismiss();
			}
			if (handler.hasMessages(UPDATE))
				handler.removeMessages(UPDATE);
			handler.sendMessage(handler.obtainMessage(UPDATE));
		}
		return true;
	}

	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Acts only on ACTION_UP while enabled and when the field has a right compound drawable.
		// It clears the text if the touch's x lies between width minus the field's total right
		// padding and width minus this control's right padding.
		boolean isUp = event.getAction() == MotionEvent.ACTION_UP;
		if (isUp && enable) {
			if (mSearchText.getCompoundDrawables()[2] != null) {
				boolean touchable = event.getX() > (getWidth() - mSearchText.getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				Log.v("umsearchcontrol", "touchable  :"+touchable);
				if (touchable) {
					mSearchText.setText("");
				}
			}
		}
		// The touch is passed on to this control's own onTouchEvent, and that result is returned.
		return super.onTouchEvent(event);
	}

	/**
	 * Maximum number of terms saved; set by "historyNumber" via UMAttributeHelper.getSize or
	 * Integer.parseInt, depending on the setProperty overload.
	 */
	private int mHistoryNumber = 5;// 保存的历史记录数目 默认5个
	/**
	 * Kept as text so getProperty("disabled") can return it directly.
	 */
	private String disabled = "false";
	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	// 记录键值
	private String keyword = null;
	public void setKeyword(String str) {
		mSearchText.setText(str);
	}

	public String getKeyword() {
		return mSearchText.getText().toString();
	}

	@Override
	public void setProperty(String name, String value) {
		// Most branches return after handling. "content" sets the text and then also reaches
		// mControl.setProperty.
		if (name.equals("keyword")) {
			setKeyword(value);
			return;
		} else if(name.equals("content")){
			setKeyword(value);
		}else if (name.equals("historyNumber")) {
			// 历史记录的数目
			mHistoryNumber = UMAttributeHelper.getSize(value);
			return;
		}else if(name.equals("searchName")){
			searchName+=value;
			return;
		}else if (name.equals("placeholder")) {
			mSearchText.setHint(value);
			mSearchText.setHintTextColor(Color.parseColor("#d5d5d5"));
			mHint = value;
			return;
		} else if (name.equals("isClearHistory")){
			if ("true".equals(value)) {
				isClearHistory = true;
			}
			return;
		} else if (name.equals("search-btn-icon")) {
			mLeftImg = BitmapUtil.getBitmap(value, getContext());
			mLeftBtn.setImageBitmap(mLeftImg);
			return;
		} else if (name.equals("search-del-icon")) {
			// 取消输入按钮的图片
			mDelImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
			return;
		} else if (name.equals("background-image")) {
			mImg = BitmapUtil.getBitmap(value, getContext());
			return;
		} else if (name.equalsIgnoreCase("height")) {
			// An empty or null height falls back to "52". The bar gets that height, and both icons
			// become height-by-height squares with weight 0.
			String heightStr = value == null || TextUtils.isEmpty(value) ? "52" : value;
			height = UMAttributeHelper.getSize(heightStr);
			mRelativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,height));
			mCleanBtn.setLayoutParams(getParams(height,height,0));
			mLeftBtn.setLayoutParams(getParams(height,height,0));
			return;
		}
		mControl.setProperty(name, value);
	}
	private int height;
	@Override
	public void setProperty(UMAttributeSet attributes) {
		// Order matters: a true "disabled" returns early, so font-size, focus clearing and
		// mControl.setProperty are skipped for that call.
		if (attributes.containsKey("background-image")) {
			String str = new String(attributes
					.get("background-image"));
			mSearchText.setBackgroundResource(BitmapUtil.getImageResourceIDByImageFileName(
					getContext(), str));
		}
		if (attributes.containsKey("color")) {
			String str = new String(attributes
					.get("color"));
			mSearchText.setTextColor(Color.parseColor(str));
		}
		if (attributes.containsKey("localstorage")) {
			// localstorage "false" wipes saved history now and after every search; any other value
			// turns per-search clearing off.
			if ("false".equals(attributes.get("localstorage"))) {
				setClearHistory();
				isClearHistory = true;
			} else {
				isClearHistory = false;
			}
		}
		if (attributes.containsKey("placeholder")) {
			String str = new String(attributes
					.get("placeholder"));
			mSearchText.setHint(str);
			mSearchText.setHintTextColor(Color.parseColor("#d5d5d5"));
			mHint = str;
		}

		// 搜索历史记录存储的名称
		if(attributes.containsKey("searchName")){
			String searchStr = new String(attributes
					.get("searchName"));
			searchName+=searchStr;
		}
		if (attributes.containsKey("historyNumber")) {
			// 历史记录的数目
			mHistoryNumber = Integer.parseInt(new String(attributes
					.get("historyNumber")));
		}
		// This attribute can only turn clearing on; only localstorage can turn it off.
		if(attributes.containsKey("isClearHistory")){
			if("true".equals(new String(attributes
					.get("isClearHistory")))){
				isClearHistory = true;
			}
		}
		// 高度
		if (attributes.containsKey("height")) {
			// The value from attributes.get("height","52") is passed to the string overload, which
			// applies its own "52" fallback if it is empty.
			setProperty("height", attributes.get("height","52"));
		}
		
		//如果为disable 则不可点击
		if(attributes.containsKey("disabled")){
			String str = new String(attributes
					.get("disabled"));
			if(str.equalsIgnoreCase("disabled")||str.equalsIgnoreCase("true")){
				setUMButtonEnable(false);
				disabled = "true";
				return;
			}else{
				disabled = "false";
				setUMButtonEnable(true);
			}
		}
		
		
		// 整体设置控件
		if (attributes.containsKey("font-size")) {
			String size = attributes.get("font-size");
			// The size is made to end in "sp" before getSize converts it, and the result is
			// applied in DIP units.
			if (!size.endsWith("sp")) {
				size += "sp";
			}
			mSearchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,UMAttributeHelper.getSize(size));
		}
		
		// 清除输入框焦点，由控件自身获取焦点
		mSearchText.clearFocus();
		// Focus is taken from the text field and given to this control.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		mControl.setProperty(attributes);
	}
	
	/**
	 * Toggles clickability, enabled state and both focus flags together, so a disabled field takes
	 * neither taps nor focus.
	 */
	private void setUMButtonEnable(boolean enable) {
		this.enable = enable;
		if (enable) {
			mSearchText.setClickable(true);
			mSearchText.setEnabled(true);
			mSearchText.setFocusable(true);
			mSearchText.setFocusableInTouchMode(true);
		} else if (!enable) {
			mSearchText.setFocusable(false);
			mSearchText.setFocusableInTouchMode(false);
			mSearchText.setClickable(false);
			mSearchText.setEnabled(false);
		}
	}

	// 获取属性
	@Override
	public String getProperty(String name) {
		// "keyword" and "value" both return the current text, with case ignored; other names go to
		// mControl.
		keyword = name;
		if(keyword.equalsIgnoreCase("keyword")){
			return getKeyword();
		}else if(name.equalsIgnoreCase("value")){
			return getKeyword();
		}else if(name.equalsIgnoreCase("disabled")){
			return disabled;
		}else{
			return mControl.getProperty(name);
		}
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		// Names are lowercased, so lookups must use lowercase keys such as ON_SEARCH.
		events.put(name.toLowerCase(), listener);
	}
	
	/**
	 * Receives every property, lifecycle and binding call not handled here.
	 */
	protected ThirdControl mControl = new ThirdControl(this);
	private HashMap<String, OnEventListener> events = new HashMap<String, OnEventListener>();
	
	/**
	 * Shows the filtered history followed by one "clear history" row, and nothing when the
	 * filtered list is empty.
	 */
	class SearchResultAdapter extends BaseAdapter {
		private final Activity mContext;

		SearchResultAdapter(Activity context) {
			mContext = context;
			LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// With 3 matches the count is 4: positions 0 to 2 are terms and position 3 is the
			// clear row.
			return mRealDisplayList.size() > 0 ? (mRealDisplayList.size() + 1)
					: (mRealDisplayList.size());
		}

		@Override
		public Object getItem(int position) {
			return mRealDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ShowToast")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout container = new LinearLayout(mContext);
			TextView zoneTitle;

			Log.v("umsearchcontrol", "getCount() :"+getCount());
			String msg6 = "清除历史记录";
			// Each call builds a new row container; convertView is not reused.
			if (getCount() > 0 && position < getCount() - 1) {
				String name = (String) getItem(position);
				zoneTitle = new TextView(mContext);
				zoneTitle.setTextSize(UMAttributeHelper.getSize("18sp"));
				zoneTitle.setText(name);
				container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 传值给搜索框
						mSearchText.setText((String) mAdapter.getItem(position));
						// Searches with the tapped term without adding to history, clears history
						// if isClearHistory is set, then closes the popup.
						searchResult();
						if (isClearHistory) {
							setClearHistory();
						}
						mPopupWindows.dismiss();
					}
				});
			} else if (getCount() > 0 && position == getCount() - 1) {

				container.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears all history and shows a toast; the popup is closed by
						// setClearHistory if it is showing.
						setClearHistory();
						Toast.makeText(mContext, "清除历史记录", Toast.LENGTH_LONG).show();
					}
				});
				zoneTitle = new TextView(mContext);
				zoneTitle.setTextSize(UMAttributeHelper.getSize("14sp"));
				zoneTitle.setTextColor(Color.GRAY);
				zoneTitle.setText(msg6);
			} else {
				zoneTitle = null;
			}
			// 设置最后的样式
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			zoneTitle.setPadding(0,UMAttributeHelper.getSize("4"),0,UMAttributeHelper.getSize("4"));
			zoneTitle.setGravity(Gravity.CENTER_VERTICAL);
			container.addView(zoneTitle,params);
			
			return container;
		}
	}
    
    /**
     * A weight of -1 gives params with no weight; any other value is applied as the weight.
     */
    private LayoutParams getParams(int width,int height,float w){
    	if(w==-1){
    		return  new LinearLayout.LayoutParams( 
    				width,height);
    	}else{
    		return new LinearLayout.LayoutParams( 
    				width,height,w);
    	}
    	
    }
    /**
     * Wraps the history list at full width and content height. setFocusable(false) keeps keyboard
     * input in the text field while the list shows, and setOutsideTouchable(true) lets touches
     * outside the popup close it.
     */
    public class PopupWindows extends PopupWindow {
    	ListView view;
    	View parent;
		public PopupWindows(Activity context,ListView listview) {
			view = listview;
			view.setPadding(UMAttributeHelper.getSize("10"),0,UMAttributeHelper.getSize("10"),0);
			view.setBackgroundColor(Color.WHITE);
			
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(false);
			setOutsideTouchable(true);
			setContentView(view);
		}
	}
    
 	@Override
 	public String getAllProperty() {
 		// Reports the delegate's string form as the full property set.
 		return mControl.toString();
 	}
 	
 	//data binding
 	@Override
 	public IBinder getBinder(boolean create) {
 		// Binding is delegated to mControl, with UMSearchControlBinder as the binder class; create
 		// controls whether one is made.
 		return mControl.getBinder(this, UMSearchControlBinder.class, create);
 	}

 	@Override
 	public IBinder getBinder() {
 		return mControl.getBinder(this, UMSearchControlBinder.class);
 	}

 	@Override
 	public void setBinder(IBinder binder) {
 		mControl.setBinder(binder);
 	}

	
}
