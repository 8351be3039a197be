package com.galnovex.uap.sns.protocol.parser;

public class BytesUtil {
  /** a followed by b; a null part counts as empty. */
  public static byte[] arraycat(byte[] a, byte[] b) {
    int aLen = a == null ? 0 : a.length;
    int bLen = b == null ? 0 : b.length;
    // Always a new array, even when one part is empty: 3 bytes and null give a fresh 3-byte copy.
    byte[] result = new byte[aLen + bLen];
    if (aLen > 0) {
      System.arraycopy(a, 0, result, 0, aLen);
    }
    if (bLen > 0) {
      System.arraycopy(b, 0, result, aLen, bLen);
    }
    return result;
  }
}
