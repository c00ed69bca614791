package com.minelin.qhsm.update;

import java.io.Serializable;

/**
 * 版本信息（GetVersion 的返回）
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 4102396415730157206L;

	private String verCode;// 版本号，如 1.1
	private String ifUpdate;// 是否提示更新 1是 0否
	private String url;// 下载地址
	private String content;// 更新内容

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getIfUpdate() {
		return ifUpdate;
	}

	public void setIfUpdate(String ifUpdate) {
		this.ifUpdate = ifUpdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
