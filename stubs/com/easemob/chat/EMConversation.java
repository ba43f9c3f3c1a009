// A small stand-in for the Easemob chat SDK, written for this project: one user's conversation with
// another user (getUserName), its messages in the order they were sent and its unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String username) {
		this.username = username;
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.unread) {
			unreadMsgCount++;
		}
	}

	public String getUserName() {
		return username;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	/** Marks every message of this conversation read. */
	public synchronized void resetUnreadMsgCount() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
		unreadMsgCount = 0;
	}
}
