/*
 * Owns one XMPP connection and the account it is logged in as, and sends every app request over
 * it. Logins run on a private single-thread executor. ensureLogin and the reLogin variants try the
 * stored member account first, then the stored guest, and finally register a new guest in-band.
 * Each successful login replaces the static token and broadcasts ACTION_XMPP_LOGIN_SUCCESS within
 * the app package. Requests go out as NotificationIQ packets whose packet ID is the request name.
 * When the connection is not authenticated, the send is queued behind a login on the executor.
 */
package com.minelin.qhsm.xmpp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dorbebex.qianhong.bean.AdPosition;
import cn.com.dorbebex.qianhong.bean.EvaluationBean;
import cn.com.dorbebex.qianhong.bean.MemberBean;
import cn.com.dorbebex.qianhong.bean.MemberResult;
import cn.com.dorbebex.qianhong.bean.OrderBean;
import cn.com.dorbebex.qianhong.bean.ReqMerchantBean;
import cn.com.dorbebex.qianhong.bean.ReqOrderBean;
import cn.com.dorbebex.qianhong.bean.ReqProductdetail;
import cn.com.dorbebex.qianhong.bean.ReqRroductBean;
import cn.com.dorbebex.qianhong.bean.ShopBean;
import cn.com.dorbebex.qianhong.bean.YzmBean;

import com.google.gson.Gson;
import com.minelin.qhsm.model.Feedback;
import com.minelin.qhsm.model.OrderStatusBean;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.xmpp.util.LoginConflictReceiver;
import com.minelin.qhsm.xmpp.util.NotificationIQ;
import com.minelin.qhsm.xmpp.util.NotificationIQProvider;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * XMPP 连接管理：连接服务器、游客注册与登录、会员重新登录，以及所有服务器请求。
 * 唯一实例由 NotificationService 持有。连接和登录只在本类的单线程 executor 上执行，
 * 请求 IQ 可在任何线程发送 (Smack 排队写出)。
 */
public class XMPPManager {

	private static final String TAG = "XMPPManager";

	public static final String XMPP_RESOURCE_NAME = "AndroidpnClient";
	/** 游客账号的密码 */
	public static final String GUEST_PASSWORD = "123456";

	public static final String PREFS_XMPP_HOST = "prefs_xmpp_host";
	public static final String PREFS_XMPP_PORT = "prefs_xmpp_port";
	public static final String PREFS_XMPP_GUEST_USERNAME = "prefs_xmpp_guest_username";

	public static final String LOGIN_PREFS_NAME = "login_prefs";
	public static final String LOGIN_PREFS_USERNAME = "userName";
	public static final String LOGIN_PREFS_PASSWORD = "passWord";

	/**
	 * loginAs returns one of these codes. Only REFUSED makes a caller fall back (member to guest,
	 * guest to a fresh registration); ERROR is reported as failure without trying another account.
	 */
	private static final int LOGIN_OK = 0;
	/** 服务器拒绝了账号或密码 */
	private static final int LOGIN_REFUSED = 1;
	/** 连接或超时错误 */
	private static final int LOGIN_ERROR = 2;

	/**
	 * Random per process and replaced with a new UUID after every successful login, so a token
	 * read before a re-login differs from getToken() afterwards. Volatile because the connection
	 * thread writes it and any thread reads it.
	 */
	private static volatile String token = UUID.randomUUID().toString();

	static {
		// Runs once when the class loads, so incoming packets with NotificationIQ's element and
		// namespace are parsed into NotificationIQ objects. The packet filter set in connect
		// depends on this.
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT_NAME,
				NotificationIQ.NAMESPACE, new NotificationIQProvider());
	}

	private final Context mContext;

	private volatile NotificationService mNotificationService;

	private final SharedPreferences mLoginSharedPreferences;

	private final ExecutorService mExecutor;

	private final Random mRandom = new Random();

	/**
	 * Null whenever disconnected. Readers copy it into a local first, because another thread may
	 * null it between two checks.
	 */
	private volatile XMPPConnection connection;

	private volatile String username;

	private volatile String password;

	/**
	 * Set by callers before a requestType 5 preProccess and read by reLoginRegisteredAccount on
	 * the connection thread.
	 */
	private String tempRegistUsername;

	private String tempRegistPassword;

	public XMPPManager(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		mLoginSharedPreferences = mContext.getSharedPreferences(
				LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
		// One thread means connect and login steps never overlap. The thread is a daemon, so it
		// does not keep the process alive.
		mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, TAG);
				t.setDaemon(true);
				return t;
			}
		});
	}

	Context getContext() {
		return mContext;
	}

	/** 在连接线程上执行 (连接、登录只在这里做) */
	void execute(Runnable runnable) {
		// After shutdown the executor rejects new tasks; the rejection is caught and logged, so
		// such a task is dropped.
		try {
			mExecutor.execute(runnable);
		} catch (Exception e) {
			Log.e(TAG, "execute failed", e);
		}
	}

	/** 断开连接并停止连接线程 (被新的实例取代时) */
	void shutdown() {
		// The disconnect is queued before shutdown, so it runs after any work already queued.
		// Shutdown lets queued tasks finish but accepts no new ones.
		execute(new Runnable() {
			@Override
			public void run() {
				disconnect();
			}
		});
		mExecutor.shutdown();
	}

	public static String getToken() {
		return token;
	}

	public NotificationService getmNotificationService() {
		return mNotificationService;
	}

	void setmNotificationService(NotificationService notificationService) {
		mNotificationService = notificationService;
	}

	public SharedPreferences getmLoginSharedPreferences() {
		return mLoginSharedPreferences;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	public boolean isGuestAccount(String username) {
		return username != null && username.startsWith(TagUtil.GUEST_TYPE_START);
	}

	public String getTempRegistUsername() {
		return tempRegistUsername;
	}

	public void setTempRegistUsername(String tempRegistUsername) {
		this.tempRegistUsername = tempRegistUsername;
	}

	public String getTempRegistPassword() {
		return tempRegistPassword;
	}

	public void setTempRegistPassword(String tempRegistPassword) {
		this.tempRegistPassword = tempRegistPassword;
	}

	// ---------------------------------------------------------------- 连接与登录 (连接线程)

	/** 已登录则直接返回，否则以保存的会员 (没有则游客) 登录 */
	boolean ensureLogin() {
		if (isAuthenticated()) {
			return true;
		}
		return loginStoredAccount();
	}

	/** 断开后以保存的会员账号重新登录 (没有会员则游客) */
	boolean reLoginStoredAccount() {
		// Disconnecting first forces a fresh login even when already authenticated. The result is
		// true only if no member is stored or the logged-in user is that member. Example: the
		// member is refused, guest login succeeds, and false is returned.
		disconnect();
		if (!loginStoredAccount()) {
			return false;
		}
		String member = mLoginSharedPreferences.getString(LOGIN_PREFS_USERNAME, "");
		return TextUtils.isEmpty(member) || member.equals(username);
	}

	/** 注册成功后：把新账号保存为会员账号，断开后以它重新登录 */
	boolean reLoginRegisteredAccount() {
		// Saves only when both fields are present; otherwise whatever account is already stored is
		// used.
		if (!TextUtils.isEmpty(tempRegistUsername)
				&& !TextUtils.isEmpty(tempRegistPassword)) {
			// commit writes synchronously, so the read in loginStoredAccount that follows sees the
			// new account.
			mLoginSharedPreferences.edit()
					.putString(LOGIN_PREFS_USERNAME, tempRegistUsername)
					.putString(LOGIN_PREFS_PASSWORD, tempRegistPassword)
					.commit();
		}
		return reLoginStoredAccount();
	}

	/** 已登录时再次发送登录成功的广播，未登录则登录 (登录时会发送) */
	boolean notifyLoginSuccess() {
		// Already authenticated: broadcast again. Otherwise loginAs broadcasts when it succeeds.
		if (isAuthenticated()) {
			sendLocalBroadcast(TagUtil.ACTION_XMPP_LOGIN_SUCCESS);
			return true;
		}
		return loginStoredAccount();
	}

	private boolean loginStoredAccount() {
		String member = mLoginSharedPreferences.getString(LOGIN_PREFS_USERNAME, "");
		String memberPassword = mLoginSharedPreferences.getString(LOGIN_PREFS_PASSWORD, "");
		// Both name and password are needed; with either one empty, the login goes straight to
		// guest.
		if (!TextUtils.isEmpty(member) && !TextUtils.isEmpty(memberPassword)) {
			int result = loginAs(member, memberPassword);
			// ERROR returns false without trying the guest; only REFUSED logs a warning and
			// continues to loginGuest.
			if (result != LOGIN_REFUSED) {
				return result == LOGIN_OK;
			}
			Log.w(TAG, "member login refused, login as guest: " + member);
		}
		return loginGuest();
	}

	private boolean loginGuest() {
		String guest = MSharePrefsUtils.getStringPrefs(PREFS_XMPP_GUEST_USERNAME, mContext);
		if (!TextUtils.isEmpty(guest)) {
			int result = loginAs(guest, GUEST_PASSWORD);
			if (result != LOGIN_REFUSED) {
				return result == LOGIN_OK;
			}
			Log.w(TAG, "guest login refused, register a new guest: " + guest);
		}
		// Registration needs an open but unauthenticated connection. After a REFUSED login the
		// connection is still open, so this usually reuses it.
		if (!connect()) {
			return false;
		}
		guest = registerGuest();
		if (guest == null) {
			return false;
		}
		// The guest name is stored before logging in, so if this login fails the next attempt
		// reuses the account instead of registering another.
		MSharePrefsUtils.storePrefs(PREFS_XMPP_GUEST_USERNAME, guest, mContext);
		return loginAs(guest, GUEST_PASSWORD) == LOGIN_OK;
	}

	/** 带内注册 (jabber:iq:register set) 一个游客账号，返回用户名，失败返回 null */
	private String registerGuest() {
		XMPPConnection conn = connection;
		// Up to three attempts while connected; only an ERROR reply tries again with a new name. A
		// name is the guest prefix plus the current millis plus one random digit: millis 123456789
		// and digit 4 give the prefix followed by 1234567894.
		for (int i = 0; i < 3 && conn != null && conn.isConnected(); i++) {
			String name = TagUtil.GUEST_TYPE_START + System.currentTimeMillis()
					+ mRandom.nextInt(10);
			Registration registration = new Registration();
			registration.setType(IQ.Type.SET);
			registration.setTo(conn.getServiceName());
			Map<String, String> attributes = new HashMap<String, String>();
			attributes.put("username", name);
			attributes.put("password", GUEST_PASSWORD);
			registration.setAttributes(attributes);
			// The collector is created before sending so a fast reply is not missed. It matches
			// only IQs with this packet ID, and the finally block cancels it on every path.
			PacketCollector collector = conn.createPacketCollector(new AndFilter(
					new PacketIDFilter(registration.getPacketID()),
					new PacketTypeFilter(IQ.class)));
			IQ result;
			try {
				conn.sendPacket(registration);
				// Waits up to the reply timeout; a timeout yields null.
				result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				Log.e(TAG, "guest register failed", e);
				return null;
			} finally {
				collector.cancel();
			}
			// No reply or an exception ends registration with no retry.
			if (result == null) {
				Log.e(TAG, "guest register: no response from server");
				return null;
			}
			if (result.getType() != IQ.Type.ERROR) {
				Log.i(TAG, "guest registered: " + name);
				return name;
			}
			Log.w(TAG, "guest register refused: " + result.getError());
		}
		return null;
	}

	private int loginAs(String user, String pass) {
		// Already logged in as the same user: returns OK with no new broadcast or token. For a
		// different user it disconnects first, because a connection logs in only once.
		if (isAuthenticated()) {
			if (user.equals(username)) {
				return LOGIN_OK;
			}
			disconnect();
		}
		if (!connect()) {
			return LOGIN_ERROR;
		}
		XMPPConnection conn = connection;
		try {
			conn.login(user, pass, XMPP_RESOURCE_NAME);
		} catch (XMPPException e) {
			Log.e(TAG, "login failed: " + user, e);
			// REFUSED only when the server answered with an XMPP error and the connection is still
			// open; the connection is kept for the fallback. Any other failure disconnects, so the
			// next connect builds a fresh one.
			if (e.getXMPPError() != null && conn.isConnected()) {
				return LOGIN_REFUSED;
			}
			disconnect();
			return LOGIN_ERROR;
		} catch (Exception e) {
			Log.e(TAG, "login failed: " + user, e);
			disconnect();
			return LOGIN_ERROR;
		}
		// Account fields and the token change only after a successful login.
		username = user;
		password = pass;
		token = UUID.randomUUID().toString();
		Log.i(TAG, "xmpp login success: " + user);
		sendLocalBroadcast(TagUtil.ACTION_XMPP_LOGIN_SUCCESS);
		return LOGIN_OK;
	}

	private boolean connect() {
		XMPPConnection conn = connection;
		if (conn != null && conn.isConnected()) {
			return true;
		}
		// Host and port come from prefs when set; an empty host or a stored port of 0 or below
		// uses the TagUtil defaults.
		String host = MSharePrefsUtils.getStringPrefs(PREFS_XMPP_HOST, mContext);
		if (TextUtils.isEmpty(host)) {
			host = TagUtil.SERVER_IP;
		}
		int port = MSharePrefsUtils.getIntPrefs(PREFS_XMPP_PORT, mContext);
		if (port <= 0) {
			port = TagUtil.SERVER_PORT;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(host, port,
				TagUtil.JD_SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		// With reconnection off, a dropped connection stays down until the next ensureLogin, or
		// until a request's fallback connects again.
		config.setReconnectionAllowed(false);
		config.setCompressionEnabled(false);
		config.setRosterLoadedAtLogin(true);
		conn = new XMPPConnection(config);
		try {
			conn.connect();
		} catch (Exception e) {
			Log.e(TAG, "connect failed: " + host + ":" + port, e);
			return false;
		}
		// Listeners are attached after connect succeeds and before the field is published, so no
		// thread sees the connection without them.
		conn.addPacketListener(new NotificationPacketListener(this),
				new PacketTypeFilter(NotificationIQ.class));
		conn.addConnectionListener(new ConflictConnectionListener());
		connection = conn;
		Log.i(TAG, "connected: " + host + ":" + port);
		return true;
	}

	void disconnect() {
		XMPPConnection conn = connection;
		// The field is cleared before disconnecting, so a concurrent sendRequest sees null and
		// takes the queued path.
		connection = null;
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception e) {
				Log.e(TAG, "disconnect failed", e);
			}
		}
	}

	private void sendLocalBroadcast(String action) {
		Intent intent = new Intent(action);
		// setPackage limits the broadcast to receivers inside this app.
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/** 同一账号在别处登录时服务器以 conflict 流错误关闭本连接 */
	private class ConflictConnectionListener implements ConnectionListener {

		@Override
		public void connectionClosed() {
			Log.i(TAG, "connection closed");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e(TAG, "connection closed on error", e);
			// Only a conflict stream error, meaning the same account logged in elsewhere,
			// broadcasts ACTION_LOGIN_CONFLICT; other errors are only logged. The closed
			// connection then fails isConnected, so the next ensureLogin builds a new one.
			if (e instanceof XMPPException) {
				StreamError streamError = ((XMPPException) e).getStreamError();
				if (streamError != null && "conflict".equals(streamError.getCode())) {
					sendLocalBroadcast(LoginConflictReceiver.ACTION_LOGIN_CONFLICT);
				}
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	}

	// ---------------------------------------------------------------- 请求

	private void sendRequest(String requestName, Object requestBean, String token) {
		// The bean becomes JSON, which is URL-encoded as UTF-8 into the IQ message. The packet ID
		// is the request name, not a unique id.
		String json = new Gson().toJson(requestBean);
		Log.d(TAG, "request " + requestName + " " + json);
		final NotificationIQ iq = new NotificationIQ();
		iq.setType(IQ.Type.SET);
		iq.setPacketID(requestName);
		iq.setToken(token);
		try {
			iq.setMessage(URLEncoder.encode(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "encode failed", e);
			return;
		}
		XMPPConnection conn = connection;
		// Fast path: send on the caller's thread. If the connection is not authenticated or the
		// send throws, the request falls through to the queued path.
		if (conn != null && conn.isAuthenticated()) {
			try {
				conn.sendPacket(iq);
				return;
			} catch (Exception e) {
				Log.e(TAG, "send failed: " + requestName, e);
			}
		}
		// 连接已断开：在连接线程上重新登录后再发送
		execute(new Runnable() {
			@Override
			public void run() {
				if (ensureLogin()) {
					try {
						connection.sendPacket(iq);
					} catch (Exception e) {
						Log.e(TAG, "send failed: " + iq.getPacketID(), e);
					}
				} else {
					Log.e(TAG, "not logged in, request dropped: " + iq.getPacketID());
				}
			}
		});
	}

	/** 自动登录：有保存的会员则发送登录请求，否则通知没有账号 */
	public void checkLogin() {
		String member = mLoginSharedPreferences.getString(LOGIN_PREFS_USERNAME, "");
		String memberPassword = mLoginSharedPreferences.getString(LOGIN_PREFS_PASSWORD, "");
		// With a stored member, a login request is sent using the current token; with no stored
		// member, NO_ACCOUNT_FOUND_ACTION is broadcast instead.
		if (!TextUtils.isEmpty(member) && !TextUtils.isEmpty(memberPassword)) {
			MemberResult memberResult = new MemberResult();
			memberResult.setMember(member);
			memberResult.setPassword(memberPassword);
			login(memberResult, getToken());
		} else {
			sendLocalBroadcast(TagUtil.NO_ACCOUNT_FOUND_ACTION);
		}
	}

	public void login(MemberResult memberResult, String token) {
		sendRequest(TagUtil.LOGIN, memberResult, token);
	}

	public void regist(MemberResult memberResult, String token) {
		sendRequest(TagUtil.REGIST, memberResult, token);
	}

	public void resYzm(YzmBean yzmBean, String token) {
		sendRequest(TagUtil.RES_YZM, yzmBean, token);
	}

	public void updateMobile(MemberBean memberBean, String token) {
		sendRequest(TagUtil.UPDATE_MOBILE, memberBean, token);
	}

	public void updatePassword(MemberResult memberResult, String token) {
		sendRequest(TagUtil.UPDATE_PASSWORD, memberResult, token);
	}

	public void getMessagelist(MemberBean memberBean, String token) {
		sendRequest(TagUtil.GET_MESSAGELIST, memberBean, token);
	}

	public void getListMerchant(ReqMerchantBean reqMerchantBean, String token) {
		sendRequest(TagUtil.GET_LIST_MERCHANT, reqMerchantBean, token);
	}

	public void searchOrder(String token) {
		// An empty map serializes to an empty JSON object, so the request carries only its name
		// and token.
		sendRequest(TagUtil.SEARCH_ORDER, new HashMap<String, String>(), token);
	}

	public void searchOrders(String token) {
		sendRequest(TagUtil.SEARCH_ORDERS, new HashMap<String, String>(), token);
	}

	public void getAD(AdPosition adPosition, String token) {
		sendRequest(TagUtil.SHOW_AD, adPosition, token);
	}

	public void getVersion(String type, String token) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("type", type);
		sendRequest(TagUtil.GET_VERSION, request, token);
	}

	public void getCompanyList(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_COMPANY_LIST, shopBean, token);
	}

	public void getStoreeval(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_STOREEVAL, shopBean, token);
	}

	public void addDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.ADD_DP, shopBean, token);
	}

	public void getDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_DP, shopBean, token);
	}

	public void deleteDp(ShopBean shopBean, String token) {
		sendRequest(TagUtil.DELETE_DP, shopBean, token);
	}

	public void getCategory(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_CATEGORY, shopBean, token);
	}

	public void getProductCategory(ShopBean shopBean, String token) {
		sendRequest(TagUtil.GET_PRODUCT_CATEGORY, shopBean, token);
	}

	public void getProductList(ReqRroductBean reqRroductBean, String token) {
		sendRequest(TagUtil.GET_PRODUCT_LIST, reqRroductBean, token);
	}

	public void getProductdetails(ReqProductdetail reqProductdetail, String token) {
		sendRequest(TagUtil.GET_PRODUCT_DETAILS, reqProductdetail, token);
	}

	public void addOrder(ReqOrderBean reqOrderBean, String token) {
		sendRequest(TagUtil.ADD_ORDER, reqOrderBean, token);
	}

	public void getAddress(MemberBean memberBean, String token) {
		sendRequest(TagUtil.GET_ADDRESS, memberBean, token);
	}

	public void getListOrderStatus(OrderBean orderBean, String token) {
		sendRequest(TagUtil.GET_LIST_ORDER_STATUS, orderBean, token);
	}

	public void getOrderDeail(OrderBean orderBean, String token) {
		sendRequest(TagUtil.GET_ORDER_DEAIL, orderBean, token);
	}

	public void updateOrder(OrderBean orderBean, String token) {
		sendRequest(TagUtil.UPDATE_ORDER, orderBean, token);
	}

	public void UpdateOrderStatus(OrderStatusBean orderStatusBean, String token) {
		sendRequest(TagUtil.UPDATE_ORDER_STATUS, orderStatusBean, token);
	}

	public void addEvaluation(EvaluationBean evaluationBean, String token) {
		sendRequest(TagUtil.ADD_EVALUATION, evaluationBean, token);
	}

	public void addFeedback(Feedback feedback, String token) {
		sendRequest(TagUtil.ADD_FEEDBACK, feedback, token);
	}
}
