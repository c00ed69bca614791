/*
 * Drives the order form reached from a cart's checkout button against the in-process test server:
 * a member's full submission, the guest form's field checks, and two rejections that send the user
 * back to the cart. Every test builds its start through orderForm or buy. These store the cart
 * activity and the for-result launch in fields, which answer later uses to hand the form's result
 * back. The server is reached through AppHost.server: tests change its shops, prices, stock and
 * products mid-flow and read back the orders it created.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.minelin.qhsm.fragment.OrderSearchFragment;
import com.minelin.qhsm.utils.MSharePrefsUtils;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopLogic;

/** Submitting an order, its form checks, and AddOrder's status 2 / 3 answers back in the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class OrderSubmitTest {

	/**
	 * The cart screen opened by orderForm; the shop-change test hands the form's answer back to
	 * it.
	 */
	private Activity cart;
	/**
	 * The for-result launch of the latest form, kept so answer can deliver the result against the
	 * same intent and so the guest test can relaunch the form from it.
	 */
	private ShadowActivity.IntentForResult toForm;

	@After
	public void tearDown() {
		GoodsTest.reset();
	}

	/** 可乐 x5 and 橙汁 x1 of shop 1 (20.50) in the cart; the cart's 去结算: the order form. */
	private Activity orderForm(String... member) {
		// member goes straight to GoodsTest.openShop; the guest tests pass nothing.
		Activity goods = GoodsTest.openShop("福田便利超市", member);
		GoodsTest.plus(goods, "可乐 330ml", 5);
		GoodsTest.plus(goods, "橙汁 450ml", 1);
		// The goods screen's bottom bar opens the cart.
		goods.findViewById(R.id.bottom_layout).performClick();
		cart = AppHost.next(goods);
		return buy(cart);
	}

	private Activity buy(Activity from) {
		// Lets pending work settle before finding the checkout button; the launch is only peeked
		// so it stays queued for AppHost.next.
		AppHost.settle(200);
		AppHost.viewWithText(from, "去结算").performClick();
		toForm = shadowOf(from).peekNextStartedActivityForResult();
		return AppHost.next(from);
	}

	private static void submit(Activity form, String address, String name, String phone) {
		((EditText) form.findViewById(R.id.et_address)).setText(address);
		((EditText) form.findViewById(R.id.et_name)).setText(name);
		((EditText) form.findViewById(R.id.et_number)).setText(phone);
		// A form that passes its checks then shows a confirm dialog, which callers accept with
		// GoodsTest.ok().
		form.findViewById(R.id.btn_buy).performClick();
	}

	/** The form's answer handed back to the screen that opened it, as Android does on finish. */
	private void answer(Activity form, Activity to) {
		// Robolectric does not deliver a finished activity's result by itself, so once the form
		// finishes, its result code and data are replayed to the opener with the stored launch
		// intent.
		AppHost.waitFor("the form's answer", form::isFinishing);
		shadowOf(to).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static String message() {
		// The second text found in the latest dialog's window, where these dialogs show their
		// message.
		return AppHost.texts(AppHost.dialog().getWindow().getDecorView()).get(1);
	}

	@Test
	public void submitOrder() {
		Activity form = orderForm("zhangsan", "123456");
		// The history link opens a popup whose rows arrive from the server, so the test waits for
		// the stored address before tapping it; the tap fills address, name and phone.
		AppHost.viewWithText(form, "选择历史收货地址 ▼").performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AppHost.waitFor("addresses", () -> AppHost.viewWithText(pop, "红荔路30号1栋302") != null);
		GoodsTest.tapRow(AppHost.viewWithText(pop, "红荔路30号1栋302"));
		assertTrue(AppHost.texts(form).containsAll(Arrays.asList("红荔路30号1栋302", "张三", "13800138000")));
		// Buy only asks for confirmation; the order is sent after ok.
		form.findViewById(R.id.btn_buy).performClick();
		assertEquals("确认提交订单？", message());
		GoodsTest.ok();
		AppHost.waitFor("answer", () -> shadowOf(form).peekNextStartedActivity() != null);

		assertEquals("订单提交成功，请等待商家接单", ShadowToast.getTextOfLatestToast());
		Activity orders = AppHost.next(form);
		assertTrue(((FragmentActivity) orders).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrderSearchFragment);
		// 30001 is the id of the first order the test server creates in this run; its member id,
		// fields, total and two item lines must match the form.
		ShopLogic.Order order = AppHost.server.order("30001");
		assertEquals(Arrays.asList("10001", "红荔路30号1栋302", "张三", "13800138000", "20.50", 2),
				Arrays.asList(order.member, order.address, order.person, order.phone, order.totalmoney, order.items.size()));
		// A successful order empties the cart and saves the address under the member's user id for
		// later history lookups.
		assertTrue(CartTest.rows().isEmpty());
		assertTrue(MSharePrefsUtils.getStringPrefs("prefs_order_history_address", form).contains("\"userId\":\"10001\""));
	}

	@Test
	public void guestFormChecks() {
		Activity form = orderForm();
		AppHost.viewWithText(form, "选择历史收货地址 ▼").performClick();
		// A guest has no history, so the link only shows a toast.
		AppHost.waitFor("no history", () -> "您还没有历史订购信息".equals(ShadowToast.getTextOfLatestToast()));
		// Each row holds address, name, phone and the expected toast: an empty address, an empty
		// name, a 10-digit phone, and an 11-digit phone starting with 12 are all refused.
		String[][] wrong = {{"", "王五", "13700137000", "请您的输入地址"}, {"福华路1号", "", "13700137000", "请输入您的姓名"},
				{"福华路1号", "王五", "1370013700", "请输入正确的手机号码"}, {"福华路1号", "王五", "12700137000", "请输入正确的手机号码"}};
		// The last dialog shown before the loop; finding the same one after each bad submit proves
		// no confirm dialog opened.
		Dialog shown = AppHost.dialog();
		for (String[] w : wrong) {
			submit(form, w[0], w[1], w[2]);
			assertEquals(w[3], ShadowToast.getTextOfLatestToast());
			assertSame(shown, AppHost.dialog()); // no confirm
		}
		submit(form, "福华路1号", "王五", "13700137000");
		GoodsTest.ok();
		AppHost.waitFor("order list", () -> shadowOf(form).peekNextStartedActivity() != null);
		// the guest became a member: its id and the address are remembered for the next order
		String userId = AppHost.server.order("30001").member;
		assertEquals(userId, MSharePrefsUtils.getStringPrefs("prefs_user_id", form));
		// Relaunching the form from the kept intent shows the remembered address, name and phone
		// already filled in.
		Activity next = AppHost.launch(toForm.intent);
		assertTrue(AppHost.texts(next).containsAll(Arrays.asList("福华路1号", "王五", "13700137000")));
	}

	@Test
	public void shopChanged() {
		Activity form = orderForm();
		ShopLogic.Shop shop = AppHost.server.shop("1");
		// After the form opened, the shop goes offline and its minimum and delivery fee change, so
		// the server refuses the order and the form finishes back to the cart.
		AppHost.server.closeShop("1");
		shop.affe = "22";
		shop.dffe = "3";
		submit(form, "福华路1号", "王五", "13700137000");
		GoodsTest.ok();
		answer(form, cart);
		assertEquals("商家不在线或起送费发生变化，无法完成订单操作！", message());
		GoodsTest.ok();
		AppHost.settle(200);
		// The reloaded cart shows 20.50 of goods plus the 3 fee as 23.50, yet the goods alone stay
		// under the 22 minimum.
		assertTrue(AppHost.texts(cart).containsAll(Arrays.asList("22元起送", "￥23.50元", "(含配送费￥3元)")));
		// the minimum counts the goods without the delivery fee
		AppHost.viewWithText(cart, "去结算").performClick();
		assertEquals("暂未达到起送额", ShadowToast.getTextOfLatestToast());

		// Back online, raising the first product from 5 to 6 lifts the goods to 23.50 (6 × 3.00 +
		// 5.50), which meets 22; the order total then adds the 3 fee, giving 26.50.
		shop.status = "1";
		GoodsTest.row(cart, "可乐 330ml").performClick();
		((EditText) AppHost.dialog().findViewById(R.id.dialog_count_edit)).setText("6");
		GoodsTest.ok();
		Activity form2 = buy(cart);
		submit(form2, "福华路1号", "王五", "13700137000");
		GoodsTest.ok();
		AppHost.waitFor("order", () -> AppHost.server.order("30001") != null);
		assertEquals("26.50", AppHost.server.order("30001").totalmoney);
	}

	@Test
	public void productsChanged() {
		Activity goods = GoodsTest.openShop("福田便利超市");
		GoodsTest.plus(goods, "可乐 330ml", 5);
		GoodsTest.plus(goods, "橙汁 450ml", 2);
		GoodsTest.plus(goods, "矿泉水 550ml", 4);
		goods.finish();
		// the cart of the left menu
		Activity home = GoodsTest.home;
		// The cart is opened from the menu row on home, so the form's answer goes back to home
		// rather than to a cart screen.
		home.findViewById(R.id.layout_2).performClick();
		Activity form = buy(home);
		// Between opening and submitting the form, 1001's price becomes 3.5, 1006's stock drops to
		// 1 and 1007 is removed, so the server rejects the order with one line per product.
		AppHost.server.setPrice("1001", 3.5);
		AppHost.server.setStock("1006", 1);
		AppHost.server.removeProduct("1007");
		submit(form, "福华路1号", "王五", "13700137000");
		GoodsTest.ok();
		answer(form, home);
		// one line a product, in the cart's order (rows added in the same millisecond have none)
		assertEquals(new HashSet<>(Arrays.asList("可乐 330ml价格变动或库存不足.", "橙汁 450ml价格变动或库存不足.",
				"矿泉水 550ml已经下架,本商品已经从购物车中删除.")), new HashSet<>(Arrays.asList(message().split("\n"))));
		GoodsTest.ok();
		AppHost.settle(200);
		// The cart now matches the shop: 1001 keeps 5 at 3.5, 1006 is cut to 1, and 1007 is gone,
		// so 5 × 3.5 + 5.5 = 23.00.
		assertEquals(new HashSet<>(Arrays.asList("1001 可乐 330ml 5 3.5 20 0", "1006 橙汁 450ml 1 5.5 20 0")),
				new HashSet<>(CartTest.rows()));
		assertTrue(AppHost.texts(home).contains("￥23.00元"));

		// the cart now agrees with the shop
		submit(buy(home), "福华路1号", "王五", "13700137000");
		// With the cart in line, the same submission succeeds at 23.00.
		GoodsTest.ok();
		AppHost.waitFor("order", () -> AppHost.server.order("30001") != null);
		assertEquals("23.00", AppHost.server.order("30001").totalmoney);
	}
}
