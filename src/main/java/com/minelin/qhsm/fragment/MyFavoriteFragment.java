/*
 * Shows the logged-in user's favourite shops as a list, lets the user delete one, and opens a
 * shop's goods page on tap. Loading and deleting both go through NotificationService.preProccess;
 * once it reports ready, the request goes out through the XMPP manager. The answers come back as
 * GET_DP_BACK_ACTION and DELETE_DP_BACK_ACTION broadcasts caught by MyReceiver. MyReceiver builds
 * or updates SampleAdapterShop and hides loadingView, which works as a busy flag shared by the
 * request code, the receiver and the row buttons. The shop picked for deletion is held in
 * respMerchant until its delete result arrives.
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
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.ShopBean;

import com.actionbarsherlock.app.SherlockListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.GoodsListActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.List;

/**
 * The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts can arrive
 * whenever the fragment exists, even when no view is attached.
 */
public class MyFavoriteFragment extends SherlockListFragment {

	public static final String tag = MyFavoriteFragment.class.getSimpleName();
	/**
	 * Null until the first non-empty favourites result arrives, and replaced by a fresh adapter on
	 * each later result.
	 */
	private SampleAdapterShop adapterShop = null;
	/**
	 * Set when the user confirms a delete, and read by the receiver to drop that row once the
	 * server reports success.
	 */
	private CompanyBean respMerchant = null;
	private View rootView = null;
	/**
	 * Stays non-null after registration, so startReceiver registers only once per fragment
	 * instance.
	 */
	private MyReceiver receiver = null;
	/**
	 * Visible while a request is in flight; the delete button ignores clicks while it is shown.
	 */
	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_my_favorite);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
		// Registering before onCreateView means a reply cannot arrive before anything is
		// listening, because the fetch only starts in onCreateView.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_favorite, null);
		loadingView = rootView.findViewById(R.id.loading_view);
		// Runs on every view creation, so returning to this fragment reloads the list from the
		// server.
		getFavoriteListData();
		bindListeners();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void bindListeners() {

	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Uses the root view's window token, so rootView must already have been inflated before
		// onPause.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistering here matches the registration in onCreate, so each registration is undone
		// once.
		stopReceiver();
		super.onDestroy();
	}
	
	
	/**
	 * @Description:获取收藏商铺数据
	 */
	private void getFavoriteListData() {
		// When not logged in, the method shows a toast and sends no request, and the loading view
		// stays hidden.
		if (MyApplication.getInstance().isLoginSuccess()) {
			loadingView.setVisibility(View.VISIBLE);
			// preProccess calls back one of these two methods, depending on whether the network
			// and XMPP login checks succeeded.
			PreProccessListener mPreProccessListener = new PreProccessListener() {

				@Override
				public void preProccessDone() {

					// Any failure while building the request, such as a missing cached location or
					// login result, is caught here and the spinner is hidden. If nothing fails,
					// the spinner stays up until the broadcast reply arrives.
					try {
						ShopBean shopBean = new ShopBean();
						shopBean.setLongitude(MyApplication.getInstance().getCacheBean().getUserLocation().getLontitude());
						shopBean.setLatitude(MyApplication.getInstance().getCacheBean().getUserLocation().getLatitude());
						shopBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
						// Only sends the request; the list is filled later, when a
						// GET_DP_BACK_ACTION broadcast reaches MyReceiver.
						NotificationService.getmXMPPManager().getDp(shopBean, XMPPManager.getToken());
					} catch (Exception e) {
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
					}

				}

				@Override
				public void preProccessFailed(int failType) {
					// Failure types other than these two show no toast but still hide the loading
					// view below.
					switch (failType) {
						case NotificationService.FAIL_NO_NETWORK:
							Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case NotificationService.FAIL_XMPP_LOGIN:
							Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
					}

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Description:删除收藏的商铺
	 * @param shopBean
	 */
	private void deleteFavoriteItem(final ShopBean shopBean) {
		// Same flow as getFavoriteListData, but the request removes the shop identified by
		// shopBean's user and shop ids.
		if (MyApplication.getInstance().isLoginSuccess()) {
			loadingView.setVisibility(View.VISIBLE);
			PreProccessListener mPreProccessListener = new PreProccessListener() {

				@Override
				public void preProccessDone() {

					try {
						// The result arrives as DELETE_DP_BACK_ACTION; the list row is removed
						// only there, not here.
						NotificationService.getmXMPPManager().deleteDp(shopBean, XMPPManager.getToken());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void preProccessFailed(int failType) {
					switch (failType) {
						case NotificationService.FAIL_NO_NETWORK:
							Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case NotificationService.FAIL_XMPP_LOGIN:
							Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
					}

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			};
			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
		} else {
			Toast.makeText(getActivity(), getString(R.string.un_login), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Description:启动接收器
	 */
	protected void startReceiver() {
		if (receiver == null) {
			try {
				// One receiver handles both reply actions, and onReceive tells them apart by
				// intent action.
				IntentFilter filter = new IntentFilter("GET_DP_BACK_ACTION");
				filter.addAction("DELETE_DP_BACK_ACTION");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(getActivity(), receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description:终止接收器
	 */
	protected void stopReceiver() {
		// receiver is not set back to null, so a later startReceiver on the same instance would
		// not register again.
		if (receiver != null) {
			try {
				getActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***************************************************************************************************
	 *  
	 * 接收器
	 * 
	 * 
	 ***************************************************************************************************/
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String code = "";
				// A ResultCode of "1" with a model extra is success; "SERVER_RESPONSE_ERROR" shows
				// an error toast; any other code just hides the spinner.
				if ("GET_DP_BACK_ACTION".equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && intent.getSerializableExtra("GET_DP_RESPONSE_MODEL") != null) {
						List<CompanyBean> model = (List<CompanyBean>) intent.getSerializableExtra("GET_DP_RESPONSE_MODEL");
						// An empty list shows a "no favourites yet" toast and leaves any previous
						// adapter in place.
						if (model != null && model.size() > 0) {
							adapterShop = new SampleAdapterShop(getActivity(), R.layout.fragment_my_favorite_item_2, model);
							setListAdapter(adapterShop);
						} else {
							Toast.makeText(getActivity().getApplicationContext(), "您还没有收藏，请选择商家及商品添加收藏", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
					// The spinner is hidden on every path of the fetch reply, including success.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
				if ("DELETE_DP_BACK_ACTION".equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					// Success needs both a ResultCode of "1" and a response extra of "1". With
					// code "1" but no response extra, no branch matches and no toast is shown.
					if ("1".equals(code) && intent.getStringExtra("DELETE_DP_RESPONSE_MODEL") != null) {
						String response = intent.getStringExtra("DELETE_DP_RESPONSE_MODEL");
						if ("1".equals(response)) {
							// Relies on respMerchant, set when the delete was confirmed. The
							// adapter override removes by shop id, not by object identity.
							adapterShop.remove(respMerchant);
							Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.server_response_error, Toast.LENGTH_SHORT).show();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/***************************************************************************************************
	 *  
	 * 收藏商铺适配器
	 * 
	 * 
	 ***************************************************************************************************/
	public class SampleAdapterShop extends ArrayAdapter<CompanyBean> {

		private LayoutInflater layoutInflater;
		private int mResourceId;

		/**
		 * The same list passed to super, so changes made through it are seen by getItem and
		 * getCount.
		 */
		List<CompanyBean> listCompanyBeans;

		public SampleAdapterShop(Context context, int textViewResourceId, List<CompanyBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			// Rows are inflated from the layout id given to the constructor, not from an id chosen
			// per row.
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			listCompanyBeans = listBeans;

		}

		/*
		 * 删除指定索引的对象
		 */
		public void remove(int position) {
			// Removes by index and then refreshes the list view.
			listCompanyBeans.remove(position);
			notifyDataSetChanged();
		}

		/*
		 * 删除指定的对象
		 * 
		 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
		 */
		@Override
		public void remove(CompanyBean bean) {
			try {
				// Compares shop ids with equals, so the shop id of each list entry must be
				// non-null. The break right after remove stops the for-each from moving on over a
				// changed list.
				for (CompanyBean rBean : listCompanyBeans) {
					if (rBean.getShopId().equals(bean.getShopId())) {
						listCompanyBeans.remove(rBean);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refreshes even when no entry matched or an exception was caught, so the view always
			// redraws.
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reused rows keep their old state, so every branch below sets both the image and the
			// visibility to clear leftovers from the last shop.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			RelativeLayout ll_temp_view = (RelativeLayout) convertView.findViewById(R.id.ll_temp_view);
			ImageView logoImg = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView jindiangouwu = (TextView) convertView.findViewById(R.id.jindiangouwu);
			TextView tv_rest = (TextView) convertView.findViewById(R.id.tv_rest);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			RatingBar storeratings = (RatingBar) convertView.findViewById(R.id.pingfen);
			TextView delivery = (TextView) convertView.findViewById(R.id.end_time);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView scopeTextView = (TextView) convertView.findViewById(R.id.peisong);
			ImageView deleteSp = (ImageView) convertView.findViewById(R.id.DeleteSp);
			name.setText(getItem(position).getName());
			// Builds the labels by string concatenation: a delivery time of 30 reads "30分钟送达" and
			// a distance of 500 reads "距离500米".
			delivery.setText(listCompanyBeans.get(position).getDeliverytime() + "分钟送达");
			distance.setText("距离" + listCompanyBeans.get(position).getJl() + "米");
			// An empty scope falls back to a fixed "all nearby communities" text.
			if (!TextUtils.isEmpty(listCompanyBeans.get(position).getScope())) {
				scopeTextView.setText(listCompanyBeans.get(position).getScope());
			} else {
				scopeTextView.setText("周边社区均可送达");
			}

			storeratings.setRating(position);
			// A logo URL that is empty or ends in "null" gets the no_image placeholder instead of
			// a load.
			if (!TextUtils.isEmpty(getItem(position).getLogoImg()) && !getItem(position).getLogoImg().endsWith("null")) {
				ImageLoader.getInstance().displayImage(getItem(position).getLogoImg(), logoImg);
			} else {
				logoImg.setImageResource(R.drawable.no_image);
			}

			if (getItem(position) != null && getItem(position).getScore() != null) {
				// Halves the score to fit the rating bar, so a score of 9 becomes 4.5 and a score
				// of 10 becomes 5.0. A missing score shows zero.
				float fl = Float.parseFloat(getItem(position).getScore() / 2.0 + "");
				storeratings.setRating(fl);
			} else {
				storeratings.setRating(0);
			}
			ImageView method_icon_1 = (ImageView) convertView.findViewById(R.id.method_icon_1);
			ImageView method_icon_2 = (ImageView) convertView.findViewById(R.id.method_icon_2);
			ImageView method_icon_3 = (ImageView) convertView.findViewById(R.id.method_icon_3);
			ImageView method_icon_4 = (ImageView) convertView.findViewById(R.id.method_icon_4);
			ImageView method_icon_5 = (ImageView) convertView.findViewById(R.id.method_icon_5);
			TextView goods_num = (TextView) convertView.findViewById(R.id.goods_num);

			// Status "1" or "3" marks the shop as open for entry: normal background and the
			// enter-shop label. Any other status dims the row and shows the resting label.
			if ("1".equals(getItem(position).getStatus()) || "3".equals(getItem(position).getStatus())) {
				rView.setBackgroundResource(R.drawable.selector_list_view_item_bg);
				ll_temp_view.setBackgroundResource(android.R.color.transparent);
				jindiangouwu.setVisibility(View.VISIBLE);
				tv_rest.setVisibility(View.GONE);
			} else {
				rView.setBackgroundResource(R.drawable.item_btm);
				ll_temp_view.setBackgroundColor(0xffeeeeed);// 复用的行可能是营业中商家的透明背景
				ll_temp_view.getBackground().setAlpha(120);
				jindiangouwu.setVisibility(View.GONE);
				tv_rest.setVisibility(View.VISIBLE);
			}
			// Values other than "0" or "1" change nothing here, so the icon keeps whatever state
			// the reused row had.
			if ("0".equals(getItem(position).getIf_mp())) {
				method_icon_1.setImageResource(R.drawable.shop_select_method_dark_1);
				method_icon_1.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_mp())) {
				method_icon_1.setImageResource(R.drawable.shop_select_method_1);
				method_icon_1.setVisibility(View.VISIBLE);
			}
			if ("0".equals(getItem(position).getIf_fp())) {
				method_icon_2.setImageResource(R.drawable.shop_select_method_dark_2);
				method_icon_2.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_fp())) {
				method_icon_2.setImageResource(R.drawable.shop_select_method_2);
				method_icon_2.setVisibility(View.GONE);
			}
			if ("0".equals(getItem(position).getIf_newShop())) {
				method_icon_3.setImageResource(R.drawable.shop_select_method_dark_3);
				method_icon_3.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIf_newShop())) {
				method_icon_3.setImageResource(R.drawable.shop_select_method_3);
				method_icon_3.setVisibility(View.VISIBLE);
			}
			if ("0".equals(getItem(position).getIsBusy())) {
				method_icon_4.setImageResource(R.drawable.mang);
				method_icon_4.setVisibility(View.GONE);
			} else if ("1".equals(getItem(position).getIsBusy())) {
				method_icon_4.setImageResource(R.drawable.mang);
				method_icon_4.setVisibility(View.VISIBLE);
			}
			// The clock icon shows only for status "3", one of the two enterable statuses.
			if ("3".equals(getItem(position).getStatus())) {
				method_icon_5.setImageResource(R.drawable.time_item);
				method_icon_5.setVisibility(View.VISIBLE);
			} else {
				method_icon_5.setImageResource(R.drawable.time_item);
				method_icon_5.setVisibility(View.GONE);
			}
			// Concatenation shows "null种商品" when the count is absent.
			goods_num.setText(getItem(position).getSaleProductNum() + "种商品");

			deleteSp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blocks a new delete while a request is in flight. A null loadingView allows
					// the click.
					if (loadingView == null || loadingView.getVisibility() != View.VISIBLE) {
						MTool.showAlertDialog(getActivity(), "操作提示", "确定要删除收藏的店铺吗？", new RespCallback() {

							@Override
							public void onFinished(Object object) {
								try {
									// Read again at confirm time from the position captured when
									// the row was bound, so the receiver later removes this shop.
									respMerchant = getItem(position);
									ShopBean shopBean = new ShopBean();
									shopBean.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
									shopBean.setShopId(getItem(position).getShopId());
									deleteFavoriteItem(shopBean);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}

				}
			});

			// A tap opens the goods list only for status "1" or "3"; rows of other shops ignore
			// taps.
			rView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if ("1".equals(getItem(position).getStatus()) || "3".equals(getItem(position).getStatus())) {
							Intent intent = new Intent(getActivity(), GoodsListActivity.class);
							// Passes the whole CompanyBean as the "intent_obj" extra, so the bean
							// must be storable in an Intent.
							intent.putExtra("intent_obj", getItem(position));
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;

		}
	}

}
