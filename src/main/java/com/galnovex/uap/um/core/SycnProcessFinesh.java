/*
 * Single callback signalling that a synchronous processing step has ended.
 */
package com.galnovex.uap.um.core;

/**
 * 同步处理结束的通知。
 */
public interface SycnProcessFinesh {
	void sycnProcessFinesh();
}
