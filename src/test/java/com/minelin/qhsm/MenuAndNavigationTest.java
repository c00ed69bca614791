/*
 * Drives the home screen's sliding menu and the ways screens close, under Robolectric: a guest
 * tapping menu rows, a stored member's menu header, and the back key, the action bar's home item,
 * ad-page swipes and the double back press on home. The static helpers section, tap, back and
 * swipe act on a given activity, and each one that triggers UI work idles the main looper so
 * posted work has run before the test asserts. Home screens come from HomeShopsTest.home(), and
 * tearDown clears shared state through HomeShopsTest.reset() after every test.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.fragment.LoginRegisterFragment;
import com.minelin.qhsm.fragment.MarketListFragment;
import com.minelin.qhsm.fragment.MyAccountFragment;
import com.minelin.qhsm.fragment.OrderSearchFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The left menu, and the way back: back key, home, swipe, double back. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndNavigationTest {

	@After
	public void tearDown() {
		// Runs after every test, failing ones included, so state left by one test cannot leak into
		// the next.
		HomeShopsTest.reset();
	}

	/**
	 * Returns the fragment now filling the content frame, or null when none has been added; tests
	 * check its type to learn which section the menu switched to.
	 */
	static Object section(MainSlidingActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Clicks the view with the given id and then idles the main looper, so fragment transactions
	 * and toasts posted by the click have happened before the caller asserts.
	 */
	static void tap(MainSlidingActivity home, int item) {
		home.findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a full back press, key down then key up, because Android's default back handling
	 * completes on the up event; idling afterwards makes a finish or a posted toast visible.
	 */
	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void guestMenuSwitchesSectionsAndAsksForLogin() {
		MainSlidingActivity home = HomeShopsTest.home();
		tap(home, R.id.title); // the place title opens the menu
		assertTrue(home.getSlidingMenu().isMenuShowing());
		// The menu's texts in layout order: the guest header lines first, then every row.
		assertEquals(Arrays.asList("登录/注册", "登录可享更多特权", "附近超市", "购物车", "我的订单", "我的收藏", "消息通知", "我的账户", "关于"),
				AppHost.texts(home.findViewById(R.id.menu_frame)));
		tap(home, R.id.layout_8);
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		// Reset so the next assertion can only pass if the second refused row posts its own toast.
		ShadowToast.reset();
		tap(home, R.id.layout_4);
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(section(home) instanceof MarketListFragment);
		assertTrue(home.findViewById(R.id.layout_1).isSelected()); // a guest's start, and the refused rows leave it
		// A guest may open row 3: it swaps in the order search section, closes the menu and moves
		// the selection from row 1 to row 3.
		tap(home, R.id.layout_3);
		assertTrue(section(home) instanceof OrderSearchFragment);
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertFalse(home.findViewById(R.id.layout_1).isSelected());
		assertTrue(home.findViewById(R.id.layout_3).isSelected());
		// getCurrent() returns the drawable for the row's current selected state, which must be a
		// ColorDrawable for the cast to succeed.
		assertEquals(home.getResources().getColor(R.color.btn_orange_pressed),
				((ColorDrawable) home.findViewById(R.id.layout_3).getBackground().getCurrent()).getColor());
		// Reopens the menu; for a guest, row 1 then leads to the login/register section rather
		// than back to the shop list.
		home.toggle();
		tap(home, R.id.layout_1);
		assertTrue(section(home) instanceof LoginRegisterFragment);
	}

	@Test
	public void memberMenuShowsUserAndPointsAndOpensAccount() {
		AppHost.storeMember("zhangsan", "123456");
		MainSlidingActivity home = HomeShopsTest.home();
		// The menu is opened only after login succeeds, so its header already shows the member's
		// name and points.
		AppHost.waitFor("member login", () -> MyApplication.getInstance().isLoginSuccess());
		home.toggle();
		// subList(0, 2) checks only the header: the user name, then the points line.
		assertEquals(Arrays.asList("zhangsan", "积分:120"), AppHost.texts(home.findViewById(R.id.menu_frame)).subList(0, 2));
		tap(home, R.id.layout_8);
		assertTrue(section(home) instanceof MyAccountFragment);
	}

	@Test
	public void backHomeAndSwipeCloseScreensDoubleBackLeavesHome() {
		MainSlidingActivity home = HomeShopsTest.home();
		Activity loc = LocationSettingTest.open(home);
		back(loc);
		assertTrue(loc.isFinishing());
		// A fresh location screen is opened because the first one is already finishing; the action
		// bar's home item must close it too.
		loc = LocationSettingTest.open(home);
		shadowOf(loc).clickMenuItem(android.R.id.home);
		assertTrue(loc.isFinishing());

		// the ad page: a swipe to the right closes it, one to the left does not
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp_myviewpager);
		// The banner is filled later, so the test waits for its first page before clicking it.
		AppHost.waitFor("ads", () -> banner.getChildCount() > 0);
		HomeShopsTest.page(banner).performClick();
		Activity ad = AppHost.next(home);
		// From x 250 to 50 is a leftward drag and must leave the ad page open; from 50 to 250 is
		// rightward and finishes it.
		swipe(ad, 250, 50);
		assertFalse(ad.isFinishing());
		swipe(ad, 50, 250);
		assertTrue(ad.isFinishing());

		// The first back on home only shows the exit hint; with the menu open, back closes the
		// menu, and the third press still finishes home, so the menu-closing press neither counted
		// as the second press nor erased the first.
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.toggle();
		back(home); // closes the menu only
		assertFalse(home.getSlidingMenu().isMenuShowing());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	/**
	 * Plays a horizontal drag at y 400 over 20 ms: down at fromX, one move halfway, up at toX; for
	 * 250 to 50 the move lands at 150. The last argument of obtain is the meta state, zero here.
	 */
	static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
	}
}
