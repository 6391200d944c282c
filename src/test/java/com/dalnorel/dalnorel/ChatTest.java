/*
 * Checks the chat connection that login opens and the customer-service room reached from goods
 * details, against a stub chat server and a stub service desk. chatLogin polls the server until
 * the app's socket has logged in; the room test then sends a question, reads it at the desk,
 * answers it, and waits for the answer to reach the app's chat log and the room. The other tests
 * cover a stopped server and automatic login.
 */
package com.dalnorel.dalnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.TabActivity;

import com.dalnorel.app.R;
import com.dalnorel.im.TalkingRoom;
import com.dalnorel.stubs.chat.ServiceDesk;
import com.dalnorel.testing.Host;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** I1, I2: after login the chat socket logs in; customer service answers in the room that goods detail's 客服 opens. */
public class ChatTest extends TabTestBase {

	/** The chat server's record of the user's login, once the app's socket has sent it. */
	Map<String, Object> chatLogin(String userId) throws Exception {
		// Polls at most 100 times with Host.run(100) between tries; if the login never arrives,
		// the final lookup returns whatever chat.login gives at that point.
		for (int t = 0; t < 100 && chat.login(userId) == null; t++) {
			Host.run(100);
		}
		return chat.login(userId);
	}

	@Test
	public void customerServiceAnswersInTheRoomOpenedFromGoodsDetail() throws Exception {
		ServiceDesk desk = ServiceDesk.join("9001", "客服小美", "1");
		TabActivity main = startApp();
		LoginTest.logIn(LoginTest.openLogin(main), PHONE, PASS);
		String name = backend.store().userById(USER_ID).name;
		Map<String, Object> login = chatLogin(USER_ID);
		// The login must carry the user's name from the backend, the device string android and the
		// app's current random key as a string.
		assertEquals(Arrays.asList(name, "android", String.valueOf(app.getRandomKey())),
				Arrays.asList(login.get("userName"), login.get("device"), login.get("random")));

		Activity room = LoginTest.click(GoodsInfoTest.openGoods(main, "新郑红枣"), R.id.goods_info_kefu_but);
		assertEquals(TalkingRoom.class, room.getClass());
		LoginTest.type(room, R.id.room_send_message_edit, "红枣什么时候发货？");
		room.findViewById(R.id.room_send_button).performClick();
		Map<String, Object> asked = desk.next();
		// The desk receives the question as type 3 with the sender's name and the typed text.
		assertEquals(Arrays.asList("3", name, "红枣什么时候发货？"),
				Arrays.asList(asked.get("type"), asked.get("userName"), asked.get("content")));

		desk.say("今天下午发货");
		// Waits up to 50 rounds for the answer to land in the chat log, then runs a little longer
		// so the room can draw it; exactly one log entry is expected.
		for (int t = 0; t < 50 && app.getChatLogArray().isEmpty(); t++) {
			Host.run(100);
		}
		Host.run(300);
		assertEquals(1, app.getChatLogArray().size());
		assertShows(Host.visibleTexts(room), Arrays.asList("客服小美", "今天下午发货"));
	}

	@Test
	public void sendingWhileTheChatServerIsDownKeepsTheRoomOpen() throws Exception {
		chat.stop();
		TabActivity main = startApp();
		LoginTest.logIn(LoginTest.openLogin(main), PHONE, PASS);
		// Waits until the app has created its socket thread, so the send below goes through it
		// while the server is down; the room must still be open after the failed send.
		for (int t = 0; t < 50 && app.getSocketThread() == null; t++) {
			Host.run(100);
		}
		Activity room = LoginTest.click(GoodsInfoTest.openGoods(main, "新郑红枣"), R.id.goods_info_kefu_but);
		LoginTest.type(room, R.id.room_send_message_edit, "在吗？");
		room.findViewById(R.id.room_send_button).performClick();
		Host.run(300);
		assertFalse(room.isFinishing());
	}

	@Test
	public void autoLoginConnectsTheChatToo() throws Exception {
		saveLoginOfEarlierRun();
		startApp();
		assertEquals(backend.store().userById(USER_ID).name, chatLogin(USER_ID).get("userName"));
	}
}
