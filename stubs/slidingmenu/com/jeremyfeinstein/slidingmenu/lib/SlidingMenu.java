/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library (not
 * served by any registry): a small working replacement with the members the app calls. A
 * FrameLayout holds the menu behind and the content above; while the menu shows, the content is
 * shifted right so that a strip of it stays visible. State changes are immediate (no animation),
 * and each change of state calls the open or close listener.
 * Touch: a horizontal swipe opens (rightwards) or closes (leftwards) the menu when it passes a
 * third of the way or is a fling; a tap on the visible strip of the content closes it. With the
 * default touch mode a swipe to open must start at the left edge; with TOUCHMODE_FULLSCREEN
 * anywhere.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/**
	 * Only this mode is checked; any other value, including the library's TOUCHMODE_NONE, which
	 * there stops swipes on the content, acts in this stub like the default left-edge mode.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Default touch mode: a swipe to open starts at the left edge. */
	private static final int TOUCHMODE_MARGIN = 0;
	/** Width of the content strip that stays visible while the menu shows. */
	private static final int BEHIND_OFFSET_DP = 60;
	/** Width of the left edge where a swipe starts in the default touch mode. */
	private static final int MARGIN_DP = 48;
	/** Speed (dp per second) from which a swipe counts as a fling. */
	private static final int FLING_DP_PER_SECOND = 400;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mTouchSlop;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private float mLastX;
	private long mLastTime;
	private float mVelocity;
	private boolean mCanDrag;
	private boolean mTapCloses;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		LayoutParams behindParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The library lets the app set this strip's width through setBehindOffset and related
		// setters; in this stub it is always BEHIND_OFFSET_DP, which also fixes openOffset.
		behindParams.rightMargin = dp(BEHIND_OFFSET_DP);
		addView(mBehind, behindParams);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		applyState();
	}

	/** Puts the view above (the content), replacing the previous one. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** Puts the view behind (the menu), replacing the previous one. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private void setMenuShowing(boolean showing) {
		boolean changed = mMenuShowing != showing;
		mMenuShowing = showing;
		mDragging = false;
		applyState();
		if (changed) {
			if (showing) {
				if (mOpenListener != null) {
					mOpenListener.onOpen();
				}
			} else if (mCloseListener != null) {
				mCloseListener.onClose();
			}
		}
	}

	private void applyState() {
		mAbove.setTranslationX(mMenuShowing ? openOffset() : 0);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	/** How far the content moves right while the menu shows. */
	private float openOffset() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - dp(BEHIND_OFFSET_DP));
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!mDragging) {
			applyState();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mLastTime = ev.getEventTime();
			mVelocity = 0;
			mDragging = false;
			mStartOffset = mAbove.getTranslationX();
			mTapCloses = mMenuShowing && mDownX >= mStartOffset;
			mCanDrag = mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| mDownX <= dp(MARGIN_DP);
			// While the menu shows, the visible strip of the content takes no touches of its own.
			return mTapCloses;
		case MotionEvent.ACTION_MOVE:
			track(ev);
			return startDragIfSwipe(ev);
		case MotionEvent.ACTION_UP:
			track(ev);
			if (startDragIfSwipe(ev)) {
				finishDrag(ev);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no view of the content took the touch.
			return mCanDrag || mTapCloses;
		case MotionEvent.ACTION_MOVE:
			track(ev);
			if (startDragIfSwipe(ev)) {
				mAbove.setTranslationX(dragOffset(ev));
			}
			return true;
		case MotionEvent.ACTION_UP:
			track(ev);
			if (startDragIfSwipe(ev)) {
				finishDrag(ev);
			} else if (mTapCloses) {
				showContent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setMenuShowing(mMenuShowing);
			}
			return true;
		default:
			return true;
		}
	}

	private void track(MotionEvent ev) {
		long dt = ev.getEventTime() - mLastTime;
		if (dt > 0) {
			mVelocity = (ev.getX() - mLastX) * 1000f / dt;
		}
		mLastX = ev.getX();
		mLastTime = ev.getEventTime();
	}

	/** True once the touch has become a horizontal swipe in the direction that changes the state. */
	private boolean startDragIfSwipe(MotionEvent ev) {
		if (!mDragging && mCanDrag) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (mMenuShowing ? dx < 0 : dx > 0)) {
				mDragging = true;
				mBehind.setVisibility(View.VISIBLE);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return mDragging;
	}

	private float dragOffset(MotionEvent ev) {
		return Math.max(0, Math.min(openOffset(), mStartOffset + ev.getX() - mDownX));
	}

	private void finishDrag(MotionEvent ev) {
		float moved = dragOffset(ev) - mStartOffset;
		float third = openOffset() / 3;
		float fling = FLING_DP_PER_SECOND * getResources().getDisplayMetrics().density;
		boolean open = mMenuShowing;
		if (moved > third || mVelocity > fling) {
			open = true;
		} else if (moved < -third || mVelocity < -fling) {
			open = false;
		}
		setMenuShowing(open);
	}
}
