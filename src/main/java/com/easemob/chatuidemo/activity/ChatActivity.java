/*
 * Shows one IM conversation and sends texts in it. onCreate resolves the title nickname from
 * UserDao and wires the list and the send button. While the screen is resumed, a receiver reloads
 * the list through showMessages when the other user writes. showMessages is the single reload
 * path: opening the screen, a new message and a successful send all go through it, and each run
 * zeroes the unread count.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.quarotia.ts.R;
import com.quarotia.ts.tool.CommonAdapter;
import com.quarotia.ts.tool.T;
import com.quarotia.ts.tool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one IM user (extra "userId" = that user's imid): the conversation's messages, marked
 * read while shown, and a box to send a text.
 */
public class ChatActivity extends Activity {
	/**
	 * IM name of the other side, taken from the "userId" extra; it selects the conversation,
	 * filters incoming broadcasts and addresses sent texts.
	 */
	private String userId;
	private String nickname;
	private ListView lvChat;
	private EditText etChatText;
	/**
	 * The adapter holds this same list object, so showMessages clears and refills it rather than
	 * replacing it.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	/** A new message while this screen is in front; it runs before MainActivity's counter (priority 3). */
	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages from this chat's user trigger a reload. The broadcast is not aborted
			// here, so lower-priority receivers still get it.
			if (userId.equals(intent.getStringExtra("from"))) {
				showMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		// Falls back to the IM name when no contact is saved for it or the saved nickname is
		// empty.
		nickname = userId;
		User user = new UserDao(this).getContactList().get(userId);
		if (user != null && !TextUtils.isEmpty(user.getNickname())) {
			nickname = user.getNickname();
		}
		((TextView) findViewById(R.id.tvChatTitle)).setText(nickname);
		lvChat = (ListView) findViewById(R.id.lvChat);
		etChatText = (EditText) findViewById(R.id.etChatText);
		adapter = new MessageAdapter(this, messages, R.layout.item_chat);
		lvChat.setAdapter(adapter);
		findViewById(R.id.btnChatSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause. Priority 5 puts it ahead of
		// MessageActivity's 4 in the ordered new-message broadcast.
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		registerReceiver(newMessageReceiver, filter);
		// Reloading on every resume also picks up messages that arrived while the screen was
		// paused.
		showMessages();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(newMessageReceiver);
		super.onPause();
	}

	/** Shows the conversation and marks it read. */
	private void showMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		// Zeroing the count here is what clears the unread badge that MessageActivity shows after
		// it resumes.
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row; with no messages the position passed is -1.
		lvChat.setSelection(messages.size() - 1);
	}

	private void send() {
		String text = etChatText.getText().toString().trim();
		// Input that is blank or only whitespace sends nothing.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The box is cleared only on success, so after an error the text stays for another
				// try. The reload shows the sent message.
				etChatText.setText("");
				showMessages();
			}

			@Override
			public void onError(int code, String message) {
				T.showShort(ChatActivity.this, "发送失败");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	public void back(View v) {
		finish();
	}

	class MessageAdapter extends CommonAdapter<EMMessage> {

		public MessageAdapter(Context context, List<EMMessage> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, EMMessage m) {
			TextView tvChatFrom = holder.getView(R.id.tvChatFrom);
			TextView tvChatText = holder.getView(R.id.tvChatText);
			// Sent messages align right under "我"; received ones align left under the resolved
			// nickname.
			boolean sent = m.direct == EMMessage.Direct.SEND;
			int gravity = sent ? Gravity.RIGHT : Gravity.LEFT;
			tvChatFrom.setGravity(gravity);
			tvChatText.setGravity(gravity);
			tvChatFrom.setText(sent ? "我" : nickname);
			tvChatText.setText(((TextMessageBody) m.getBody()).getMessage());
		}
	}
}
