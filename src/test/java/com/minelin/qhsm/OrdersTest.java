/*
 * Logs a member in, opens the orders list from the menu, and drives order details screens launched
 * as Android would, from a parcelled copy of the start intent. open and launch keep the last
 * launch intent and ActivityController in fields. back uses both to tear down the details screen
 * and deliver its parcelled result to the list, so each back must follow the launch it closes.
 * Details actions go through a confirm dialog to the test server, whose order records are read to
 * check the type and bs fields they change.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.com.dorbebex.qianhong.bean.OrderBean;

import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.OrderDetialsActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The orders list and the order details, and the order state rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	private MainSlidingActivity home;
	/**
	 * The intent the list last started for a result; launching it again gives a second, stale
	 * details screen for the same order.
	 */
	private Intent opened;
	/**
	 * Controller of the most recently launched details screen; back runs its remaining lifecycle.
	 */
	private ActivityController<OrderDetialsActivity> shown;

	@After
	public void tearDown() {
		AppHost.server.stop();
	}

	@Test
	public void listTabsOpenDetails() {
		openOrders();
		List<String> all = AppHost.texts(home);
		assertTrue(all.containsAll(List.of("订单号：2024052020001", "备货中", "订单号：2024051920002", "配送中",
				"订单号：2024051520003", "交易成功", "总金额：38.40", "共3件商品")));
		// Each tab must narrow the list to exactly its one order, so the filtered rows are
		// compared with equals.
		String[][] tabs = {{"备货中", "2024052020001"}, {"配送中", "2024051920002"}, {"待评价", "2024051520003"}};
		for (String[] tab : tabs) {
			AppHost.viewWithText(home, tab[0]).performClick();
			AppHost.waitFor(tab[0], () -> orderRows().equals(List.of("订单号：" + tab[1])));
		}
		Activity details = open("2024051520003");
		AppHost.waitFor("goods", () -> AppHost.viewWithText(details, "东北大米 5kg") != null);
		assertTrue(AppHost.texts(details).containsAll(List.of("莲花山粮油店", "交易成功", "评价", "挂面 1kg",
				"2 x ￥8.50", "总金额：￥64.90", "红荔路30号1栋302")));

		GoodsTest.pullOffline(home);
	}

	@Test
	public void callCompleteRateAndResultBack() {
		openOrders();
		Activity details = open("2024051920002");
		// Calling the shop asks for confirmation first, then starts a dial intent with the shop's
		// number.
		tap(details, "联系商家");
		confirm();
		assertEquals("tel:0755-83000002", shadowOf(details).getNextStartedActivity().getData().toString());
		// Completing moves the server's order type to 6; rating then sets bs to 0 and removes the
		// rating button from the screen.
		tap(details, "完成");
		confirm();
		AppHost.expectToast("完成订单成功");
		assertEquals("6", AppHost.server.order("20002").type);
		tap(details, "评价");
		AlertDialog rating = (AlertDialog) AppHost.dialog();
		((RatingBar) rating.findViewById(R.id.dialog_rating_bar)).setRating(4);
		((EditText) rating.findViewById(R.id.dialog_rating_content)).setText("水果新鲜");
		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.expectToast("评论成功");
		assertEquals("0", AppHost.server.order("20002").bs);
		assertNull(AppHost.viewWithText(details, "评价"));
		back(details);
		// The list only learns of the rating through the result that back delivers.
		AppHost.waitFor("row rated", () -> row("2024051920002").contains("已评价"));
	}

	/** Cancel: a prepared order is cancelled; a stale screen of it gets "3" and closes as cancelled. */
	@Test
	public void cancelOnceThenStateChanged() {
		openOrders();
		Activity details = open("2024052020001");
		tap(details, "取消");
		confirm();
		AppHost.expectToast("订单取消成功");
		// Cancelling sets the server's type to 7.
		assertEquals("7", AppHost.server.order("20001").type);
		back(details);
		AppHost.waitFor("row cancelled", () -> row("2024052020001").contains("已取消"));
		// A second screen built from the kept intent still holds the order's old state, so its
		// cancel is refused; it finishes and returns a bean whose type is 7.
		Activity stale = launch(opened);
		tap(stale, "取消");
		confirm();
		AppHost.expectToast("该订单状态已改变，无法执行此操作");
		assertTrue(stale.isFinishing());
		assertEquals("7", ((OrderBean) shadowOf(stale).getResultIntent().getSerializableExtra("orderbean_result")).getType());
	}

	/** The server refuses what the order's state no longer allows: cancel once shipped, complete or rate twice. */
	@Test
	public void refusedWhenStateMoved() {
		openOrders();
		Activity details = open("2024052020001");
		// Shipping between opening and tapping makes the cancel fail, and the order is left at
		// type 1.
		AppHost.server.shipOrder("20001");
		tap(details, "取消");
		confirm();
		AppHost.expectToast("订单取消失败");
		assertEquals("1", AppHost.server.order("20001").type);
		back(details);
		// Each step is an order number, the button and the toast's stem: the first tap succeeds,
		// and a stale relaunch repeating it gets the failure toast.
		for (String[] step : new String[][] {{"2024051920002", "完成", "完成订单"}, {"2024051520003", "评价", "评论"}}) {
			details = open(step[0]);
			tap(details, step[1]);
			confirm();
			AppHost.expectToast(step[2] + "成功");
			back(details);
			Activity stale = launch(opened);
			tap(stale, step[1]);
			confirm();
			AppHost.expectToast(step[2] + "失败");
		}
		// The refused second rating left bs at 0.
		assertEquals("0", AppHost.server.order("20003").bs);
	}

	private void openOrders() {
		home = AppHost.memberHome("zhangsan", "123456");
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, "我的订单").performClick();
		// This member is expected to have three orders.
		AppHost.waitFor("orders", () -> orderRows().size() == 3);
	}

	private List<String> orderRows() {
		return AppHost.texts(home).stream().filter(t -> t.startsWith("订单号：")).toList();
	}

	/**
	 * Walks up the parents from the order-number text to its enclosing root_layout row; the text
	 * must sit inside such a row.
	 */
	private View rowView(String sn) {
		View v = AppHost.viewWithText(home, "订单号：" + sn);
		while (v.getId() != R.id.root_layout) {
			v = (View) v.getParent();
		}
		return v;
	}

	private List<String> row(String sn) {
		return AppHost.texts(rowView(sn));
	}

	/** Taps the order's row and launches the details it starts for a result. */
	private Activity open(String sn) {
		rowView(sn).performClick();
		// The intent is taken off the started queue and kept for relaunches and for back.
		opened = shadowOf(home).getNextStartedActivityForResult().intent;
		return launch(opened);
	}

	/** Launches the details as Android would: from a parcelled copy of the intent. */
	private Activity launch(Intent intent) {
		// setup runs create, start and resume; the wait ends once the loading view is no longer
		// visible.
		shown = Robolectric.buildActivity(OrderDetialsActivity.class, parcelled(intent)).setup();
		AppHost.waitFor("goods", () -> shown.get().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
		return shown.get();
	}

	/** The back key; the finished screen goes away and its result reaches the list. */
	private void back(Activity screen) {
		// Only key down is sent, and the screen must already be finishing on it before the
		// controller is torn down.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		shown.pause().stop().destroy();
		// The result intent is parcelled as well, so its extras are read back from a parcel as on
		// a device.
		shadowOf(home).receiveResult(opened, shadowOf(screen).getResultCode(), parcelled(shadowOf(screen).getResultIntent()));
	}

	private static Intent parcelled(Intent intent) {
		// A screen that finished without result data gives null, which is passed on unchanged.
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound to 0 before reading, or the read would start past the written
		// data; the copy's extras have been through the parcel, and the parcel is recycled
		// afterwards.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static void tap(Activity activity, String text) {
		AppHost.viewWithText(activity, text).performClick();
	}

	private static void confirm() {
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
