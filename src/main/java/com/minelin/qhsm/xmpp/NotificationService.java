/*
 * Owns the process-wide XMPPManager and turns pushed messages into system notifications.
 * obtainXMPPManager keeps one manager per application context. preProccess checks the network,
 * runs the login step picked by the listener's requestType on the manager's connection thread, and
 * posts the outcome to the main thread. onCreate and onStartCommand bind this service to the
 * manager and queue a login. A receiver registered in onCreate and removed in onDestroy shows each
 * push.
 */
package com.minelin.qhsm.xmpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dorbebex.qianhong.bean.MessBean;

import com.google.gson.Gson;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.util.NetworkReceiver;
import com.minelin.qhsm.xmpp.util.TagUtil;

/**
 * 持有唯一的 XMPPManager：启动时 (后台线程) 连接并登录，每次 XMPP 登录成功后广播
 * ACTION_XMPP_LOGIN_SUCCESS；把服务器推送的消息显示为通知。
 */
public class NotificationService extends Service {

	private static final String TAG = "NotificationService";

	public static final String SERVICE_NAME = "com.minelin.qhsm.xmpp.NotificationService";

	private static final String DEFAULT_PACKAGE = "com.minelin.qhsm";

	private static final String PUSH_CHANNEL_ID = "push_message";

	/**
	 * Failure codes handed to preProccessFailed; postResult uses 0 internally to mean success.
	 */
	public static final int FAIL_NO_NETWORK = 101;

	public static final int FAIL_XMPP_LOGIN = 102;

	private static XMPPManager mXMPPManager;

	/**
	 * Incremented for every push, so each notification gets its own id and its own PendingIntent
	 * request code.
	 */
	private static int notificationId = 1000;

	private BroadcastReceiver pushReceiver = null;

	public static Intent getIntent() {
		// Falls back to the fixed package name when no application instance exists yet, so an
		// explicit intent can still be built.
		String packageName = DEFAULT_PACKAGE;
		if (MyApplication.getInstance() != null) {
			packageName = MyApplication.getInstance().getPackageName();
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, SERVICE_NAME));
		return intent;
	}

	/**
	 * Goes through obtainXMPPManager when the application exists, which may replace a stale
	 * manager; the static field, possibly null, is returned only when there is no application
	 * instance.
	 */
	public static XMPPManager getmXMPPManager() {
		if (MyApplication.getInstance() != null) {
			return obtainXMPPManager(MyApplication.getInstance());
		}
		return mXMPPManager;
	}

	/**
	 * 返回当前应用的 XMPPManager，没有 (或属于另一个 Application 实例) 时创建。
	 */
	private static synchronized XMPPManager obtainXMPPManager(Context context) {
		// Keying on the application context lets activities and this service share one manager.
		// When the context differs, the old manager is shut down first so its connection and
		// thread stop. The method is synchronized so two callers cannot create two managers.
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (mXMPPManager == null || mXMPPManager.getContext() != appContext) {
			if (mXMPPManager != null) {
				mXMPPManager.shutdown();
			}
			mXMPPManager = new XMPPManager(appContext);
		}
		return mXMPPManager;
	}

	/**
	 * 在后台线程准备好 XMPP 连接 (按 requestType)，然后在主线程回调 listener。
	 */
	public static void preProccess(Context ctx, final PreProccessListener listener) {
		Context context = ctx != null ? ctx : MyApplication.getInstance();
		// Without a network the listener gets 101 on the main thread and nothing is queued.
		if (!NetworkReceiver.checkNetwork(context)) {
			postResult(listener, FAIL_NO_NETWORK);
			return;
		}
		final XMPPManager manager = obtainXMPPManager(context);
		// requestType is read on the caller's thread before the task is queued, so later changes
		// to the listener do not affect this run.
		final int requestType = listener.requestType;
		manager.execute(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				// Any exception leaves success false, so the listener still gets exactly one
				// callback: 102.
				try {
					switch (requestType) {
					case 1:
						// 登录成功后：以保存的会员账号重新登录
						success = manager.reLoginStoredAccount();
						break;
					case 5:
						// 注册成功后：以新注册的账号重新登录
						success = manager.reLoginRegisteredAccount();
						break;
					case 6:
						// 已连接：再次通知登录成功
						success = manager.notifyLoginSuccess();
						break;
					default:
						// 0 普通请求, 4 注册
						success = manager.ensureLogin();
						break;
					}
				} catch (Exception e) {
					Log.e(TAG, "preProccess failed", e);
				}
				postResult(listener, success ? 0 : FAIL_XMPP_LOGIN);
			}
		});
	}

	private static void postResult(final PreProccessListener listener, final int failType) {
		// Always posted, even on the no-network path, so listener callbacks run on the UI thread
		// after preProccess has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failType == 0) {
					listener.preProccessDone();
				} else {
					listener.preProccessFailed(failType);
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		obtainXMPPManager(this).setmNotificationService(this);
		registerPushReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		final XMPPManager manager = obtainXMPPManager(this);
		manager.setmNotificationService(this);
		manager.execute(new Runnable() {
			@Override
			public void run() {
				manager.ensureLogin();
			}
		});
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onStartCommand again and queues another login.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		if (pushReceiver != null) {
			try {
				// An unregister failure is only logged, so super.onDestroy still runs.
				unregisterReceiver(pushReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pushReceiver = null;
		}
		super.onDestroy();
	}

	private void registerPushReceiver() {
		pushReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (TagUtil.PUSH_MESSAGE_ACTION.equals(intent.getAction())) {
					showPushNotification(intent
							.getStringExtra(TagUtil.PUSH_MESSAGE_REPONSE_MODEL));
				}
			}
		};
		IntentFilter filter = new IntentFilter(TagUtil.PUSH_MESSAGE_ACTION);
		MTool.registerOwnReceiver(this, pushReceiver, filter);
	}

	/** 推送消息显示为通知，点击打开 MainSlidingActivity (extra push_obj) */
	private void showPushNotification(String json) {
		MessBean messBean = null;
		try {
			// Malformed JSON is caught, and a null extra makes Gson return null. Either way no
			// notification is shown.
			messBean = new Gson().fromJson(json, MessBean.class);
		} catch (Exception e) {
			Log.e(TAG, "bad push message: " + json, e);
		}
		if (messBean == null) {
			return;
		}
		// An empty title becomes the app name; null content is shown as empty text.
		String title = TextUtils.isEmpty(messBean.getTitle()) ? getString(R.string.app_name)
				: messBean.getTitle();
		String content = messBean.getContent() == null ? "" : messBean.getContent();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8 and later need a channel. Creating one that already exists does not reset it,
		// so doing this for every push is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, PUSH_CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		int id = notificationId++;
		Intent intent = new Intent(this, MainSlidingActivity.class);
		intent.putExtra("push_obj", messBean);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT combined with a distinct request code per push means pushes 1000 and
		// 1001 keep separate intents. The second one does not overwrite the first one's push_obj.
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE is added only from API 23, where the flag exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, pendingFlags);

		// setAutoCancel removes the notification once it is tapped.
		builder.setSmallIcon(R.drawable.holder_s)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(id, builder.build());
	}
}
