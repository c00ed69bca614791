/*
 * Exercises the home screen's nearby-shop list against the AppHost test server: listing and
 * pulling to reload, row reuse while scrolling, the sort and filter popups, the advert banner and
 * its pages, and the update check at start and from the About screen. The static helpers are
 * shared with LocationSettingTest. home starts the server and service, builds MainSlidingActivity
 * and returns once a known shop is listed. reset must run after every test, since it stops the
 * server and clears AutoUpdate's static manual-check flag.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.dorbebex.qianhong.bean.CompanyBean;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.qhsm.activity.AboutADActivity;
import com.minelin.qhsm.activity.GoodsListActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.update.AutoUpdate;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The shops near the position, sort and filter, ad banners, update check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeShopsTest {

	@After
	public void tearDown() {
		reset();
	}

	/** Stops the server and resets the statics the tests change. */
	static void reset() {
		AppHost.server.stop();
		AutoUpdate.IS_MANUAL_CHECK_PENDING = false;
	}

	/** The home screen once the shops near the device position are listed. */
	static MainSlidingActivity home() {
		AppHost.startServer();
		AppHost.startService();
		MainSlidingActivity home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		AppHost.waitFor("shop list", () -> AppHost.viewWithText(home, "福田便利超市") != null);
		return home;
	}

	/** The list row showing this shop. */
	static View row(Activity a, String shop) {
		View v = AppHost.viewWithText(a, shop);
		// Climbs until the view with id root_layout, which is the outer view of one row.
		while (v.getId() != R.id.root_layout) {
			v = (View) v.getParent();
		}
		return v;
	}

	static ListView list(Activity a) {
		// The pull-to-refresh view wraps the real ListView, and getRefreshableView returns it for
		// child and position lookups.
		return ((PullToRefreshListView) a.findViewById(android.R.id.list)).getRefreshableView();
	}

	/** Names of the shops listed, top down. */
	static List<String> shops(Activity a) {
		return LocationSettingTest.names(list(a));
	}

	/** The page of the banner's current item (pages lie side by side, one pager width each). */
	static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages lie side by side, so the page in view has its left edge at the current item
			// times the pager width; with width 1000 and item 1, that is the child at left 1000.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	static void installedVersion(String name) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
	}

	/** The update prompt when it is the dialog on top. */
	static AlertDialog updatePrompt(String version) {
		Dialog d = AppHost.dialog();
		// Returns null instead of failing, so tests can poll it in waitFor and also assert that it
		// is absent.
		return d instanceof AlertDialog && ("发现新版本 " + version).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
				? (AlertDialog) d : null;
	}

	/** Opens the popup of a sort/filter button and taps the option. */
	static List<String> choose(Activity home, int button, String option) {
		home.findViewById(button).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) pop.getContentView().findViewById(R.id.list_view);
		AppHost.waitFor("options", () -> options.getChildCount() > 0);
		List<String> all = AppHost.texts(options);
		// The option is tapped by its index among all the shown texts, and the popup must close on
		// that tap.
		shadowOf(options).performItemClick(all.indexOf(option));
		assertFalse(pop.isShowing());
		return all;
	}

	@Test
	public void nearbyShopsPullToRefreshAndOpenShop() {
		MainSlidingActivity home = home();
		assertEquals("福华一路", ((TextView) home.findViewById(R.id.title)).getText().toString());
		View shop1 = row(home, "福田便利超市");
		assertEquals(Arrays.asList("福田便利超市", "12种商品", "20元起送", "30分钟送达", "距离300米", "福华路、益田路周边3公里", "进店购物"),
				AppHost.texts(shop1));
		assertEquals(4.5f, ((RatingBar) shop1.findViewById(R.id.pingfen)).getRating(), 0.01);
		assertEquals(View.VISIBLE, row(home, "莲花山粮油店").findViewById(R.id.method_icon_4).getVisibility()); // busy
		assertEquals(View.VISIBLE, row(home, "华强水果鲜铺").findViewById(R.id.method_icon_5).getVisibility()); // status 3
		shop1.performClick();
		Intent goods = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", ((CompanyBean) goods.getSerializableExtra("intent_obj")).getShopId());

		// the shop closes; a pull reloads the list: greyed, last, and no longer enterable
		AppHost.server.closeShop("1");
		GoodsTest.pullDown(home.findViewById(android.R.id.list));
		// Waits for the resting label on the reloaded row rather than for a fixed time.
		AppHost.waitFor("reloaded", () -> AppHost.texts(row(home, "福田便利超市")).contains("休息中"));
		// Resting shops sort after the open ones, so both resting rows come last.
		assertEquals(Arrays.asList("华强水果鲜铺", "莲花山粮油店", "车公庙日用百货", "福田便利超市", "香蜜湖烘焙坊"), shops(home));
		row(home, "福田便利超市").performClick();
		row(home, "香蜜湖烘焙坊").performClick();
		// Neither resting row starts an activity when tapped.
		assertNull(shadowOf(home).getNextStartedActivity());
		row(home, "华强水果鲜铺").performClick();
		assertEquals("2", ((CompanyBean) shadowOf(home).getNextStartedActivity().getSerializableExtra("intent_obj")).getShopId());

		// a pull that can't reload ends with its message, not with the indicator left spinning
		PullToRefreshListView pull = GoodsTest.pullOffline(home);
		// With the network still off and the position cleared too, the pull ends with the position
		// message and stops refreshing.
		MyApplication.getInstance().getCacheBean().setUserLocation(null);
		GoodsTest.pullDown(pull);
		assertEquals("请先选择位置", ShadowToast.getTextOfLatestToast());
		assertFalse(pull.isRefreshing());
	}

	/**
	 * A screen only 470dp tall shows a few rows at a time, so scrolling reuses row views for other
	 * shops.
	 */
	@Test
	@Config(qualifiers = "h470dp")
	public void scrolledRowsKeepTheirShopsOpenOrClosedLook() {
		MainSlidingActivity home = home();
		ListView list = list(home);
		// Six steps of 150 pixels down, then six back up: 900 pixels each way.
		for (int i = 0; i < 12; i++) { // down to the resting shop and back up: rows are reused
			list.scrollListBy(i < 6 ? 150 : -150);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < list.getChildCount(); c++) {
				View row = list.getChildAt(c);
				// Only children with id root_layout are shop rows, so other children are skipped.
				if (row.getId() == R.id.root_layout) {
					// The shop name is the first text in the row.
					boolean resting = AppHost.texts(row).get(0).equals("香蜜湖烘焙坊");
					assertEquals(resting, AppHost.texts(row).contains("休息中"));
					assertEquals(!resting, AppHost.texts(row).contains("进店购物"));
					assertEquals(resting, ((ColorDrawable) row.findViewById(R.id.ll_temp_view).getBackground()).getAlpha() > 0);
				}
			}
		}
	}

	@Test
	public void sortAndFilterReloadInTheChosenOrder() {
		MainSlidingActivity home = home();
		// choose returns every option text, read before the chosen option is tapped.
		assertEquals(Arrays.asList("距离最近", "评分最高", "起送价最低"), choose(home, R.id.radio0, "评分最高"));
		AppHost.waitFor("by score", () -> shops(home).get(0).equals("华强水果鲜铺"));
		assertEquals(Arrays.asList("华强水果鲜铺", "福田便利超市", "莲花山粮油店", "车公庙日用百货", "香蜜湖烘焙坊"), shops(home));
		assertEquals("评分最高", ((TextView) home.findViewById(R.id.radio0)).getText().toString());

		assertEquals(Arrays.asList("营业中", "免配送费", "新店", "可开发票"), choose(home, R.id.radio1, "免配送费"));
		// Waits on the row count, because the filtered answer holds two shops.
		AppHost.waitFor("free delivery", () -> shops(home).size() == 2);
		assertEquals(Arrays.asList("福田便利超市", "车公庙日用百货"), shops(home));
	}

	@Test
	public void adBannersPlayCloseAndOpenTheirPage() {
		MainSlidingActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_myviewpager);
		RadioGroup dots = (RadioGroup) home.findViewById(R.id.groupPoint);
		AppHost.waitFor("home ads", () -> dots.getChildCount() == 3);
		assertTrue(home.findViewById(R.id.layout).isShown());
		// Three seconds of looper time move the banner on by one page, to item 1, and its dot
		// follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());
		page(pager).performClick(); // no URL
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		page(pager).performClick();
		Activity ad = AppHost.next(home);
		assertEquals("夜间配送", ((AboutADActivity) ad).getSupportActionBar().getTitle());
		assertEquals("http://127.0.0.1/ad/night.html",
				shadowOf((WebView) ad.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The close button hides the whole banner layout.
		home.findViewById(R.id.iv_cancel).performClick();
		assertFalse(home.findViewById(R.id.layout).isShown());

		// a shop's banner: QMT with its companyId
		row(home, "福田便利超市").performClick();
		Activity goods = AppHost.next(home);
		RadioGroup shopDots = (RadioGroup) goods.findViewById(R.id.groupPoint);
		AppHost.waitFor("shop ads", () -> shopDots.getChildCount() == 2);
		page((ViewPager) goods.findViewById(R.id.vp_myviewpager)).performClick();
		assertEquals("饮料第二件半价", ((AboutADActivity) AppHost.next(goods)).getSupportActionBar().getTitle());
	}

	@Test
	public void updateCheckAtStartAndFromAbout() {
		MainSlidingActivity home = home();
		// At start the check finds release 1.1 newer than the installed version and shows the
		// prompt.
		AppHost.waitFor("update dialog", () -> updatePrompt("1.1") != null);
		AlertDialog dialog = updatePrompt("1.1");
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1. 新增商品搜索"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/download/shop-1.1.apk", download.getDataString());

		// Opens the side menu; layout_10 opens About, where check_version starts a manual check.
		home.toggle();
		home.findViewById(R.id.layout_10).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.check_version).performClick();
		assertEquals("正在检查版本", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("About's update dialog", () -> updatePrompt("1.1") != null);
	}

	@Test
	public void upToDateVersionSaysSo() {
		// When the installed version equals the release, the start check ends with a toast and no
		// prompt.
		installedVersion("1.1");
		home();
		AppHost.waitFor("toast", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(updatePrompt("1.1"));
	}

	/** Versions compare part by part as numbers: 1.10 is newer than 1.9, at start and in About. */
	@Test
	public void versionPartsCompareAsNumbers() {
		installedVersion("1.9");
		// The server's release is set to 1.10 before the service starts, so the start check
		// already sees it.
		AppHost.startServer().releaseVersion("1.10");
		AppHost.startService();
		MainSlidingActivity home = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		AppHost.waitFor("update dialog", () -> updatePrompt("1.10") != null);
		// The start prompt is dismissed with the negative button so that the About check can show
		// its own.
		updatePrompt("1.10").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		home.toggle();
		home.findViewById(R.id.layout_10).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.check_version).performClick();
		AppHost.waitFor("About's update dialog", () -> updatePrompt("1.10") != null);
	}
}
