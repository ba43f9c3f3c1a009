/*
 * Runs a full evaluate-and-reply cycle. A guide account and a tourist account are set up, and a
 * paid order is finished over the server API. The tourist's screens then submit an evaluation, and
 * the guide's screens reply to it. After each UI step the server state is read back with
 * postInSession, using the guide's session g[1] or the tourist's session t[1]. Index 0 of g is
 * used both as guideId and in the shown name.
 */
package com.quarotia.ts;

import static com.quarotia.ts.AffirmOrderActivityTest.*;
import static com.quarotia.ts.TestServer.nextScreen;
import static com.quarotia.ts.TestServer.postInSession;
import static com.quarotia.ts.TestServer.text;
import static org.junit.Assert.*;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tourist evaluates a finished order (Sendpingjia), the guide replies (Reply_comment). */
@RunWith(RobolectricTestRunner.class)
public class SendpingjiaTest extends AppTest {

	@Test
	public void evaluateThenReply() {
		String[] g = guide("13900060041"), t = account("13900060042");
		String id = paid(t, g);
		// Finishing the service as the guide puts the order in the state the tourist's detail
		// screen titles as awaiting evaluation.
		postInSession(g[1], "operateOrder/finishService.json", "orderId", id);
		TestServer.startLoggedIn("13900060042", PWD);
		Paidorder2 d = Paidorder2Test.detail(id, "待评价订单详情");
		d.findViewById(R.id.btnOrderleft).performClick();
		Sendpingjia send = nextScreen(d);
		// The evaluated person's name arrives asynchronously, so the test waits for it before
		// tapping anything.
		TestServer.waitFor(() -> ("用户" + g[0]).equals(text(send, R.id.tvEvaName)));
		// Submitting with empty text must only toast and keep the screen open.
		send.findViewById(R.id.btnroot).performClick();
		assertEquals("评价内容为空", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.ibyibanEaluate).performClick();
		// The like tap is checked here through the label and later through the server's
		// praiseCount.
		send.findViewById(R.id.layzuan).performClick();
		assertEquals("已赞", text(send, R.id.tvPraise));
		((TextView) send.findViewById(R.id.etevaluate)).setText("路线不错，车有点旧");
		// The counter updates as the text is set and reads 41 for this 9-character text.
		assertEquals("41", text(send, R.id.btnInputNum));
		send.findViewById(R.id.btnroot).performClick();
		TestServer.waitFor(send::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		JSONObject review = postInSession(g[1], "evaluate/myEaluateList.json", "type", "50002").optJSONObject("info")
				.optJSONArray("evaluateList").optJSONObject(0);
		// The guide's evaluation list of type 50002 must show the submitted review first, with
		// status, score and text joined for one comparison.
		assertEquals("3 3 路线不错，车有点旧", review.optInt("status") + " " + review.optInt("score") + " " + review.optString("evaluation"));
		// The single like tap must have raised the guide's praiseCount to 1.
		assertEquals(1, postInSession(g[1], "guideShow/guideDetail.json", "guideId", g[0]).optJSONObject("info")
				.optInt("praiseCount"));

		MyorderTest.guideFace("13900060041");
		Paidorder2 mine = Paidorder2Test.detail(id, "待回评订单详情");
		mine.findViewById(R.id.btnOrderleft).performClick();
		Reply_comment reply = nextScreen(mine);
		click(reply, "回复");
		assertEquals("回复内容为空", ShadowToast.getTextOfLatestToast());
		((TextView) reply.findViewById(R.id.edReplyInfo)).setText("下次换新车");
		click(reply, "回复");
		TestServer.waitFor(reply::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Once the reply is sent, the tourist's view of the order reports status 6.
		assertEquals(6, postInSession(t[1], "myOrder/orderDetail.json", "orderId", id).optJSONObject("info").optInt("status"));
	}
}
