/*
 * Base activity with a sliding left menu. The constructor stores a title resource that onCreate
 * applies, the action-bar home icon toggles the menu, and exitApp gives subclasses a double-press
 * exit; lastBackTime and isExitApp carry state between successive exitApp calls.
 */
package com.minelin.qhsm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 带左侧滑动菜单的界面 基类
 *
 */
public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {

	public static final String tag = BaseSlidingFragmentActivity.class
			.getSimpleName();

	/**
	 * 两次返回键之间允许的最长间隔(毫秒)
	 */
	private static final long EXIT_INTERVAL = 2000;

	private int mTitleRes;

	/**
	 * true once exitApp has closed the app (second back press within the interval).
	 */
	protected boolean isExitApp = false;

	private long lastBackTime = 0;

	/**
	 * Subclasses supply the title resource here, and onCreate later applies it with setTitle.
	 */
	public BaseSlidingFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		// 左上角图标打开/关闭菜单
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home icon opens or closes the sliding menu instead of navigating up.
		case android.R.id.home:
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 再按一次退出程序: the first call shows a toast and opens a 2 second window; a second call
	 * inside it finishes every activity in MyApplication.setActivities and this one.
	 */
	protected void exitApp() {
		long now = System.currentTimeMillis();
		// Example: presses at 1000 ms and 2500 ms are 1500 ms apart, which is within 2000, so the
		// second press exits. Presses at 1000 and 3500 are 2500 ms apart, so the second press only
		// restarts the window.
		if (lastBackTime == 0 || now - lastBackTime > EXIT_INTERVAL) {
			lastBackTime = now;
			isExitApp = false;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
		} else {
			lastBackTime = 0;
			isExitApp = true;
			Log.i(tag, "exit app");
			if (MyApplication.setActivities != null) {
				// The loop runs over a copy, so it does not depend on changes made to the shared
				// set while activities finish.
				List<Activity> activities = new ArrayList<Activity>(
						MyApplication.setActivities);
				MyApplication.setActivities.clear();
				for (Activity activity : activities) {
					if (activity != null && !activity.isFinishing()) {
						activity.finish();
					}
				}
			}
			finish();
		}
	}
}
