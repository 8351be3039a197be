package com.galnovex.uap.sns.protocol.util.logger;

/** The protocol's log; {@link JumpLoggerFactory} gives the one in use. */
public interface JumpLogger {
  void debug(String message);

  void info(String message);

  void warn(String message);

  /**
   * The Throwable is logged with the message; the fallback logger accepts null.
   */
  void error(String message, Throwable t);
}
