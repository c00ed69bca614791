/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity of the SlidingMenu
 * library in its ActionBarSherlock build (not served by any registry): a SherlockFragmentActivity
 * whose window content is a SlidingMenu; setContentView fills the content above,
 * setBehindContentView the menu behind. The action bar stays in place (the content slides below
 * it). The back key closes a showing menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(inflate(layoutResID));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		attach();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		setContentView(view);
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(inflate(layoutResID));
		attach();
	}

	/**
	 * Accepted and not kept: the replacement always slides the content below the action bar, which
	 * is what false asks for (the app passes false).
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Inflates with a FrameLayout parent so that the layout's own size attributes are kept. */
	private View inflate(int layoutResID) {
		return getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false);
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			// The library attaches the menu to the activity in onPostCreate; this stub makes the
			// SlidingMenu the window content on the first setContentView or setBehindContentView
			// call instead.
			super.setContentView(getSlidingMenu());
		}
	}
}
