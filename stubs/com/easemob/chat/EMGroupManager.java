// A small stand-in for the Easemob chat SDK, written for this project: this in-process IM has no
// group chats, so there are no groups to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
