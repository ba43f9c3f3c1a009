/*
 * Mutable record of an account entry: user id, name, type code and account string.
 */
package com.quarotia.ts.domain;

public class CradInfo {
	public int userId;
	public String name;
	public int type;
	public String account;
}
