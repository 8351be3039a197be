/*
 * Backs a chat ListView by keeping messages in display order and choosing a BaseMessageRow for
 * each from its type and direction. That row inflates and binds the view, and bindCommonView then
 * applies the shared styling. One row object per row type is created lazily and reused from a map,
 * and getItemViewType uses the same MessageEnum mapping so recycled views match their row. Image
 * and file sublists are derived on demand and reset to null whenever the list changes. Date,
 * avatar and margin grouping compare each message with the one before it, and an outside listener
 * handles resends.
 */
package com.galnovex.uap.im.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.uap.db.R;
import com.galnovex.uap.im.adapter.chat.audio.AudioLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.audio.AudioRightMessageRow;
import com.galnovex.uap.im.adapter.chat.file.FileLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.file.FileRightMessageRow;
import com.galnovex.uap.im.adapter.chat.image.ImageLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.image.ImageRightMessageRow;
import com.galnovex.uap.im.adapter.chat.location.LocationLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.location.LocationRightMessageRow;
import com.galnovex.uap.im.adapter.chat.prompt.PromptMessageRow;
import com.galnovex.uap.im.adapter.chat.pubaccount.MixedPubMessageRow;
import com.galnovex.uap.im.adapter.chat.pubaccount.SinglePubMessageRow;
import com.galnovex.uap.im.adapter.chat.share.ShareLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.share.ShareRightMessageRow;
import com.galnovex.uap.im.adapter.chat.text.TextLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.text.TextRightMessageRow;
import com.galnovex.uap.im.adapter.chat.undefined.UndefinedLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.undefined.UndefinedRightMessageRow;
import com.galnovex.uap.im.adapter.chat.voip.VoipLeftMessageRow;
import com.galnovex.uap.im.adapter.chat.voip.VoipRightMessageRow;
import com.galnovex.uap.im.util.IMHelper;
import com.galnovex.uap.im.util.TimeUtil;
import com.galnovex.uap.im.util.bitmap.BitmapCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter{

	/**
	 * Order matters: each position is compared with position - 1 for date, avatar and margin
	 * grouping.
	 */
	private List<YYMessage> chatList = new ArrayList<YYMessage>();

	/**
	 * Derived cache of type-8 messages; null marks it stale so getImageChats rebuilds it.
	 */
	private List<YYMessage> imageChats = new ArrayList<YYMessage>();

	private List<YYMessage> fileChats = new ArrayList<YYMessage>();

	protected Context mContext;
	/**
	 * One row renderer per MessageEnum row type, shared by every message of that type and
	 * direction.
	 */
	private Map<Integer, BaseMessageRow> rows = new HashMap<Integer, BaseMessageRow>();

	//上下消息时间间隔
	private static final int DATE_MERGE_THRESHOLD = 60 * 1000;

	// 头像缓存
	private BitmapCacheManager avatarBitmapCacheManager;

	
	public ChatAdapter(Context context){
		mContext = context;
		// The avatar cache and its worker are set up here, before any row binds and loads icons
		// through it.
		avatarBitmapCacheManager = new BitmapCacheManager(mContext, true, 1, 40);
		avatarBitmapCacheManager.generateBitmapCacheWork();
	}
	
	@Override
	public int getCount() {
		return chatList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The message's database _id serves as the list item id.
		return chatList.get(position).get_id();
	}

	public void addToData(YYMessage message) {
		// Appends at the end of the list and nulls the derived sublists so the next getter
		// rebuilds them.
		chatList.add(message);
		imageChats = null;
		fileChats = null;
		notifyDataSetChanged();
	}

	public void updateData(List<YYMessage> chatList){
		// The caller's list object itself becomes the backing list, so later addToData and
		// loadMessage calls modify that same list.
		this.chatList = chatList;
		imageChats = null;
		fileChats = null;
		notifyDataSetChanged();
	}
	
	public void loadMessage(List<YYMessage> list){
		// Inserts the batch before all existing messages; unlike the other mutators it does not
		// call notifyDataSetChanged, so the caller has to refresh the list.
		chatList.addAll(0, list);
		imageChats = null;
		fileChats = null;
	}

	public List<YYMessage> getChatList() {
		return chatList;
	}
	
	public List<YYMessage> getImageChats() {
		// Rebuilt only after a change. For example, messages of types [2, 8, 4, 8] yield the two
		// type-8 entries, in list order.
		if(imageChats == null){
			imageChats = new ArrayList<YYMessage>();
			for(YYMessage entity : chatList){
				if(entity.getType() == 8){
					imageChats.add(entity);
				}
			}
		}
		return imageChats;
	}
	
	public List<YYMessage> getFileChats() {
		// Same lazy rebuild as getImageChats, keeping type-4 messages in list order.
		if(fileChats == null){
			fileChats = new ArrayList<YYMessage>();
			for(YYMessage entity : chatList){
				if(entity.getType() == 4){
					fileChats.add(entity);
				}
			}
		}
		return fileChats;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (chatList == null || chatList.size() <= position) {
			throw new IllegalStateException("couldn't get data for position " + position);
		}
		YYMessage chat = chatList.get(position);
		// The row renderer is looked up or created from the message's type and direction.
		BaseMessageRow msgRow = getBaseMessageRow(chat);
		if(msgRow != null){
			View convertView1 = msgRow.getView(convertView, parent);
			// bindView receives whichever view getView returned, either the recycled convertView
			// or a newly inflated one.
			msgRow.bindView(convertView1, chat);
			// 是否绑定公共视图
			if(msgRow.isBindCommonView()){
				// The tag has to be a BaseRowViewHolder here, which rows that return true from
				// isBindCommonView must set.
				BaseRowViewHolder baseHolders = (BaseRowViewHolder) convertView1.getTag();
				bindCommonView(position, chat, baseHolders);
			}
			return convertView1;
		}else{
			return convertView;
		}
	}

	private BaseMessageRow getBaseMessageRow(YYMessage chat) {
		// getItemViewType computes the same key, so a recycled convertView always comes from a row
		// of the same type and direction.
		int msgRowType = MessageEnum.getMessageType(chat.getType(),chat.getDirection());
		BaseMessageRow baseBaseMessageRow = rows.get(msgRowType);
		if(baseBaseMessageRow == null){
			baseBaseMessageRow = newBaseMessageRow(chat);
			if(baseBaseMessageRow != null)
				rows.put(msgRowType, baseBaseMessageRow);
		}
		return baseBaseMessageRow;
	}

	// 消息类型：2文本 4文件 8图片 16单图文 32多图文 64语音 128位置 256分享 1001提示 1002音视频；方向1为发送
	private BaseMessageRow newBaseMessageRow(YYMessage chat) {
		// Unknown types fall back to the Undefined rows, and types 16, 32 and 1001 use one row
		// class for either direction.
		switch (chat.getType()) {
		case 2:
			if(chat.getDirection() == 1)
				return new TextRightMessageRow(mContext);
			else
				return new TextLeftMessageRow(mContext);
		case 8:
			if(chat.getDirection() == 1)
				return new ImageRightMessageRow(mContext);
			else
				return new ImageLeftMessageRow(mContext);
		case 128:
			if(chat.getDirection() == 1)
				return new LocationRightMessageRow(mContext);
			else
				return new LocationLeftMessageRow(mContext);
		case 64:
			if(chat.getDirection() == 1)
				return new AudioRightMessageRow(mContext);
			else
				return new AudioLeftMessageRow(mContext);
		case 4:
			if(chat.getDirection() == 1)
				return new FileRightMessageRow(mContext);
			else
				return new FileLeftMessageRow(mContext);
		case 256:
			if(chat.getDirection() == 1)
				return new ShareRightMessageRow(mContext);
			else
				return new ShareLeftMessageRow(mContext);
		case 16:
			return new SinglePubMessageRow(mContext);
		case 32:
			return new MixedPubMessageRow(mContext);
		case 1002:
			if(chat.getDirection() == 1)
				return new VoipRightMessageRow(mContext);
			else
				return new VoipLeftMessageRow(mContext);
		case 1001:
			return new PromptMessageRow(mContext);
		default:
			if(chat.getDirection() == 1)
				return new UndefinedRightMessageRow(mContext);
			else
				return new UndefinedLeftMessageRow(mContext);
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// The ListView recycler requires every getItemViewType value to lie between 0 and this
		// count minus 1.
		return MessageEnum.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		YYMessage chat = chatList.get(position);
		return MessageEnum.getMessageType(chat.getType(), chat.getDirection());
	}

	// 头像、消息发送失败、时间发送状态展示
	private void bindCommonView(final int position, final YYMessage entity, final BaseRowViewHolder holder){
		// All three flags compare with the previous message, so position 0 always shows its date
		// and avatar and gets a top margin of 0.
		boolean hideDate = isHideDate(position, entity.getDate());
		boolean hideIcon = isHideIcon(position, entity.getDate(), entity.getOppoId());
		boolean isDifferentMsg = isDifferentMsg(position, entity.getOppoId());
		//时间
		holder.textDate.setText(TimeUtil.parseTimeExplicit(entity.getDate()));
		if(holder.textDate != null && hideDate){
			holder.textDate.setVisibility(View.GONE);
		}else if(holder.textDate != null){
			holder.textDate.setVisibility(View.VISIBLE);
		}
		//收发消息样式
		if (isDifferentMsg & (holder.viewContent != null)) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.viewContent
					.getLayoutParams(); // 取得 LayoutParams 对象
			int margin_left_right = (int) mContext.getResources().getDimension(
					R.dimen.chat_item_content_margin);
			int margin_top = (int) mContext.getResources().getDimension(
					R.dimen.chat_item_content_space);
			int margin_bottom = margin_left_right;
			int margin_right = 0;
			linearParams.setMargins(margin_left_right, margin_top,
					margin_right, margin_bottom);
			holder.viewContent.setLayoutParams(linearParams);
		} else if (holder.viewContent != null) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.viewContent
					.getLayoutParams(); // 取得 LayoutParams 对象
			int margin_left_right = (int) mContext.getResources().getDimension(
					R.dimen.chat_item_content_margin);
			int margin_bottom = margin_left_right;
			int margin_top = 0;
			int margin_right = 0;
			linearParams.setMargins(margin_left_right, margin_top,
					margin_right, margin_bottom);
			holder.viewContent.setLayoutParams(linearParams);
		}
		

		// Direction 0 is an incoming message. A continuation row gets the chat_left2 bubble and an
		// INVISIBLE avatar, which keeps its width so the bubbles stay aligned with the first row
		// of the group.
		if(holder.viewFrame != null && entity.getDirection() == 0){
			if(hideIcon){
				holder.viewFrame.setBackgroundResource(R.drawable.chat_left2);
				holder.imagePhoto.setVisibility(View.INVISIBLE);
				holder.textUsername.setVisibility(View.GONE);
			}else {
				holder.viewFrame.setBackgroundResource(R.drawable.im_chat_ballon_left);
				holder.imagePhoto.setVisibility(View.VISIBLE);
				holder.textUsername.setVisibility(View.VISIBLE);
			}
			// Messages whose oppoId IMHelper.isOwn accepts get the same icon whatever the resource
			// string contains.
			if(IMHelper.isOwn(entity.getOppoId())){
				if (!TextUtils.isEmpty(entity.getRes())) {
					if (entity.getRes().contains("web")) {
						holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
					} else if (entity.getRes().contains("pc")) {
						holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
					} else if (entity.getRes().contains("ios")) {
						holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
					} else {
						holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
					}
				} else {
					holder.imagePhoto.setImageResource(R.drawable.me_protocal_icon);
				}
			}else{
				if(IMHelper.isSystemChat(entity.getOppoId())){
					// The sender label shows only in group chats where the chat manager's
					// show-name check for fromId passes and the row starts a group.
					if("groupchat".equalsIgnoreCase(entity.getChat_type()) && YYIMChatManager.getInstance().IsChatGroupMsgshowName(entity.getFromId()) && false == hideIcon){
						holder.textUsername.setText("系统消息");
						holder.textUsername.setVisibility(View.VISIBLE);
					}else {
						holder.textUsername.setVisibility(View.GONE);
					}
					holder.imagePhoto.setImageResource(R.drawable.icon_system_message);
				}
				else if("pubaccountchat".equals(entity.getChat_type())){
					YYPubAccount queryPubAccount = YYIMChatManager.getInstance().queryPubAccount(entity.getFromId());
					// The public-account icon is loaded by account name; an unknown account gives
					// an empty name.
					String name = queryPubAccount == null ? "":queryPubAccount.getName();
					avatarBitmapCacheManager.loadPubAccountIconFormCache(name, holder.imagePhoto);
				}else{
					YYUser contractInfo = entity.getUser();
					// The name starts as the user's name, a non-empty roster name overrides it
					// outside group chats, and oppoId fills in if it is still empty. For example,
					// user name "A" with roster name "B" gives "B" in a single chat and "A" in a
					// group chat.
					String name = "";
					String url = "";	
					if(contractInfo != null){
						name = contractInfo.getName();
						url = contractInfo.getAvatar();
					}
					if (!entity.getChat_type().equals("groupchat")) {
						YYRoster findContact = entity.getRoster();
						if (findContact != null && !TextUtils.isEmpty(findContact.getName()))
							name = findContact.getName();
					}
					
					if(TextUtils.isEmpty(name))
						name = entity.getOppoId();
					avatarBitmapCacheManager.loadFormCache(name, url, holder.imagePhoto);
					if("groupchat".equalsIgnoreCase(entity.getChat_type()) && YYIMChatManager.getInstance().IsChatGroupMsgshowName(entity.getFromId()) && false == hideIcon){
						holder.textUsername.setText(name);		
						holder.textUsername.setVisibility(View.VISIBLE);
					}else {
						holder.textUsername.setVisibility(View.GONE);
					}
				}
			}
		}else if(holder.viewFrame != null){
			// Outgoing rows never show an avatar or name; only the bubble background tells a
			// continuation row from the first row of a group.
			holder.imagePhoto.setVisibility(View.GONE);
			holder.textUsername.setVisibility(View.GONE);
			if(hideIcon){
				holder.viewFrame.setBackgroundResource(R.drawable.chat_right2);
			}else {
				holder.viewFrame.setBackgroundResource(R.drawable.im_chat_ballon_right);
			}
		}
		if(holder.imagePhoto != null && entity.getDirection() == 0 && 
				("chat".equals(entity.getChat_type()) || "groupchat".equals(entity.getChat_type()))){
			holder.imagePhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}

		
		// A resend button appears for direction 1 with status 1. Tapping it hides the button and
		// passes the message _id to the listener, so the listener must be set before such a row
		// can be tapped.
		if(holder.imageResend != null && entity.getDirection() == 1 && entity.getStatus() == 1){
			holder.imageResend.setVisibility(View.VISIBLE);
			holder.imageResend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
					chatAdapterOpertionListener.resendMessage(entity.get_id());
				}
			});
		}else if(holder.imageResend != null){
			holder.imageResend.setVisibility(View.GONE);
		}
		
		// res_status 3 shows the spinner; any other value hides it.
		if(holder.progressLoading != null && entity.getRes_status() == 3){
			holder.progressLoading.setVisibility(View.VISIBLE);
		}else if(holder.progressLoading != null){
			holder.progressLoading.setVisibility(View.GONE);
		}
		
		// Read state shows only for outgoing one-to-one chat messages. Status 4 shows read,
		// statuses 2, 3 and anything above 4 show unread, and values below 2 hide the label.
		if(holder.textDelivered != null & entity.getDirection()==1&&entity.getChat_type().equals("chat")){
			if(entity.getStatus() == 4)
			{
				holder.textDelivered.setText("已读");
				holder.textDelivered.setVisibility(View.VISIBLE);
			}
			else{
				if(entity.getStatus() >= 2)
				{
					holder.textDelivered.setText("未读");
					holder.textDelivered.setVisibility(View.VISIBLE);
				}
				else {
					holder.textDelivered.setVisibility(View.GONE);
				}
			}
		}else if(holder.textDelivered != null){
			holder.textDelivered.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the date when the gap to the previous message is under 60 s; for example, a 30 000 ms
	 * gap hides it and 60 000 ms shows it. A negative gap also hides it.
	 */
	private boolean isHideDate(int position, long date){
		if(position > 0){
			long lastDate = chatList.get(position - 1).getDate();
			long offset = date - lastDate;
			return offset < DATE_MERGE_THRESHOLD;
		}return false;
	}
	
	/**
	 * All cases require a gap under 60 s and a previous message that is not a prompt (1001). In
	 * group chats the sender is compared by oppoId; otherwise fromId and direction must both match
	 * the previous message.
	 */
	private boolean isHideIcon(int position, long date, String from){
		if(position > 0){
			YYMessage entity = chatList.get(position);
			if(entity.getChat_type().equals("groupchat")){
				long lastDate = chatList.get(position - 1).getDate();
				long offset = date - lastDate;
				String lastFrom = chatList.get(position - 1).getOppoId();
				boolean isPrompt = chatList.get(position - 1).getType() == 1001;
				if(offset < DATE_MERGE_THRESHOLD && lastFrom.equals(from) && (!entity.getChat_type().equals("pubaccountchat")) && !isPrompt){
					return true;
				}else 
					return false;
			}else{	
				long lastDate = chatList.get(position - 1).getDate();
				long offset = date - lastDate;
				String lastFrom = chatList.get(position - 1).getFromId();
				boolean isPrompt = chatList.get(position-1).getType() == 1001;
				boolean isSale = entity.getDirection().equals(chatList.get(position-1).getDirection());
				if(offset < DATE_MERGE_THRESHOLD && lastFrom.equals(entity.getFromId()) && (!entity.getChat_type().equals("pubaccountchat")) && !isPrompt && isSale){
					return true;
				}else 
					return false;
			}
			
		}return false;
	}
	
	/**
	 * In group chats, a different oppoId from a previous message that is not a prompt counts as
	 * different. Otherwise fromId and direction must both differ; for example, the same fromId
	 * with a different direction does not count.
	 */
	private boolean isDifferentMsg(int position, String from){
		if(position > 0){
			YYMessage entity = chatList.get(position);
			if(entity.getChat_type().equals("groupchat")){
				String lastFrom = chatList.get(position - 1).getOppoId();
				boolean isPrompt = chatList.get(position - 1).getType() == 1001;
				if(!from.equals(lastFrom) && !isPrompt){
					return true;
				}else 
					return false;
			}else{		
				String lastFrom = chatList.get(position - 1).getFromId();
				boolean isPrompt = chatList.get(position-1).getType() == 1001;
				boolean isSale = entity.getDirection().equals(chatList.get(position-1).getDirection());
				if(!entity.getFromId().equals(lastFrom) && !isPrompt && !isSale){
					return true;
				}else 
					return false;
			}
			
		}return false;
	}

	public void setChatAdapterOpertionListener(ChatAdapterOpertionListener chatAdapterOpertionListener) {
		this.chatAdapterOpertionListener = chatAdapterOpertionListener;
	}

	private ChatAdapterOpertionListener chatAdapterOpertionListener;
	
	/**
	 * The hosting screen implements this to resend a failed outgoing message by its _id.
	 */
	public static interface ChatAdapterOpertionListener{
		void resendMessage(int _id);
	}
	
}
