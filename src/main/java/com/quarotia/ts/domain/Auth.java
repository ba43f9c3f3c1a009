/*
 * Plain mutable record holding an identity number, card type, URL and status codes.
 */
package com.quarotia.ts.domain;

public class Auth {
	public String authId;
	public int type;
	public String name;
	public String identityNo;
	public int cardType;
	public String url;
	public int status;
}
