package com.galnovex.uap.sns.protocol.parser;

/**
 * <p>
 * 压缩策略
 */
public class CompressStrategy {
  /**
   * none leaves data as it is; zip applies ordinary compression.
   */
  public static enum Strategy {
    /**
     * 不压缩
     */
    none,
    /**
     * 普通压缩
     */
    zip
  }
}
