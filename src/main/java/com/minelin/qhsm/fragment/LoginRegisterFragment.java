/*
 * Runs a screen that switches between a login form and a registration form, checks the input
 * locally, and passes login, registration and SMS-code requests to
 * NotificationService.preProccess. When preprocessing succeeds, the request goes on to the shared
 * XMPP manager. Results come back later as broadcasts caught by the inner receiver, which lives
 * from onCreate to onDestroy. The receiver hides the loading view, shows a toast, and then either
 * moves to MarketListFragment or starts another login. After a successful registration, the
 * receiver logs in with the username and password that the register click stored in the XMPP
 * manager. A Timer posts messages to timeHandler once a second, so the get-code button counts down
 * from 60 on the thread that owns the views.
 */
package com.minelin.qhsm.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.MemberResult;
import cn.com.dorbebex.qianhong.bean.ResponseYzmBean;
import cn.com.dorbebex.qianhong.bean.YzmBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.ForgetPasswordActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.RegisterAgreementActivity;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the view references for both forms plus the state shared between the click listeners, the
 * broadcast receiver and the countdown timer.
 */
public class LoginRegisterFragment extends SherlockFragment {
	/**
	 * Log tag for the lifecycle and login-result messages written by this fragment.
	 */
	public static final String tag = LoginRegisterFragment.class
			.getSimpleName();

	/**
	 * Set in onCreateView; bindViews does its lookups only when it is non-null. Its window token
	 * is used to close the keyboard on every button click and in onPause.
	 */
	private View rootView = null;

	private RadioGroup radioGroup;

	private View loadingView;

	private View registerButton;
	private TextView register_xy;
	private EditText registerUsername;
	private EditText registerPassword;
	private EditText registerConfirmPassword;
	private EditText registerPhone;
	private EditText registerValidate;
	private TextView getValidateCodeView;
	private TextView loginJumpLogin;
	private TextView forgetPasswordTView;
	private CheckBox registerAgreeCheckBox;

	private TextView pass;

	/**
	 * Starts true and changes only when the auto-login checkbox fires its listener. After a
	 * successful login its value is written to prefs_is_auto_login.
	 */
	private boolean isAutoLogin = true;

	/**
	 * Read from prefs_is_first_rigister in onCreateView; true opens the register tab instead of
	 * the login tab.
	 */
	private boolean isFirstUsed = true;
	private MyReceiver receiver = null;
	/**
	 * Set when a registration broadcast reports status "1". The XMPP login-success branch reads it
	 * to retry the login once, then clears it.
	 */
	private boolean isRegisterSuccessBack = false;
	/**
	 * Time of the last accepted login click, in milliseconds, used by the 2.5-second debounce.
	 */
	private long lastClickTime;
	/**
	 * Kept apart from lastClickTime so that a login click does not block a register click that
	 * follows it, or the other way round.
	 */
	private long lastClickTimeRegister;

	/**
	 * Replaced by every startCount call; cancelled when the countdown reaches zero and in
	 * onDestroy.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * A Handler built with no looper binds to the thread that constructs the fragment. Messages
	 * posted from the Timer thread therefore run on that thread, where views can be changed.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message codes are handled as follows: 909 restarts the countdown, 112 shows the
			// remaining seconds and disables the button, and 113 restores the button and stops the
			// timer.
			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				// Shows count as it stands when the message is handled; the timer thread updates
				// count concurrently.
				getValidateCodeView.setText("" + count);
				getValidateCodeView.setEnabled(false);
			} else if (msg.what == 113) {
				// Puts back the "get verification code" label so a new code can be requested.
				getValidateCodeView.setText("获取验证码");
				getValidateCodeView.setEnabled(true);
				timer.cancel();
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Written by the Timer thread and read by the handler, hence volatile. startCount resets it to
	 * 60. With ticks at 60 down to 1 sending 112 and the tick at 0 sending 113, the button
	 * re-enables about 60 seconds after the click.
	 */
	volatile int count = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off the options menu and any custom action-bar view, and sets the title to
		// "login".
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle("登录");
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		startReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private View includeLoginView;

	private EditText loginUsernameEText;
	private EditText loginPasswordEText;
	private CheckBox loginAutoCheckBox;
	private View loginButton;
	private View includeRegisterView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the caller attaches the returned view.
		rootView = inflater.inflate(R.layout.login_register, null);
		bindViews();
		isFirstUsed = MSharePrefsUtils.getBooleanPrefs(
				"prefs_is_first_rigister", getActivity(), true);
		// The radio listener is not bound until bindListeners runs below, so toggling a button
		// here does not switch the forms. The visibility of each form is therefore set by hand.
		// Children 0 and 1 are the login and register buttons in layout order.
		if (isFirstUsed) {
			includeLoginView.setVisibility(View.GONE);
			includeRegisterView.setVisibility(View.VISIBLE);
			((RadioButton) radioGroup.getChildAt(1)).toggle();
		} else {
			includeLoginView.setVisibility(View.VISIBLE);
			includeRegisterView.setVisibility(View.GONE);
			((RadioButton) radioGroup.getChildAt(0)).toggle();
		}
		MSharePrefsUtils.storePrefs("prefs_is_first_rigister",
				false, getActivity());
		// Must come after bindViews, because every listener dereferences the views that bindViews
		// looked up.
		bindListeners();
		return rootView;
	}

	/**
	 * Looks up the login views inside the login include and the register views inside the register
	 * include. It then wires the agreement link, which opens RegisterAgreementActivity with a
	 * slide animation.
	 */
	private void bindViews() {
		if (rootView != null) {
			loadingView = rootView.findViewById(R.id.loading_view);

			radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

			includeLoginView = rootView.findViewById(R.id.login_layout);// 登录界面布局
			includeRegisterView = rootView.findViewById(R.id.register_layout);// 注册界面布局

			// 登录
			loginButton = includeLoginView.findViewById(R.id.login);
			loginUsernameEText = (EditText) includeLoginView
					.findViewById(R.id.username);
			loginPasswordEText = (EditText) includeLoginView
					.findViewById(R.id.password);
			loginAutoCheckBox = (CheckBox) includeLoginView
					.findViewById(R.id.auto_login);
			loginJumpLogin = (TextView) includeLoginView
					.findViewById(R.id.jump);
			forgetPasswordTView = (TextView) includeLoginView
					.findViewById(R.id.forget_pass);

			// 注册
			registerButton = includeRegisterView.findViewById(R.id.register);
			getValidateCodeView = (TextView) includeRegisterView
					.findViewById(R.id.get_validate_code);
			registerUsername = (EditText) includeRegisterView
					.findViewById(R.id.r_username);
			registerPassword = (EditText) includeRegisterView
					.findViewById(R.id.r_password);
			registerConfirmPassword = (EditText) includeRegisterView
					.findViewById(R.id.confirm_password);
			registerPhone = (EditText) includeRegisterView
					.findViewById(R.id.phone);
			registerValidate = (EditText) includeRegisterView
					.findViewById(R.id.validate_code);
			registerAgreeCheckBox = (CheckBox) includeRegisterView
					.findViewById(R.id.check);
			register_xy = (TextView) includeRegisterView
					.findViewById(R.id.register_xy);

			pass = (TextView) includeRegisterView.findViewById(R.id.pass);
		}
		register_xy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						RegisterAgreementActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

	}

	/**
	 * 防抖2.5秒钟
	 * 
	 * @return
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 2500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * Same debounce as isFastDoubleClick, but it uses the register timestamp.
	 */
	private boolean isFastDoubleClickRegister() {
		long time = System.currentTimeMillis();
		if (time - lastClickTimeRegister < 2500) {
			return true;
		}
		lastClickTimeRegister = time;
		return false;
	}

	/**
	 * Wires the login, register, get-code, auto-login, forgot-password, skip and tab-switch
	 * controls. Every request path closes the keyboard first.
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFastDoubleClick()) {
					MTool.closeKeyboard(getActivity(),
							rootView.getWindowToken());
					// Login fills the member field, while registration fills username. The
					// validator reads the EditTexts directly; the model only has to be non-null.
					final MemberResult mResult = new MemberResult();
					mResult.setMember(loginUsernameEText.getText().toString());
					mResult.setPassword(loginPasswordEText.getText().toString());
					if (isValidateLoginInfo(mResult)) {
						executeLogin(mResult);
					}
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isFastDoubleClickRegister()) {
					MTool.closeKeyboard(getActivity(),
							rootView.getWindowToken());
					final MemberResult mResult = new MemberResult();
					mResult.setUsername(registerUsername.getText().toString());
					mResult.setPassword(registerPassword.getText().toString());
					mResult.setMobile(registerPhone.getText().toString());
					mResult.setYzm(registerValidate.getText().toString());
					// Passing true also requires the SMS code field to be non-empty.
					if (isValidateRegisterInfo(mResult, true)) {
						executeRegist(mResult);
						// Stores the submitted credentials in the XMPP manager. When registration
						// succeeds, the regist_back_action branch reads them back to log in
						// automatically.
						NotificationService.getmXMPPManager()
								.setTempRegistUsername(mResult.getUsername());
						NotificationService.getmXMPPManager()
								.setTempRegistPassword(mResult.getPassword());
					}
				}
			}
		});

		getValidateCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
				final MemberResult mResult = new MemberResult();
				mResult.setUsername(registerUsername.getText().toString());
				mResult.setPassword(registerPassword.getText().toString());
				mResult.setMobile(registerPhone.getText().toString());
				mResult.setYzm(registerValidate.getText().toString());
				// Passing false skips the code-presence check, since no code has been requested
				// yet. The phone length, password rules and agreement box are still enforced
				// before a code is sent.
				if (isValidateRegisterInfo(mResult, false)) {
					final YzmBean yzmBean = new YzmBean();
					yzmBean.setMobile(registerPhone.getText().toString());
					yzmBean.setType("0");

					// The countdown starts as soon as the request is issued. The result broadcast
					// does not stop it.
					timeHandler.sendEmptyMessage(909);

					getValidteCode(yzmBean);
				}
			}
		});

		loginAutoCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAutoLogin = isChecked;
					}
				});
		forgetPasswordTView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ForgetPasswordActivity.class);
				// Opens the forgot-password screen with request code 1006.
				startActivityForResult(intent, 1006);
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

		loginJumpLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipping login goes straight to the market list; this does nothing when the host
				// is not MainSlidingActivity.
				switchFragment(new MarketListFragment());
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only radio0 and radio1 are handled; any other id leaves the visibility
						// unchanged.
						switch (checkedId) {
						case R.id.radio0:
							includeLoginView.setVisibility(View.VISIBLE);
							includeRegisterView.setVisibility(View.GONE);
							break;
						case R.id.radio1:
							includeLoginView.setVisibility(View.GONE);
							includeRegisterView.setVisibility(View.VISIBLE);
							break;
						}
					}
				});

	}

	/**
	 * Does nothing when the fragment is detached or the host activity has no switchContent.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainSlidingActivity) {
			((MainSlidingActivity) getActivity()).switchContent(fragment);
		}
	}

	/**
	 * Returns false after showing a toast for the first failed check. The password must be 6 to 10
	 * characters inclusive: 5 fails, 6 and 10 pass, 11 fails. Any exception also yields false,
	 * with a generic "please confirm your information" toast.
	 */
	private boolean isValidateLoginInfo(final MemberResult model) {
		boolean isValidate = false;
		try {
			if (model != null) {
				if (TextUtils.isEmpty(loginUsernameEText.getText())) {
					Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT)
							.show();
					return isValidate;
				}
				if (TextUtils.isEmpty(loginPasswordEText.getText())
						|| loginPasswordEText.getText().length() < 6
						|| loginPasswordEText.getText().length() > 10) {
					Toast.makeText(getActivity(), "请输入6至10位密码",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}
				isValidate = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return isValidate;
	}

	/**
	 * Checks run in a fixed order and the first failure wins, so the user sees only one toast at a
	 * time. Both password fields are checked separately before they are compared.
	 */
	private boolean isValidateRegisterInfo(final MemberResult model,
			boolean isCheckValidateCode) {
		boolean isValidate = false;
		if (model != null) {
			try {
				if (TextUtils.isEmpty(registerUsername.getText())) {
					Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT)
							.show();
					return isValidate;
				}
				// Rejects Chinese characters in the username and both password fields, using
				// MTool.isContainsChinese.
				if (MTool.isContainsChinese(registerUsername.getText()
						.toString())) {
					Toast.makeText(getActivity(), "用户名不能包含中文",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				if (MTool.isContainsChinese(registerPassword.getText()
						.toString())) {
					Toast.makeText(getActivity(), "密码不能包含中文",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				if (MTool.isContainsChinese(registerConfirmPassword.getText()
						.toString())) {
					Toast.makeText(getActivity(), "密码不能包含中文",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				// 判断是否包含空格
				if (MTool.isKong(registerUsername.getText().toString())) {
					Toast.makeText(getActivity(), "用户名不能包含空格",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				if (MTool.isKong(registerPassword.getText().toString())) {
					Toast.makeText(getActivity(), "密码中不能包含空格",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}
				if (MTool.isKong(registerConfirmPassword.getText().toString())) {
					Toast.makeText(getActivity(), "密码中不能包含空格",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}
				if (TextUtils.isEmpty(registerPassword.getText())
						|| registerPassword.getText().length() < 6
						|| registerPassword.getText().length() > 10) {
					Toast.makeText(getActivity(), "请输入6至10位密码",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				if (TextUtils.isEmpty(registerConfirmPassword.getText())
						|| registerConfirmPassword.getText().length() < 6
						|| registerConfirmPassword.getText().length() > 10) {
					Toast.makeText(getActivity(), "请输入6至10位密码",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				// Empty fields were already rejected by the length checks above, so in practice
				// this fails only when the two passwords differ.
				if (TextUtils.isEmpty(registerPassword.getText())
						|| TextUtils.isEmpty(registerConfirmPassword.getText())
						|| !registerPassword
								.getText()
								.toString()
								.equals(registerConfirmPassword.getText()
										.toString())) {
					Toast.makeText(getActivity(), "密码不一致", Toast.LENGTH_SHORT)
							.show();
					return isValidate;
				}

				// Checks only that the phone has exactly 11 characters; any digit rules are left
				// to the input type and the server.
				if (TextUtils.isEmpty(registerPhone.getText())
						|| registerPhone.getText().length() != 11) {
					Toast.makeText(getActivity(), "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				if (isCheckValidateCode) {
					if (TextUtils.isEmpty(registerValidate.getText())) {
						Toast.makeText(getActivity(), "请输入验证码",
								Toast.LENGTH_SHORT).show();
						return isValidate;
					}
				}

				// Both the registration and the get-code paths require the agreement box to be
				// ticked.
				if (!registerAgreeCheckBox.isChecked()) {
					Toast.makeText(getActivity(), "请选择注册协议",
							Toast.LENGTH_SHORT).show();
					return isValidate;
				}

				isValidate = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "请确认您的信息", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return isValidate;
	}

	@Override
	public void onPause() {
		// Closes the soft keyboard so it does not stay open over the next screen.
		Log.i(tag, "onPause");
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistering the receiver stops result broadcasts reaching a destroyed fragment.
		// Cancelling the timer stops further ticks from being posted to timeHandler.
		stopReceiver();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Shows the loading view and hands a listener to NotificationService.preProccess. On success
	 * the listener asks the XMPP manager for an SMS code, using the current token. The loading
	 * view stays visible until RES_YZM_BACK_ACTION arrives. On failure it shows a no-network or
	 * XMPP-login toast and hides the loading view.
	 */
	private void getValidteCode(final YzmBean yzmBean) {

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().resYzm(yzmBean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		// Each request method sets its own requestType before handing the listener over: 0 here
		// and in executeLogin, 4 for registration, 5 after registration, and 1 after a login whose
		// credentials differed from the stored ones.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Same flow as getValidteCode, but it submits a login; the result arrives as
	 * login_back_action.
	 */
	private void executeLogin(final MemberResult memberResult) {

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * 注册
	 * 
	 * @param memberResult
	 */
	private void executeRegist(final MemberResult memberResult) {

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().regist(memberResult,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 4;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Logs in with the credentials stored at register time. It differs from executeLogin only in
	 * its requestType.
	 */
	private void executeReLoginAfterRegistSuccess(final MemberResult memberResult) {

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 5;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Called when a login result carries credentials that differ from the stored ones, after those
	 * credentials have been saved. It logs in again with them.
	 */
	private void executeReLoginAfterLoginSuccess(final MemberResult memberResult) {

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().login(memberResult,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 1;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	/**
	 * Registers for the login, registration, SMS-code, XMPP-login-success and SMS-content actions.
	 * The null check prevents double registration; a failure is only logged.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						"regist_back_action");
				intentFilter.addAction("login_back_action");
				intentFilter.addAction("RES_YZM_BACK_ACTION");
				intentFilter
						.addAction("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				intentFilter.addAction("com.minelin.qhsm.Sms.back.action");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(getActivity(), receiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters through the current activity and logs any exception, such as the receiver not
	 * being registered.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks each action in turn against the incoming intent, and at most one matches. Any
	 * exception is logged so that a bad extra cannot crash the receiver.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Requires ResultCode "1", a non-null response model and status "1" before
				// treating the login as successful. Any other status gives a wrong-credentials
				// toast.
				if ("login_back_action".equals(intent.getAction())) {
					String code = intent
							.getStringExtra("ResultCode");
					loadingView.setVisibility(View.GONE);
					if ("1".equals(code)
							&& intent.getSerializableExtra("login_response_model") != null) {
						LoginResult model = (LoginResult) intent
								.getSerializableExtra("login_response_model");
						if (model != null
								&& "1".equals(model.getStatus())) {
							try {
								// Caches the login result in the application. If the returned
								// credentials match those saved in the XMPP manager's login
								// preferences, it navigates and shows a toast. Otherwise it saves
								// them and logs in again. On a first login nothing has been saved
								// yet, and the returned non-empty username never matches the empty
								// default, so the else branch runs.
								MyApplication.getInstance().getCacheBean()
										.setLoginResult(model);
								if (model.getMemberResult() != null
										&& !TextUtils.isEmpty(model
												.getMemberResult().getUsername())
										&& !TextUtils.isEmpty(model
												.getMemberResult()
												.getPassword())) {
									if (model
											.getMemberResult()
											.getUsername()
											.equals(NotificationService
													.getmXMPPManager()
													.getmLoginSharedPreferences()
													.getString("userName", ""))
											&& model.getMemberResult()
													.getPassword()
													.equals(NotificationService
															.getmXMPPManager()
															.getmLoginSharedPreferences()
															.getString("passWord",
																	""))) {
										switchFragment(new MarketListFragment());
										Toast.makeText(
												getActivity()
														.getApplicationContext(),
												"登录成功",
												Toast.LENGTH_SHORT).show();
										MSharePrefsUtils
												.storePrefs(
														"prefs_is_auto_login",
														isAutoLogin, getActivity());
									} else {
										SharedPreferences.Editor mEditor = NotificationService
												.getmXMPPManager()
												.getmLoginSharedPreferences()
												.edit();
										mEditor.putString("userName",
												model.getMemberResult()
														.getUsername());
										mEditor.putString("passWord",
												model.getMemberResult()
														.getPassword());
										mEditor.commit();
										final MemberResult memberResult = new MemberResult();
										memberResult.setMember(model
												.getMemberResult().getUsername());
										memberResult.setPassword(model
												.getMemberResult().getPassword());
										executeReLoginAfterLoginSuccess(memberResult);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs after either branch, even when caching or comparing threw an
							// exception, so prefs_is_auto_login is set to true whenever the box
							// was ticked.
							if (isAutoLogin) {
								MSharePrefsUtils
										.storePrefs(
												"prefs_is_auto_login",
												true, getActivity()
														.getApplicationContext());
							}
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									"账号和密码错误，请重新输入。", Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				// The status decides the outcome: "1" logs in with the credentials stored at
				// register time and marks isRegisterSuccessBack; "2" means the account or phone is
				// already taken; "3" means an invalid code; anything else means registration
				// failed.
				if ("regist_back_action".equals(intent.getAction())) {
					String code = intent
							.getStringExtra("ResultCode");
					loadingView.setVisibility(View.GONE);
					if ("1".equals(code)
							&& intent.getSerializableExtra("regist_response_model") != null) {
						LoginResult model = (LoginResult) intent
								.getSerializableExtra("regist_response_model");
						if (model != null
								&& "1".equals(model.getStatus())) {
							final MemberResult memberResult = new MemberResult();
							memberResult.setMember(NotificationService
									.getmXMPPManager().getTempRegistUsername());
							memberResult.setPassword(NotificationService
									.getmXMPPManager().getTempRegistPassword());
							isRegisterSuccessBack = true;
							executeReLoginAfterRegistSuccess(memberResult);
						} else if (model != null
								&& "2".equals(model.getStatus())) {
							Toast.makeText(getActivity().getApplicationContext(),
									"账号已被注册或手机号已存在", Toast.LENGTH_SHORT).show();
						} else if (model != null
								&& "3".equals(model.getStatus())) {
							Toast.makeText(getActivity().getApplicationContext(),
									"无效的验证码", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									"注册失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				// On success the SMS access number is stored in the static
				// TagUtil.SmsAccessNumber. Any other response shows a failure toast, except a
				// server error, which shows the server-error message. The countdown keeps running
				// in every case.
				if ("RES_YZM_BACK_ACTION".equals(intent.getAction())) {
					String code = intent
							.getStringExtra("ResultCode");
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if ("1".equals(code)) {
						ResponseYzmBean model = (ResponseYzmBean) intent
								.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						if (model != null
								&& "1".equals(model.getBs())) {
							Toast.makeText(getActivity().getApplicationContext(),
									"验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
							TagUtil.SmsAccessNumber = model.getSmsAccessNumber();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									"获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								"获取验证码失败", Toast.LENGTH_SHORT).show();
					}
				}

				// If the application reports a successful login and the account is not a guest, it
				// moves to the market list and saves the auto-login choice.
				if ("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS".equals(intent
						.getAction())) {
					Log.i(tag, "action xmpp login success");
					try {
						if (MyApplication.getInstance().isLoginSuccess()) {
							Log.e(getTag(), "---- login interface success");
							if (!NotificationService.getmXMPPManager()
									.isGuestAccount(
											NotificationService
													.getmXMPPManager()
													.getUsername())) {
								switchFragment(new MarketListFragment());
								Toast.makeText(getActivity()
										.getApplicationContext(), "登录成功",
										Toast.LENGTH_SHORT).show();
								MSharePrefsUtils.storePrefs(
										"prefs_is_auto_login",
										isAutoLogin, getActivity());
							}
						} else {
							Log.e(getTag(), "---- login interface fail");
							// After a registration, one further login is tried with the XMPP
							// manager's own username and password. The flag is cleared first, so
							// this happens at most once per registration.
							if (isRegisterSuccessBack) {
								try {
									if (!NotificationService.getmXMPPManager()
											.isGuestAccount(
													NotificationService
															.getmXMPPManager()
															.getUsername())) {
										isRegisterSuccessBack = false;
										final MemberResult memberResult = new MemberResult();
										memberResult.setMember(NotificationService
												.getmXMPPManager()
												.getUsername());
										memberResult.setPassword(NotificationService
												.getmXMPPManager()
												.getPassword());
										NotificationService.getmXMPPManager()
												.login(memberResult,
														XMPPManager.getToken());
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Copies the code carried by the SMS broadcast into the verification-code field.
				if ("com.minelin.qhsm.Sms.back.action".equals(intent.getAction())) {
					registerValidate.setText(intent.getStringExtra("code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the handler's thread, posted as message 909. It schedules a tick immediately and
	 * then one every 1000 ms on a new Timer thread. Each tick posts 112 while count is positive,
	 * posts 113 once it reaches 0, and then decrements count.
	 */
	public void startCount() {
		// A countdown still running from an earlier request stops, so only one timer ticks.
		if (timer != null) {
			timer.cancel();
		}
		count = 60;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (count > 0) {
					timeHandler.sendEmptyMessage(112);
				} else {
					timeHandler.sendEmptyMessage(113);
				}
				count--;
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}
}
