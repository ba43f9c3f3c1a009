/*
 * Lists the recent IM conversations and hosts a system-message fragment, switched by two tab
 * methods. refresh reloads both the saved contacts and the conversation list. It runs on every
 * resume and on each new-message broadcast while the screen is in front. The adapter then maps
 * each conversation's IM name to a saved nickname and logo. Tapping a row passes that IM name to
 * ChatActivity, which clears the unread count shown here on the next resume.
 */
package com.quarotia.ts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.SystemMessageFragment;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarotia.ts.tool.AllHistoryIMUserName;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message centre: the IM conversations (a row opens ChatActivity) and, on the second tab, the
 * system messages.
 */
public class MessageActivity extends FragmentActivity {
	private ListView lvConversation;
	private View layoutSystemMessage;
	private TextView tvTabChat;
	private TextView tvTabSystem;
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Replaced on each refresh; the adapter reads it to turn IM names into nicknames and logos.
	 */
	private Map<String, User> users = new HashMap<String, User>();
	private ConversationAdapter adapter;
	/**
	 * Shows empty_photo while a logo loads, when a logo fails and when there is no logo URL.
	 */
	private DisplayImageOptions options;

	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo)
				.showImageOnLoading(R.drawable.empty_photo).build();
		lvConversation = (ListView) findViewById(R.id.lvConversation);
		layoutSystemMessage = findViewById(R.id.layoutSystemMessage);
		tvTabChat = (TextView) findViewById(R.id.tvTabChat);
		tvTabSystem = (TextView) findViewById(R.id.tvTabSystem);
		adapter = new ConversationAdapter(this, conversations, R.layout.item_conversation);
		lvConversation.setAdapter(adapter);
		lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so the position indexes conversations directly.
				Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
				intent.putExtra("userId", conversations.get(position).getUserName());
				startActivity(intent);
			}
		});
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layoutSystemMessage, new SystemMessageFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 4 is below ChatActivity's 5 in the ordered new-message broadcast.
		filter.setPriority(4);
		registerReceiver(newMessageReceiver, filter);
		// Reloading here shows unread counts that ChatActivity cleared before the user came back.
		refresh();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(newMessageReceiver);
		super.onPause();
	}

	private void refresh() {
		// Contacts are read again every time, so nicknames saved since the last refresh show up.
		users = new UserDao(this).getContactList();
		// Refilled in place because the adapter holds this list object.
		conversations.clear();
		conversations.addAll(AllHistoryIMUserName.getAllConversations());
		adapter.notifyDataSetChanged();
	}

	public void showChats(View v) {
		lvConversation.setVisibility(View.VISIBLE);
		layoutSystemMessage.setVisibility(View.GONE);
		// The active tab gets colour 0xFF3F88C5 and the other gets 0xFF333333; showSystemMessages
		// swaps them.
		tvTabChat.setTextColor(0xFF3F88C5);
		tvTabSystem.setTextColor(0xFF333333);
	}

	public void showSystemMessages(View v) {
		lvConversation.setVisibility(View.GONE);
		layoutSystemMessage.setVisibility(View.VISIBLE);
		tvTabChat.setTextColor(0xFF333333);
		tvTabSystem.setTextColor(0xFF3F88C5);
	}

	public void back(View v) {
		finish();
	}

	class ConversationAdapter extends CommonAdapter<EMConversation> {

		public ConversationAdapter(Context context, List<EMConversation> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, EMConversation c) {
			ImageView ivConvLogo = holder.getView(R.id.ivConvLogo);
			TextView tvConvName = holder.getView(R.id.tvConvName);
			TextView tvConvLastMsg = holder.getView(R.id.tvConvLastMsg);
			TextView tvConvUnread = holder.getView(R.id.tvConvUnread);
			// When the contact is not saved, the row keeps the raw IM name and a null logo. A
			// saved contact with an empty nickname keeps the IM name but uses its logo.
			User user = users.get(c.getUserName());
			String name = c.getUserName();
			String logo = null;
			if (user != null) {
				if (!TextUtils.isEmpty(user.getNickname())) {
					name = user.getNickname();
				}
				logo = user.getLogo();
			}
			tvConvName.setText(name);
			// A null logo makes the loader show empty_photo through showImageForEmptyUri.
			ImageLoader.getInstance().displayImage(logo, ivConvLogo, options);
			// getAllConversations keeps only conversations that hold messages, so getLastMessage
			// has a message here.
			tvConvLastMsg.setText(((TextMessageBody) c.getLastMessage().getBody()).getMessage());
			int unread = c.getUnreadMsgCount();
			tvConvUnread.setText(String.valueOf(unread));
			// The badge is hidden at zero; for example, 3 unread shows "3".
			tvConvUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
