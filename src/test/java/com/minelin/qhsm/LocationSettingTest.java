/*
 * Tests the location screen reached from the home title bar: keyword suggestions, searching and
 * picking a place from the result popup, locate-me with a device position set on LocationClient,
 * and the history of searched places with its order, single entries and long-press delete. Picking
 * a place finishes the screen with RESULT_OK. In the first test that result is handed back to the
 * home activity by hand, and the home list then reloads around the chosen place. tearDown stops
 * the server through HomeShopsTest.reset and clears the device position that was set.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the location (place search, suggestions, history, locate-me). */
@RunWith(RobolectricTestRunner.class)
public class LocationSettingTest {

	@After
	public void tearDown() {
		HomeShopsTest.reset();
		LocationClient.resetDevicePosition();
	}

	/** Taps "定位" in the home title bar: the location screen. */
	static Activity open(MainSlidingActivity home) {
		home.findViewById(R.id.location_tv).performClick();
		return AppHost.next(home);
	}

	/** Keyword (the city is filled in), search, and the pick of the place in the result popup. */
	static void searchAndPick(Activity loc, String key, String place) {
		((EditText) loc.findViewById(R.id.searchkey)).setText(key);
		loc.findViewById(R.id.search).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) pop.getContentView().findViewById(R.id.list_view);
		// Results arrive later, so this waits until the popup's list has laid out rows.
		AppHost.waitFor("places", () -> rows.getChildCount() > 0);
		// The place is found by its first text and then tapped through the list at that index.
		shadowOf(rows).performItemClick(names(rows).indexOf(place));
		assertTrue(loc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
	}

	/** The first text of each row shown. */
	static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row with no text adds nothing, so the result can be shorter than the child count.
			AppHost.texts(list.getChildAt(i)).stream().findFirst().ifPresent(out::add);
		}
		return out;
	}

	@Test
	public void searchPickHistoryPickAndLocateMe() {
		MainSlidingActivity home = HomeShopsTest.home();
		Activity loc = open(home);
		assertEquals("深圳", ((EditText) loc.findViewById(R.id.city)).getText().toString());
		AutoCompleteTextView key = (AutoCompleteTextView) loc.findViewById(R.id.searchkey);
		key.setText("中心");
		// Suggestions arrive after typing, so the adapter is read only once it has items.
		AppHost.waitFor("suggestions", () -> key.getAdapter().getCount() > 0);
		ListAdapter sug = key.getAdapter();
		assertEquals(Arrays.asList("市民中心", "中心城", "卓越世纪中心", "深圳会展中心"),
				Arrays.asList(sug.getItem(0), sug.getItem(1), sug.getItem(2), sug.getItem(3)));
		searchAndPick(loc, "中心", "市民中心");
		// The home activity gets the result by hand, using the intent it started for a result.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		AppHost.waitFor("list from there", () -> AppHost.viewWithText(home, "距离105米") != null);
		assertEquals("市民中心", ((TextView) home.findViewById(R.id.title)).getText().toString());

		// back to the device position through locate-me
		loc = open(home);
		// The position set here is the one locate-me reads; another shop is nearest to it, so the
		// list's first row changes.
		LocationClient.setDevicePosition("广东省", "深圳市", "福田区", "红荔路", 22.5560, 114.0555);
		loc.findViewById(R.id.location_tv).performClick();
		assertEquals("定位中", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("located", loc::isFinishing);
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("list from there", () -> HomeShopsTest.shops(home).get(0).equals("莲花山粮油店"));
		assertEquals("红荔路", ((TextView) home.findViewById(R.id.title)).getText().toString());

		// the searched place is a history row; picking it makes it the location again
		loc = open(home);
		ListView history = (ListView) loc.findViewById(R.id.lv);
		assertEquals(Arrays.asList("市民中心"), names(history));
		// Tapping a history row makes that place the location without a new search.
		shadowOf(history).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(loc).getResultCode());
		assertEquals("市民中心", MyApplication.getInstance().getCacheBean().getUserLocation().getStreet());
	}

	@Test
	public void historyNewestFirstOnceEachAndLongPressDeletesThatRow() {
		MainSlidingActivity home = HomeShopsTest.home();
		searchAndPick(open(home), "市民", "市民中心");
		searchAndPick(open(home), "会展", "深圳会展中心");
		// Searching the first place again moves it to the top instead of adding a second row for
		// it.
		searchAndPick(open(home), "市民", "市民中心");
		Activity loc = open(home);
		ListView history = (ListView) loc.findViewById(R.id.lv);
		assertEquals(Arrays.asList("深圳会展中心", "市民中心"), names(history));

		View row = history.getChildAt(1);
		// The centre of the second row, in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for one second of looper time before the up turns the touch into a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: a long press
		history.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		AlertDialog confirm = (AlertDialog) AppHost.dialog();
		assertEquals("确认删除此地址？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("深圳会展中心"), names(history));
		// Deleting a history row leaves the screen open.
		assertTrue(!loc.isFinishing());
		loc.finish();
		// The delete is stored, so a newly opened screen lists only the remaining place.
		assertEquals(Arrays.asList("深圳会展中心"), names((ListView) open(home).findViewById(R.id.lv)));
	}
}
