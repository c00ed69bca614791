/*
 * Each test first calls startAs, which stores any member, starts the server and the service, and
 * waits for the login broadcast. Two tests then act from outside: a second XMPP session or a
 * server push. The others feed the app directly with a connectivity broadcast, a built SMS intent,
 * IQ replies passed to processPacket, or preProccess calls. The checks read broadcasts,
 * notifications, toasts, started activities and the manager's session.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import cn.com.dorbebex.qianhong.bean.LoginResult;

import com.minelin.qhsm.activity.AlertConflictActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.fragment.MessageNotificationFragment;
import com.minelin.qhsm.fragment.OrderSearchFragment;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.xmpp.NotificationPacketListener;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;
import com.minelin.qhsm.xmpp.util.NotificationIQ;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Login conflict, server push, offline, SMS code and the XMPP rules under them. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * A second client session for the same account, kept in a field so tearDown can close it
	 * before the server stops.
	 */
	private XMPPConnection other;

	@After
	public void tearDown() {
		if (other != null) {
			other.disconnect();
		}
		AppHost.server.stop();
	}

	@Test
	public void sameAccountElsewhereShowsTheConflictScreenWhoseButtonLeadsHome() throws Exception {
		startAs("zhangsan", "123456");
		// A plain Smack connection to the local server. SASL is off, so the login uses non-SASL
		// auth, TLS is off, and reconnection is off, so once the session is closed it stays
		// closed.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", AppHost.port,
				TagUtil.JD_SERVER_NAME);
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		other = new XMPPConnection(config);
		other.connect();
		// The same user with another resource; the app is expected to lose its session and start
		// the conflict screen from the application context.
		other.login("zhangsan", "123456", "Elsewhere");
		AppHost.waitFor("the conflict screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Activity alert = AppHost.launch(shadowOf(app).getNextStartedActivity());
		assertTrue(alert instanceof AlertConflictActivity);
		assertTrue(AppHost.texts(alert).contains("您的账号已在其他设备登录，当前设备已被迫下线。"));
		alert.findViewById(R.id.button_confirm).performClick();
		assertEquals(MainSlidingActivity.class.getName(), shadowOf(alert).getNextStartedActivity()
				.getComponent().getClassName());
		assertEquals(2, MyApplication.HOME_LEFT_FLAG);
		assertTrue(alert.isFinishing());
	}

	@Test
	public void pushShowsANotificationWhoseTapOpensOrdersOrMessages() {
		startAs("zhangsan", "123456");
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// The second argument is the push type: type 1 is expected to open the order search
		// section (flag 5) and type 0 the message section (flag 7).
		assertTrue(AppHost.server.pushMessage("zhangsan", "1", "订单已发货", "您的订单20002已发货"));
		AppHost.waitFor("a notification", () -> notifications.size() == 1);
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("订单已发货", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("您的订单20002已发货", notification.extras.getString(Notification.EXTRA_TEXT));
		assertContent(notification, 5, OrderSearchFragment.class);

		assertTrue(AppHost.server.pushMessage("zhangsan", "0", "新消息", "满30减5"));
		AppHost.waitFor("a second notification", () -> notifications.size() == 2);
		assertContent(notifications.getAllNotifications().get(1), 7,
				MessageNotificationFragment.class);
	}

	@Test
	public void connectivityLossIsWarnedAndRequestsReportNoNetwork() {
		startAs(null, null);
		// The first broadcast comes while the network is still up and must not warn; only after
		// the active network is cleared does the same broadcast bring the toast.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Receivers run on the main looper, which Robolectric runs only when asked, so idle()
		// delivers the broadcast before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.network_conn_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(NotificationService.FAIL_NO_NETWORK, preProccess(0));
	}

	@Test
	public void smsFromTheCodeNumberFillsTheRegisterCode() throws Exception {
		startAs(null, null);
		MainSlidingActivity home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		home.getSlidingMenu().showMenu();
		home.findViewById(R.id.layout_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		EditText code = (EditText) home.findViewById(R.id.validate_code);
		assertTrue(code.isShown());
		// A code from any other sender is ignored, so the field stays empty.
		app.sendBroadcast(sms("10086", "验证码 111111"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", code.getText().toString());
		// From SmsAccessNumber only the digits are taken: 482913 out of the whole sentence.
		app.sendBroadcast(sms(TagUtil.SmsAccessNumber, "您的验证码是482913，5分钟内有效。"));
		AppHost.waitFor("the code in the field", () -> "482913".equals(code.getText().toString()));
	}

	@Test
	public void replyDispatchByIdAndIqcode() throws Exception {
		startAs(null, null);
		// Built over the service's XMPP manager so that replies can be fed to processPacket
		// directly, without the server.
		NotificationPacketListener listener = new NotificationPacketListener(
				NotificationService.getmXMPPManager());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Broadcasts from the login are already recorded, so the replies' broadcasts are counted
		// and indexed from this offset.
		int before = sent.size();
		// The packet id picks the kind (Login or PushMessage) and iqcode the outcome: 1 is a login
		// result, 0 an error and 3 a push.
		listener.processPacket(iq("Login", "1", "T1",
				"{\"status\":\"1\",\"memberResult\":{\"username\":\"张三\",\"userId\":\"10001\"}}"));
		listener.processPacket(iq("Login", "0", "T2", "0"));
		String push = "{\"type\":\"0\",\"title\":\"新消息\",\"content\":\"满30减5\"}";
		listener.processPacket(iq("PushMessage", "3", "", push));
		listener.processPacket(iq("Login", "0", "T3", null)); // an error reply without a message
		sent = shadowOf(app).getBroadcastIntents();
		assertEquals(before + 4, sent.size());

		Intent ok = sent.get(before);
		assertEquals(TagUtil.LOGIN_BACK_ACTION, ok.getAction());
		assertEquals("1", ok.getStringExtra("ResultCode"));
		assertEquals("T1", ok.getStringExtra("token"));
		assertEquals(app.getPackageName(), ok.getPackage());
		// The reply's JSON is decoded and parsed into a LoginResult sent as a serializable extra.
		LoginResult model = (LoginResult) ok.getSerializableExtra("login_response_model");
		assertEquals("1", model.getStatus());
		assertEquals("张三", model.getMemberResult().getUsername());

		Intent error = sent.get(before + 1);
		assertEquals(TagUtil.LOGIN_BACK_ACTION, error.getAction());
		assertEquals("SERVER_RESPONSE_ERROR", error.getStringExtra("ResultCode"));
		assertFalse(error.hasExtra("login_response_model"));

		Intent pushed = sent.get(before + 2);
		assertEquals(TagUtil.PUSH_MESSAGE_ACTION, pushed.getAction());
		// A push is passed on as the decoded JSON text, not parsed.
		assertEquals(push, pushed.getStringExtra(TagUtil.PUSH_MESSAGE_REPONSE_MODEL));

		Intent bare = sent.get(before + 3);
		assertEquals(TagUtil.LOGIN_BACK_ACTION, bare.getAction());
		assertEquals("SERVER_RESPONSE_ERROR", bare.getStringExtra("ResultCode"));
		// Even without a message, the error reply keeps its token.
		assertEquals("T3", bare.getStringExtra("token"));
	}

	@Test
	public void preProccessRequestTypes() {
		startAs(null, null);
		XMPPManager manager = NotificationService.getmXMPPManager();
		// Counted before type 6 so that the broadcast type 6 causes is found at this index.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		// 6: already connected, the login is announced again
		assertEquals(0, preProccess(6));
		assertEquals(TagUtil.ACTION_XMPP_LOGIN_SUCCESS, shadowOf(app).getBroadcastIntents()
				.get(broadcasts).getAction());
		// 1: after a member login, the XMPP session becomes the member's
		storeMember("zhangsan", "123456");
		assertEquals(0, preProccess(1));
		assertEquals("zhangsan", manager.getUsername());
		assertTrue(AppHost.server.isOnline("zhangsan"));
		// 5: after registering, the new account is stored and logged in
		manager.setTempRegistUsername("lisi");
		manager.setTempRegistPassword("abc123");
		assertEquals(0, preProccess(5));
		assertEquals("lisi", manager.getUsername());
		assertEquals("lisi", manager.getmLoginSharedPreferences().getString("userName", ""));
		// 1 with a password the server refuses: 102, the session falls back to the guest
		storeMember("lisi", "wrong1");
		assertEquals(NotificationService.FAIL_XMPP_LOGIN, preProccess(1));
		assertTrue(manager.isGuestAccount(manager.getUsername()));
	}

	/** Member prefs (or none: a guest) and auto-login, then the server and the service. */
	private void startAs(String user, String password) {
		// Prefs are written before the service starts because its login reads them; with no user
		// nothing is stored and the login uses a guest.
		if (user != null) {
			storeMember(user, password);
			MSharePrefsUtils.storePrefs("prefs_is_auto_login", true, app);
		}
		AppHost.startServer();
		AppHost.startService();
		StartAndGuideTest.awaitLoginBroadcast();
	}

	private static void storeMember(String user, String password) {
		// commit writes synchronously, so the login that follows reads these values.
		NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit()
				.putString("userName", user).putString("passWord", password).commit();
	}

	private int preProccess(int requestType) {
		// A one-element array because the anonymous listener can change an array's contents but
		// not a captured local; -1 means no answer yet, so the wait ends on done (0) or on any
		// failType of 0 or more.
		int[] result = { -1 };
		PreProccessListener listener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				result[0] = 0;
			}

			@Override
			public void preProccessFailed(int failType) {
				result[0] = failType;
			}
		};
		listener.requestType = requestType;
		NotificationService.preProccess(app, listener);
		AppHost.waitFor("preProccess " + requestType, () -> result[0] >= 0);
		return result[0];
	}

	/** Taps the notification and checks the section the home screen opens on. */
	private static void assertContent(Notification notification, int flag, Class<?> fragment) {
		// The tap is a PendingIntent; its saved intent is launched, and the home screen must then
		// have set HOME_LEFT_FLAG and put the section's fragment into content_frame.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MainSlidingActivity home = (MainSlidingActivity) AppHost.launch(tap);
		assertEquals(flag, MyApplication.HOME_LEFT_FLAG);
		assertTrue(fragment.isInstance(home.getSupportFragmentManager().findFragmentById(
				R.id.content_frame)));
	}

	private static NotificationIQ iq(String id, String iqcode, String token, String payload)
			throws Exception {
		NotificationIQ iq = new NotificationIQ();
		iq.setPacketID(id);
		iq.setIqcode(iqcode);
		iq.setToken(token);
		// The message is URL-encoded in GBK, the form the listener is expected to decode; a null
		// payload stays null to model a reply with no message.
		iq.setMessage(payload == null ? null : URLEncoder.encode(payload, "GBK"));
		return iq;
	}

	/** SMS_RECEIVED as the radio delivers it: one GSM SMS-DELIVER PDU, UCS-2 text. */
	private static Intent sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER
		// The length counts digits, not bytes: 5 for 10086.
		pdu.write(from.length());
		pdu.write(0x81);
		// Digits go in pairs with the two swapped, and an F fills an odd last half: 10086 becomes
		// 10086F, then the bytes 0x01, 0x80 and 0xF6.
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4
					| Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		// UCS-2 text is UTF-16BE at two bytes a character, and its length is the byte count in one
		// byte (write keeps only the low eight bits): the 20-character code message gives 40.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent intent = new Intent(TagUtil.SMS_RECEIVED);
		// pdus holds one byte array per message part, and format 3gpp selects GSM parsing, as the
		// platform's SMS intent does.
		intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
		intent.putExtra("format", "3gpp");
		return intent;
	}
}
