/*
 * Forwards each of the four log levels straight to one slf4j logger named "jump". Whether a
 * message appears is left to the slf4j binding's configuration.
 */
package com.galnovex.uap.sns.protocol.util.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Logs through slf4j, where it is on the class path. */
public class JumpSlf4jLogger implements JumpLogger {
  private final Logger logger = LoggerFactory.getLogger("jump");

  @Override
  public void debug(String message) {
    logger.debug(message);
  }

  @Override
  public void info(String message) {
    logger.info(message);
  }

  @Override
  public void warn(String message) {
    logger.warn(message);
  }

  @Override
  public void error(String message, Throwable t) {
    logger.error(message, t);
  }
}
