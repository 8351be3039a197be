package com.galnovex.uap.sns.protocol.util.logger;

/** The log without slf4j: warnings and errors go to standard error, the rest is dropped. */
public class JumpDummyLogger implements JumpLogger {
  /**
   * Debug and info are dropped so that the fallback log stays quiet.
   */
  @Override
  public void debug(String message) {
  }

  @Override
  public void info(String message) {
  }

  @Override
  public void warn(String message) {
    System.err.println("jump: " + message);
  }

  @Override
  public void error(String message, Throwable t) {
    System.err.println("jump: " + message);
    // t may be null; then only the message is printed.
    if (t != null) {
      t.printStackTrace();
    }
  }
}
