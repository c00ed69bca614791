/*
 * Runs the app's start in Robolectric against AppHost's server. Each test starts that server and
 * then creates NotificationService through AppHost, whose login ends in the
 * ACTION_XMPP_LOGIN_SUCCESS broadcast. The server must be up before the service starts, and any
 * prefs the login should see must be written before startService. Results are read from the prefs,
 * the XMPP manager, the server's online list and the activities that get started.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.minelin.qhsm.activity.GuideActivity;
import com.minelin.qhsm.activity.MainActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.XMPPManager;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (XMPP login, then guide or home) and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartAndGuideTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		AppHost.server.stop();
	}

	@Test
	public void firstRunLogsInAGuestThenOpensTheGuide() {
		// No step of this test has run yet, so this request to start the service was made while
		// the application was created; Robolectric only records it, and AppHost.startService
		// creates the service below.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		AppHost.startServer();
		// MainActivity first, as on a cold start: it waits for the service's login broadcast
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.startService();
		awaitLoginBroadcast();
		// No account is stored on a first run, so the login used a guest account whose name is
		// kept under this key; assertTrue prints that name if the prefix check fails.
		String guest = MSharePrefsUtils.getStringPrefs(XMPPManager.PREFS_XMPP_GUEST_USERNAME, app);
		assertTrue(guest, guest.startsWith(TagUtil.GUEST_TYPE_START));
		assertEquals(guest, NotificationService.getmXMPPManager().getUsername());
		assertTrue(AppHost.server.isOnline(guest));
		assertEquals(GuideActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterRunLogsInTheStoredMemberThenOpensHome() {
		// Written before the service starts, so its login finds this member instead of making a
		// guest; the guide flag set to false leads the start to home.
		NotificationService.getmXMPPManager().getmLoginSharedPreferences().edit()
				.putString("userName", "zhangsan").putString("passWord", "123456").commit();
		MSharePrefsUtils.storePrefs(MainActivity.PREFS_IS_FIRST_GUIDE, false, app);
		AppHost.startServer();
		AppHost.startService();
		awaitLoginBroadcast();
		assertEquals("zhangsan", NotificationService.getmXMPPManager().getUsername());
		assertTrue(AppHost.server.isOnline("zhangsan"));
		// A member login stores no guest name: the pref reads as the empty string.
		assertEquals("", MSharePrefsUtils.getStringPrefs(XMPPManager.PREFS_XMPP_GUEST_USERNAME, app));
		// already logged in: MainActivity asks the service to announce the login again
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MainSlidingActivity.class.getName(), nextStarted(main).getComponent()
				.getClassName());
	}

	@Test
	public void guideLastPageStoresTheFlagAndOpensTheShops() {
		AppHost.startServer();
		AppHost.startService();
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertTrue(AppHost.texts(guide).contains("附近超市，一查便知"));
		assertNull(AppHost.viewWithText(guide, "立即体验"));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps straight to the last page; idle() runs the work the pager posted on the main
		// looper, so the button exists before it is searched for.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.viewWithText(guide, "立即体验").performClick();
		// The default passed is true, so reading false proves the click stored the flag.
		assertFalse(MSharePrefsUtils.getBooleanPrefs(MainActivity.PREFS_IS_FIRST_GUIDE, app, true));
		assertTrue(guide.isFinishing());
		Activity home = AppHost.next(guide);
		assertTrue(home instanceof MainSlidingActivity);
		AppHost.waitFor("the shop list", () -> AppHost.viewWithText(home, "福田便利超市") != null);
	}

	/** XMPPManager announces the finished login (after it took the account's name). */
	static void awaitLoginBroadcast() {
		// Scans every broadcast the application sent since the test began, so a login broadcast
		// sent before this call still counts.
		AppHost.waitFor("ACTION_XMPP_LOGIN_SUCCESS", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream()
				.anyMatch(i -> TagUtil.ACTION_XMPP_LOGIN_SUCCESS.equals(i.getAction())));
	}

	/** The activity started by from, letting the splash delay pass. */
	private static Intent nextStarted(Activity from) {
		// Each check moves the main looper's clock on by 200 ms, so a start the activity delays
		// (its splash) fires after enough checks; peek leaves the intent queued, and
		// getNextStartedActivity below removes it.
		AppHost.waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(from).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
