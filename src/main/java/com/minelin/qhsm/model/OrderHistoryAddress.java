package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * 上次下单使用的收货信息（以 JSON 保存在设置中）
 */
public class OrderHistoryAddress implements Serializable {

	private static final long serialVersionUID = -6613374596017638074L;
	private String address;
	private String consignee;
	private String phone;
	private String userId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
