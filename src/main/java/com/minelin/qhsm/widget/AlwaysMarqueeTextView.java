/*
 * Keeps a single-line text scrolling as a marquee without end. Both constructors run the same
 * setup, and the view always reports itself focused, so the marquee keeps moving even though the
 * view never holds real focus.
 */
package com.minelin.qhsm.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的文字（商家公告）：单行跑马灯，不需要获得焦点。
 */
public class AlwaysMarqueeTextView extends TextView {

	private static final String tag = AlwaysMarqueeTextView.class.getSimpleName();

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee repeat forever instead of stopping after a few
		// passes.
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
	}

	/**
	 * The marquee runs only for a focused view, so this one always says it is focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
