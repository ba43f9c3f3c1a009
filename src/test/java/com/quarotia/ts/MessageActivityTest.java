/*
 * Builds a guide and a tourist on the server. The guide posts a service, the tourist orders it and
 * sends the guide a chat message, then the app logs in as the guide and opens MessageActivity from
 * the home screen. The first test checks the conversation row and the chat it opens, the system
 * tab built from the server's message list, SystemInfo, and deleting a system message on both
 * client and server. The second test covers the logged-out tap and the tap while the chat login
 * flag is false.
 */
package com.quarotia.ts;

import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.UserDao;
import com.quarotia.ts.tool.SPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The message centre (MessageActivity), its conversations and its system messages (SystemMessageFragment, SystemInfo). */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTest {

	private static boolean imLoggedIn() {
		// Reads the imLogin preference, false when it was never written.
		return (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "imLogin", false);
	}

	/** Taps 消息 on the home screen and opens the screen it starts. */
	private static MessageActivity openMessages(MainActivity main) {
		((View) main.findViewById(R.id.main_unread_msg_number).getParent()).performClick();
		// peek leaves the started intent queued, so nextScreen can still take it after the class
		// check.
		assertEquals(MessageActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
		return nextScreen(main, MessageActivity.class);
	}

	@Test
	public void conversationsAndSystemMessagesOpenTheirScreens() {
		TestServer.signUp("13900080001", "pw0001");
		TestServer.signUp("13900080002", "pw0002");
		JSONObject guide = TestServer.login("13900080001", "pw0001"), tourist = TestServer.login("13900080002", "pw0002");
		String g = guide.optString("jsessionid"), t = tourist.optString("jsessionid");
		// The service and the order are what give the guide the new-order system message shown
		// later on the system tab.
		postInSession(g, "guideService/set.json", "name", "古城步行", "unit", "天", "price", "200", "comment", "");
		postInSession(t, "operateOrder/newOrder.json", "guideId", guide.optString("id"), "count", "1", "couponInfoId", "0");
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody("明天几点见?"));
		m.setFrom(tourist.optString("imid"));
		m.setReceipt(guide.optString("imid"));
		// The message is sent before the guide's app logs in, so it is already waiting as one
		// unread message when the conversation list is built.
		EMChatManager.getInstance().sendMessage(m, null);

		MainActivity main = TestServer.startLoggedIn("13900080001", "pw0001");
		final String touristImid = tourist.optString("imid");
		// Waits for both the chat login and the tourist's entry in UserDao's contact list, since
		// the conversation row shows the tourist's nickname.
		TestServer.waitFor(() -> imLoggedIn() && new UserDao(main).getContactList().containsKey(touristImid));
		MessageActivity messages = openMessages(main);

		ListView conversations = (ListView) messages.findViewById(R.id.lvConversation);
		assertEquals(1, conversations.getAdapter().getCount());
		View row = conversations.getAdapter().getView(0, null, conversations);
		assertEquals(tourist.optString("nickname"), text(row, R.id.tvConvName));
		assertEquals("明天几点见?", text(row, R.id.tvConvLastMsg));
		assertEquals("1", text(row, R.id.tvConvUnread));
		conversations.performItemClick(row, 0, 0);
		Intent chat = shadowOf(messages).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen is keyed by the other side's imid, passed as the userId extra.
		assertEquals(touristImid, chat.getStringExtra("userId"));

		messages.findViewById(R.id.tvTabSystem).performClick();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.layoutSystemMessage).getVisibility());
		final ListView system = (ListView) messages.findViewById(R.id.msgListView);
		// The system list fills only after the server answers, hence the wait instead of reading
		// the count at once.
		TestServer.waitFor(() -> system.getAdapter().getCount() == 1);
		row = system.getAdapter().getView(0, null, system);
		String text = text(row, R.id.tvMessage);
		// Only the start of the text is fixed ("新订单: " plus the service name), so startsWith is
		// used.
		assertTrue(text, text.startsWith("新订单: 古城步行"));
		system.performItemClick(row, 0, 0);
		SystemInfo shown = nextScreen(messages, SystemInfo.class);
		assertEquals(text, text(shown, R.id.tvmsgInfo));

		// Deleting from the row's button empties the list and shows a toast. The server's message
		// list for the guide must then be empty too.
		row.findViewById(R.id.ivDelPmsg).performClick();
		TestServer.waitFor(() -> system.getAdapter().getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, postInSession(g, "jpush/msgList.json").optJSONArray("info").length());
	}

	@Test
	public void loggedOutImLoggedOutAndNothingToList() {
		MainActivity main = TestServer.startHome().get();
		((View) main.findViewById(R.id.main_unread_msg_number).getParent()).performClick();
		// Logged out, the tap shows the not-logged-in toast and starts Login instead of
		// MessageActivity.
		assertEquals("你还没有登录呢 ,快去登录吧 !", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		TestServer.signUp("13900080003", "pw0003");
		main = TestServer.startLoggedIn("13900080003", "pw0003");
		TestServer.waitFor(MessageActivityTest::imLoggedIn);
		// Clearing imLogin by hand makes the next tap show the chat-fault toast and start nothing.
		// The wait after it shows the flag being set true again before the screen is opened.
		SPUtils.put(main, "imLogin", false);
		((View) main.findViewById(R.id.main_unread_msg_number).getParent()).performClick();
		assertEquals("聊天功能故障,正在重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		TestServer.waitFor(MessageActivityTest::imLoggedIn);

		MessageActivity messages = openMessages(main);
		// This user has no conversations. The system tab gets an empty answer, shown by a toast,
		// and its list stays at zero rows.
		assertEquals(0, ((ListView) messages.findViewById(R.id.lvConversation)).getAdapter().getCount());
		TestServer.waitFor(() -> "暂无系统消息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) messages.findViewById(R.id.msgListView)).getAdapter().getCount());
	}
}
