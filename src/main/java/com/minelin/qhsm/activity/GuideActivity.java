/*
 * Shows a three-page first-run guide in a ViewPager. Each page takes its background colour and
 * caption from the two static arrays, indexed by pager position. Only the last page shows the
 * start button, which leads to goHome(). onCreate also adds the activity to
 * MyApplication.setActivities when that set exists.
 */
package com.minelin.qhsm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minelin.qhsm.R;
import com.minelin.qhsm.utils.MSharePrefsUtils;

/**
 * 首次使用引导页
 *
 */
public class GuideActivity extends Activity {

	public static final String tag = GuideActivity.class.getSimpleName();

	/**
	 * 每页的背景色与说明文字
	 */
	private static final int[] PAGE_COLORS = { 0xffff8a00, 0xff2a9d5c,
			0xff2b7bd6 };
	/**
	 * The length of this array sets the page count through getCount(), so PAGE_COLORS needs at
	 * least as many entries, or instantiateItem throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] PAGE_TEXTS = { "附近超市，一查便知", "在线下单，轻松购物",
			"送货上门，方便快捷" };

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}
		setContentView(R.layout.screen_guide);
		viewPager = (ViewPager) findViewById(R.id.guide_pager);
		viewPager.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 立即体验: the guide is not shown again, the home screen opens.
	 */
	private void goHome() {
		// The flag is written before the next screen starts, so it is already stored when the
		// guide closes.
		MSharePrefsUtils.storePrefs(MainActivity.PREFS_IS_FIRST_GUIDE, false,
				this);
		Intent intent = new Intent(GuideActivity.this,
				MainSlidingActivity.class);
		startActivity(intent);
		// finish() takes the guide off the back stack, so Back from the home screen does not
		// return to it.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGE_TEXTS.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key is the page View itself, because instantiateItem returns the inflated
			// view it added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(
					R.layout.screen_guide_page, container, false);
			page.setBackgroundColor(PAGE_COLORS[position]);
			((TextView) page.findViewById(R.id.guide_text))
					.setText(PAGE_TEXTS[position]);
			View startView = page.findViewById(R.id.guide_start);
			// With three captions only position 2 matches, so the button appears on the third page
			// only.
			if (position == getCount() - 1) {
				startView.setVisibility(View.VISIBLE);
				startView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goHome();
					}
				});
			} else {
				// Every other page hides the button and has no click listener, so no other page
				// can trigger goHome().
				startView.setVisibility(View.GONE);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Undoes the addView from instantiateItem when the pager drops a page that has
			// scrolled out of range.
			container.removeView((View) object);
		}
	}
}
