/*
 * Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not served by any
 * registry): the settings the app makes. The stand-in LocationClient reports the same position
 * (with its address) whatever they are, so they are not kept.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
