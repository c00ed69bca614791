/*
 * Starts the home screen on a first start, with the test server and notification service running,
 * and drives the login/register section. It covers registering with an SMS code, both forms' field
 * checks, login with and without auto-login, skipping, and automatic login at start. A success is
 * checked in several places at once: the section switch, the toast, stored prefs, the server's
 * online list, the XMPP manager's user name and the cached login result. startHome creates home
 * for each test, and the helpers type into and click views of that one activity.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.RegisterAgreementActivity;
import com.minelin.qhsm.fragment.LoginRegisterFragment;
import com.minelin.qhsm.fragment.MarketListFragment;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.util.TagUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and login, and the checks of both forms. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created by startHome in every test; all helpers act on it.
	 */
	private MainSlidingActivity home;

	@After
	public void tearDown() {
		AppHost.server.stop();
	}

	@Test
	public void registerGetsCodeCreatesMemberAndLogsIn() {
		openLoginScreen();
		click(R.id.register_xy);
		Activity agreement = AppHost.next(home);
		assertTrue(agreement instanceof RegisterAgreementActivity);
		// The agreement link opens a screen whose web view loads TagUtil.LICENSE_WEB_URL.
		assertEquals(TagUtil.LICENSE_WEB_URL,
				shadowOf((android.webkit.WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());

		fillRegister("wangwu", "wang12", "wang12", "13700137000");
		click(R.id.get_validate_code);
		AppHost.expectToast("验证码已发送至您的号码");
		TextView codeButton = (TextView) home.findViewById(R.id.get_validate_code);
		// Once the code is sent the button is disabled and counts down; the pattern accepts a
		// number from 0 to 69.
		AppHost.waitFor("countdown", () -> !codeButton.isEnabled()
				&& codeButton.getText().toString().matches("[1-6]?\\d"));
		// The code is read from the server's record for this phone.
		type(R.id.validate_code, AppHost.server.lastCode("13700137000"));
		click(R.id.register);

		AppHost.waitFor("shop list", () -> content() instanceof MarketListFragment);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700137000", AppHost.server.member("wangwu").mobile);
		AppHost.waitFor("member online", () -> AppHost.server.isOnline("wangwu"));
		assertEquals("wangwu", NotificationService.getmXMPPManager().getUsername());
		assertEquals("wangwu", MyApplication.getInstance().getCacheBean().getLoginResult()
				.getMemberResult().getUsername());
		// Registering also keeps the password in login_prefs.
		assertEquals("wang12", app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("passWord", ""));
	}

	@Test
	public void registerFormChecksAndServerAnswers() {
		openLoginScreen();
		// the code button runs the form's checks (without the code)
		String[][] cases = {
				{"", "abc123", "abc123", "13700137000", "请输入用户名"},
				{"王五", "abc123", "abc123", "13700137000", "用户名不能包含中文"},
				{"wang wu", "abc123", "abc123", "13700137000", "用户名不能包含空格"},
				{"wangwu", "密码abc123", "abc123", "13700137000", "密码不能包含中文"},
				{"wangwu", "abc 123", "abc 123", "13700137000", "密码中不能包含空格"},
				{"wangwu", "abc12", "abc12", "13700137000", "请输入6至10位密码"},
				{"wangwu", "abc1234567x", "abc1234567x", "13700137000", "请输入6至10位密码"},
				{"wangwu", "abc123", "abc124", "13700137000", "密码不一致"},
				{"wangwu", "abc123", "abc123", "1370013700", "请输入正确的手机号码"}};
		// Each case holds username, password, confirm, phone and the expected toast; passwords of
		// 5 and 11 characters fail the 6 to 10 length rule.
		for (String[] c : cases) {
			fillRegister(c[0], c[1], c[2], c[3]);
			click(R.id.get_validate_code);
			// The assertion message names the failing case.
			assertEquals(c[0] + "/" + c[1] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
		}
		fillRegister("wangwu", "abc123", "abc123", "13700137000");
		((CheckBox) home.findViewById(R.id.check)).setChecked(false);
		// An unticked agreement blocks the code request too.
		click(R.id.get_validate_code);
		assertEquals("请选择注册协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) home.findViewById(R.id.check)).setChecked(true);
		// Register with no code is refused before any request, and lastCode being null shows the
		// server never issued a code for this phone.
		click(R.id.register);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.server.lastCode("13700137000"));

		// the server's answers (the button takes one tap in 2.5 s)
		type(R.id.validate_code, "000000");
		// Waits out the button's guard since the previous tap.
		pauseForButton();
		click(R.id.register);
		AppHost.expectToast("无效的验证码");
		// A name the server already holds, with this phone, is refused, and the section stays on
		// login/register with no new member created.
		fillRegister("ZhangSan", "abc123", "abc123", "13700137000");
		pauseForButton();
		click(R.id.register);
		AppHost.expectToast("账号已被注册或手机号已存在");
		assertTrue(content() instanceof LoginRegisterFragment);
		assertNull(AppHost.server.member("wangwu"));
	}

	@Test
	public void loginAsMemberFromNotLoggedInDialog() {
		openLoginScreen();
		login("zhangsan", "123456", true);

		AppHost.waitFor("shop list", () -> content() instanceof MarketListFragment);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The default false means the assertion fails if the flag was never written.
		assertTrue(MSharePrefsUtils.getBooleanPrefs("prefs_is_auto_login", app, false));
		assertEquals("zhangsan", app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("userName", ""));
		AppHost.waitFor("member online", () -> AppHost.server.isOnline("zhangsan"));
		assertEquals("zhangsan", NotificationService.getmXMPPManager().getUsername());
		assertEquals("zhangsan", ((TextView) home.findViewById(R.id.user_tv1)).getText().toString());
	}

	@Test
	public void loginWithAutoLoginUntickedIsNotKept() {
		openLoginScreen();
		login("zhangsan", "123456", false);
		AppHost.waitFor("member online", () -> AppHost.server.isOnline("zhangsan"));
		AppHost.waitFor("shop list", () -> content() instanceof MarketListFragment);
		// The default true means this passes only if false was actually stored.
		assertFalse(MSharePrefsUtils.getBooleanPrefs("prefs_is_auto_login", app, true));
	}

	/** The next start: XMPP as the stored member, the member login asked for; again unticked. */
	@Test
	public void storedMemberWithoutAutoLoginLogsInUnticked() {
		AppHost.storeMember("zhangsan", "123456");
		MSharePrefsUtils.storePrefs("prefs_is_auto_login", false, app);
		openLoginScreen();
		// At start XMPP already connects as the stored member, yet the not-logged-in dialog still
		// appears and the form login is needed.
		assertEquals("zhangsan", NotificationService.getmXMPPManager().getUsername());
		login("zhangsan", "123456", false);
		AppHost.waitFor("shop list", () -> content() instanceof MarketListFragment);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(MSharePrefsUtils.getBooleanPrefs("prefs_is_auto_login", app, true));
	}

	@Test
	public void loginFormChecksWrongPasswordAndSkip() {
		openLoginScreen();
		AppHost.viewWithText(home, "登录").performClick();
		click(R.id.login);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// With a name filled in the name check passes, so the password check fires next.
		type(R.id.username, "zhangsan");
		pauseForButton();
		click(R.id.login);
		assertEquals("请输入6至10位密码", ShadowToast.getTextOfLatestToast());
		type(R.id.password, "654321");
		pauseForButton();
		click(R.id.login);
		// A wrong password leaves the app logged out.
		AppHost.expectToast("账号和密码错误，请重新输入。");
		assertFalse(MyApplication.getInstance().isLoginSuccess());

		// The skip button goes to the shop list as a guest.
		click(R.id.jump);
		AppHost.waitFor("shop list", () -> content() instanceof MarketListFragment);
		assertFalse(MyApplication.getInstance().isLoginSuccess());
	}

	@Test
	public void autoLoginAtStart() {
		AppHost.storeMember("lisi", "abc123");
		startHome();
		AppHost.waitFor("member login", () -> MyApplication.getInstance().isLoginSuccess());
		assertEquals("10002", MyApplication.getInstance().getCacheBean().getLoginResult()
				.getMemberResult().getUserId());
		AppHost.waitFor("menu header", () -> "lisi".equals(
				((TextView) home.findViewById(R.id.user_tv1)).getText().toString()));
		assertEquals("lisi", NotificationService.getmXMPPManager().getUsername());
		// An automatic login at start shows no not-logged-in dialog.
		assertNull(notLoggedInDialog());
	}

	// ---------------------------------------------------------------- helpers

	private void startHome() {
		// Stores the first-guide pref as false and starts the server and service before home is
		// built, so home can reach them during setup.
		MSharePrefsUtils.storePrefs("perfs_is_first_guide", false, app);
		AppHost.startServer();
		AppHost.startService();
		home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
	}

	/** A first start without a member: the not-logged-in dialog, "去登录" opens the login screen. */
	private void openLoginScreen() {
		startHome();
		// Accepting the dialog opens the login section; startup toasts are then cleared so later
		// checks see only the test's own.
		AlertDialog dialog = notLoggedInDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof LoginRegisterFragment);
		ShadowToast.reset();
	}

	private AlertDialog notLoggedInDialog() {
		// Searches every dialog shown so far for one still showing with a 去登录 button; returns null
		// when none matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppHost.viewWithText(d.getWindow().getDecorView(), "去登录") != null) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private Object content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The login tab, the auto-login box as given (ticked at first), name, password, the login button. */
	private void login(String username, String password, boolean autoLogin) {
		// Switches to the login tab by its text before filling the fields.
		AppHost.viewWithText(home, "登录").performClick();
		((CheckBox) home.findViewById(R.id.auto_login)).setChecked(autoLogin);
		type(R.id.username, username);
		type(R.id.password, password);
		click(R.id.login);
	}

	private void fillRegister(String username, String password, String confirm, String phone) {
		type(R.id.r_username, username);
		type(R.id.r_password, password);
		type(R.id.confirm_password, confirm);
		type(R.id.phone, phone);
	}

	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
	}

	private void click(int id) {
		// Clears the last toast before clicking so a check cannot pass on an older one.
		ShadowToast.reset();
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** The login and register buttons ignore a second tap within 2.5 s (real time). */
	private static void pauseForButton() {
		try {
			// Sleeps 2600 ms in real time, 100 ms past the 2.5 s guard, since the guard is
			// measured in real time; an interrupt is re-flagged on the thread.
			Thread.sleep(2600);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
