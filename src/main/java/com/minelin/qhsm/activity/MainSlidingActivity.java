/*
 * Home screen that hosts a swappable content fragment and a sliding left menu, and keeps the menu
 * header in step with the login state. onCreate restores or creates the content fragment and maps
 * a push message onto MyApplication.HOME_LEFT_FLAG, which onResume reads to pick the content. The
 * header (username, points, avatar) is rebuilt from the cached login result whenever the menu
 * opens or closes, and also when a login broadcast arrives. executeAutoLogin either preprocesses
 * and checks the login, or shows a not-logged-in dialog that MyApplication.notLogin limits to
 * once. The receiver retries auto-login when XMPP login succeeds.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.MessBean;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.callback.OnTitleSelectedListener;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.fragment.HomeLeftFragment;
import com.minelin.qhsm.fragment.LoginRegisterFragment;
import com.minelin.qhsm.fragment.MarketListFragment;
import com.minelin.qhsm.fragment.MessageNotificationFragment;
import com.minelin.qhsm.fragment.MyPackgeFragment;
import com.minelin.qhsm.fragment.OrderSearchFragment;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;

/**
 * 首页FragmentActivity
 */
public class MainSlidingActivity extends BaseSlidingFragmentActivity implements
		OnTitleSelectedListener {

	public static final String tag = MainSlidingActivity.class.getSimpleName();

	/**
	 * 第一次展开
	 */
	private boolean isFirstUsed = true;

	/**
	 * The fragment currently in content_frame: switchContent replaces it, onSaveInstanceState
	 * stores it under "mContent", and onCreate restores it from that key.
	 */
	private Fragment mContent;

	public MainSlidingActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		// This default applies only when there is no saved state, or when the saved fragment could
		// not be restored.
		if (mContent == null)
			mContent = new MarketListFragment();

		// 判断是否由推送消息启动，若是打开对应页面
		try {
			// A push type of "1" sets flag 5 and "0" sets flag 7, which onResume turns into
			// OrderSearchFragment or MessageNotificationFragment. Other types leave the flag
			// unchanged, and a failed cast is caught.
			MessBean mMessBean = (MessBean) getIntent().getSerializableExtra(
					"push_obj");
			if (mMessBean != null) {
				if ("1".equals(mMessBean.getType())) {
					MyApplication.HOME_LEFT_FLAG = 5;
				}
				if ("0".equals(mMessBean.getType())) {
					MyApplication.HOME_LEFT_FLAG = 7;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The loader and options are prepared before the menu listeners and the receiver exist,
		// because both display paths use them. Display calls are skipped while the loader is null.
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();

		// 设置布局文件与SlidingMenu
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// 创建menu
		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame,
						new HomeLeftFragment()).commit();

		// 设置在内容与菜单的滑动方式
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// customize the SlidingMenu
		setSlidingActionBarEnabled(false);

		// The header is refreshed on both open and close, so login changes made while the menu was
		// hidden show up on the next slide.
		getSlidingMenu().setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				resetUserInfo();
			}
		});

		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				resetUserInfo();
			}
		});

		// 开始注册监听登录成功的广播
		startReceiver();
		executeAutoLogin();
	}

	private ImageLoader specitalImageLoader = null;
	private DisplayImageOptions options = null;

	private void initImageLoaderOptions() {
		// user_icon serves as the placeholder while loading, for an empty URI and on failure.
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Shows the member only when all four hold: a login result exists, it has a member, the
	 * application reports success, and the cached username equals the XMPP manager's username.
	 * Anything else gets the guest texts and the default icon.
	 */
	private void resetUserInfo() {
		HomeLeftFragment menuFragment = null;
		try {
			menuFragment = (HomeLeftFragment) this
					.getSupportFragmentManager().findFragmentById(
							R.id.menu_frame);
			if ((MyApplication.getInstance().getCacheBean().getLoginResult() != null)
					&& (MyApplication.getInstance().getCacheBean()
							.getLoginResult().getMemberResult() != null)
					&& MyApplication.getInstance().isLoginSuccess()
					&& MyApplication
							.getInstance()
							.getCacheBean()
							.getLoginResult()
							.getMemberResult()
							.getUsername()
							.equals(NotificationService.getmXMPPManager()
									.getUsername())) {
				menuFragment
						.gettView1()
						.setText(
								""
										+ MyApplication
												.getInstance()
												.getCacheBean()
												.getLoginResult()
												.getMemberResult()
												.getUsername());

				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getJf())) {
					menuFragment.gettView2().setText(
							"积分:"
									+ MTool.doubleFormatNoDot(MyApplication
											.getInstance().getCacheBean()
											.getLoginResult().getMemberResult()
											.getJf()));
				} else {
					// An empty points value shows zero instead of calling the formatter.
					menuFragment.gettView2().setText("积分: 0");
				}

				// A head URL that is empty or ends in the text "null" is not loaded. In that case
				// the image view is left as it was.
				if (!TextUtils.isEmpty(MyApplication.getInstance()
						.getCacheBean().getLoginResult().getMemberResult()
						.getHead())
						&& !MyApplication.getInstance().getCacheBean()
								.getLoginResult().getMemberResult().getHead()
								.endsWith("null")) {
					if (specitalImageLoader != null) {
						specitalImageLoader.displayImage(MyApplication
								.getInstance().getCacheBean().getLoginResult()
								.getMemberResult().getHead(), menuFragment
								.getHeadImageView(), options);
					}
				}
			} else {
				menuFragment.gettView1().setText("登录/注册");
				menuFragment.gettView2().setText("登录可享更多特权");
				menuFragment.getHeadImageView().setImageResource(
						R.drawable.user_icon);
			}
		} catch (Exception e) {
			// Any exception in the chain, for example a null username or XMPP manager, falls back
			// to the guest header.
			e.printStackTrace();
			menuFragment.gettView1().setText("登录/注册");
			menuFragment.gettView2().setText("登录可享更多特权");
			menuFragment.getHeadImageView()
					.setImageResource(R.drawable.user_icon);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(tag, "onSaveInstanceState...");
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Replaces the content and closes the menu so the new fragment is visible; mContent is updated
	 * first so a later save keeps it.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onTitleSelected(String txt) {
		Log.v(tag, "onTitleSelected= " + txt);
	}

	/**
	 * 返回键退出处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled here. With the menu open it
		// returns false without calling super. Otherwise exitApp runs, and isExitApp decides
		// whether the event counts as consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (!getSlidingMenu().isMenuShowing()) {
				exitApp();
				if (isExitApp) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Flags 2, 4, 5 and 7 each pick a content fragment, and other values keep the current one.
		// The flag is not reset here, so every resume with the same value builds a new fragment.
		switch (MyApplication.HOME_LEFT_FLAG) {
		case 2:
			this.switchContent(new MarketListFragment());
			break;
		case 4:
			this.switchContent(new MyPackgeFragment());
			break;

		case 5:
			this.switchContent(new OrderSearchFragment());
			break;

		case 7:
			this.switchContent(new MessageNotificationFragment());
			break;
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.i(tag, "onRestart...");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Log.i(tag, "onStart...");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters before super so no broadcast reaches a destroyed activity.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * 自动登录
	 */
	private void executeAutoLogin() {
		// 判断用户是否登录，若没有登录则通过用户名和密码自动登录
		if (!MyApplication.getInstance().isLoginSuccess()) {
			// 判断是否允许自动登录
			boolean isAutoLogin = MSharePrefsUtils.getBooleanPrefs(
					"prefs_is_auto_login", getApplicationContext(),
					false);
			if (isAutoLogin) {// 执行自动登录
				PreProccessListener mPreProccessListener = new PreProccessListener() {

					@Override
					public void preProccessFailed(int failType) {

					}

					@Override
					public void preProccessDone() {
						// After preprocessing with request type 0, the login check is asked of the
						// XMPP manager. A preprocessing failure is ignored.
						NotificationService.getmXMPPManager().checkLogin();
					}
				};
				mPreProccessListener.requestType = 0;
				NotificationService.preProccess(
						this, mPreProccessListener);
			} else {
				// 通知跳转到登录
				System.out.println("22222222222222222222222222222222222");
				// MyApplication.notLogin makes the dialog appear once at most, until that flag is
				// cleared.
				if (!MyApplication.notLogin) {
					notlogin();
					MyApplication.notLogin = true;
				}
			}
		}
	}

	/** 接收自动登录的广播 **/
	protected void startReceiver() {
		if (receiver == null) {
			// Four actions are listened for; the two "back.action" ones reach empty branches
			// below.
			IntentFilter filter = new IntentFilter(
					"login_back_action");
			filter.addAction(
					"com.minelin.qhsm.LoginAlready.back.action");
			filter.addAction(
					"com.minelin.qhsm.noAccount.back.action");
			filter.addAction("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS");
			receiver = new AutoLoginReceiver();
			MTool.registerOwnReceiver(this, receiver, filter);
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AutoLoginReceiver receiver = null;

	public class AutoLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			try {
				Log.i(tag, "action = " + intent.getAction());
				if ("login_back_action".equals(intent.getAction())) {
					System.out
							.println("00000000000000000000000000000000000000000000000000000000");
					String resultCode = intent
							.getStringExtra("ResultCode");
					// Only ResultCode "1" with a login_response_model extra goes on to the member
					// check. "SERVER_RESPONSE_ERROR" prompts for login once, and any other code
					// changes nothing.
					if ("1".equals(resultCode)
							&& intent
									.getSerializableExtra("login_response_model") != null) {
						LoginResult mLoginResult = (LoginResult) intent
								.getSerializableExtra("login_response_model");
						// 登录处理
						try {
							final HomeLeftFragment menuFragment = (HomeLeftFragment) MainSlidingActivity.this
									.getSupportFragmentManager()
									.findFragmentById(R.id.menu_frame);
							// A status of "1" with a member caches the result and fills the
							// header, in the same way as resetUserInfo. Any other result prompts
							// once and shows the guest header.
							if ((mLoginResult != null)
									&& "1".equals(mLoginResult.getStatus())
									&& (mLoginResult.getMemberResult() != null)) {
								// 构造登录成功的用户用户
								MyApplication.getInstance().getCacheBean()
										.setLoginResult(mLoginResult);
								menuFragment
										.gettView1()
										.setText(
												""
														+ MyApplication
																.getInstance()
																.getCacheBean()
																.getLoginResult()
																.getMemberResult()
																.getUsername());

								if (!TextUtils.isEmpty(MyApplication
										.getInstance().getCacheBean()
										.getLoginResult().getMemberResult()
										.getJf())) {
									menuFragment
											.gettView2()
											.setText(
													"积分:"
															+ MTool.doubleFormatNoDot(MyApplication
																	.getInstance()
																	.getCacheBean()
																	.getLoginResult()
																	.getMemberResult()
																	.getJf()));
								} else {
									menuFragment.gettView2().setText("积分: 0");
								}

								if (!TextUtils.isEmpty(MyApplication
										.getInstance().getCacheBean()
										.getLoginResult().getMemberResult()
										.getHead())
										&& !MyApplication.getInstance()
												.getCacheBean().getLoginResult()
												.getMemberResult().getHead()
												.endsWith("null")) {
									if (specitalImageLoader != null) {
										specitalImageLoader.displayImage(
												MyApplication.getInstance()
														.getCacheBean()
														.getLoginResult()
														.getMemberResult()
														.getHead(),
												menuFragment.getHeadImageView(),
												options);
									}
								}

								// Setting the flag after a success also suppresses the dialog for
								// later failures in the same process.
								MyApplication.notLogin = true;
							} else {
								System.out
										.println("22222222222222222222222222222222222");
								if (!MyApplication.notLogin) {
									notlogin();
									MyApplication.notLogin = true;
								}
								menuFragment.gettView1().setText("登录/注册");
								menuFragment.gettView2().setText("登录可享更多特权");
								menuFragment.getHeadImageView().setImageResource(
										R.drawable.user_icon);
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out
									.println("22222222222222222222222222222222222");
							if (!MyApplication.notLogin) {
								notlogin();
								MyApplication.notLogin = true;
							}
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(resultCode)) {
						System.out
								.println("22222222222222222222222222222222222");
						if (!MyApplication.notLogin) {
							notlogin();
							MyApplication.notLogin = true;
						}
					}
				} else if (intent
						.getAction()
						.equals("com.minelin.qhsm.LoginAlready.back.action")) {

				} else if (intent.getAction().equals(
						"com.minelin.qhsm.noAccount.back.action")) {
				}

				// This check is separate from the chain above rather than an else-if, so an XMPP
				// login success retries auto-login whenever the app is not yet logged in.
				if ("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent
						.getAction())) {
					try {
						// 如果还未登录则执行自动登录
						if (!MyApplication.getInstance().isLoginSuccess()) {
							executeAutoLogin();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void notlogin() {
		System.out
				.println("11111111111111111111111111111111111111111111");
		// Alert id "1" swaps the content to LoginRegisterFragment and closes the menu; "0" only
		// dismisses.
		MTool.showAlertDialogNotlogin(this,
				"", new RespCallback() {
					@Override
					public void onFinished(Object alertId) {
						if ("0".equals(alertId)) {

						} else if ("1".equals(alertId)) {
							// 跳转到登录
							MainSlidingActivity.this
									.switchContent(new LoginRegisterFragment());
						}
					}
				});
	}
}
