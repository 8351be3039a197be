package com.galnovex.sns.im.util.message;

/**
 * What the file server's answer codes to an upload mean.
 */
public class MessageResConstantsUtils {

	public static String getDescriptionByCode(int code) {
		switch (code) {
		case 400:
			return "请求参数错误";
		case 401:
			return "token无效或已过期";
		case 404:
			return "上传地址不存在";
		case 413:
			return "文件过大";
		case 500:
			return "文件服务器内部错误";
		default:
			return "上传失败(" + code + ")";
		}
	}
}
