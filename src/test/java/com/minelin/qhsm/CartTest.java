/*
 * Robolectric tests for the cart: the cart screen opened from a shop's goods list, the menu cart's
 * totals for rows below the screen, and direct calls on the master database service. That service
 * stores cart rows per shop, with the shop's minimum order and delivery fee. rows and total copy
 * the callback's value into a local list or array and return it at once, so they rely on the
 * callback running before the query method returns. tearDown delegates to GoodsTest.reset.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.OrderSubmitActivity;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.db.DownloadDBService;
import com.minelin.qhsm.model.MyPackgeBean;
import com.minelin.qhsm.service.IMasterDBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The cart from a shop, and the cart database the goods list, the cart and the order rest on. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@After
	public void tearDown() {
		GoodsTest.reset();
	}

	private static IMasterDBService db() {
		return MyApplication.getInstance().getMasterDBService();
	}

	/** The cart rows as "productId name count price affe dffe". */
	static List<String> rows() {
		List<String> rows = new ArrayList<>();
		db().queryListProductBean(new RespCallback() {
			@Override
			public void onFinished(Object list) {
				for (MyPackgeBean b : (List<MyPackgeBean>) list) {
					// The price prints as a double, so 3 reads "3.0", while affe and dffe print as
					// stored, for example "20" and "0".
					rows.add(b.getProductId() + " " + b.getName() + " " + b.getPorductCount() + " " + b.getPrice() + " "
							+ b.getShopAffe() + " " + b.getShopDffe());
				}
			}
		});
		return rows;
	}

	private static double total(String shopId) {
		CompanyBean shop = new CompanyBean();
		shop.setShopId(shopId);
		// The one-element array lets the anonymous callback write the sum; it stays 0.0 if the
		// callback never runs.
		double[] total = new double[1];
		db().getTotalPriceInCart(shop, new RespCallback() {
			@Override
			public void onFinished(Object sum) {
				total[0] = (Double) sum;
			}
		});
		return total[0];
	}

	static ProductBean product(String shopId, String productId, String name, Double price, String num, String flag) {
		ProductBean p = new ProductBean();
		// The shop id goes into id here, while updateProductList below is given the product id in
		// the same field. num fills both the count and the stock.
		p.setId(shopId);
		p.setProductId(productId);
		p.setName(name);
		p.setPrice(price);
		p.setNum(num);
		p.setStock(num);
		p.setFlag(flag);
		return p;
	}

	/**
	 * Opens the count dialog of the row showing this product, types the count and confirms it,
	 * then lets 200 ms pass so the list and totals redraw.
	 */
	private static void count(Activity cart, String product, String count) {
		GoodsTest.row(cart, product).performClick();
		((EditText) AppHost.dialog().findViewById(R.id.dialog_count_edit)).setText(count);
		GoodsTest.ok();
		AppHost.settle(200);
	}

	@Test
	@Config(qualifiers = "h2400dp")
	public void cartFromShop() {
		Activity goods = GoodsTest.openShop("福田便利超市");
		CompanyBean shop3 = new CompanyBean();
		shop3.setShopId("3");
		shop3.setName("莲花山粮油店");
		shop3.setAffe("50");
		shop3.setDffe("8");
		// A row for a second shop is stored before the cart opens, so the cart must show two shop
		// groups.
		db().insertaProduct(shop3, product("3", "3003", "挂面 1kg", 8.5, "6", null)); // from an earlier visit
		GoodsTest.plus(goods, "可乐 330ml", 2);
		GoodsTest.plus(goods, "橙汁 450ml", 1);
		goods.findViewById(R.id.bottom_layout).performClick();
		Activity cart = AppHost.next(goods);
		AppHost.settle(200);
		// one header and one footer a shop: the shop's goods total, its delivery fee
		List<String> texts = AppHost.texts(cart);
		assertEquals(2, Collections.frequency(texts, "合计："));
		assertEquals(1, Collections.frequency(texts, "福田便利超市"));
		// Shop 1 totals 2 × 3.00 + 1 × 5.50 = 11.50 with a fee of 0. Shop 3 totals 6 × 8.50 = 51
		// plus a fee of 8, giving 59.00.
		assertTrue(texts.containsAll(Arrays.asList("20元起送", "可乐 330ml", "3.00", "2", "橙汁 450ml", "5.50", "1", "￥11.50元",
				"(含配送费￥0元)", "莲花山粮油店", "50元起送", "挂面 1kg", "6", "￥59.00元", "(含配送费￥8元)")));

		// below the shop's minimum: no order
		AppHost.viewWithText(cart, "去结算").performClick();
		// 11.50 is under shop 1's minimum of 20, so checkout shows the toast and starts nothing.
		assertEquals("暂未达到起送额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
		// the count dialog: 5 colas reach it
		count(cart, "可乐 330ml", "5");
		// Five colas give 5 × 3.00 + 5.50 = 20.50, which reaches 20, so checkout now starts the
		// order screen with a list of two entries.
		assertTrue(AppHost.texts(cart).contains("￥20.50元"));
		assertTrue(rows().contains("1001 可乐 330ml 5 3.0 20 0"));
		AppHost.viewWithText(cart, "去结算").performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(2, ((List<?>) order.getSerializableExtra("listMyPackageBeans")).size());
		// 0 asks to delete
		count(cart, "橙汁 450ml", "0");
		assertEquals("确定要删除吗", ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
		GoodsTest.ok();
		AppHost.settle(200);
		assertTrue(AppHost.texts(cart).contains("￥15.00元"));
		assertEquals(Arrays.asList("1001 可乐 330ml 5 3.0 20 0", "3003 挂面 1kg 6 8.5 50 8"), rows()); // newest shop first

		// edit mode: select all, delete
		GoodsTest.viewWithDesc(cart.getWindow().getDecorView(), "Edit").performClick();
		AppHost.viewWithText(cart, "全选").performClick();
		AppHost.viewWithText(cart, "删除").performClick();
		GoodsTest.ok();
		AppHost.settle(200);
		assertTrue(rows().isEmpty());
		assertNotNull(AppHost.viewWithText(cart, "购物车还是空的"));
	}

	/** The menu's cart: a new count or a deleted row reaches the shop total of the rows below the screen. */
	@Test
	public void menuCartTotalsReachRowsNotDrawnYet() {
		AppHost.startServer();
		AppHost.startService();
		CompanyBean shop1 = new CompanyBean();
		shop1.setShopId("1");
		shop1.setName("福田便利超市");
		shop1.setAffe("20");
		shop1.setDffe("0");
		// Ten goods at 1.0 each with a count of 1 make the list longer than the screen.
		for (int i = 1; i <= 10; i++) {
			db().insertaProduct(shop1, product("1", "20" + i, "商品" + i, 1.0, "1", null));
		}
		MainSlidingActivity home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		home.findViewById(R.id.layout_2).performClick();
		AppHost.settle(200);
		// Setting one row to 3 gives 9 × 1 + 3 = 12, which must show in the footer that is reached
		// only by scrolling.
		count(home, firstRow(home).getName(), "3");
		assertTrue(lastRowTexts(home).contains("￥12.00元"));

		home.findViewById(R.id.layout_2).performClick(); // a new cart screen: rows below not drawn again
		AppHost.settle(200);
		MyPackgeBean first = firstRow(home);
		// count's own ok submits the 0 and the next ok confirms the delete prompt. The footer must
		// then drop by the deleted row's count, for example 12 − 3 = 9 if that is the row set to
		// 3.
		count(home, first.getName(), "0");
		GoodsTest.ok();
		AppHost.settle(200);
		assertTrue(lastRowTexts(home).contains(String.format("￥%.2f元", 12.0 - first.getPorductCount())));
	}

	private static MyPackgeBean firstRow(Activity home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Asserts that the list overflows the screen, which this test needs in order to have rows
		// that are not yet drawn.
		assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
		return (MyPackgeBean) list.getItemAtPosition(0);
	}

	/** Scrolls the cart down as a finger would, row by row, and returns the texts of its last row. */
	private static List<String> lastRowTexts(Activity home) {
		ListView list = (ListView) home.findViewById(android.R.id.list);
		// Scrolls 100 px at a time and idles after each step so new rows get bound, until the last
		// item is visible; that item's view is then the last child.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return AppHost.texts(list.getChildAt(list.getChildCount() - 1));
	}

	@Test
	public void cartDatabase() {
		// Empties the cart first so that rows left by earlier tests are not counted.
		new DownloadDBService(RuntimeEnvironment.getApplication()).deleteAll();
		CompanyBean shop1 = new CompanyBean();
		shop1.setShopId("1");
		shop1.setName("福田便利超市");
		shop1.setAffe("20");
		shop1.setDffe("0");
		db().insertaProduct(shop1, product("1", "1001", "可乐 330ml", 3.0, "1", null));
		db().insertaProduct(shop1, product("1", "1006", "橙汁 450ml", 5.5, "2", null));
		db().insertaProduct(shop1, product("1", "1008", "纯净水 1.5L", 4.5, "2", null));
		CompanyBean shop3 = new CompanyBean();
		shop3.setShopId("3");
		shop3.setAffe("50");
		shop3.setDffe("8");
		db().insertaProduct(shop3, product("3", "3003", "挂面 1kg", 8.5, "6", null));
		// the cart's shops: one each, however many goods it holds there
		Set<String> shops = new HashSet<>();
		for (CompanyBean shop : new DownloadDBService(RuntimeEnvironment.getApplication()).query(new RespCallback() {
			@Override
			public void onFinished(Object cart) {
			}
		}).getCompanylist()) {
			assertTrue(shops.add(shop.getShopId()));
		}
		assertEquals(new HashSet<>(Arrays.asList("1", "3")), shops);
		// Returns 1 for a product id stored in the cart and 0 for one that is not.
		assertEquals(1, db().queryProductById(product(null, "1001", null, null, null, null)));
		assertEquals(0, db().queryProductById(product(null, "1002", null, null, null, null)));
		db().updateProductById(product("1", "1001", "可乐 330ml", 3.0, "3", null));
		// After cola's count is set to 3, shop 1 totals 3 × 3.0 + 2 × 5.5 + 2 × 4.5 = 29. Shop 3
		// totals 6 × 8.5 = 51, so the delivery fee is not included.
		assertEquals(29.0, total("1"), 0.001);
		assertEquals(51.0, total("3"), 0.001);

		// AddOrder status 3: "id" carries the product id; "0" gone, "1" new price, "2" stock left (0: gone)
		db().updateProductList(Arrays.asList(product("1006", "1006", null, null, null, "0"),
				product("1001", "1001", null, 3.5, "3", "1"), product("3003", "3003", null, 8.5, "4", "2"),
				product("1008", "1008", null, 4.5, "0", "2")));
		// Juice is gone and water, with stock 0, is gone too, leaving cola at 3 × 3.5 = 10.5. The
		// noodles' count drops to their stock of 4, giving 4 × 8.5 = 34.
		assertEquals(10.5, total("1"), 0.001);
		assertEquals(34.0, total("3"), 0.001);
		// AddOrder status 2: the shop's new fees (only what came back; nothing without status "2")
		LoginResult fees = new LoginResult();
		fees.setCompanyId("3");
		fees.setAffe("60");
		fees.setStatus("3");
		// The status 3 call changes nothing; only the status 2 call sets affe to 60, and dffe
		// stays 8 because none was sent.
		db().updateShopAffeDffe(fees);
		fees.setStatus("2");
		db().updateShopAffeDffe(fees);
		assertTrue(rows().containsAll(Arrays.asList("1001 可乐 330ml 3 3.5 20 0", "3003 挂面 1kg 4 8.5 60 8")));
		assertEquals(2, rows().size());

		MyPackgeBean noodles = new MyPackgeBean();
		noodles.setProductId("3003");
		// Both delete calls identify the row by product id alone.
		db().deleteProductById(noodles);
		db().deleteProducts(Arrays.asList(product(null, "1001", null, null, null, null)));
		assertTrue(rows().isEmpty());
	}
}
