/*
 * Drives a chat round trip under Robolectric. Messages injected through EMChatManager as if from
 * another client raise the home screen's unread counter. Opening the chat from a guide page lists
 * those messages and marks them read, and sending or receiving while the chat is in front adds
 * rows without raising the counter. Each step waits with TestServer.waitFor because delivery and
 * view updates run asynchronously. The second test checks the send button with no IM session:
 * empty text is ignored without a toast, and any other text fails with a toast and adds no row.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.guidePage;
import static com.quarotia.ts.TestServer.rowText;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.quarotia.ts.tool.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Chatting with a guide (ChatActivity) through the Easemob stand-in, and the home screen's unread red dot. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {

	/** The other side (a second client) sends a text to the logged-in user. */
	private static void sendFrom(String from, String text) {
		// setFrom and setReceipt turn this outgoing message into one that comes from the given
		// user and is addressed to whoever is logged in to the chat manager.
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		m.setReceipt(EMChatManager.getInstance().getCurrentUser());
		// The callback is null, so nothing here waits for completion; callers wait on the views
		// instead.
		EMChatManager.getInstance().sendMessage(m, null);
	}

	@Test
	public void chatWithAGuideAndTheRedDotOfUnreadMessages() {
		TestServer.signUp("13900080011", "pw0011");
		// With the phone and password stored before startHome, the home screen logs in by itself,
		// and that login also sets imLogin.
		SPUtils.put(RuntimeEnvironment.getApplication(), "phone", "13900080011");
		SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", "pw0011");
		ActivityController<MainActivity> home = TestServer.startHome();
		// sendFrom reads the current user from the chat manager, so no message is sent before the
		// IM login flag is set.
		TestServer.waitFor(() -> (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "imLogin", false));
		final TextView dot = (TextView) home.get().findViewById(R.id.main_unread_msg_number);
		// (Robolectric's ordered broadcasts to one receiver must not overlap: one message at a time)
		sendFrom("ts1", "你好, 我是李明");
		// The test waits until the first message is counted before it sends the second, so the
		// counter goes from 1 to 2.
		TestServer.waitFor(() -> "1".equals(dot.getText().toString()) && dot.getVisibility() == View.VISIBLE);
		sendFrom("ts1", "想去哪里玩?");
		TestServer.waitFor(() -> "2".equals(dot.getText().toString()));

		// the guide's page (a home row opens it) and its 快聊
		home.pause();
		final Looktour page = guidePage(1);
		TestServer.waitFor(() -> "李明".equals(text(page, R.id.tvUserName)));
		// The contact button is clicked only after the guide's name has come from the server; the
		// intent it starts carries the guide's IM id.
		page.findViewById(R.id.lianxiby).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals("ts1", intent.getStringExtra("userId"));
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		final ListView messages = (ListView) chat.get().findViewById(R.id.lvChat);
		// Both messages arrived while no chat was open, so the chat lists exactly two rows, and
		// opening the chat brings the conversation's unread count to zero.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("你好, 我是李明", rowText(messages, 0, R.id.tvChatText));
		assertEquals(0, EMChatManager.getInstance().getConversation("ts1").getUnreadMsgCount());

		EditText box = (EditText) chat.get().findViewById(R.id.etChatText);
		box.setText("去古城, 明天上午可以吗?");
		chat.get().findViewById(R.id.btnChatSend).performClick();
		// The sent text becomes the third row, and the input box is cleared after sending.
		TestServer.waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("我", rowText(messages, 2, R.id.tvChatFrom));
		assertEquals("去古城, 明天上午可以吗?", rowText(messages, 2, R.id.tvChatText));
		assertEquals("", box.getText().toString());
		// an answer while the chat is in front is shown at once, read
		sendFrom("ts1", "可以");
		TestServer.waitFor(() -> messages.getAdapter().getCount() == 4);
		// A message that arrives while the chat is in front is not counted, so the dot stays
		// hidden.
		assertEquals(View.GONE, dot.getVisibility());

		chat.pause();
		// Once the chat is paused and the home screen resumed, a new message is counted as unread
		// again, starting from 1.
		home.resume();
		sendFrom("ts1", "到时候见");
		TestServer.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("1", dot.getText().toString());
	}

	@Test
	public void emptyTextAndNoImLoginSendNothing() {
		// Logging out of the chat manager first makes every send attempt fail.
		EMChatManager.getInstance().logout();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", "ts2")).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.lvChat);
		chat.findViewById(R.id.btnChatSend).performClick();
		// The always-true condition only lets queued work run before the check that no toast
		// appeared.
		TestServer.waitFor(() -> true);
		assertNull(ShadowToast.getLatestToast());

		((EditText) chat.findViewById(R.id.etChatText)).setText("在吗?");
		chat.findViewById(R.id.btnChatSend).performClick();
		// The non-empty text is sent, fails with the failure toast, and adds no row.
		TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages.getAdapter().getCount());
	}
}
