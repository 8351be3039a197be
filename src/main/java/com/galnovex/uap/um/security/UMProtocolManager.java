/*
 * Maps an encryption name to an implementation; des is the only known name, and DesEncrypt builds
 * a fresh cipher for each encode or decode call.
 */
package com.galnovex.uap.um.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 按名称取得传输和存储用的加密方式。"des"：DES（ECB、PKCS5填充），密文为Base64文本；
 * 保存的用户、密码、令牌和服务端以tp=des返回的data都用这种编码。
 */
public class UMProtocolManager {
	public static final String DES = "des";

	private static final byte[] DES_KEY = "umprotcl".getBytes(Charset.forName("UTF-8"));

	/** 未知的名称抛出IllegalArgumentException */
	public static UMEncrypt getEncryption(String name) {
		if (DES.equalsIgnoreCase(name))
			return new DesEncrypt();
		throw new IllegalArgumentException("unknown encryption - " + name);
	}

	private static class DesEncrypt implements UMEncrypt {
		private static final Charset UTF_8 = Charset.forName("UTF-8");

		@Override
		public String encode(String text) throws Exception {
			// Null or empty text gives "" without running the cipher, in both directions.
			if (text == null || text.length() == 0)
				return "";
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF_8));
			// NO_WRAP keeps the Base64 text on one line, while the DEFAULT flag in decode also
			// accepts wrapped input.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		}

		@Override
		public String decode(String text) throws Exception {
			if (text == null || text.length() == 0)
				return "";
			byte[] in = Base64.decode(text, Base64.DEFAULT);
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF_8);
		}

		/**
		 * A new Cipher on each call, since a Cipher object holds state between init and doFinal
		 * and cannot be shared across threads.
		 */
		private static Cipher cipher(int mode) throws Exception {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(mode, factory.generateSecret(new DESKeySpec(DES_KEY)));
			return c;
		}
	}
}
