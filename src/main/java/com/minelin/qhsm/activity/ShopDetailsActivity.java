/*
 * Shows one shop's details and customer evaluations, and lets a logged-in user add the shop to
 * favourites. The shop comes in through the intent extra intent_obj_ShopDetails, and without a
 * shop id the screen closes at once. Each request goes through NotificationService.preProccess
 * with a listener that sends the XMPP request on success or shows a toast on failure. Replies come
 * back as broadcasts handled by MyReceiver, which fills the header through bindCompanyBean or
 * fills the evaluation list. The receiver is registered in onCreate before any request is sent and
 * unregistered in onDestroy.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.EvaluationBean;
import cn.com.dorbebex.qianhong.bean.ShopBean;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.qhsm.R;
import com.minelin.qhsm.adapter.ShopDetailsAdapter;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.List;

public class ShopDetailsActivity extends BaseFlingRightActivity {

	public static final String tag = ShopDetailsActivity.class.getSimpleName();

	private ShopDetailsAdapter adapter;

	private ListView lv;

	ImageView imageView1;
	View temp_view;
	TextView name;
	RatingBar ratingBar1;
	TextView shop_desc;
	TextView shop_status;
	TextView shop_address1;
	TextView open_time;
	TextView score_1;
	TextView score_2;
	TextView score_3;
	TextView score_4;
	TextView companydesc;
	ListView shop_appraise_iv;
	ImageView shop_phone;

	/**
	 * Shown when any of the three requests starts, and hidden by any reply or pre-processing
	 * failure.
	 */
	private View loadingView;

	/**
	 * The shop passed in by the caller; before it is sent as a favourite request, its user id is
	 * set to the logged-in member's.
	 */
	private ShopBean intentShopBean;
	List<EvaluationBean> listBeans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details);

		intentShopBean = (ShopBean) getIntent().getSerializableExtra("intent_obj_ShopDetails");

		// Registered before the early-return check; onDestroy still runs after finish, so
		// stopReceiver releases the receiver on both paths.
		startReceiver();

		// A missing bean or empty shop id leaves nothing to request, so the screen sets a fallback
		// title, shows a toast and closes.
		if (intentShopBean == null || TextUtils.isEmpty(intentShopBean.getShopId())) {
			getSupportActionBar().setTitle("\u5546\u5e97\u4ecb\u7ecd");
			toastShort("\u6682\u65e0\u4ecb\u7ecd");
			finish();
			return;
		}

		getSupportActionBar().setTitle(intentShopBean.getShopName());

		// Views are bound before the requests go out because the reply handlers write into these
		// fields.
		bindViews();
		getCompnayListFromServer(intentShopBean);
		
		// Same view as shop_appraise_iv; it must be set before getStoreeval because the evaluation
		// reply fills lv.
		lv = (ListView) findViewById(R.id.shop_appraise_iv);

		getStoreeval(intentShopBean);
		
	}

	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		temp_view = findViewById(R.id.temp_view);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		shop_phone = (ImageView) findViewById(R.id.shop_phone);
		name = (TextView) findViewById(R.id.name);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		shop_status = (TextView) findViewById(R.id.shop_status);
		open_time = (TextView) findViewById(R.id.open_time);
		score_1 = (TextView) findViewById(R.id.score_1);
		score_2 = (TextView) findViewById(R.id.score_2);
		score_3 = (TextView) findViewById(R.id.score_3);
		score_4 = (TextView) findViewById(R.id.score_4);
		shop_desc = (TextView) findViewById(R.id.shop_desc);
		shop_address1 = (TextView) findViewById(R.id.shop_address1);
		shop_appraise_iv = (ListView) findViewById(R.id.shop_appraise_iv);
		companydesc = (TextView) findViewById(R.id.companydesc);
	}

	/**
	 * Shows the shop's details and wires the call button.
	 * 
	 * @param mCompanyBean
	 */
	private void bindCompanyBean(final CompanyBean mCompanyBean) {
		// A null bean skips the fields but the phone button is still wired; tapping it then shows
		// the no-phone toast.
		if (mCompanyBean != null) {
			try {
				name.setText(mCompanyBean.getName());
				// Score is boxed, and the null check avoids unboxing null. Example: a score of 7.0
				// gives a rating of 3.5, and a missing score gives 0.
				if (mCompanyBean.getScore() != null) {
					double score = mCompanyBean.getScore();
					ratingBar1.setRating((float) (score / 2)); // the rating bar shows half the score
				} else {
					ratingBar1.setRating(0);
				}
				// Times are joined as given; a null time prints as the text null.
				open_time.setText(mCompanyBean.getOpenTime() + " - " + mCompanyBean.getClosTime());
				// With no score the string 0 is formatted; otherwise score + 0 adds zero
				// numerically before + "" turns it into text, so 7.5 becomes "7.5" before
				// MTool.doubleFormat1 formats it.
				score_1.setText(MTool.doubleFormat1(mCompanyBean.getScore() == null ? "0" : mCompanyBean.getScore() + 0 + ""));
				score_2.setText(mCompanyBean.getDeliverytime());
				score_3.setText(MTool.doubleFormat(mCompanyBean.getAffe()));
				score_4.setText(MTool.doubleFormat(mCompanyBean.getDffe()));

				// An empty or null announcement falls back to a fixed default text.
				if (TextUtils.isEmpty(mCompanyBean.getAnnouncement())) {
					shop_desc.setText("\u793a\u4f8b\u4fbf\u5229\u2014\u2014\u624b\u673a\u4e0b\u5355\uff0c\u95ea\u7535\u9001\u8fbe\uff01");
				} else {
					shop_desc.setText(mCompanyBean.getAnnouncement());
				}

				shop_address1.setText(mCompanyBean.getAddress());
				companydesc.setText(mCompanyBean.getCompanyDesc());
				// The status label shows only when status equals 1; any other value, including
				// null, hides it.
				if ("1".equals(mCompanyBean.getStatus())) {
					shop_status.setVisibility(View.VISIBLE);
				} else {
					shop_status.setVisibility(View.GONE);
				}

				// An empty logo URL, or one ending in null, is skipped and imageView1 keeps its
				// current image.
				if (!TextUtils.isEmpty(mCompanyBean.getLogoImg()) && !mCompanyBean.getLogoImg().endsWith("null")) {
					ImageLoader.getInstance().displayImage(mCompanyBean.getLogoImg(), imageView1);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		shop_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call is placed only after the user confirms the dialog; the number is read
				// from the captured bean at that point.
				MTool.showAlertDialog(ShopDetailsActivity.this, "\u6e29\u99a8\u63d0\u793a", "\u786e\u5b9a\u8981\u8054\u7cfb\u5546\u5bb6\u5417\uff1f", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						if (mCompanyBean != null && !TextUtils.isEmpty(mCompanyBean.getTel())) {
							MTool.callPhoneNumber(ShopDetailsActivity.this, mCompanyBean.getTel());
						} else {
							toastShort("\u6682\u65e0\u5546\u5bb6\u7535\u8bdd");
						}
					}
				});

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id matched in onMenuItemSelected.
		menu.add(Menu.NONE, 1, 1, "Favorite").setIcon(R.drawable.favorite_d).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1: // add to favourites
			try {
				// Only a logged-in user can add a favourite; the member's user id is copied into
				// the shop bean so that the request carries it.
				if (MyApplication.getInstance().isLoginSuccess()) {
					toastShort("\u6536\u85cf\u4e2d");
					intentShopBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					addToFavoriteList(intentShopBean);

				} else {
					toastShort(getString(R.string.un_login));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);

	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregisters before the superclass teardown so that later reply broadcasts no longer
		// reach this activity.
		stopReceiver();
		super.onDestroy();
	}

	/**
	 * Requests the shop's company details.
	 * 
	 * @param bean
	 */
	private void getCompnayListFromServer(final ShopBean bean) {
		// preProccessDone sends getCompanyList with the current XMPP token, and the reply arrives
		// as get_company_list_back_action. preProccessFailed shows a toast for the no-network and
		// XMPP-login fail types and hides the loading view.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}

		final PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().getCompanyList(bean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK: // network unavailable
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN: // XMPP login failed
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
		NotificationService.preProccess(this, mPreProccessListener);

	}

	/**
	 * Adds the shop to the user's favourites.
	 * 
	 * @param bean
	 */
	private void addToFavoriteList(final ShopBean bean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		final PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// The reply arrives as ADD_DP_BACK_ACTION.
				NotificationService.getmXMPPManager().addDp(bean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK: // network unavailable
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN: // XMPP login failed
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
		NotificationService.preProccess(this, mPreProccessListener);

	}

	/**
	 * Requests the shop's customer evaluations.
	 * 
	 * @param bean
	 */
	private void getStoreeval(final ShopBean bean) {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		final PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				// The reply arrives as Get_Storeeval_BACK_ACTION.
				NotificationService.getmXMPPManager().getStoreeval(bean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK: // network unavailable
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN: // XMPP login failed
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
		NotificationService.preProccess(this, mPreProccessListener);

	}

	private MyReceiver receiver = null;

	/**
	 * The filter covers the three reply actions, one for each request. The null check keeps a
	 * second call from registering another receiver.
	 */
	protected void startReceiver() {
		if (receiver == null) {
			final IntentFilter filter = new IntentFilter("get_company_list_back_action");
			filter.addAction("ADD_DP_BACK_ACTION");
			filter.addAction("Get_Storeeval_BACK_ACTION");

			receiver = new MyReceiver();
			MTool.registerOwnReceiver(this, receiver, filter);
		}
	}

	protected void stopReceiver() {
		// unregisterReceiver throws if the receiver is not registered; that exception is logged
		// and ignored.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the server replies for company details, favourites and evaluations.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			// Each action has its own if, and only the block matching the intent's action runs.
			// Every block first hides the loading view; ResultCode 1 together with a payload means
			// success.
			try {
				if ("get_company_list_back_action".equals(intent.getAction())) {

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}

					String code = intent.getStringExtra("ResultCode");
					// A success code without a CompanyBean skips the SERVER_RESPONSE_ERROR branch
					// and ends in the generic error toast.
					if ("1".equals(code) && intent.getSerializableExtra("get_company_list_response_model") != null) {
						CompanyBean model = (CompanyBean) intent.getSerializableExtra("get_company_list_response_model");

						if (model != null) {
							bindCompanyBean(model);
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}

				if ("ADD_DP_BACK_ACTION".equals(intent.getAction())) {

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}

					String code = intent.getStringExtra("ResultCode");
					// The payload is a string status; any value other than 1 or 2 shows the
					// failure toast.
					if ("1".equals(code) && intent.getStringExtra("ADD_DP_RESPONSE_MODEL") != null) {
						String response = intent.getStringExtra("ADD_DP_RESPONSE_MODEL");

						if ("1".equals(response)) { // added
							toastShort("\u6536\u85cf\u6210\u529f");
						} else if ("2".equals(response)) { // already a favourite
							toastShort("\u5df2\u6536\u85cf");
						} else {
							toastShort("\u6536\u85cf\u5931\u8d25");
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}

				if ("Get_Storeeval_BACK_ACTION".equals(intent.getAction())) {

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}

					String code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && intent.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL") != null) {
						List<EvaluationBean> model = (List<EvaluationBean>) intent.getSerializableExtra("Get_Storeeval_RESPONSE_MODEL");

						// An empty list leaves the list view unchanged and shows no message.
						if (model != null && model.size() > 0) {
							adapter = new ShopDetailsAdapter(ShopDetailsActivity.this, model);
							lv.setAdapter(adapter);
							MTool.setListViewHeightBasedOnChildren(lv); // the list sits inside a scroll view

							lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								}
							});
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						toastShort(getString(R.string.server_response_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
