/*
 * Reads the IM SDK's conversations, drops the ones without messages, and sorts the rest by
 * last-message time, newest first. The second method turns that list into a comma-joined string of
 * IM names.
 */
package com.quarotia.ts.tool;

import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The IM users the logged-in user has chatted with.
 */
public class AllHistoryIMUserName {

	/** The conversations that hold messages, the most recent first. */
	public static List<EMConversation> getAllConversations() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Empty conversations are dropped, so getLastMessage below and in MessageActivity
			// always finds a message.
			if (conversation.getMsgCount() > 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				// Compares instead of subtracting so large long times cannot overflow an int
				// result. For example, times 200 and 100 put 200 first.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		return list;
	}

	/** The IM names of those conversations joined with ",", "" when there are none. */
	public static String loadConversationsWithRecentChat() {
		List<String> names = new ArrayList<String>();
		for (EMConversation conversation : getAllConversations()) {
			names.add(conversation.getUserName());
		}
		return TextUtils.join(",", names);
	}
}
