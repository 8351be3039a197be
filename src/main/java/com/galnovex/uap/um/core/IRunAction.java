/*
 * Hook through which an implementer can handle a named action raised by a view, together with its
 * event arguments.
 */
package com.galnovex.uap.um.core;

import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;

/**
 * Action运行钩子：返回true表示已处理。
 */
public interface IRunAction {
	boolean runAction(String action, UMEventArgs e, View sender);
}
