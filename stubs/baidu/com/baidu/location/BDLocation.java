/*
 * Stand-in for com.baidu.location.BDLocation of the Baidu location SDK (not served by any registry):
 * one position as LocationClient reports it, with the getters the app calls.
 */
package com.baidu.location;

public class BDLocation {

	private String province;
	private String city;
	private String district;
	private String street;
	private double latitude;
	private double longitude;
	private String addrStr;

	BDLocation(String province, String city, String district, String street, double latitude,
			double longitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.latitude = latitude;
		this.longitude = longitude;
		// The stub builds the address by joining the non-null parts without separators; the SDK
		// takes it from the location result.
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { province, city, district, street }) {
			if (part != null) {
				sb.append(part);
			}
		}
		this.addrStr = sb.length() > 0 ? sb.toString() : null;
	}

	BDLocation(BDLocation other) {
		this(other.province, other.city, other.district, other.street, other.latitude, other.longitude);
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
