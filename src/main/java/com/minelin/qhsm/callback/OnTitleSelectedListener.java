/*
 * Single callback that passes a menu selection on as a string.
 */
package com.minelin.qhsm.callback;

/**
 * 左侧菜单选中一项时通知所在的 Activity，txt 是菜单项序号（"1".."10"）。
 */
public interface OnTitleSelectedListener {

	void onTitleSelected(String txt);
}
