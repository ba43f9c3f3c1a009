// A small stand-in for the Easemob chat SDK, written for this project: one chat message. A message to
// send is made with createSendMessage, given a body and a receiver (setReceipt); its sender is the
// logged-in user unless setFrom names another one (a second client sending as that user).
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		/**
		 * Only TXT exists in this stub; the real SDK also has image, voice, video, location, file
		 * and command messages.
		 */
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type type;
	private String from;
	private String to;
	private MessageBody body;
	private long msgTime = System.currentTimeMillis();
	boolean unread;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	/** The receiver's copy of a sent message. */
	EMMessage receivedCopy() {
		EMMessage m = new EMMessage(type, Direct.RECEIVE);
		m.from = from;
		m.to = to;
		m.body = body;
		m.msgTime = msgTime;
		m.unread = true;
		return m;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
