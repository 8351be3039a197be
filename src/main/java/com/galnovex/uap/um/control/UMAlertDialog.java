/*
 * Wraps an AlertDialog.Builder to show a pick-one list. Items and their listener go onto the
 * builder. create builds the dialog and keeps it, and show builds it first if create was never
 * called.
 */
package com.galnovex.uap.um.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 列表选择对话框（UMTelephone的“打电话/发短信”）：addUMAlertDialogItems给出条目和点击监听，
 * create建立对话框，show显示；选中一项后对话框关闭。
 */
public class UMAlertDialog {
	private final AlertDialog.Builder mBuilder;
	private AlertDialog mDialog;

	public UMAlertDialog(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public void addUMAlertDialogItems(String[] items, DialogInterface.OnClickListener listener) {
		mBuilder.setItems(items, listener);
	}

	public AlertDialog create() {
		mDialog = mBuilder.create();
		return mDialog;
	}

	public void show() {
		// Once mDialog exists, show reuses it, so items added to the builder after that do not
		// reach the shown dialog.
		if (mDialog == null) {
			create();
		}
		mDialog.show();
	}
}
