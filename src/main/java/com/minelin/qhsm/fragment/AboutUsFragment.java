/*
 * Shows the about screen: a version label and four rows, three of which open an activity with a
 * slide animation while the fourth starts a manual update check. The check runs in two stages:
 * checkNewVersion asks NotificationService to prepare the connection, and once that reports done
 * it sends a version request through the XMPP manager. The answer arrives later as a
 * GET_VERSION_BACK_ACTION broadcast, which MyReceiver handles. The receiver is registered when the
 * view is created and unregistered in onDestroy, so a reply is only handled between those two
 * points. The static AutoUpdate.IS_MANUAL_CHECK_PENDING flag is set before the request and again
 * just before the update dialog is shown.
 */
package com.minelin.qhsm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.AboutFunctionActivity;
import com.minelin.qhsm.activity.AboutHelpActivity;
import com.minelin.qhsm.activity.AboutQianhongActivity;
import com.minelin.qhsm.update.AutoUpdate;
import com.minelin.qhsm.update.Version;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

/**
 * 关于我们
 * 
 */
public class AboutUsFragment extends SherlockFragment {

	public static final String tag = AboutUsFragment.class.getSimpleName();

	private View rootView;

	private TextView versionTextView;
	
	RelativeLayout checkVersionView;
	RelativeLayout functionIntroductionView;
	RelativeLayout helpAndFeedbackView;
	RelativeLayout aboutQianhongView;
	
	/**
	 * Null means not yet registered; startReceiver checks this so a second onCreateView does not
	 * register another receiver.
	 */
	private MyReceiver receiver = null;
	

	public void onCreate(LayoutInflater inflater, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_about);
		getSherlockActivity().getSupportActionBar()
				.setDisplayShowCustomEnabled(false);
		// Inflated with no parent, so the root's layout_ attributes are not resolved against a
		// container.
		rootView = inflater.inflate(R.layout.about_us, null);
		versionTextView=(TextView)rootView.findViewById(R.id.textView1);
		
		checkVersionView= (RelativeLayout)rootView.findViewById(R.id.check_version);
		functionIntroductionView= (RelativeLayout)rootView.findViewById(R.id.function_introduction);
		helpAndFeedbackView= (RelativeLayout)rootView.findViewById(R.id.help_and_feedback);
		aboutQianhongView = (RelativeLayout)rootView.findViewById(R.id.about_qianhong);
		
		
		
		// Reading the version name can throw; the label then keeps its layout text and the rest of
		// the screen still loads.
		try {
			versionTextView.setText("程序版本："+MTool.getVersionName(getActivity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		checkVersionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "正在检查版本", Toast.LENGTH_SHORT).show();
				// The shared static flag marks the coming check as user-started, and it is set
				// before the request goes out.
				AutoUpdate.IS_MANUAL_CHECK_PENDING=true;
				checkNewVersion();
			}
		});
		
		functionIntroductionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mIntent=new Intent(getActivity(), AboutFunctionActivity.class);
				startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
			}
		});
		
		helpAndFeedbackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(getActivity(), AboutHelpActivity.class);
				startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
			}
		});
		
		aboutQianhongView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(getActivity(), AboutQianhongActivity.class);
				startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a,R.anim.translate_from_left_to_right_b);
			}
		});
		
		
		// Registered on every view creation, but the null guard in startReceiver keeps a single
		// registration.
		startReceiver();
		return rootView;
	}

	
	
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated");
	}

	private void checkNewVersion() {
		// NotificationService.preProccess drives these callbacks. A failure shows a toast, and
		// success sends the version request whose reply comes back as a broadcast to MyReceiver.
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessFailed(int failType) {
				// Only the two listed failure types show a message; any other failType is dropped
				// without feedback.
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(),  R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().getVersion("3", XMPPManager.getToken());
			}
		};

		// Set before preProccess is called, so the service sees it when it invokes the listener.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(),mPreProccessListener);
	}
	

	public void onPause() {
		Log.i(tag, "onPause");
		// Uses the root view's window token to hide any open keyboard when the fragment leaves the
		// foreground.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}



	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters before super.onDestroy, while getActivity still returns the host.
		stopReceiver();
		super.onDestroy();
	}

	

	/**
	 * 注册广播
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter intentFilter = new IntentFilter(
						"GET_VERSION_BACK_ACTION");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(getActivity(), receiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 取消注册广播
	 */
	protected void stopReceiver() {
		// An unregister failure is caught and printed rather than crashing teardown.
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Turns the version reply into one of three outcomes: the update dialog, an up-to-date toast
	 * or a server-error toast.
	 */
	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				if ("GET_VERSION_BACK_ACTION".equals(intent
						.getAction())) {
					// A ResultCode of "1" means a Version model is attached, and
					// "SERVER_RESPONSE_ERROR" shows the error toast. Any other code, or a missing
					// one, does nothing.
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						Version appVersion = (Version) intent
								.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
						if (appVersion != null) {
							String currentVersionName = AutoUpdate.getInstance().getVersionName(getActivity());
							// A negative result from comparing the installed name against the
							// server's code opens the update dialog; zero or positive shows the
							// up-to-date toast.
							if (AutoUpdate.compareVersion(currentVersionName, appVersion.getVerCode()) < 0) {
								AutoUpdate.IS_MANUAL_CHECK_PENDING=true;
								AutoUpdate.getInstance().checkUpdateManually(getActivity(), appVersion);
								
							}else{
								Toast.makeText(getSherlockActivity(),  "已是最新版本",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else if ("SERVER_RESPONSE_ERROR"
							.equals(code)) {

						Toast.makeText(getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception during handling is printed, and the broadcast is otherwise
				// ignored.
				e.printStackTrace();
			}
		}
	}


}
