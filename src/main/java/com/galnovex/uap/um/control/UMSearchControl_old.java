/*
 * Builds a search bar: a horizontal LinearLayout holding a RelativeLayout with a search button on
 * the left, a clear button on the right and an AutoCompleteTextView between them. Tapping the
 * search button or the keyboard's search action hides the soft keyboard and fires the "onsearch"
 * listener registered through setEvent, passing the typed text under "searchtext". When the
 * "localstorage" property is true, each searched text is appended to a comma-separated string in
 * SharedPreferences, and the latest 100 entries feed the text field's drop-down suggestions.
 * Property names not handled here are passed to the ThirdControl helper, which also serves init,
 * setup and unknown getProperty names.
 */
package com.galnovex.uap.um.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMImageView;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

@SuppressWarnings("deprecation")
@SuppressLint({"DrawAllocation", "DefaultLocale"})
public class UMSearchControl_old extends LinearLayout implements UMEventListener, UMControl {
    // Each instance keeps the context it was constructed with.
    private Context mContext;
    private RelativeLayout relativeLayout;
    private AutoCompleteTextView searchText;
    private UMImageView leftBtn;
    private UMImageView cleanBtn;
    // Returned by getResultList; nothing in this class adds to it.
    private List<String> resultList = new ArrayList<String>();
    private RelativeLayout.LayoutParams leftParams;
    private RelativeLayout.LayoutParams rightParams;
    private ListView listView;
    // Capacity used by addList; the "historyNumber" property replaces it.
    private int mHistoryNumber = 5;
    private static final String SEARCH_KEY_FILENAME = "searchkey.properties";
    private ArrayAdapter<String> mAdapter;
    private boolean mLocalstorage = false;
    // Both image IDs stay -1 until the matching "search-del-icon" property is set.
    private int mDelDisImg = -1;
    private int mDelImg = -1;
    // Keys are stored lower-cased by setEvent, so a listener registered as "onSearch" is found
    // under ON_SEARCH.
    private HashMap<String, OnEventListener> events = new HashMap<String, OnEventListener>();
    protected ThirdControl mControl = new ThirdControl(this);
    // Overwritten with the requested name on every getProperty call.
    private String keyword = null;
    public final static Object ON_SEARCH = "onsearch";

    public UMSearchControl_old(Context context) {
        this(context, null);
    }

    // Both constructors build the child views and listeners.
    public UMSearchControl_old(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT);
        relativeLayout = new RelativeLayout(context);
        leftBtn = new UMImageView(context);
        // These IDs must be set before initSearch, whose RIGHT_OF and LEFT_OF rules refer to
        // 0x10000 and 0x10002 to place the text field between the buttons.
        leftBtn.setId(0x10000);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchResult();
            }
        });
        leftBtn.setScaleType(ScaleType.FIT_XY);
        cleanBtn = new UMImageView(context);
        cleanBtn.setVisibility(View.VISIBLE);
        cleanBtn.setId(0x10002);
        cleanBtn.setScaleType(ScaleType.FIT_XY);
        searchText = new AutoCompleteTextView(context);
        searchText.setCursorVisible(true);
        searchText.setSingleLine();
        searchText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setBackgroundDrawable(null);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setId(0x10001);
        // With a threshold of 1, suggestions are filtered after the first typed character.
        searchText.setThreshold(1);
        // The three children are laid out inside relativeLayout before it is added to this layout.
        initSearch();
        addView(relativeLayout);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchResult();
                }
                // Returning false leaves the search action to the default editor handling as well.
                return false;
            }
        });
        searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                AutoCompleteTextView auto = (AutoCompleteTextView) v;
                // The drop-down shows history only when local storage is enabled.
                if (hasFocus && mLocalstorage) {
                    auto.showDropDown();
                }

            }
        });
        searchText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicking an empty field reopens the full history list; with text present, the
                // adapter's filtering decides what shows.
                if (searchText.getText().toString().length() == 0
                        && mLocalstorage) {
                    searchText.showDropDown();
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equalsIgnoreCase(searchText.getText().toString())) {
                    searchText.getText();
                }
            }
        });
        cleanBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires no search event.
                searchText.setText("");
            }
        });
    }

    private void searchResult() {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requires the context to be a UMActivity with a focused view, since the window token
        // comes from its current focus.
        imm.hideSoftInputFromWindow(((UMActivity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Without an "onsearch" listener nothing is reported and no history is saved.
        if (events.containsKey(ON_SEARCH)) {
            OnEventListener listerner = events.get(ON_SEARCH);
            UMEventArgs eventArgs = new UMEventArgs((UMActivity) getContext());
            // Non-empty text is sent under "searchtext"; empty text sends null arguments instead
            // of an empty map.
            if (searchText.getText() != null && searchText.getText().length() > 0) {
                eventArgs.put("searchtext", searchText.getText().toString());
                listerner.onEvent(searchText, eventArgs);
            } else {
                listerner.onEvent(searchText, null);
            }
            // History is written only after the listener has run.
            if (mLocalstorage) {
                SaveAutoFile();
            }
        }

    }


    private void initSearch() {
        // Both buttons fill the height and take their width from content until an icon property
        // resets it.
        leftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayout.addView(leftBtn, leftParams);
        rightParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(cleanBtn, rightParams);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0x10000);
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, 0x10002);
        relativeLayout.addView(searchText, textLayoutParams);
    }

    public List<String> getResultList() {
        return resultList;
    }

    @Override
    public void setEvent(String event, OnEventListener listener) {
        // Lower-casing the name lets callers register events in any case.
        events.put(event.toLowerCase(), listener);
    }

    private void createFile(File f) {
        // Creates an empty file when the path is missing or is not a regular file; an IOException
        // is only printed.
        if (!f.exists() || !f.isFile()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private List<String> loadFile(File f) {
        List<String> result = new ArrayList<String>();
        // A missing file yields an empty list rather than an error.
        if (!f.exists()) {
            return result;
        }
        Properties properties = new Properties();
        try {
            InputStream in = new FileInputStream(f);
            properties.load(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Values come back in the Properties key-set order, which is not tied to the numeric keys
        // written by saveFile.
        Iterator<Object> iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            result.add(properties.get(o).toString());
        }
        return result;
    }

    private void saveFile(List<String> list, File f) {
        Properties properties = new Properties();
        // Entries are keyed "1", "2", ... in list order; a null or empty list stores a properties
        // file with no entries.
        if (list != null && list.size() > 0) {
            int i = 0;
            for (String value : list) {
                i++;
                properties.put(String.valueOf(i), value);
            }
        }

        try {
            properties.store(new FileOutputStream(f), "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Appends while below the limit; once full, shifts entries left and puts the new one last.
    private void addList(List<String> data, String searchText) {
        // Example with a limit of 5: [a,b,c,d,e] plus "f" becomes [b,c,d,e,f], the oldest entry
        // dropped.
        if (data != null && data.size() < mHistoryNumber) {
            data.add(searchText);
        } else if (data != null && data.size() == mHistoryNumber && mHistoryNumber != 0) {
            int i = 0;
            for (; i < mHistoryNumber - 1; i++) {
                String value = data.get(i + 1);
                data.set(i, value);
            }
            data.set(mHistoryNumber - 1, searchText);

        }
    }

    private void SaveAutoFile(){
        String searchText = this.searchText.getText().toString();
        SharedPreferences share = mContext.getSharedPreferences("history_strs", 0);
        String temp = share.getString("history", "");
        // History is a single comma-joined string with a trailing comma; split drops the trailing
        // empty piece, so "a,b," gives [a,b].
        String[] strs = temp.split(",");
        // A text already present in the history is not saved again and the adapter is left
        // unchanged.
        for (int i = 0; i < strs.length; i++) {
            if (strs[i].equals(searchText)) {
                return;
            }
        }
        StringBuilder sb = new StringBuilder(temp);
        // New entries go at the end, so the newest searches are last.
        sb.append(searchText + ",");
        share.edit().putString("history", sb.toString()).commit();
        Log.v("Auto-History",sb.toString());
        // The adapter is rebuilt from the string just committed, so it reflects the stored
        // history.
        SharedPreferences share1 = mContext.getSharedPreferences("history_strs", 0);
        String temp1 = share1.getString("history", "");
        String[] temp_strs = temp1.split(",");
        mAdapter = null;
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line,
                temp_strs);
        // Keeps only the newest 100: with 130 entries, copying starts at index 30 and fills all
        // 100 slots.
        if (temp_strs.length > 100) {
            String[] strs1 = new String[100];
            System.arraycopy(temp_strs, temp_strs.length - 100,
                    strs1, 0, 100);
            mAdapter = null;
            mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line,
                    strs1);
        }
        this.searchText.setAdapter(mAdapter);
    }

    private void loadAutoFile(){
        // Same loading and 100-entry trimming as after a save, run when "localstorage" is turned
        // on.
        SharedPreferences share = mContext.getSharedPreferences("history_strs", 0);
        String temp = share.getString("history", "");
        String[] temp_strs = temp.split(",");
        mAdapter = null;
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line,
                temp_strs);
        if (temp_strs.length > 100) {
            String[] strs = new String[100];
            System.arraycopy(temp_strs, temp_strs.length - 100,
                    strs, 0, 100);
            mAdapter = null;
            mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line,
                    strs);
        }
        searchText.setAdapter(mAdapter);
    }


    /**
     * 控件基本函数
     */
    @Override
    public void init() {
        // Both lifecycle calls are forwarded unchanged to mControl.
        mControl.init();
    }

    @Override
    public void setup() {
        mControl.setup();
    }

    /**
     * 设置控件属性
     */
    @Override
    public void setProperty(String property, String value) {
        // "keyword" and "content" both set the text; these names and "localstorage",
        // "historyNumber" and "placeholder" must match case exactly, while the icon and font-size
        // names ignore case.
        if (property.equals("keyword")) {
            setKeyword(value);
        } else if (property.equals("content")) {
            setKeyword(value);
        } else if (property.equals("localstorage")) {
            // Boolean.valueOf gives true only for "true" in any case; any other value, null
            // included, turns storage off without clearing saved history.
            mLocalstorage = Boolean.valueOf(value);
            if (mLocalstorage) {
                loadAutoFile();
            }
        } else if (property.equals("historyNumber")) {
            // A non-numeric value throws NumberFormatException from parseInt.
            mHistoryNumber = Integer.parseInt(value);
        } else if (property.equalsIgnoreCase("search-btn-icon")) {
            leftBtn.setBackgroundResource(BitmapUtil.getImageResourceIDByImageFileName(getContext(), value));
            BitmapFactory.decodeResource(getContext().getResources(), BitmapUtil.getImageResourceIDByImageFileName(getContext(), value));
            // Makes the button as wide as this control is tall, so the layout params must already
            // be set.
            leftParams.width = this.getLayoutParams().height;
        } else if (property.equalsIgnoreCase("search-del-icon")) {
            mDelImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
            cleanBtn.setBackgroundResource(mDelImg);
            BitmapFactory.decodeResource(getContext().getResources(), BitmapUtil.getImageResourceIDByImageFileName(getContext(), value));
            rightParams.width = this.getLayoutParams().height;
        } else if (property.equalsIgnoreCase("search-del-icon-dis")) {
            mDelDisImg = BitmapUtil.getImageResourceIDByImageFileName(getContext(), value);
        } else if (property.equalsIgnoreCase("font-size")) {
            // The size is read as density-independent pixels.
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value));
        } else if (property.equals("placeholder")) {
            searchText.setHint(value);
        } else {
            // Any name not matched above is handled by mControl.
            mControl.setProperty(property, value);
        }

    }

    @Override
    public void setProperty(UMAttributeSet attrs) {
        if (attrs.containsKey("background-image")) {
            // Each handled key is popped, so mControl.setProperty below receives only the
            // remaining attributes.
            String bgName = new String(attrs.pop("background-image"));
            searchText.setBackgroundResource(BitmapUtil.getImageResourceIDByImageFileName(getContext(), bgName));
        }
        if (attrs.containsKey("color")) {
            String textColor = new String(attrs.pop("color"));
            // Color.parseColor accepts forms such as "#RRGGBB" or a known colour name and throws
            // IllegalArgumentException otherwise.
            searchText.setTextColor(Color.parseColor(textColor));
        }
        // Focus is taken off the text field and the container is made focusable, so the field does
        // not start focused.
        searchText.clearFocus();
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Only the value "disabled", in any case, disables the buttons and text field; any other
        // value leaves them enabled.
        if (attrs.containsKey("disabled")) {
            String isDisabled = new String(attrs.pop("disabled"));
            if (isDisabled.equalsIgnoreCase("disabled")) {
                leftBtn.setEnabled(false);
                cleanBtn.setEnabled(false);
                searchText.setEnabled(false);
                leftBtn.setClickable(false);
                cleanBtn.setClickable(false);
                searchText.setClickable(false);
                searchText.setFocusable(false);
            }
        }
        // Remaining attributes go to mControl after the local ones are applied.
        mControl.setProperty(attrs);
    }

    public void setKeyword(String keyword) {
        searchText.setText(keyword);
    }

    public String getKeyword() {
        return searchText.getText().toString();
    }

    @Override
    public String getProperty(String property) {
        // "keyword" and "value" both return the live text; any other name is read from
        // mControl's attributes, which keep it.
        this.keyword = property;
        // Both "keyword" and "value" are matched without regard to case and return the current
        // text.
        if (this.keyword != null) {
            if (this.keyword.equalsIgnoreCase("keyword")) {
                return getKeyword();
            }
        }
        if(property.equalsIgnoreCase("value")){
            return this.getKeyword();
        }
        return mControl.getAttributes().get(property);
    }

    @Override
    public String getAllProperty() {
        return mControl.toString();
    }

}
