/*
 * Decides once per gesture who owns a drag on the ad pager. A down event records the start point.
 * The first move that passes the touch slop settles it: the pager claims the touch from its
 * parent, unless the drag goes right on page 0, which is left to the parent. The listener is told
 * which case it was, and every event still reaches the normal ViewPager handling.
 */
package com.minelin.qhsm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 广告图片的 ViewPager。
 * A horizontal drag keeps the touch in the pager (the list or menu around it does not take it),
 * except a drag to the right on the first page, which is left to the menu / the screen's swipe.
 * The listener hears which of the two it was.
 */
public class MyViewPager extends ViewPager {

	private static final String tag = MyViewPager.class.getSimpleName();

	public interface OnShowMenu {
		/**
		 * @param isMenu true when the drag is left to the menu, false when the pager keeps it
		 */
		void onShow(boolean isMenu);
	}

	private OnShowMenu onShowMenu;
	private int touchSlop;
	private float downX;
	private float downY;
	private boolean decided;

	public MyViewPager(Context context) {
		super(context);
		init(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// touchSlop is the distance in pixels a finger must travel before a move counts as a drag;
		// shorter moves leave the gesture undecided.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnShowMenuListerner(OnShowMenu onShowMenu) {
		this.onShowMenu = onShowMenu;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Cleared on every down so each new gesture is judged afresh.
			decided = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!decided) {
				float dx = ev.getX() - downX;
				float dy = ev.getY() - downY;
				// Horizontal only when x travel beats both the slop and the y travel. With slop
				// 16, dx 30 and dy 10 is horizontal. dx 10 and dy 30 takes the vertical branch, so
				// the pager never claims that gesture.
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					decided = true;
					boolean isMenu = getCurrentItem() == 0 && dx > 0;
					ViewParent parent = getParent();
					if (!isMenu && parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					if (onShowMenu != null) {
						onShowMenu.onShow(isMenu);
					}
				} else if (Math.abs(dy) > touchSlop) {
					decided = true;
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
