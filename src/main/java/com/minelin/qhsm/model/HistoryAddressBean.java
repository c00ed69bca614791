package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * 定位页的搜索历史（一条选中的地点）。经纬度以字符串保存。
 */
public class HistoryAddressBean implements Serializable {

	private static final long serialVersionUID = -3034391345327088156L;
	private String uesrname;// 用户名
	private String city;// 城市
	private String searchkey;// 地点名称
	private String latitude;// 纬度
	private String longitude;// 经度
	private String date;// 保存时间（毫秒）

	public String getUesrname() {
		return uesrname;
	}

	public void setUesrname(String uesrname) {
		this.uesrname = uesrname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSearchkey() {
		return searchkey;
	}

	public void setSearchkey(String searchkey) {
		this.searchkey = searchkey;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
