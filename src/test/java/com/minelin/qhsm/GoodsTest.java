/*
 * Walks through a shop's goods screen, goods details and shop details against the AppHost test
 * server, and holds static helpers that CartTest and OrderSubmitTest reuse. openShop turns the
 * first-run guide off, stores a member if one is given, starts the server and service, builds the
 * home activity and taps the named shop to reach its goods list. The other helpers act like a
 * finger: taps that climb to a clickable parent, item clicks sent through the owning list, raw
 * touch sequences that pull up or down, and lookups by content description. The static home field
 * is shared between the helpers, and reset must run after each test to stop the server.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.ShopBean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.MyPackageActivity;
import com.minelin.qhsm.activity.ShopDetailsActivity;
import com.minelin.qhsm.utils.MSharePrefsUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shop goods, goods details and shop details; the helpers CartTest and OrderSubmitTest share. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	static Activity home;

	@After
	public void tearDown() {
		reset();
	}

	/**
	 * The null check lets reset run even when the test never started a server.
	 */
	static void reset() {
		if (AppHost.server != null) {
			AppHost.server.stop();
		}
		home = null;
	}

	/** Home screen (with the member logged in when given), tap the shop: its goods list. */
	static Activity openShop(String shop, String... member) {
		Context app = RuntimeEnvironment.getApplication();
		// Stores the first-guide flag as false so the home screen opens without its guide.
		MSharePrefsUtils.storePrefs("perfs_is_first_guide", false, app);
		// member is either empty or a name followed by a password; only member[0] and member[1]
		// are read.
		if (member.length > 0) {
			AppHost.storeMember(member[0], member[1]);
		}
		AppHost.startServer();
		AppHost.startService();
		home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		if (member.length > 0) {
			// Only with a member: the login must finish before the shop is tapped.
			AppHost.waitFor("member login", () -> MyApplication.getInstance().isLoginSuccess());
		}
		AppHost.waitFor("shop list", () -> AppHost.viewWithText(home, shop) != null);
		clickable(AppHost.viewWithText(home, shop)).performClick();
		Activity goods = AppHost.next(home);
		AppHost.waitFor("goods", () -> AppHost.viewWithText(goods, "可乐 330ml") != null);
		AppHost.settle(200);
		return goods;
	}

	/** The view or the nearest parent that reacts to a tap. */
	static View clickable(View v) {
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	static View row(Activity a, String text) {
		return clickable(AppHost.viewWithText(a, text));
	}

	/** Taps a row of a list view (its tap goes through the list). */
	static void tapRow(View row) {
		// performClick on the row would not reach the list's item listener, so the row is found
		// and the click is sent through the AdapterView with its position and id.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	static View viewWithDesc(View v, String desc) {
		// String.valueOf turns a missing description into the text "null", so a view without a
		// description never matches a real one.
		if (desc.equals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		// Searches depth first, with children in order, so the first match in tree order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = viewWithDesc(((ViewGroup) v).getChildAt(i), desc);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the positive button of the dialog on top. */
	static void ok() {
		((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that whatever the button posted has run before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void plus(Activity goods, String product, int times) {
		View plus = row(goods, product).findViewById(R.id.image_plus);
		for (int i = 0; i < times; i++) {
			if (plus.isEnabled()) { // as a finger: a disabled "+" takes no tap
				plus.performClick();
			}
		}
		AppHost.settle(300);
	}

	/** A finger pulling the view up. */
	private static void pullUp(View v) {
		// All events share the down time t, and y moves from 900 up to 300 in steps of 50: 13 move
		// events make a drag of 600 pixels.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
		for (int y = 900; y >= 300; y -= 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	/** A finger pulling a list down from its top. */
	static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Event times grow with y (t+150 up to t+900, then the up at t+1000), so the 800-pixel
		// drag from y 100 to 900 also has a duration.
		for (int y = 150; y <= 900; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** Offline, a pull of the screen's list ends with the warning, not with the indicator left spinning. */
	static PullToRefreshListView pullOffline(Activity a) {
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(android.R.id.list);
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pullDown(pull);
		AppHost.expectToast(a.getString(R.string.network_conn_failed));
		assertFalse(pull.isRefreshing());
		return pull;
	}

	/** Pulls the goods list down: it reloads page 1 as chosen; waits for the answer. */
	private static void reload(Activity goods) {
		PullToRefreshListView list = (PullToRefreshListView) goods.findViewById(android.R.id.list);
		pullDown(list);
		// Checked right after the gesture, to show that the refresh started and was not skipped.
		assertTrue(list.isRefreshing());
		AppHost.waitFor("reloaded", () -> !list.isRefreshing());
		AppHost.settle(200);
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void shopGoods() {
		Activity goods = openShop("福田便利超市");
		assertTrue(AppHost.texts(goods).containsAll(Arrays.asList("福田便利超市", "满20元免费配送，夜间23点前下单当晚送达",
				"累计销售:320", "￥3.00", "￥20元起送", "0.00")));

		// all 12 goods came on page 1: pulling up at the end asks for page 2, which is empty
		pullUp(goods.findViewById(android.R.id.list));
		AppHost.waitFor("page 2", () -> "已加载到底部".equals(ShadowToast.getTextOfLatestToast()));

		// "+" adds to the cart (running total, fly animation, the cart bar plays while it holds goods) up to the stock
		View bar = goods.findViewById(R.id.bottom_layout);
		// While the cart is empty, the bar has no animation.
		assertNull(bar.getAnimation());
		row(goods, "可乐 330ml").findViewById(R.id.image_plus).performClick();
		assertNotNull(goods.getWindow().getDecorView().findViewById(Integer.MAX_VALUE)); // the fly animation's layer
		plus(goods, "可乐 330ml", 1);
		// Once goods are in the cart, the bar's animation repeats without end.
		assertEquals(Animation.INFINITE, bar.getAnimation().getRepeatCount());
		plus(goods, "纯净水 1.5L", 3);
		assertEquals("15.00", ((TextView) goods.findViewById(R.id.tv_org_price)).getText().toString());
		assertEquals("2", ((TextView) row(goods, "可乐 330ml").findViewById(R.id.goods_count)).getText().toString());
		assertEquals(2, MyApplication.getInstance().getMasterDBService().queryProductById(CartTest.product(null, "1008", null, null, null, null)));
		// The water's "+" is off after three taps and the pie's without any tap, since each has
		// reached its stock.
		assertFalse(row(goods, "纯净水 1.5L").findViewById(R.id.image_plus).isEnabled());
		assertFalse(row(goods, "巧克力派 6枚").findViewById(R.id.image_plus).isEnabled());
		assertNull(goods.getWindow().getDecorView().findViewById(Integer.MAX_VALUE)); // each layer goes after its flight

		// category popup: first level (empty classes left out), second level, then all goods again
		AppHost.viewWithText(goods, "所有商品").performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.waitFor("categories", () -> AppHost.viewWithText(pop, "零食(4)") != null);
		// Classes with no goods are left out of the popup.
		assertNull(AppHost.viewWithText(pop, "日用(0)"));
		tapRow(AppHost.viewWithText(pop, "饮料(8)"));
		AppHost.waitFor("second level", () -> AppHost.viewWithText(pop, "碳酸饮料(3)") != null);
		tapRow(AppHost.viewWithText(pop, "饮用水(2)"));
		// The class filter replaced the list, so the cola, which is outside the chosen class, is
		// gone.
		AppHost.waitFor("class goods", () -> AppHost.viewWithText(goods, "可乐 330ml") == null);
		AppHost.settle(200);
		assertNotNull(AppHost.viewWithText(goods, "矿泉水 550ml"));
		// The chosen class's label now stands on the category button, which is tapped below to
		// reopen the popup.
		assertNotNull(AppHost.viewWithText(goods, "饮用水(2)"));

		// keyword search in the action bar, over the whole shop, also when pulled down again
		viewWithDesc(goods.getWindow().getDecorView(), "搜索").performClick();
		((EditText) goods.findViewById(R.id.et)).setText("汽水");
		goods.findViewById(R.id.search).performClick();
		AppHost.waitFor("found", () -> AppHost.viewWithText(goods, "矿泉水 550ml") == null
				&& AppHost.viewWithText(goods, "橙味汽水 330ml") != null);
		// The search keyword stays in force across the pull-to-reload.
		reload(goods);
		assertNotNull(AppHost.viewWithText(goods, "橙味汽水 330ml"));

		// all goods again: the search no longer applies, also when pulled down again
		AppHost.viewWithText(goods, "饮用水(2)").performClick();
		View pop2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.waitFor("categories", () -> AppHost.viewWithText(pop2, "饮料(8)") != null);
		// This entry reacts to its own click listener, so it is tapped directly and not through
		// the list.
		clickable(AppHost.viewWithText(pop2, "所有商品")).performClick();
		AppHost.waitFor("all goods", () -> AppHost.viewWithText(goods, "薯片 70g") != null);
		reload(goods);
		assertNotNull(AppHost.viewWithText(goods, "薯片 70g"));

		// the bottom bar opens this shop's cart, the button beside the categories the shop's details
		goods.findViewById(R.id.bottom_layout).performClick();
		Intent cart = shadowOf(goods).getNextStartedActivity();
		assertEquals(MyPackageActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("1", cart.getStringExtra("shopID"));
		AppHost.viewWithText(goods, "商店详情").performClick();
		Intent shop = shadowOf(goods).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", ((ShopBean) shop.getSerializableExtra("intent_obj_ShopDetails")).getShopId());

		// back from the cart, emptied there: the bar stops
		MyApplication.getInstance().getMasterDBService().deleteProductList("1");
		// The activity's own Instrumentation, taken by reflection, runs pause and resume as a
		// return from the cart screen would.
		Instrumentation host = ReflectionHelpers.getField(goods, "mInstrumentation");
		host.callActivityOnPause(goods);
		host.callActivityOnResume(goods);
		// On resume the activity sees the emptied cart and removes the bar's animation.
		assertNull(bar.getAnimation());
	}

	@Test
	public void goodsDetails() {
		Activity goods = openShop("福田便利超市");
		row(goods, "可乐 330ml").performClick();
		Activity details = AppHost.next(goods);
		AppHost.waitFor("details", () -> AppHost.viewWithText(details, "出品商:华南饮料厂") != null);
		assertTrue(AppHost.texts(details).containsAll(Arrays.asList("名称：可乐 330ml", "品牌: 可乐", "规格: 330ml",
				"进/出口: 国产", "商品详情: \n经典口味碳酸饮料")));
	}

	@Test
	public void shopDetails() {
		// Opened as a logged-in member, whose favourites the server keeps, so the add can be
		// checked there.
		Activity goods = openShop("福田便利超市", "lisi", "abc123");
		AppHost.viewWithText(goods, "商店详情").performClick();
		Activity shop = AppHost.next(goods);
		AppHost.waitFor("ratings", () -> AppHost.viewWithText(shop, "商品齐全，配送及时") != null);
		assertTrue(AppHost.texts(shop).containsAll(Arrays.asList("福田便利超市", "营业中", "07:00 - 23:00", "8.6",
				"20.00", "0.00", "深圳市福田区福华路88号", "社区便利超市，饮料零食日用一应俱全", "lisi", "评分：5分")));

		View favourite = viewWithDesc(shop.getWindow().getDecorView(), "Favorite");
		favourite.performClick();
		AppHost.waitFor("added", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AppHost.server.member("lisi").favourites.contains("1"));
		// A second tap on the same shop is answered with the already-favourite toast.
		favourite.performClick();
		AppHost.waitFor("already", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

		viewWithDesc(shop.getWindow().getDecorView(), "联系商家").performClick();
		// Only the confirm dialog's positive button starts the dial intent.
		ok();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-83000001", dial.getDataString());
	}
}
