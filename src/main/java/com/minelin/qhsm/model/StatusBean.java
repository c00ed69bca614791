package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * 只有状态的回复："1" 成功
 */
public class StatusBean implements Serializable {

	private static final long serialVersionUID = 5207602715383977941L;
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
