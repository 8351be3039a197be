/*
 * Provides a single-line, right-aligned numeric input that limits typed characters to digits, one
 * '.' and one '-', and can show a currency code before the number. Values arrive through
 * setProperty: min, max, currency, precision and rounding settings are stored in fields, and a
 * later "value" is rounded, clamped and shown. When focus is gained the current text is recorded.
 * When focus is lost, changed text is checked against a signed-decimal pattern, then clamped or
 * rounded. Text that fails the check is cleared and a dialog opens. Precision and rounding must be
 * set before "value" for the value to be rounded.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEditText;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UM的数字编辑框（包含货币及固定小数）
 * 
 */
public class UMNumberEdit extends UMEditText implements UMControl {

	int halign;

	int valign;

	/**
	 * Applied only after a "max" property has set maxName; min and minName work the same way.
	 */
	private float max;

	private float min;

	/**
	 * Characters the key listener lets through; the filter below further limits '.' and '-' to one
	 * each.
	 */
	private char[] numerChars = new char[]{'1', '2', '3', '4', '5', '6', '7',
			'8', '9', '0', '.', '-'};

	private String tValue = "";

	private String currencyValue = "";

	private String currencyName = "";

	/**
	 * Currency codes accepted by the "currency" property; any other code leaves no prefix.
	 */
	private static final String[] zhengzeCurrency = {"CNY", "USD", "EUR",
			"HKD", "GBP", "JPY", "KRW", "CAD", "AUD", "CHF", "SGD", "MYR",
			"IDR", "NZD", "VND", "THB", "PHP"};

	private String maxName = "";

	private String minName = "";

	/**
	 * Number of decimal places kept when precision is set; roundvalue is the digit at or above
	 * which "value" rounding goes up.
	 */
	private int pointdigit = 0;

	private int roundvalue = 5;

	private String roundtype = "";

	private boolean hasdigit = false;

	private boolean hasroundvalue = false;

	/**
	 * Matches the whole string as an optional '-', digits and an optional fraction, so "-12.5"
	 * passes while "USD12" and "1." do not.
	 */
	private static final String zhengzeValue = "^-?\\d+(\\.\\d+)?$";

	private boolean isMatcher = true;

	private UMEventArgs args;

	public UMNumberEdit(Context context) {
		super(context);
		init(context);
		// Only this one-argument constructor installs the numeric key listener.
		setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return numerChars;
			}

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Rejects a '.' or '-' typed when the field already holds one; other input goes
				// through NumberKeyListener, which drops characters not in numerChars.
				if (dest.toString().contains(".") && source.equals(".")) {
					return "";
				}
				if (dest.toString().contains("-") && source.equals("-")) {
					return "";
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}

			@Override
			public int getInputType() {
				// Asks the soft keyboard for a numeric layout that allows a decimal point and a
				// sign.
				return InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
			}
		});
		UMActivity uMactivity=(UMActivity) context;
	

	}

	public UMNumberEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMNumberEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setPadding(5, 0, 5, 0);
		setGravity(Gravity.RIGHT);
		setSingleLine();
		this.args = new UMEventArgs((UMActivity) context);
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		super.setEvent(name, listener);
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setFocus(focused);
		// isMatcher is updated by setFocus, so a text that failed the pattern on this blur is
		// cleared here with a dialog.
		if (!focused && !isMatcher) {
			if (!TextUtils.isEmpty(getText().toString())) {
				UMEventArgs args = new UMEventArgs((UMActivity) getContext());
				args.put("title", "提示");
				args.put("message", "输入格式不正确");
				args.put("okbuttontitle", "确定");
				args.put("style", "ok");
				setText("");
				UMView.openDialog(args);
			}
		}
	}

	public void setFocus(boolean b) {
		if (b) {
			oldValue = getText().toString();
			// Keeps the text from focus time so that blur can skip validation when nothing
			// changed.
			this.args.put("", oldValue);
		} else {
			isMatcher = true;
			if (oldValue.equals(getText().toString()))
				return;
			Matcher patternMath = Pattern.compile(zhengzeValue).matcher(
					getText().toString());
			String tMax = null;
			if (patternMath.find()) {
				tMax = patternMath.group();
			}
			// Text that does not match returns here; it is marked invalid unless a currency
			// prefix is in use.
			if (Common.isEmpty(tMax)) {
				isMatcher = !currencyName.equals("");
				return;
			}
			float maxf = 0;
			try {
				maxf = Float.parseFloat(tMax);
			} catch (Exception e) {
			}
			// A value below min is replaced by min as a float string, e.g. min 5 and input "3"
			// shows "5.0".
			if (!minName.equals("") && min > maxf) {
				if (!currencyName.equals("")) {
					setText(currencyValue + String.valueOf(this.min));
				} else {
					setText(String.valueOf(this.min));
				}
				return;
			} else if (!maxName.equals("") && max < Float.parseFloat(tMax)) {
				if (!currencyName.equals("")) {
					setText(currencyValue + String.valueOf(max));
				} else {
					// With no precision, the float form's trailing ".0" is stripped, so max 100
					// shows "100" rather than "100.0".
					if (pointdigit == 0) {
						setText(String.valueOf(max).replaceAll("\\.0$", ""));
					} else {
						setText(String.valueOf(max));
					}
				}
				return;
			} else {
				// With precision set, the valid text is rounded by setValueBytype and left without
				// a currency prefix.
				if (hasdigit) {
					tMax = getText().toString();
					setText(setValueBytype(tMax));
					return;
				} else {
					if (!currencyName.equals("")) {
						setText(this.currencyValue + tMax);
					}else{
						setText(tMax);
					}
				}
			}
			isMatcher = patternMath.matches();
		}
	}

	@Override
	public void setProperty(String s, String s1) {
		if (s.equals("max")) {
			this.max = Float.parseFloat(s1);
			this.maxName = s;
		} else if (s.equals("min")) {
			this.min = Float.parseFloat(s1);
			this.minName = s;
		} else if (s.equals("disabled")) {
			if (s1.equalsIgnoreCase("disabled")) {
				this.setEnabled(false);
				this.setCursorVisible(false);
				this.setFocusable(false);
				this.setFocusableInTouchMode(false);
			} else {
				this.setEnabled(true);
				this.setCursorVisible(true);
				this.setFocusable(true);
				this.setFocusableInTouchMode(true);
			}
		} else if (s.equals("readonly")) {
			if (s1.equalsIgnoreCase("true")) {
				this.setEnabled(false);
			} else if (s1.equalsIgnoreCase("false")) {
				this.setEnabled(true);
			}
		} else if (s.equals("currency")) {
			// Each list entry that does not match clears the text, so an unknown code leaves the
			// field empty and the currency unset; a match shows the code followed by the last
			// stored value.
			for (int i = 0; i < zhengzeCurrency.length; i++) {
				if (s1.equals(zhengzeCurrency[i])) {
					setText(s1 + tValue);
					currencyName = s;
					currencyValue = s1;
					break;
				} else {
					setText("");
				}
			}
		} else {
			// 小数位数与舍入方式
			if (s.equalsIgnoreCase("precision")) {
				this.hasdigit = true;
				pointdigit = Integer.parseInt(s1);
			}
			if (s.equalsIgnoreCase("roundType") || s.equalsIgnoreCase("roundtype")) {
				roundtype = new String(s1);
			}
			if (s.equalsIgnoreCase("roundValue")
					|| s.equalsIgnoreCase("roundvalue")) {
				this.hasroundvalue = true;
				roundvalue = Integer.parseInt(new String(s1));
			}
			// Example without currency and with min 0 and max 10: "12" shows "10.0", "-1" shows
			// "0.0" and "4" shows "4".
			if (s.equals("value")) {
				String sCurrency = new String(s1);
				// 保留位数
				if (hasdigit && !sCurrency.equals("")) {
					sCurrency = setValueBytype(sCurrency);
				}
				// An empty value clears the field, keeping only a currency prefix. With a currency,
				// min is applied and then max, which is skipped for a value not above min; without
				// bounds the value is shown as is.
				if (sCurrency.equals("")) {
					setText(this.currencyValue);
				} else if (!currencyName.equals("")) {
					if (minName.equals("") && maxName.equals("")) {
						setText(this.currencyValue + sCurrency);
					}
					if (!minName.equals("")) {
						if (this.min < Float.parseFloat(sCurrency)) {
							setText(this.currencyValue + sCurrency);
						} else {
							setText(this.currencyValue + String.valueOf(min));
						}
					}
					if (!maxName.equals("") && (minName.equals("")
							|| this.min < Float.parseFloat(sCurrency))) {
						if (max > Float.parseFloat(sCurrency)) {
							setText(this.currencyValue + sCurrency);
						} else {
							setText(this.currencyValue + String.valueOf(max));
						}
					}
				} else {
					if (!minName.equals("") && maxName.equals("")) {
						if (min < Float.parseFloat(sCurrency)) {
							setText(sCurrency);
						} else {
							setText(String.valueOf(this.min));
						}
					} else if (!maxName.equals("") && minName.equals("")) {
						if (max > Float.parseFloat(sCurrency)) {
							setText(sCurrency);
						} else {
							setText(String.valueOf(max));
						}
					} else if (!minName.equals("") && !maxName.equals("")) {
						if (min > Float.parseFloat(sCurrency)) {
							setText(String.valueOf(min));
						} else if (max < Float.parseFloat(sCurrency)) {
							setText(String.valueOf(max));
						} else {
							setText(sCurrency);
						}
					} else {
						setText(sCurrency);
					}
				}
				// Moves the cursor to the end of the newly set text.
				if ((this.getText() instanceof Spannable)) {
					Spannable spanText = (Spannable) this.getText();
					Selection.setSelection(spanText, this.getText().length());
				}
				// Stores the processed value for a later currency setting, and passes it on to the
				// superclass in place of the raw one.
				tValue = sCurrency;
				s1 = sCurrency;
			}
			super.setProperty(s, s1);
		}
	}

	@Override
	public void setProperty(UMAttributeSet umAttributeSet) {
		// Min, max and currency are popped so the superclass does not handle them again.
		if (umAttributeSet.containsKey("placeholder")) {
			this.setHint(new String(umAttributeSet.pop("placeholder")));
		}
		if (umAttributeSet.containsKey("min")) {
			this.min = Float.parseFloat(new String(umAttributeSet.pop("min")));
			this.minName = "min";
		}
		if (umAttributeSet.containsKey("max")) {
			this.max = Float.parseFloat(new String(umAttributeSet.pop("max")));
			this.maxName = "max";
		}
		if (umAttributeSet.containsKey("currency")) {
			String _Currency = new String(umAttributeSet.pop("currency"));
			for (int k = 0; k < zhengzeCurrency.length; k++) {
				if (_Currency.equals(zhengzeCurrency[k])) {
					setText(_Currency + tValue);
					currencyName = "currency";
					currencyValue = _Currency;
					break;
				} else {
					setText("");
				}
			}
		}
		super.setProperty(umAttributeSet);
	}

	@Override
	public String getProperty(String s) {
		if (s.equalsIgnoreCase("type")) {
			return "number";
		} else if (s.equalsIgnoreCase("max")) {
			// Returned in float form, e.g. "10.0" for a max given as "10".
			return this.max + "";
		} else if (s.equalsIgnoreCase("min")) {
			return this.min + "";
		} else if (s.equalsIgnoreCase("roundValue")) {
			return this.roundvalue + "";
		} else if (s.equalsIgnoreCase("roundType")) {
			return this.roundtype;
		} else if (s.equalsIgnoreCase("precision")) {
			return pointdigit + "";
		} else if (s.equalsIgnoreCase("placeholder")) {
			String ss = "" + this.getHint();
			return ss;
		}

		return super.getProperty(s);
	}

	// 小数位数与舍入
	private String setValueBytype(String sMax) {
		// "top" rounds away from zero and "floor" rounds toward zero, e.g. 1.231 at two places
		// gives 1.24 and 1.23. Any other roundtype returns the text unchanged.
		if (roundtype.equals("top")) {
			sMax = new BigDecimal(sMax).setScale(pointdigit, RoundingMode.UP).toString();
		} else if (roundtype.equals("floor")) {
			sMax = new BigDecimal(sMax).setScale(pointdigit, RoundingMode.DOWN).toString();
		} else if (roundtype.equals("value")) {
			// "value" mode looks at the first digit beyond pointdigit: at or above roundvalue
			// rounds up, below truncates, and no such digit pads with zeros.
			int flag = getUporDown(sMax, pointdigit, roundvalue);
			BigDecimal bb = new BigDecimal(sMax);
			switch (flag) {
			case 0:
				sMax = bb.setScale(pointdigit, RoundingMode.DOWN).toString();
				break;
			case 1:
				sMax = bb.setScale(pointdigit, RoundingMode.UP).toString();
				break;

			default:
				sMax = RepairZero(sMax);
				break;
			}
		}
		return sMax;
	}

	/**
	 * Returns 1 for up, 0 for down and -1 when there is no fraction or no digit past pointdigit.
	 * Example: "1.235" with 2 places checks '5', which is at least 5, so the result is 1 and the
	 * value becomes "1.24".
	 */
	private int getUporDown(Object o, int pointdigit, int roundvalue) {
		if ((o == null) || (o == ""))
			return -1;
		String ostr = o.toString();
		int d = ostr.indexOf(".");
		if (d < 0)
			return -1;
		if (d + pointdigit + 1 >= ostr.length())
			return -1;
		String no = ostr.substring(d + pointdigit + 1, d + pointdigit + 2);
		if (Integer.parseInt(no) >= roundvalue)
			return 1;
		else
			return 0;
	}

	// 补零
	private String RepairZero(String ostr) {
		String rr = "";
		String[] dz = ostr.split("[.]");
		String x = dz[0];
		try {
			Long.valueOf(Long.parseLong(x));
		} catch (Exception ee) {
		}
		// A whole number gets a point and pointdigit zeros, e.g. "7" with 2 places gives "7.00";
		// with 0 places it stays "7".
		if (ostr.indexOf(".") < 0) {
			if (pointdigit != 0) {
				ostr = ostr + ".";
			}
			if (x.equals("0")) {
				if (pointdigit == 0) {
					ostr = "0";
				} else {
					ostr = "0.";
				}
			}
			rr = ostr;
			for (int i = 0; i < pointdigit; i++) {
				rr = rr + "0";
			}
			return rr;
		} else {
			// A short fraction is padded on the right, e.g. "1.2" with 3 places gives "1.200".
			if (dz[1].length() <= pointdigit) {
				int lastzero = pointdigit - dz[1].length();
				String pp = dz[1];
				for (int i = 0; i < lastzero; i++) {
					pp = pp + "0";
				}
				rr = x + "." + pp;
				return rr;
			}
		}
		return rr;

	}

}
