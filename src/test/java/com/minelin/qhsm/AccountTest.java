/*
 * Robolectric tests for the forgotten-password reset and the my-account screen, driving the real
 * activities against the local shop server through AppHost. startHome sets the guide preference,
 * starts the server and the notification service, then builds the home activity, so a member
 * stored before the call logs in automatically. click resets the toast shadow and idles the main
 * looper, so each expectToast sees only the toast raised by that click.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.minelin.qhsm.activity.ChangePoneNumberActivity;
import com.minelin.qhsm.activity.ForgetPasswordActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.fragment.MarketListFragment;
import com.minelin.qhsm.fragment.MyAccountFragment;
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

/** Forgot password, and my account: data, change phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MainSlidingActivity home;

	@After
	public void tearDown() {
		AppHost.server.stop();
	}

	@Test
	public void forgotPasswordSetsNewPasswordWithCode() {
		startHome();
		// Presses the positive button of any showing dialog that offers a login, so the home
		// screen's login row can be reached.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && AppHost.viewWithText(d.getWindow().getDecorView(), "去登录") != null) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.viewWithText(home, "登录").performClick();
		click(home, R.id.forget_pass);
		Activity forget = AppHost.next(home);
		assertTrue(forget instanceof ForgetPasswordActivity);

		type(forget, R.id.phone, "13600136000");
		type(forget, R.id.validate_code, "123456");
		type(forget, R.id.new_password, "lisi99");
		type(forget, R.id.confirm_password, "lisi99");
		click(forget, R.id.update_password);
		// The first number belongs to no member, so the reset is refused with the not-registered
		// toast.
		AppHost.expectToast("该手机号未注册");

		type(forget, R.id.phone, "13900139000");
		click(forget, R.id.get_validate_code);
		AppHost.expectToast("验证码已发送至您的号码");
		// A code has now been sent, but the typed one still differs from it, so the reset fails
		// and the stored password stays as it was.
		click(forget, R.id.update_password);
		AppHost.expectToast("验证码错误");
		assertEquals("abc123", AppHost.server.member("lisi").password);

		// The server's last code for this number is the one that succeeds; the activity then
		// finishes with RESULT_OK and the new password is stored.
		type(forget, R.id.validate_code, AppHost.server.lastCode("13900139000"));
		click(forget, R.id.update_password);
		AppHost.expectToast("密码修改成功");
		assertTrue(forget.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		assertEquals("lisi99", AppHost.server.member("lisi").password);
	}

	@Test
	public void myAccountChangesPhoneAndLogsOut() {
		AppHost.storeMember("zhangsan", "123456");
		startHome();
		// The automatic login from the stored credentials completes through server replies, so it
		// is awaited rather than assumed.
		AppHost.waitFor("member login", () -> MyApplication.getInstance().isLoginSuccess());
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, "我的账户").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof MyAccountFragment);
		assertTrue(AppHost.texts(home).containsAll(java.util.Arrays.asList("用户名：zhangsan",
				"手机号：13800138000", "积分：" + AppHost.server.member("zhangsan").jf)));

		click(home, R.id.change_phone);
		// The started intent is kept so that the result can be handed back to home below, as
		// Android would do on return.
		Intent started = shadowOf(home).getNextStartedActivity();
		Activity change = AppHost.launch(started);
		assertTrue(change instanceof ChangePoneNumberActivity);
		type(change, R.id.phone, "13700137000");
		click(change, R.id.get_validate_code);
		AppHost.expectToast("验证码已发送至您的号码");
		type(change, R.id.validate_code, "000000");
		click(change, R.id.change_number);
		AppHost.expectToast("验证码不正确或已过期");
		// the code goes to the member's current mobile
		type(change, R.id.validate_code, AppHost.server.lastCode("13800138000"));
		click(change, R.id.change_number);
		AppHost.expectToast("手机号修改成功");
		assertTrue(change.isFinishing());
		assertEquals("13700137000", AppHost.server.member("zhangsan").mobile);
		// Delivering the change activity's result to home is what must refresh the phone line
		// shown on the account screen.
		shadowOf(home).receiveResult(started, shadowOf(change).getResultCode(),
				shadowOf(change).getResultIntent());
		assertTrue(AppHost.texts(home).contains("手机号：13700137000"));

		click(home, R.id.logout);
		AppHost.expectToast("已退出登录");
		assertTrue(content() instanceof MarketListFragment);
		assertFalse(MyApplication.getInstance().isLoginSuccess());
		// Logout must clear the saved user name and the auto-login flag, reconnect XMPP under a
		// guest-prefixed name, and end the member's presence on the server.
		assertEquals("", app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).getString("userName", ""));
		assertFalse(MSharePrefsUtils.getBooleanPrefs("prefs_is_auto_login", app, true));
		assertTrue(NotificationService.getmXMPPManager().getUsername().startsWith(TagUtil.GUEST_TYPE_START));
		AppHost.waitFor("member offline", () -> !AppHost.server.isOnline("zhangsan"));
	}

	private void startHome() {
		// The guide flag is stored as false before the home activity is built.
		MSharePrefsUtils.storePrefs("perfs_is_first_guide", false, app);
		AppHost.startServer();
		AppHost.startService();
		home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
	}

	private Object content() {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
