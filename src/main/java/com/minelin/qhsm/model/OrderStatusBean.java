package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * UpdateOrderStatus 请求："6" 完成订单
 */
public class OrderStatusBean implements Serializable {

	private static final long serialVersionUID = 7281574073434817715L;
	private String id;// 订单ID
	private String commodityId;// 店铺ID
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
