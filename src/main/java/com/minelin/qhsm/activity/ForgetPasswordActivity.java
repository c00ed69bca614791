/*
 * Password-reset screen: the user enters a phone number, requests an SMS code, then sends the code
 * with a new password. Both requests go through NotificationService.preProccess, which runs the
 * XMPP call in preProccessDone once the connection is ready or reports a failure type. Replies
 * come back as broadcasts that MyReceiver handles by hiding the loading view and showing a toast
 * with the outcome. A Timer drives a 60-second countdown on the code button through timeHandler,
 * and an SMS broadcast can fill in the code field. The receiver is registered in onCreate, and it
 * is removed together with the timer in onDestroy.
 */
package com.minelin.qhsm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.MemberResult;
import cn.com.dorbebex.qianhong.bean.ResponseYzmBean;
import cn.com.dorbebex.qianhong.bean.YzmBean;

import com.minelin.qhsm.R;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码: phone + SMS code + new password, sent as UpdatePassword.
 *
 */
public class ForgetPasswordActivity extends BaseFlingRightActivity {

	private EditText phone;
	private EditText validateCode;
	private EditText newPassword;
	private EditText confirmPassword;
	private TextView getValidateCodeView;
	private View updatePasswordView;
	private View loadingView;

	/**
	 * Null until startReceiver registers it; the null check there prevents a second registration.
	 */
	private MyReceiver receiver = null;

	@SuppressLint("HandlerLeak")
	private final Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 909 starts the countdown, 112 shows the seconds left, 113 re-enables the button.
			if (msg.what == 909) {
				startCount();
			} else if (msg.what == 112) {
				getValidateCodeView.setText("" + count);
				getValidateCodeView.setEnabled(false);
			} else if (msg.what == 113) {
				getValidateCodeView.setText("获取验证码");
				getValidateCodeView.setEnabled(true);
				// Cancelling the task stops further ticks; otherwise count would keep falling
				// below zero and a 113 would be posted every second.
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left in the countdown; the Timer thread decrements it and timeHandler reads it for
	 * the button label.
	 */
	int count = 60;
	private Timer timer;
	private TimerTask timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("找回密码");
		setContentView(R.layout.screen_forget_password);
		startReceiver();
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		phone = (EditText) findViewById(R.id.phone);
		validateCode = (EditText) findViewById(R.id.validate_code);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		getValidateCodeView = (TextView) findViewById(R.id.get_validate_code);
		updatePasswordView = findViewById(R.id.update_password);
		loadingView = findViewById(R.id.loading_view);
	}

	private void bindListeners() {
		getValidateCodeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(ForgetPasswordActivity.this,
						phone.getWindowToken());
				// The countdown starts as soon as the request is sent, before any reply, so the
				// button stays disabled even if preProccess later fails.
				if (isValidatePhone()) {
					YzmBean yzmBean = new YzmBean();
					yzmBean.setMobile(phone.getText().toString());
					timeHandler.sendEmptyMessage(909);
					getValidteCode(yzmBean);
				}
			}
		});

		updatePasswordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(ForgetPasswordActivity.this,
						validateCode.getWindowToken());
				if (isValidateInfo()) {
					MemberResult memberResult = new MemberResult();
					memberResult.setMobile(phone.getText().toString());
					memberResult.setYzm(validateCode.getText().toString());
					memberResult.setPassword(newPassword.getText().toString());
					updatePassword(memberResult);
				}
			}
		});
	}

	private boolean isValidatePhone() {
		// TextUtils.isEmpty covers an empty field; after that only the length is checked, so
		// eleven characters pass and ten fail.
		if (TextUtils.isEmpty(phone.getText()) || phone.getText().length() != 11) {
			toastShort("请输入正确的手机号码");
			return false;
		}
		return true;
	}

	/**
	 * The register screen's password checks: no Chinese, no whitespace, 6 to 10 characters, both
	 * entries equal.
	 */
	private boolean isValidateInfo() {
		try {
			// The checks run in order and stop at the first failure, so only one toast is shown:
			// phone, then code, then the password rules.
			if (!isValidatePhone()) {
				return false;
			}
			if (TextUtils.isEmpty(validateCode.getText())) {
				toastShort("请输入验证码");
				return false;
			}
			String password = newPassword.getText().toString();
			String confirm = confirmPassword.getText().toString();
			if (MTool.isContainsChinese(password) || MTool.isContainsChinese(confirm)) {
				toastShort("密码不能包含中文");
				return false;
			}
			if (MTool.isKong(password) || MTool.isKong(confirm)) {
				toastShort("密码中不能包含空格");
				return false;
			}
			// Example: "abc12" (5 characters) fails, "abc123" (6) and "abcdefghij" (10) pass, and
			// "abcdefghijk" (11) fails.
			if (password.length() < 6 || password.length() > 10
					|| confirm.length() < 6 || confirm.length() > 10) {
				toastShort("请输入6至10位密码");
				return false;
			}
			if (!password.equals(confirm)) {
				toastShort("密码不一致");
				return false;
			}
		} catch (Exception e) {
			// An exception from any helper becomes a generic toast and a false result, so the
			// request is not sent.
			e.printStackTrace();
			toastShort("请确认您的信息");
			return false;
		}
		return true;
	}

	/**
	 * Called from preProccessFailed. Only no-network and XMPP-login failures get their own toast;
	 * other types just hide the loading view.
	 */
	private void showFailToast(int failType) {
		switch (failType) {
		case NotificationService.FAIL_NO_NETWORK:
			Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
					Toast.LENGTH_SHORT).show();
			break;
		case NotificationService.FAIL_XMPP_LOGIN:
			Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void getValidteCode(final YzmBean yzmBean) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// Runs once the connection is ready, and the token is read at that moment, not
				// when the listener is built.
				NotificationService.getmXMPPManager().resYzm(yzmBean,
						XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				showFailToast(failType);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(ForgetPasswordActivity.this,
				mPreProccessListener);
	}

	private void updatePassword(final MemberResult memberResult) {
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().updatePassword(
						memberResult, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				showFailToast(failType);
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(ForgetPasswordActivity.this,
				mPreProccessListener);
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistering here pairs with startReceiver in onCreate, and timer.cancel stops any new
		// ticks from being posted to the handler.
		stopReceiver();
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("RES_YZM_BACK_ACTION");
				filter.addAction("UPDATE_PASSWORD_BACK_ACTION");
				filter.addAction("com.minelin.qhsm.Sms.back.action");
				receiver = new MyReceiver();
				// registerOwnReceiver does the registration. If it throws, the error is printed
				// but receiver is already set, so stopReceiver still tries to unregister it.
				MTool.registerOwnReceiver(this, receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// Failures such as unregistering a receiver that was never registered are printed
				// and ignored, so onDestroy always continues.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("RES_YZM_BACK_ACTION".equals(intent.getAction())) {
					loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					// ResultCode "1" means a reply arrived. The code was sent only if the model's
					// bs is also "1", in which case its SmsAccessNumber is stored in the static
					// TagUtil.SmsAccessNumber.
					if ("1".equals(code)) {
						ResponseYzmBean model = (ResponseYzmBean) intent
								.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						if (model != null && "1".equals(model.getBs())) {
							toastShort("验证码已发送至您的号码");
							TagUtil.SmsAccessNumber = model.getSmsAccessNumber();
						} else {
							toastShort("获取验证码失败");
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						toastShort(getString(R.string.server_response_code_error));
					} else {
						toastShort("获取验证码失败");
					}
				}

				if ("UPDATE_PASSWORD_BACK_ACTION".equals(intent.getAction())) {
					loadingView.setVisibility(View.GONE);
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						// "1" changed, "2" no member with that mobile, "3" wrong code.
						String model = intent
								.getStringExtra("UPDATE_PASSWORD_RESPONSE_MODEL");
						if ("1".equals(model)) {
							Toast.makeText(getApplicationContext(), "密码修改成功",
									Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the caller that the password changed; this screen
							// then closes with the slide animation.
							ForgetPasswordActivity.this.setResult(RESULT_OK);
							ForgetPasswordActivity.this.finish();
							overridePendingTransition(
									R.anim.translate_from_right_to_left_a,
									R.anim.translate_from_right_to_left_b);
						} else if ("2".equals(model)) {
							toastShort("该手机号未注册");
						} else if ("3".equals(model)) {
							toastShort("验证码错误");
						} else {
							toastShort("密码修改失败");
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						toastShort(getString(R.string.server_response_code_error));
					} else {
						toastShort("密码修改失败");
					}
				}

				// 短信验证码自动填写
				if ("com.minelin.qhsm.Sms.back.action".equals(intent.getAction())) {
					// Overwrites whatever the user typed with the code from the SMS broadcast; a
					// null extra leaves the field empty.
					validateCode.setText(intent.getStringExtra("code"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ticks once a second from now: 60 down to 1, then 113 ends the countdown.
	 */
	public void startCount() {
		// Resets the counter and cancels any previous Timer, so two countdowns never tick at once.
		count = 60;
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Example: the ticks at 0 s through 59 s see count 60 down to 1 and post 112; the
				// tick at 60 s sees 0 and posts 113, which cancels the task.
				if (count > 0) {
					timeHandler.sendEmptyMessage(112);
				} else {
					timeHandler.sendEmptyMessage(113);
				}
				count--;
			}
		};
		// A zero delay and a 1000 ms period make the first tick immediate.
		timer.schedule(timerTask, 0, 1000);
	}
}
