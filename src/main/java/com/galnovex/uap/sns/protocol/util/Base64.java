package com.galnovex.uap.sns.protocol.util;

import java.io.UnsupportedEncodingException;

/** Base64 (RFC 2045 alphabet) of the REST packet lists' opcodes. */
public class Base64 {
  public static byte[] decode(String data) throws UnsupportedEncodingException {
    // US-ASCII is enough because Base64 text holds only ASCII characters; a null data throws
    // NullPointerException.
    return android.util.Base64.decode(data.getBytes("US-ASCII"), android.util.Base64.DEFAULT);
  }
}
