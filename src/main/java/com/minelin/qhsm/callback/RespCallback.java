/*
 * Result callback; onError does nothing by default, so only onFinished must be written.
 */
package com.minelin.qhsm.callback;

/**
 * 异步结果回调：数据库查询与对话框的结果通过 onFinished 返回，出错时调用 onError。
 */
public abstract class RespCallback {

	public abstract void onFinished(Object object);

	public void onError() {
	}
}
