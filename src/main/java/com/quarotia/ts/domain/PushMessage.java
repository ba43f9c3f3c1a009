/*
 * Mutable record of a pushed message that carries a message type and optional order references.
 */
package com.quarotia.ts.domain;

public class PushMessage {
	public int id;
	public int userId;
	public String title;
	public String imid;
	public int msgType;
	public String createAt;
	public String msg;
	public int orderId;
	public String orderNo;
	public int orderMsgType;
}
