/*
 * A plain bean for one IM user, with getters and setters and no logic. UserDao fills every field
 * from one table row. The chat screens key users by username and show nickname instead of the IM
 * name when nickname is non-empty.
 */
package com.easemob.chatuidemo.domain;

/**
 * An IM user: the IM name (imid), and the nickname and logo the app's server gives for it.
 * nick and header are used by the list entries "申请与通知" and "群聊".
 */
public class User {
	private String username;
	private String nick;
	private String header;
	private String nickname;
	private String logo;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
