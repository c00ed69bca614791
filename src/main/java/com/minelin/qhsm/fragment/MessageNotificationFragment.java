/*
 * Shows the current user's message notifications. onCreate registers a receiver for
 * GET_MESSAGE_BACK_ACTION. onCreateView then starts getMessageListData, which finds the user id,
 * shows the loading view and calls NotificationService.preProccess. When preparation succeeds, the
 * listener sends getMessagelist through the XMPP manager. The reply comes back as a broadcast, not
 * as a return value, and MyReceiver turns it into a list adapter or the empty view. The receiver
 * is unregistered in onDestroy.
 */
package com.minelin.qhsm.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.MemberBean;
import cn.com.dorbebex.qianhong.bean.MessageBean;

import com.actionbarsherlock.app.SherlockListFragment;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.List;

/**
 * 消息通知: GetMessagelist for the member (or the guest's user id).
 *
 */
public class MessageNotificationFragment extends SherlockListFragment {

	public static final String tag = MessageNotificationFragment.class.getSimpleName();

	private View rootView = null;
	/**
	 * loadingView and emptyView are set in onCreateView and later changed by both the listener and
	 * the receiver.
	 */
	private View loadingView;
	private View emptyView;
	/**
	 * null means no receiver has been created yet; startReceiver checks it to avoid a second one.
	 */
	private MyReceiver receiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle("消息通知");
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		// The receiver is registered in onCreate, before onCreateView sends the request, so no
		// reply can arrive before it is being listened for.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_message_notification, null);
		loadingView = rootView.findViewById(R.id.loading_view);
		emptyView = rootView.findViewById(R.id.empty_text);
		getMessageListData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistering here, rather than when the view is destroyed, matches the registration in
		// onCreate.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * The logged-in member's userId, else the guest's prefs_user_id (may be empty).
	 */
	private String getUserId() {
		// Any exception while walking the cached login result, such as a missing member result,
		// falls back to the guest id.
		try {
			if (MyApplication.getInstance().isLoginSuccess()) {
				return MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return MSharePrefsUtils.getStringPrefs("prefs_user_id", getActivity().getApplicationContext());
	}

	/**
	 * @Description:获取消息列表
	 */
	private void getMessageListData() {
		final String userId = getUserId();
		// Without a user id no request is sent. The empty text is shown and the loading view stays
		// as it was.
		if (TextUtils.isEmpty(userId)) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				MemberBean memberBean = new MemberBean();
				memberBean.setUserid(userId);
				NotificationService.getmXMPPManager().getMessagelist(memberBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// Failure types other than these two show no toast, but every failure still hides
				// the loading view.
				switch (failType) {
					case NotificationService.FAIL_NO_NETWORK:
						Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case NotificationService.FAIL_XMPP_LOGIN:
						Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
				}
				// Guards against running before onCreateView has set the view.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}

	protected void startReceiver() {
		// If the registration below throws, receiver stays non-null but unregistered; stopReceiver
		// then catches the exception from unregisterReceiver.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("GET_MESSAGE_BACK_ACTION");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(getActivity(), receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		if (receiver != null) {
			try {
				// The receiver field is not cleared here.
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// isAdded() is checked before touching views or calling getString(), because a
				// detached fragment has no host for them.
				if ("GET_MESSAGE_BACK_ACTION".equals(intent.getAction()) && isAdded()) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// "1" means success. For any code other than "1" or "SERVER_RESPONSE_ERROR",
					// only the loading view is hidden, and the list stays as it was.
					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						// The extra is a serialized list, so it comes back by cast with no element
						// type check.
						List<MessageBean> model = (List<MessageBean>) intent.getSerializableExtra("GET_MESSAGE_RESPONSE_MODEL");
						// A null or empty list clears the adapter and shows the empty text, so
						// results from an earlier request do not stay on screen.
						if (model != null && model.size() > 0) {
							emptyView.setVisibility(View.GONE);
							setListAdapter(new MessageAdapter(getActivity(), R.layout.screen_message_item, model));
						} else {
							setListAdapter(null);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception while handling the broadcast, for example a failed cast, is logged
				// and the screen is left as it was.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 消息列表适配器: title, text and date of each message.
	 */
	public class MessageAdapter extends ArrayAdapter<MessageBean> {

		private LayoutInflater layoutInflater;
		private int mResourceId;

		public MessageAdapter(Context context, int textViewResourceId, List<MessageBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated with no parent, and recycled rows are reused with their three
				// texts set again.
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			MessageBean bean = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.message_title);
			TextView content = (TextView) convertView.findViewById(R.id.message_content);
			TextView date = (TextView) convertView.findViewById(R.id.message_date);
			// A null or empty title, content or date is shown as an empty string, so a recycled
			// row never keeps text from a previous message.
			title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
			content.setText(TextUtils.isEmpty(bean.getContent()) ? "" : bean.getContent());
			date.setText(TextUtils.isEmpty(bean.getDate()) ? "" : bean.getDate());
			return convertView;
		}
	}
}
