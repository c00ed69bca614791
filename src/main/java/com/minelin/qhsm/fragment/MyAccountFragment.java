package com.minelin.qhsm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.MemberResult;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.ChangePoneNumberActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;

/**
 * 我的账户: the member's data, change phone, log out.
 *
 */
public class MyAccountFragment extends SherlockFragment {

	public static final String tag = MyAccountFragment.class.getSimpleName();

	private static final int REQUEST_CHANGE_PHONE = 1007;

	private View rootView = null;
	private TextView usernameView;
	private TextView mobileView;
	private TextView jfView;
	private View changePhoneView;
	private View logoutView;
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle("我的账户");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_my_account, null);
		usernameView = (TextView) rootView.findViewById(R.id.account_username);
		mobileView = (TextView) rootView.findViewById(R.id.account_mobile);
		jfView = (TextView) rootView.findViewById(R.id.account_jf);
		changePhoneView = rootView.findViewById(R.id.change_phone);
		logoutView = rootView.findViewById(R.id.logout);
		loadingView = rootView.findViewById(R.id.loading_view);
		showMemberInfo();
		bindListeners();
		return rootView;
	}

	private MemberResult getMember() {
		if (MyApplication.getInstance().isLoginSuccess()) {
			return MyApplication.getInstance().getCacheBean().getLoginResult()
					.getMemberResult();
		}
		return null;
	}

	private void showMemberInfo() {
		MemberResult member = getMember();
		if (member == null) {
			usernameView.setText("用户名：");
			mobileView.setText("手机号：");
			jfView.setText("积分：0");
			return;
		}
		usernameView.setText("用户名：" + (TextUtils.isEmpty(member.getUsername()) ? "" : member.getUsername()));
		mobileView.setText("手机号：" + (TextUtils.isEmpty(member.getMobile()) ? "" : member.getMobile()));
		if (!TextUtils.isEmpty(member.getJf())) {
			jfView.setText("积分：" + MTool.doubleFormatNoDot(member.getJf()));
		} else {
			jfView.setText("积分：0");
		}
	}

	private void bindListeners() {
		changePhoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ChangePoneNumberActivity.class);
				startActivityForResult(intent, REQUEST_CHANGE_PHONE);
				getActivity().overridePendingTransition(
						R.anim.translate_from_left_to_right_a,
						R.anim.translate_from_left_to_right_b);
			}
		});

		logoutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadingView.getVisibility() != View.VISIBLE) {
					logout();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHANGE_PHONE && resultCode == Activity.RESULT_OK
				&& data != null) {
			String newPhone = data.getStringExtra("new_phone");
			if (!TextUtils.isEmpty(newPhone)) {
				MemberResult member = getMember();
				if (member != null) {
					member.setMobile(newPhone);
				}
				if (mobileView != null) {
					mobileView.setText("手机号：" + newPhone);
				}
			}
		}
	}

	/**
	 * 退出登录: forgets the member (cache, stored credentials, auto login), logs the XMPP
	 * connection back in (requestType 1 logs in as the guest when no member is stored) and returns
	 * to the shop list.
	 */
	private void logout() {
		MyApplication.getInstance().getCacheBean().setLoginResult(null);
		try {
			SharedPreferences.Editor mEditor = NotificationService.getmXMPPManager()
					.getmLoginSharedPreferences().edit();
			mEditor.remove("userName");
			mEditor.remove("passWord");
			mEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MSharePrefsUtils.storePrefs("prefs_is_auto_login", false, getActivity()
				.getApplicationContext());

		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				Log.i(tag, "logged in again as guest");
				backToMarketList();
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(MyApplication.getInstance(),
							R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(MyApplication.getInstance(),
							R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				backToMarketList();
			}
		};
		mPreProccessListener.requestType = 1;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	private void backToMarketList() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		Toast.makeText(MyApplication.getInstance(), "已退出登录", Toast.LENGTH_SHORT).show();
		MyApplication.HOME_LEFT_FLAG = 2;
		if (getActivity() instanceof MainSlidingActivity) {
			((MainSlidingActivity) getActivity()).switchContent(new MarketListFragment());
		}
	}
}
