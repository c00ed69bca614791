/*
 * Opens the left sliding menu of the home screen as a logged-in member and checks the
 * favourite-shops list and the message list against the AppHost test server. The favourites test
 * deletes a shop through its row button and a confirm dialog, checks the member's favourites
 * stored on the server, and opens the remaining shop's goods list. Another test calls the list
 * adapter's getView with a row drawn for the other shop, to show that the open or resting look is
 * bound again rather than left over. tearDown stops the server that each test starts through open
 * or memberHome.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dorbebex.qianhong.bean.CompanyBean;

import com.minelin.qhsm.activity.GoodsListActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourite shops and messages, reached through the left menu as member zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndMessagesTest {

	private MainSlidingActivity home;

	@After
	public void tearDown() {
		AppHost.server.stop();
	}

	@Test
	public void favouritesListDeleteOpen() {
		open("我的收藏");
		AppHost.waitFor("favourites", () -> AppHost.viewWithText(home, "莲花山粮油店") != null);
		assertTrue(AppHost.texts(home).containsAll(List.of("福田便利超市", "距离300米", "12种商品", "距离1501米")));
		// The row's delete button opens a confirm dialog, and only its positive button performs
		// the delete.
		row("莲花山粮油店").findViewById(R.id.DeleteSp).performClick();
		((AlertDialog) AppHost.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		AppHost.waitFor("row gone", () -> AppHost.viewWithText(home, "莲花山粮油店") == null);
		// After the delete, the server's record for the member holds only shop id 1.
		assertEquals(List.of("1"), AppHost.server.member("zhangsan").favourites);
		row("福田便利超市").performClick();
		Intent shop = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", ((CompanyBean) shop.getSerializableExtra("intent_obj")).getShopId());
	}

	/** A row drawn for a resting shop and then reused for an open one, and the other way round. */
	@Test
	public void reusedRowsShowTheirOwnShopsState() {
		home = AppHost.memberHome("zhangsan", "123456");
		// Closing shop 3 on the server before the list loads gives one resting row beside an open
		// one.
		AppHost.server.closeShop("3");
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, "我的收藏").performClick();
		AppHost.waitFor("favourites", () -> AppHost.viewWithText(home, "莲花山粮油店") != null);
		View open = row("福田便利超市"), resting = row("莲花山粮油店");
		assertTrue(AppHost.texts(resting).contains("休息中"));
		ListView list = (ListView) open.getParent();
		int openAt = list.getPositionForView(open), restingAt = list.getPositionForView(resting);
		// Passes the resting row as convertView for the open shop's position, so the adapter must
		// clear the resting label it drew there before.
		View reused = list.getAdapter().getView(openAt, resting, list);
		assertTrue(AppHost.texts(reused).contains("进店购物"));
		assertFalse(AppHost.texts(reused).contains("休息中"));
		reused = list.getAdapter().getView(restingAt, open, list);
		assertTrue(AppHost.texts(reused).contains("休息中"));
		// A non-zero alpha on the overlay colour is the greyed look of a resting shop.
		assertTrue(((ColorDrawable) reused.findViewById(R.id.ll_temp_view).getBackground()).getAlpha() > 0);
	}

	/** Without a position yet the list can't be asked for: the loading view goes all the same. */
	@Test
	public void favouritesWithoutAPositionEndTheLoading() {
		home = AppHost.memberHome("zhangsan", "123456");
		// Clearing the cached user location leaves the favourites request without a position.
		MyApplication.getInstance().getCacheBean().setUserLocation(null);
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, "我的收藏").performClick();
		AppHost.waitFor("loading ended", () -> !home.findViewById(R.id.loading_view).isShown());
	}

	@Test
	public void messagesOfTheMember() {
		open("消息通知");
		AppHost.waitFor("messages", () -> AppHost.viewWithText(home, "欢迎加入") != null);
		assertTrue(AppHost.texts(home).containsAll(List.of("订单已送达", "您的订单20003已送达，欢迎评价",
				"2024-05-15 11:00:00", "注册成功，下单即可累积积分")));
	}

	/** The list row (its outer root_layout) showing this shop. */
	private View row(String name) {
		View v = AppHost.viewWithText(home, name);
		// Climbs from the text view until the parent is the list, so the result is the whole view
		// the adapter returned for that row.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void open(String item) {
		home = AppHost.memberHome("zhangsan", "123456");
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, item).performClick();
	}
}
