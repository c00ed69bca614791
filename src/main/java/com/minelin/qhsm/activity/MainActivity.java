/*
 * Splash screen that waits for the XMPP login-success broadcast before moving on to the guide or
 * home screen. onCreate registers the receiver first, then either re-runs preprocessing with
 * request type 6 when the XMPP manager is already authenticated, or starts NotificationService.
 * When the broadcast arrives, init reads the first-guide preference and posts a delayed message.
 * mHandler turns that message into the matching screen and finishes this activity. The receiver is
 * unregistered in onDestroy.
 */
package com.minelin.qhsm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.minelin.qhsm.R;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;

public class MainActivity extends Activity {

	public static final String tag = MainActivity.class.getSimpleName();

	/**
	 * Message codes that init posts and mHandler dispatches.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	/**
	 * 是否第一次进入系统
	 */
	public static final String PREFS_IS_FIRST_GUIDE = "perfs_is_first_guide";

	boolean isFirstIn = false;

	private View loadingView = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is added to the shared set only when that set exists.
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.welcome);

		// 加载欢迎动画
		loadingView = findViewById(R.id.loading_view);

		// 注册监听XMPP登录成功的监听器
		startReceiver();

		// 检测XMPP的登录状态，如果未登录或者就绪状态没有开始，则重新进行就绪连接
		checkXMPPLoginStatus();
	}

	private void checkXMPPLoginStatus() {
		// 如果还没有连接上则连接，如果已经连接则重新初始化登录状态
		if ((NotificationService.getmXMPPManager() != null)
				&& NotificationService.getmXMPPManager().isAuthenticated()) {
			Log.i(tag, "executeFirstConnectXMPP...");
			// 初始化登录成功
			executeFirstConnectXMPP();
		} else {
			// 启动就绪连接XMPP
			Log.i(tag, "startNotificationService...");
			startService(NotificationService.getIntent());
		}
	}

	private void init() {
		// True is passed as the default, so when no value has been stored the guide branch is
		// taken.
		isFirstIn = MSharePrefsUtils.getBooleanPrefs(PREFS_IS_FIRST_GUIDE, this,
				true);
		if (!isFirstIn) {
			// The one-second delay keeps the welcome layout on screen after the login broadcast
			// before navigating.
			mHandler.sendEmptyMessageDelayed(GO_HOME, 1000);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
		}
	}

	/**
	 * XMPP登录初始化通知
	 */
	private void executeFirstConnectXMPP() {
		// Both callbacks are empty: this screen advances only through MyReceiver, not through the
		// preprocessing result.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {

			}

			@Override
			public void preProccessDone() {

			}
		};
		mPreProccessListener.requestType = 6;
		NotificationService.preProccess(
				this, mPreProccessListener);
	}

	private void goHome() {
		Intent intent = new Intent(MainActivity.this,
				MainSlidingActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back on the next screen
		// does not return here.
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(MainActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		Log.i(tag, "onResume");

		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.i(tag, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy");
		stopReceiver();
		super.onDestroy();
	}

	/** 接收广播--接收XMPP登录成功的通知 **/
	protected void startReceiver() {
		// The null check stops a second registration; once the field is set, stopReceiver will try
		// to unregister it.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(this, receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// If registration threw after the field was set, unregistering throws and the
				// catch absorbs it.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private MyReceiver receiver = null;

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				Log.i(tag, "onReceive = com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				if ("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent
						.getAction())) {
					// init runs for every matching broadcast received before onDestroy.
					init();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
