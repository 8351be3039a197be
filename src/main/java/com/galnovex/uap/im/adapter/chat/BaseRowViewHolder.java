/*
 * Holds the views that chat rows share, so ChatAdapter can style date, avatar, name, bubble frame
 * and content margins for any row type. The View constructor looks them up by id, and the init
 * methods add the sender-side delivered, resend and progress views.
 */
package com.galnovex.uap.im.adapter.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.uap.db.R;

/**
 * 基本属性
 *
 */
public class BaseRowViewHolder {
	
	/**
	 * Leaves every view field null.
	 */
	public BaseRowViewHolder(){
	}
	
	public BaseRowViewHolder(View view){
		textDate = (TextView) view.findViewById(R.id.chat_item_date);
		imagePhoto = (ImageView) view.findViewById(R.id.chat_item_photo);
		textUsername = (TextView) view.findViewById(R.id.chat_item_username);
		viewFrame = (FrameLayout) view.findViewById(R.id.chat_item_frame);
		viewContent = (View) view.findViewById(R.id.chat_item_content);
	}
	
	TextView textDate; 			
	ImageView imagePhoto;		
	TextView textUsername;	    
	public FrameLayout viewFrame;		
	View viewContent;         
	
	//消息发送增加组件
	public void initRightView(View view){
		// Only rows that call this get resend and delivered views; where they stay null,
		// ChatAdapter skips that styling.
		textDelivered = (TextView) view.findViewById(R.id.chat_item_delivered);
		imageResend = (ImageView) view.findViewById(R.id.chat_item_resend);
		progressLoading = (ProgressBar) view.findViewById(R.id.chat_item_loading);
	}
	
	//仅初始化进度条
	public void initProgressView(View view){
		progressLoading = (ProgressBar) view.findViewById(R.id.chat_item_loading);
	}
	
	//发送方
	TextView textDelivered;
	ProgressBar progressLoading;
	ImageView imageResend;
}
