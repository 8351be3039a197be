/*
 * Reduces a resource address or path to its last segment, optionally without the extension, for
 * use as a local file or resource name.
 */
package com.galnovex.uap.um.core.nativeweb;

/**
 * 动态窗口资源名的适配：把服务端给出的资源地址或路径转为本地文件名或资源名。
 */
public class NativeWebAdapter {

	/**
	 * 取地址最后一段作为文件名（去掉查询串），withExtension为false时去掉扩展名，
	 * 例如"http://h/img/logo.png?v=1"得到"logo.png"或"logo"。
	 */
	public static String getFileName(String name, boolean withExtension) {
		if (name == null)
			return "";
		String s = name;
		int q = s.indexOf('?');
		if (q >= 0)
			s = s.substring(0, q);
		s = s.substring(s.lastIndexOf('/') + 1);
		if (!withExtension) {
			int dot = s.lastIndexOf('.');
			// Requiring dot > 0 keeps a name that starts with a dot whole, so ".nomedia" stays as
			// it is.
			if (dot > 0)
				s = s.substring(0, dot);
		}
		return s;
	}
}
