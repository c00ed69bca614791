package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * AddFeedback 请求（shopId 填写的是会员ID）
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = -506061546871245222L;
	private String shopId;
	private String content;// 反馈内容
	private String status;
	private String username;// 用户名

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
