/*
 * Mutable record of one evaluation: its score and text, the reply text, the reviewer's name and
 * logo, status, and timestamps kept as strings.
 */
package com.quarotia.ts.domain;

public class EvaluateList {
	public int userId;
	public int evaluateId;
	public int orderId;
	public String evaluation;
	public String reply;
	public String userName;
	public String userLogo;
	public int status;
	public int score;
	public String createAt;
	public String replyAt;
}
