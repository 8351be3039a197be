package com.galnovex.uap.sns.protocol.jump.version;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The last protocol version that a packet class belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportVersion {
  /**
   * RUNTIME retention keeps it readable through reflection; TYPE targets limit it to classes.
   */
  float end();
}
