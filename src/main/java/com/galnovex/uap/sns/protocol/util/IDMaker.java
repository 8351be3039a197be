package com.galnovex.uap.sns.protocol.util;

import java.util.UUID;

/** Ids of packets and messages: 32 hex digits, unique across devices. */
public class IDMaker {
  public static String makeId() {
    // Removing the four dashes from the UUID's 36 characters leaves 32 hex digits.
    return UUID.randomUUID().toString().replace("-", "");
  }
}
