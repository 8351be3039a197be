package org.jump.util;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>Text helpers of JIDs ("node@domain/resource").
 */
public class StringUtils {
  public static boolean isEmpty(CharSequence text) {
    return text == null || text.length() == 0;
  }

  /** The JID without its resource. */
  public static String parseBareName(String jid) {
    if (jid == null) {
      return null;
    }
    int slash = jid.indexOf('/');
    return slash < 0 ? jid : jid.substring(0, slash);
  }

  /** What follows the first "/", or "". */
  public static String parseResource(String jid) {
    if (jid == null) {
      return "";
    }
    int slash = jid.indexOf('/');
    return slash < 0 ? "" : jid.substring(slash + 1);
  }
}
