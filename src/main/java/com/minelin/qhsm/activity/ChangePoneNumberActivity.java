/*
 * Lets a logged-in user replace the mobile number held in the app's cached login result. Tapping
 * the code view checks the typed number, starts a 60-second countdown and asks NotificationService
 * to prepare a connection, after which the code request goes out through the XMPP manager.
 * Submitting sends the new number with the typed code the same way. Replies arrive as broadcasts
 * handled by MyReceiver, which reports each outcome and, on success, updates the cache and returns
 * the new number to the caller. The countdown runs on a Timer thread and reaches the views only
 * through timeHandler.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.MemberBean;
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

public class ChangePoneNumberActivity extends BaseFlingRightActivity {
	EditText phone;
	EditText validate_code;
	private TextView getValidateCodeView;
	private View loadingView;
	Button change_number;
	
	/**
	 * Set only when a change request is submitted, so the success broadcast writes the number that
	 * was actually sent into the cache and result, even if the field is edited meanwhile.
	 */
	private String userNewPhoneString=null;
	private MyReceiver receiver = null;
	@SuppressLint("HandlerLeak")
	private final Handler timeHandler=new Handler(){
        public void handleMessage(Message msg) {
            // 909 starts the countdown, 112 shows the seconds left and keeps the button disabled,
            // and 113 re-enables the button and cancels the timer so no more ticks arrive.
            if(msg.what==909){
                startCount();
            } else if(msg.what==112) {
                getValidateCodeView.setText(""+count);
                getValidateCodeView.setEnabled(false);
            } else if(msg.what==113) {
                getValidateCodeView.setText("获取验证码");
                getValidateCodeView.setEnabled(true);
                timer.cancel();
            }

            super.handleMessage(msg);
        }
    };
    
    /**
     * Seconds left in the countdown; volatile because the Timer thread decrements it while the
     * handler reads it on the main thread.
     */
    volatile int count=60;
    /**
     * Replaced on each startCount call and cancelled by the handler when the countdown ends, and
     * again in onDestroy.
     */
    private Timer timer;
	private TimerTask timerTask;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	getSupportActionBar().setTitle("修改电话");
		setContentView(R.layout.change_phone_number);
		// Registered before the views are bound so replies are caught for as long as the activity
		// lives; onDestroy unregisters it.
		startReceiver();


		bindViews();
		bindListeners();
    }

    private void bindViews() {
    	phone=(EditText) findViewById(R.id.phone);
		validate_code=(EditText)findViewById(R.id.validate_code);
		getValidateCodeView = (TextView) findViewById(R.id.get_validate_code);
		loadingView=findViewById(R.id.loading_view);
		change_number=(Button)findViewById(R.id.change_number); 
    }
    
    private void bindListeners() {
    	getValidateCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    //关闭键盘
				MTool.closeKeyboard(ChangePoneNumberActivity.this, phone.getWindowToken());
                if (MyApplication.getInstance().isLoginSuccess()) {
                	MemberBean memberBean = new MemberBean();
                	memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
                	memberBean.setOldMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
                	memberBean.setNewMobile(phone.getText().toString());
                	
                	// False here because the code field is expected to be empty before a code has
                	// been requested.
                	if (isValidateChangePhoneNumInfo(memberBean, false)) {
                		YzmBean yzmBean=new YzmBean();
                		// The code is requested for the mobile stored in the login result, not for
                		// the typed number, which is only checked for length.
                		yzmBean.setMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
                		// The countdown starts before the request is sent and is not stopped if
                		// the request later fails, so the view stays disabled for the full minute
                		// either way.
                		timeHandler.sendEmptyMessage(909);
                		getValidteCode(yzmBean);
                	}
            }else{
            	toastShort("请先登录");
            }
	}
   });
    	change_number.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//关闭键盘
				MTool.closeKeyboard(ChangePoneNumberActivity.this, validate_code.getWindowToken());
				MemberBean memberBean = new MemberBean();
				memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
            	memberBean.setOldMobile(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getMobile());
            	memberBean.setNewMobile(phone.getText().toString());
            	memberBean.setYzm(validate_code.getText().toString());
            	
            	if (isValidateChangePhoneNumInfo(memberBean, true)) {
            		// Kept aside so the success broadcast can use this exact number.
            		userNewPhoneString = memberBean.getNewMobile();
            		updateMobile(memberBean);
            	}
			}
		});
    }
    /**
     * Checks the on-screen fields rather than the model, which only has to be non-null; a null
     * model gives false with no toast. The phone must be exactly 11 characters, so a 10-digit
     * entry is rejected, and the code is required only when isCheckValidateCode is true. Any
     * exception shows a generic toast and gives false.
     */
    protected boolean isValidateChangePhoneNumInfo(MemberBean model, boolean isCheckValidateCode) {
		boolean flag = false;
		if (model != null) {
			try {
				if (TextUtils.isEmpty(phone.getText()) ||phone.getText().length() != 11) {
					Toast.makeText(ChangePoneNumberActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					return false;
				}
				
		        if (isCheckValidateCode && TextUtils.isEmpty(validate_code.getText())) {
					Toast.makeText(ChangePoneNumberActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
					return false;
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ChangePoneNumberActivity.this, "请确认您的信息", Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		stopReceiver();
		// Cancelling stops further ticks from posting to the handler once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void getValidteCode(YzmBean yzmBean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// preProccess calls preProccessDone once the connection is ready, and only then is the
		// request sent; the answer is not returned here but comes back as a RES_YZM_BACK_ACTION
		// broadcast, which hides the loading view.
		PreProccessListener mPreProccessListener = null;
		mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService
						.getmXMPPManager()
						.resYzm(
								yzmBean,
								XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				// On failure no reply broadcast will come, so the loading view is hidden here
				// instead.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;

		NotificationService.preProccess(ChangePoneNumberActivity.this,
				mPreProccessListener);

	}

	/**
	 * Same flow as getValidteCode, except the request carries the new number and code and the
	 * answer arrives as UPDATE_MOBILE_BACK_ACTION.
	 */
	private void updateMobile(MemberBean memberBean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = null;
		mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().updateMobile(memberBean, XMPPManager.getToken());
			}
			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getApplicationContext(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getApplicationContext(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;

		NotificationService.preProccess(ChangePoneNumberActivity.this,
				mPreProccessListener);
	}

	protected void startReceiver() {
		// The null check keeps a repeated call from registering a second receiver.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter(
						"RES_YZM_BACK_ACTION");
				filter.addAction("UPDATE_MOBILE_BACK_ACTION");
				filter.addAction("com.minelin.qhsm.Sms.back.action");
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
				// Failures are printed and ignored so teardown in onDestroy still continues.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action is tested separately, and the whole body is guarded, so a missing extra
			// or failed cast only prints a stack trace.
			try {
				String code = null;
				if ("RES_YZM_BACK_ACTION".equals(intent.getAction())) {
					code = intent
							.getStringExtra("ResultCode");
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// ResultCode "1" means a reply arrived; the model's bs field then tells
					// whether the code was actually sent.
					if ("1".equals(code)) {
						ResponseYzmBean model = (ResponseYzmBean) intent
								.getSerializableExtra("RES_YZM_RESPONSE_MODEL");
						if (model != null && "1".equals(model.getBs())) {
							Toast.makeText(getApplicationContext(),
									"验证码已发送至您的号码", Toast.LENGTH_SHORT).show();
							// Kept in a static TagUtil field, so it outlives this activity.
							TagUtil.SmsAccessNumber=model.getSmsAccessNumber();
						} else {
							Toast.makeText(getApplicationContext(),
									"获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.server_response_code_error),Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									"获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				if ("UPDATE_MOBILE_BACK_ACTION".equals(intent.getAction())) {
					code = intent
							.getStringExtra("ResultCode");
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// The model string picks the outcome: "1" success, "2" wrong old number, "3"
					// wrong or expired code, "0" failure; null or any other value shows nothing.
					if ("1".equals(code)) {
						String model = (String)intent
								.getSerializableExtra("UPDATE_MOBILE_RESPONSE_MODEL");
						if (model != null && "1".equals(model)) {
							try {
								if (!TextUtils.isEmpty(userNewPhoneString) && MyApplication.getInstance().isLoginSuccess()) {
									// The cache is updated only when a number was stored at submit
									// time and the user is still logged in.
									MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().setMobile(userNewPhoneString);
								}
								Toast.makeText(getApplicationContext(), "手机号修改成功", Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Built even if the cache update threw, so the caller is still told of
							// the change.
							Intent i=new Intent();
							if(!TextUtils.isEmpty(userNewPhoneString)){
								i.putExtra("new_phone",userNewPhoneString);
							}
							// The caller gets RESULT_OK, with new_phone when a number was stored,
							// and this screen closes.
							ChangePoneNumberActivity.this.setResult(RESULT_OK,i);
							ChangePoneNumberActivity.this.finish();
						} else if (model != null && "2".equals(model)) {
							Toast.makeText(getApplicationContext(), "原手机号码不正确", Toast.LENGTH_SHORT).show();
						} else if (model != null && "3".equals(model)) {
							Toast.makeText(getApplicationContext(), "验证码不正确或已过期", Toast.LENGTH_SHORT).show();
						} else if (model != null && "0".equals(model)) {
							Toast.makeText(getApplicationContext(), "修改手机号码失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						if ("SERVER_RESPONSE_ERROR".equals(code)) {
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							Toast.makeText(getApplicationContext(),
									getString(R.string.server_response_code_error),Toast.LENGTH_SHORT)
									.show();
						} else {
							// Non-"1" codes other than the server error show the same failure
							// toast as a failed code request.
							Toast.makeText(getApplicationContext(),
									"获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				}	
				if("com.minelin.qhsm.Sms.back.action".equals(intent.getAction())){
                    // Fills the code field from the broadcast's code extra, so the user need not
                    // type it.
                    validate_code.setText(intent.getStringExtra("code"));
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Ticks once a second starting at once: the first tick sees 60 and sends 112, then count drops
	 * by one; ticks keep sending 112 down to count 1, and the 61st tick, seeing 0, sends 113,
	 * whose handler re-enables the view and cancels the timer. The label shows count as read when
	 * each message is handled.
	 */
	public void startCount(){ 
        // A countdown still running from an earlier tap stops, so only one timer ticks.
        if (timer != null) {
            timer.cancel();
        }
        // Reset on every start, so a later request always gets a full minute.
        count=60;
        timer =new Timer();
        timerTask=new TimerTask(){
            @Override
            public void run() {

                if(count>0){
                    timeHandler.sendEmptyMessage(112);
                }else{
                    timeHandler.sendEmptyMessage(113);
                }
                count--;
            }
        };
        timer.schedule(timerTask,0,1000);
    }
}
