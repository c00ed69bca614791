/*
 * Stand-in for com.baidu.location.BDNotifyListener of the Baidu location SDK (not served by any
 * registry): the app only subclasses it; nothing here calls onNotify.
 */
package com.baidu.location;

public class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
