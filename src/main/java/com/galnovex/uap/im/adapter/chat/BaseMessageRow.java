/*
 * Defines the per-message-kind row renderer that ChatAdapter creates once per row type and reuses.
 * Subclasses inflate a row in getView, fill it from a message in bindView and report their key in
 * getRowType. The shared helper builds a centred options dialog. Its delete action removes the
 * message through the chat manager, and the caller's flags show or hide forward, copy and save.
 */
package com.galnovex.uap.im.adapter.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.util.IMHelper;

public abstract class BaseMessageRow {
	
	/**
	 * Used to inflate layouts, build the dialog and show toasts; ChatAdapter passes its own
	 * context to every row it creates.
	 */
	private Context context;
	
	public BaseMessageRow(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * 获取item视图
	 */
	public abstract View getView(View convertView, ViewGroup parent);
	
	/**
	 * 绑定item视图
	 */
	public abstract View bindView(View convertView, final YYMessage message);
	
	/**
	 * 判断是否绑定相同的视图，例如左右两边的头像、时间等视图
	 * @return
	 */
	public boolean isBindCommonView(){
		// Returning true makes ChatAdapter cast the bound view's tag to BaseRowViewHolder and
		// apply date, avatar, bubble and status styling, so a subclass whose tag is not such a
		// holder has to return false.
		return true;
	}
	
	/**
	 * 获取消息的rowType
	 * @return
	 */
	public abstract int getRowType();
	
	/**
	 * 操作消息的对话框
	 */
	protected void showOpMessageDialog(final YYMessage message, boolean enableForward, boolean enableCopy, boolean enableSave){
		// A new dialog is built on each call, so no dialog state carries over between messages.
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.message_more_op, null);
		dialog.setContentView(view);
		view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion goes by the message's pid through the chat manager singleton, then the
				// dialog closes.
				YYIMChatManager.getInstance().deleteSingleChatById(message.getPid());
				dialog.dismiss();
			}
		});
		// 转发
		View forward = view.findViewById(R.id.forward);
		if(enableForward){
			forward.setVisibility(View.VISIBLE);
			forward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}else{
			forward.setVisibility(View.GONE);
		}
		// 复制
		View copy = view.findViewById(R.id.copy);
		if(enableCopy){
			copy.setVisibility(View.VISIBLE);
			copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The text passes through IMHelper.ToDBC before reaching the clipboard; the
					// dialog is dismissed first, so the toast shows over the list.
					IMHelper.copy(IMHelper.ToDBC(message.getChatContent().getMessage()), context);
					ToastUtil.showShort(context, "复制成功");
				}
			});
		}else{
			copy.setVisibility(View.GONE);
		}
		// 收藏
		View save = view.findViewById(R.id.save);
		if(enableSave){
			save.setVisibility(View.VISIBLE);
			save.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a res_status other than 1 produces the warning toast; in either case
					// the dialog closes.
					if(message.getRes_status() != 1){
						ToastUtil.showShort(context, "资源状态不成功，请重新发送");
					}
					dialog.dismiss();
				}
			});
		}else{
			save.setVisibility(View.GONE);
		}
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 70% of the screen width, truncated; for example, a 1080 px wide screen gives
		// 756.
		lp.width = (int) (DensityUtils.getScreenWidth(context) * 0.7);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
}
