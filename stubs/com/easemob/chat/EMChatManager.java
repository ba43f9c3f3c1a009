// A small stand-in for the Easemob chat SDK, written for this project: an in-process IM. There is no
// IM server (the app's own server gives every user an imid), so login succeeds for any non-empty
// user name. Conversations live in memory for the whole process, one set per user, so two users can
// talk within one JVM: sendMessage stores the message in the sender's conversation and, unread, in
// the receiver's; when the receiver is the logged-in user an ordered broadcast with
// getNewMessageBroadcastAction() goes to the app. Callbacks and broadcasts run on the main thread.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** owner user name -> (other user name -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private String currentUser;
	private String currentUserNick;

	public static EMChatManager getInstance() {
		return instance;
	}

	public void login(final String username, String password, final EMCallBack callback) {
		// The password is ignored in this stub; the real SDK checks it against the Easemob server
		// and fails the login when it does not match.
		final boolean ok = !TextUtils.isEmpty(username);
		if (ok) {
			synchronized (this) {
				currentUser = username;
			}
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(-1, "empty user name");
				}
			}
		});
	}

	public synchronized void logout() {
		currentUser = null;
		currentUserNick = null;
	}

	public void logout(final EMCallBack callback) {
		logout();
		if (callback != null) {
			onMain(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess();
				}
			});
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Keeps the logged-in user's nickname; false when nobody is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		currentUserNick = nick;
		return true;
	}

	/** The conversations are always in memory here, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The logged-in user's conversations by the other user's name (empty when logged out). */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		return new Hashtable<String, EMConversation>(conversationsOf(currentUser));
	}

	/** The logged-in user's conversation with username, made empty when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser == null) {
			return new EMConversation(username);
		}
		return conversationOf(currentUser, username);
	}

	/** "&lt;package&gt;.newmsg" of the app that called EMChat.init. */
	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().appContext;
		return (context == null ? "" : context.getPackageName()) + ".newmsg";
	}

	/**
	 * Sends message from message.getFrom() (the logged-in user when not set) to message.getTo().
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final boolean ok;
		final boolean toMe;
		synchronized (this) {
			if (message.getFrom() == null) {
				message.setFrom(currentUser);
			}
			String from = message.getFrom();
			String to = message.getTo();
			ok = !TextUtils.isEmpty(from) && !TextUtils.isEmpty(to);
			toMe = ok && to.equals(currentUser);
			if (ok) {
				message.direct = EMMessage.Direct.SEND;
				conversationOf(from, to).addMessage(message);
				conversationOf(to, from).addMessage(message.receivedCopy());
			}
		}
		onMain(new Runnable() {
			@Override
			public void run() {
				Context context = EMChat.getInstance().appContext;
				if (toMe && context != null) {
					Intent intent = new Intent(getNewMessageBroadcastAction());
					intent.setPackage(context.getPackageName());
					intent.putExtra("from", message.getFrom());
					context.sendOrderedBroadcast(intent, null);
				}
				if (callback != null) {
					if (ok) {
						callback.onSuccess();
					} else {
						callback.onError(-1, "no sender or receiver");
					}
				}
			}
		});
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private Hashtable<String, EMConversation> conversationsOf(String owner) {
		Hashtable<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new Hashtable<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversationOf(String owner, String other) {
		Hashtable<String, EMConversation> map = conversationsOf(owner);
		EMConversation c = map.get(other);
		if (c == null) {
			c = new EMConversation(other);
			map.put(other, c);
		}
		return c;
	}
}
