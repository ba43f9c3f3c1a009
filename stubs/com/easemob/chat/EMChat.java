// A small stand-in for the Easemob chat SDK, written for this project: EMChat.init(context) hands the
// in-process IM the application context it uses to broadcast new messages.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();

	Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}
}
