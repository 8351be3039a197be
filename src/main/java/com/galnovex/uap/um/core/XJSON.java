/*
 * Wraps a JSONObject and reads or writes it by dotted key paths such as "user.list[2].name", where
 * a segment ending in "]" selects an array element. An optional ICursorable rewrites each path
 * once before it is walked. Reads walk down from mData segment by segment and turn missing or
 * unreadable objects into empty ones rather than failing. Writes rebuild the chain from the
 * deepest node back up, putting each node back into its parent. Several methods hand out or take
 * in mData itself, so changes made through one holder show in the others.
 */
package com.galnovex.uap.um.core;

import android.text.TextUtils;

import com.galnovex.uap.um.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJSON  implements IUMContextAccessor
{

	@Override
	public Object getValue(String key) throws JSONException
	{
		return getXJSONValue(key);
	}
	
	/**
	 * Resolves the whole path first. It then returns the object found there, one parsed from the
	 * value's text, or a new empty object if the value is absent or not JSON; that empty object is
	 * not attached to mData.
	 */
	public JSONObject getJSONObject(String jsonname) throws JSONException
	{
		Object sub = getValue(jsonname);
		if(sub==null)
			return new JSONObject();
		else if(sub instanceof JSONObject)
			return (JSONObject)sub;
		else
		{
			try
			{
				return new JSONObject(sub.toString());
			}
			catch(Exception e)
			{
				return new JSONObject();
			}	
		}	
	}
	

	@Override
	public void setValue(String key, Object value)
	{
		try
		{
			setXJSONValue(key, value);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setUMContext(XJSON json)
	{
		// Takes the other holder's object itself rather than a copy, so both then see the same
		// data.
		mData = json.getXJSON();
	}

	@Override
	public void setUMContext(String key, boolean value) throws JSONException
	{
		
	}
	
	@Override
	public void setUMContext(String json) throws JSONException
	{
		
	}
	
	/**
	 * Path rewriter used only by getXJSONValue and setXJSONValue; the temporary XJSONs built for
	 * sub-objects have none.
	 */
	private ICursorable mCursor = null;

	private JSONObject mData;

	/**
	 * 构造函数
	 */
	public XJSON()
	{
		mData = new JSONObject();
	}

	/**
	 * 克隆函数, 浅度克隆, 只拷贝对应的对象引用
	 * 
	 * @param other
	 *            要克隆的XJSON对象
	 */
	public XJSON(XJSON other)
	{
		// Shares the other holder's object, so writes through either one show in both.
		mData = other.getXJSON();
	}
	
	public JSONObject getXJSON()
	{
		return mData;
	}

	
	public XJSON(JSONObject data)
	{
		if(data == null) throw new RuntimeException("json is null");
		mData = data;
	}

	/**
	 * 从JSON字符串构造XJSON
	 * 
	 * @param jsonString
	 *            JSON片段字符串
	 * @throws JSONException
	 */
	public XJSON(final String jsonString) throws JSONException
	{
		mData = new JSONObject(jsonString);
	}

	/**
	 * 内部实际获取JSONObject属性
	 * 
	 * @param object
	 *            需要获取Value的JSONObject
	 * @param valuename
	 *            要获取的key
	 * @return 返回JSONObject
	 * @throws JSONException
	 */
	private JSONObject getXJSONValue(JSONObject object, String valuename) throws JSONException
	{
		// The temporary holder has no cursor, so valuename is walked as a plain path.
		XJSON sub = new XJSON(object);
		return sub.getJSONObject(valuename);
	}

	/**
	 * 基础实现方法
	 * 
	 * @param keyPath
	 *            要获取值的Key
	 * @return 返回对应的数据
	 * @throws JSONException
	 */
	private Object getXJSONValue(String keyPath) throws JSONException
	{
		if (mCursor != null)
		{
			keyPath = mCursor.parserPath(keyPath);
		}
		// The dot is escaped because split takes a regex. For "a.b[1].c" the segments are a, b[1]
		// and c, and each segment except the last moves data down one level.
		String[] segs = keyPath.split("\\.");
		JSONObject data = mData;
		for (int i = 0; i < (segs.length - 1); i++)
		{
			String key = segs[i];
			if (isArray(key))
			{
				// An array element that is not a JSONObject is parsed from its text, and the
				// JSONObject constructor throws when that text is not an object.
				Object array = getObjectFromArray(data, key);
				if (array instanceof JSONObject)
				{
					data = (JSONObject) array;
				}
				else
				{
					data = new JSONObject(array.toString());
				}
			}
			else
			{
				data = getXJSONValue(data, key);
			}
		}
		String key = segs[segs.length - 1];
		if (isArray(key))
		{
			return getObjectFromArray(data, key);
		}
		else
		{
			// opt returns null for a missing last key, which getString turns into "".
			return data.opt(key);
		}
	}

	/**
	 * 从数组对象中获取数据
	 * 
	 * @param data
	 *            json对象
	 * @param key
	 *            xjson表达式,如abc[0]
	 * @return 数据对象
	 * @throws JSONException
	 */
	private Object getObjectFromArray(JSONObject data, String key) throws JSONException
	{
		int begin = key.indexOf("[");
		// Takes the digits between the first [ and the final ], e.g. "list[3]" gives realKey list
		// and index 3. Text that is not a number throws NumberFormatException.
		int index = Integer.parseInt(key.substring(begin + 1, key.length() - 1));
		String realKey = key.substring(0, begin);
		JSONArray obj = data.optJSONArray(realKey);
		if (obj == null)
		{
			// An array stored as text is parsed. getString throws JSONException when realKey is
			// missing.
			obj = new JSONArray(data.getString(realKey));
		}
		Object result = obj.opt(index);
		// An index out of range, or one holding null, gives an empty JSONObject instead of null.
		if(result == null) return new JSONObject();
		return result;
	}

	/**
	 * 设置JSON Key对应的Value，setValue保留该方法主要对xjson --> jsondata的兼容
	 * 
	 * @param key
	 *            JSON Key
	 * @param value
	 *            对应的值
	 * @throws JSONException
	 */
	private void setXJSONValue(String key, Object value) throws JSONException
	{
		if (mCursor != null)
		{
			key = mCursor.parserPath(key);
		}
		mData = setXJSONValue(mData, key, value);
	}

	/**
	 * 内部实现, 层次结构转换
	 * 
	 * @param data
	 * @param key
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	private JSONObject setXJSONValue(JSONObject data, String key, Object value) throws JSONException
	{
		// Splits at the first dot and recurses on the rest. For "a.b.c" it sets c in the node for
		// b, puts that node into a, then puts a into data. A key starting with a dot (i == 0) is
		// stored whole.
		int i = key.indexOf('.');
		if (i > 0)
		{
			String k = key.substring(0, i);
			key = key.substring(i + 1);
			XJSON sub = new XJSON(data);
			// A child kept as text is parsed into a new object, and a missing child starts empty.
			// Either way the updated node then replaces the old value in data.
			JSONObject node = sub.getJSONObject(k);
			if(node == null) node = new JSONObject();
			node = setXJSONValue(node, key, value);
			return simpleSetValue(data, k, node);
		}
		else
		{
			return simpleSetValue(data, key, value);
		}
	}

	/**
	 * JSONObject Key/Value的基础实现
	 * 
	 * @param data
	 * @param key
	 * @param value
	 * @return
	 * @throws JSONException
	 */
	private JSONObject simpleSetValue(JSONObject data, String key, Object value) throws JSONException
	{
		if (isArray(key))
		{
			int begin = key.indexOf("[");
			int index = Integer.parseInt(key.substring(begin + 1, key.length() - 1));
			String realKey = key.substring(0, begin);
			JSONArray array = data.optJSONArray(realKey);
			if (array == null) array = new XJSON(data).getJSONArray(realKey);
			// When realKey is absent a new array is stored. JSONArray.put pads with nulls, so
			// "list[2]" on {} gives list [null, null, value].
			if (!data.has(realKey))
			{
				array = new JSONArray();
				data.put(realKey, array);
			}
			array.put(index, value);
		}
		else
		{
			data.put(key, value);
		}
		return data;
	}

	/**
	 * 获取String对象
	 * 
	 * @param key
	 * @return String类型的数据结果,如果不存在, 那么返回""
	 */
	public String getString(String key)
	{
		try
		{
			Object value = getValue(key);
			// A null value and any JSONException from the path walk both give "". Other runtime
			// exceptions, such as a non-numeric index, still propagate.
			if(value==null) return "";
			return value.toString();
		}
		catch (JSONException e)
		{
			Log.w("XJSON", e.getMessage());
			return "";
		}
	}

	/**
	 * 检查数组对象, 数组以]结尾
	 * 
	 * @param str
	 * @return
	 */
	private boolean isArray(String str)
	{
		// Only the trailing ] is checked; getObjectFromArray and simpleSetValue then look for the
		// [ themselves.
		if (str.endsWith("]"))
		{
			return true;
		}
		return false;
	}

	/**
	 * 获得XJSON对应的json结构数据
	 */
	@Override
	public String toString()
	{
		try
		{
			return mData.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}


	public JSONObject toJSONObject() {
		// Returns the live object, so edits made to it change this XJSON.
		return mData;
	}

	/**
	 * 设置JSON解释器
	 * 
	 * @param cursor
	 *            解释器对象
	 */
	public void setCursorable(ICursorable cursor)
	{
		mCursor = cursor;
	}

	@Override
	public void setUMContext(XJSON json, boolean isAssigned)
	{
		setUMContext(json);
	}

	@Override
	public XJSON getUMContext()
	{
		return this;
	}
	
	public JSONArray getJSONArray(String key) {
		try {
			// Reads the path's text twice. A missing or empty value, and text that is not a JSON
			// array, both give a new empty array.
			if(TextUtils.isEmpty(getString(key))) return new JSONArray();
			return new JSONArray(getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	public JSONObject optJSONObject(String key) {
		try {
			return getJSONObject(key);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
