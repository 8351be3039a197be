/*
 * Creates, stores and looks up named cursors by key, and rewrites paths containing cursor
 * references into concrete array-row paths.
 */
package com.galnovex.uap.um.core;

/**
 * 可以创建和解析游标（#{cursor.x}）的对象。
 */
public interface ICursorable {
	boolean containsCursor(String key);

	ICursor createCursor(String arrayPath);

	ICursor createCursor(String key, String arrayPath);

	ICursor getCursor(String key);

	void putCursor(String key, ICursor cursor);

	/** 把路径中的 #{cursor.x} 换成 数组路径[当前行] */
	String parserPath(String path);
}
