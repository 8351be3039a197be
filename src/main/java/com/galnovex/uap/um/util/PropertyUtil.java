/*
 * Writes a value into a named field by reflection, searching the object's class and then each
 * superclass in turn. The first class that declares the name is used, so a subclass field hides a
 * superclass field of the same name.
 */
package com.galnovex.uap.um.util;

import com.galnovex.uap.um.log.Log;

import java.lang.reflect.Field;

/**
 * 通过反射设置对象（含其父类）中的字段，包括私有字段。
 */
public class PropertyUtil {
	private static final String TAG = "PropertyUtil";

	/**
	 * 在对象的类及父类中找到名为fieldName的字段并赋值；返回是否设置成功。
	 */
	public static boolean setFieldValue(Object target, String fieldName, Object value) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				// Needed for private and protected fields.
				field.setAccessible(true);
				field.set(target, value);
				return true;
			} catch (NoSuchFieldException e) {
				// 到父类中找
			} catch (Exception e) {
				// A wrong value type or a final field ends the search here; superclasses are not
				// tried.
				Log.w(TAG, "cannot set " + fieldName + ": " + e);
				return false;
			}
		}
		Log.w(TAG, "no field " + fieldName + " in " + target.getClass().getName());
		return false;
	}
}
