package com.galnovex.uap.im.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.uap.db.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chats of the user logged in to the IM (opened from the settings hub), newest
 * first, as the IM store keeps them: each row names the chat by the contact's alias, else the
 * user's name, else its id. The list follows the store's recent-chat changes while it shows.
 */
public class RecentChatActivty extends ListActivity {

	private ArrayAdapter<String> adapter;

	private final BroadcastReceiver changes = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_chat);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		setListAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(YYIMDBNotifier.RECENT_CHAT_CHANGE);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(changes, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(changes, filter);
		}
		load();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(changes);
		super.onPause();
	}

	private void load() {
		List<YYRecentChat> chats = YYIMChatManager.getInstance().getRecentChat();
		adapter.clear();
		for (YYRecentChat chat : chats) {
			String name = chat.getRoster().getName();
			if (TextUtils.isEmpty(name) && chat.getUser() != null)
				name = chat.getUser().getName();
			adapter.add(TextUtils.isEmpty(name) ? chat.getRoster().getRosterId() : name);
		}
	}
}
