package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * 当前（或选中的）位置
 */
public class UserLocation implements Serializable {

	private static final long serialVersionUID = 9181404862076339930L;
	private String province;
	private String city;
	private String district;
	private String street;
	private double latitude;
	private double lontitude;// 经度

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}
}
