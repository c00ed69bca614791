/*
 * Callback pair that reports a product's count going up or down.
 */
package com.minelin.qhsm.callback;

/**
 * 商品数量增减的通知，object 是变化的商品。
 */
public interface CountChangedListener {

	void onCountPlus(Object object, int count);

	void onCountMinus(Object object, int count);
}
