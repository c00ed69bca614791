package com.minelin.qhsm.model;

import android.content.Context;
import cn.com.dorbebex.qianhong.bean.LoginResult;

/**
 * 内存中的会话缓存：当前登录结果与当前位置。只在进程内有效，不写入存储。
 */
public class CacheBean {

	private LoginResult loginResult;// 登录成功后的会员信息，未登录为 null
	private UserLocation userLocation;// 当前位置，定位失败为 null

	/**
	 * @param context the application; the cache keeps nothing of it (everything here lives in memory)
	 */
	public CacheBean(Context context) {
	}

	public LoginResult getLoginResult() {
		return loginResult;
	}

	public void setLoginResult(LoginResult loginResult) {
		this.loginResult = loginResult;
	}

	public UserLocation getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(UserLocation userLocation) {
		this.userLocation = userLocation;
	}
}
