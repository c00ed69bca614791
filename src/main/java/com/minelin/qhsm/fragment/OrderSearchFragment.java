/*
 * Shows the member's orders in a pull-to-refresh list with four radio-button filters. Each load
 * runs NotificationService.preProccess and then asks the XMPP manager for the order list. The
 * reply arrives later as a "GET_LIST_ORDER_STATUS_BACK_ACTION" broadcast handled by MyReceiver.
 * MyReceiver sorts the orders into preparing, delivering and unrated lists and binds the one
 * chosen by clickTag. clickTag is shared by the radio listener, onResume and the receiver, so the
 * chosen filter is kept when the fragment resumes. Tapping a row opens the detail screen with
 * request 1010, and the bean it returns replaces the matching row.
 */
package com.minelin.qhsm.fragment;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.OrderBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.OrderDetialsActivity;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchFragment extends SherlockFragment {
	
	private SampleAdapterShop adapter = null;
	private View rootView = null;
	/**
	 * The list the adapter currently shows. It is reassigned to model or to one of the three
	 * filtered lists, so it is not a copy: clearing it empties whichever of those lists it points
	 * to.
	 */
	private List<OrderBean> listBeans = null;
	
	private String mType = null;
	/**
	 * Filter index from 0 to 3, matching radio0 to radio3. The receiver reads it when a reply
	 * arrives, so it must be set before the request it belongs to.
	 */
	private int clickTag = 0;
	private RadioGroup radioGroup ;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;
	public static final String tag = OrderSearchFragment.class.getSimpleName();
	private View loadingView;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Reset to 1 on every pull from the start. The receiver reads it only to choose which toast to
	 * show for an empty reply.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	private MyReceiver receiver = null;
	/**
	 * Rebuilt from scratch by MyReceiver from each non-empty reply. The lists keep their identity
	 * across replies, so the adapter may still hold one of them.
	 */
	List<OrderBean> preparingOrders = new ArrayList<OrderBean>();
	List<OrderBean> deliveringOrders = new ArrayList<OrderBean>();
	List<OrderBean> unratedOrders = new ArrayList<OrderBean>();
	/**
	 * The full order list from the last successful reply, shown unfiltered by tab 0.
	 */
	List<OrderBean> model = new ArrayList<OrderBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle(R.string.title_order_search);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(
				false);
		// Registering in onCreate, before any request is sent, means the first reply is caught.
		// onDestroy unregisters it.
		startReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_order_search, null);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
		radio0 = (RadioButton) rootView.findViewById(R.id.radio0);
		radio1 = (RadioButton) rootView.findViewById(R.id.radio1);
		radio2 = (RadioButton) rootView.findViewById(R.id.radio2);
		radio3 = (RadioButton) rootView.findViewById(R.id.radio3);
		loadingView = rootView.findViewById(R.id.loading_view);
		initPullRefreshListView();
		bindListeners();
		return rootView;
	}
	@Override
	public void onResume() {
		// Stale rows are cleared before the new request so the old filter's orders are not shown
		// while the reply is pending.
		if (listBeans != null) {
			listBeans.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Calling setChecked can also fire the group listener from bindListeners if the selection
		// actually changes. That listener then sends its own request as well.
		switch (clickTag) {
		case 0:
			radio0.setChecked(true);
			getListOrderStatus();
			break;
		case 1:
			radio1.setChecked(true);
			getListOrderStatus();
			break;
		case 2:
			radio2.setChecked(true);
			getListOrderStatus();
			break;
		case 3:
			radio3.setChecked(true);
			getListOrderStatus();
			break;
		default:
			break;
		}
		super.onResume();
	}
	
	private void bindListeners() {
		// Every tab change sets clickTag first and then asks the server again. The cached filtered
		// lists are never re-filtered locally.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{  
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)  
                {
				   switch (checkedId) {

				   case R.id.radio0:
					   clickTag = 0;
					   getListOrderStatus();
					   break;

				   case R.id.radio1:
					   clickTag = 1;
					   getListOrderStatus();
					   break;

				   case R.id.radio2:
					   clickTag = 2;
					   getListOrderStatus();
					   break;
				   case R.id.radio3:
					   clickTag = 3;
					   getListOrderStatus();
					   break;

				   default:
					   break;
				   }
                }  
            });  
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	private void initPullRefreshListView() {
		mPullToRefreshListView = (PullToRefreshListView) rootView
				.findViewById(android.R.id.list);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.d(tag, ":::: onRefresh");

						// The refresh indicator is stopped later, by MyReceiver on a reply or by
						// preProccessFailed on failure. It is not stopped here.
						if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
								.getCurrentMode()) {
							pageNo = 1;
							if (listBeans != null) {
								listBeans.clear();
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							getListOrderStatus();
						}
						if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView
								.getCurrentMode()) {
							// Loading further pages is not supported.
						}
					}
				});

		// Add an end-of-list listener
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Log.v(tag, "End of List!");

					}
				});
	}
	
	/**
	 * Each call creates a new adapter over the given list and installs it. ArrayAdapter keeps the
	 * list reference, so later changes to that list show up after notifyDataSetChanged. Exceptions
	 * are only printed.
	 */
	private void bindAdapterData(List<OrderBean> mListOrderBean) {

		try {
			adapter = new SampleAdapterShop(getSherlockActivity(),
					R.layout.fragment_order_search_item, mListOrderBean);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1010 is the request code the row click uses. Every row whose orderId equals the returned
		// bean's is replaced. This needs listBeans and adapter to be non-null, which is only true
		// after a reply has been bound.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
				case 1010:
					OrderBean ordeBean = (OrderBean) data.getSerializableExtra("orderbean_result");
					for(int i=0;i<listBeans.size();i++){
						if(ordeBean.getOrderId().equals(listBeans.get(i).getOrderId())){
							listBeans.set(i, ordeBean);
						}
					}
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 * Keeps its own reference to the list it was built with. That is the same object the
	 * fragment's listBeans pointed to when the adapter was bound.
	 */
	public class SampleAdapterShop extends ArrayAdapter<OrderBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<OrderBean> listBeans;

		public SampleAdapterShop(Context context, int textViewResourceId,
				List<OrderBean> listBeans) {
			super(context, textViewResourceId, listBeans);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.listBeans = listBeans;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are. The child views are looked up again on every
			// call.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View rView = convertView.findViewById(R.id.root_layout);
			TextView orderNoView = (TextView) convertView.findViewById(R.id.name);
			TextView shopNameView = (TextView) convertView.findViewById(R.id.shangdianming);
			TextView totalPriceView = (TextView) convertView.findViewById(R.id.total_price);
			TextView goodsCountView = (TextView) convertView.findViewById(R.id.zongshu);
			TextView orderDateView = (TextView) convertView.findViewById(R.id.shijian);
			TextView evaluate = (TextView) convertView.findViewById(R.id.evaluate);

			 orderNoView.setText("订单号："+listBeans.get(position).getSn());
			 shopNameView.setText(""+listBeans.get(position).getShopName());
			 goodsCountView.setText("共"+listBeans.get(position).getzAmount()+"件商品");
			 totalPriceView.setText("总金额："+listBeans.get(position).getTotalmoney());
			 orderDateView.setText("下单时间："+listBeans.get(position).getOrderdate());
			 // The type code picks the status label. For type "6", bs "0" gives one label and any
			 // other bs gives the success label. Types outside "0" to "7", including null, also
			 // get the success label.
			 if("0".equals(listBeans.get(position).getType())){
					evaluate.setText("备货中"); 
				}else if("1".equals(listBeans.get(position).getType())){
					evaluate.setText("配送中"); 
				}else if("2".equals(listBeans.get(position).getType())){
					evaluate.setText("已关闭");
				}else if("3".equals(listBeans.get(position).getType())){
					evaluate.setText("用户拒收");
				}else if("4".equals(listBeans.get(position).getType())){
					evaluate.setText("未确认");
				}else if("5".equals(listBeans.get(position).getType())){
					evaluate.setText("已确认");
				}else if("6".equals(listBeans.get(position).getType())){
					if("0".equals(listBeans.get(position).getBs())){
						evaluate.setVisibility(View.VISIBLE);
						evaluate.setText("已评价");
					}else{
						evaluate.setText("交易成功");
					}
				}else if("7".equals(listBeans.get(position).getType())){
					evaluate.setText("已取消");
				}else{
					evaluate.setText("交易成功");
				}
				// A new listener is attached on every bind so that it captures this row's
				// position. The clicked bean is passed as the Serializable extra "listOrderBean".
				rView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrderDetialsActivity.class);
						intent.putExtra("listOrderBean",  listBeans.get(position));
						
						startActivityForResult(intent, 1010);
						getActivity().overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					}
				});
			return convertView;
		}
	}

	protected void setBody(String body) {
	}
	
	

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Uses the root view's window token, so rootView must already have been inflated by
		// onCreateView.
		MTool.closeKeyboard(getActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Only unregisters the receiver. The receiver field keeps its value.
		stopReceiver();
		super.onDestroy();
	}
	
	/**
	 * Shows the loading view, then lets preProccess decide between the two callbacks. On success
	 * it builds an OrderBean that carries only the member id. That id is the logged-in user's id,
	 * otherwise the stored "prefs_user_id", otherwise the XMPP username. The result comes back as
	 * a broadcast, so on success the loading view is hidden by MyReceiver. It is hidden here only
	 * when an exception occurs.
	 */
	private void getListOrderStatus(){
			loadingView.setVisibility(View.VISIBLE);
			PreProccessListener mPreProccessListener = new PreProccessListener() {

				@Override
				public void preProccessDone() {
					try {

						OrderBean  orderBean = new OrderBean();
						
						if(MyApplication.getInstance().isLoginSuccess()){
							orderBean.setMember(MyApplication.getInstance().getCacheBean().
									getLoginResult().getMemberResult().getUserId());
						}else{
							
							if(!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs(
									"prefs_user_id", getActivity().getApplicationContext()))){
									orderBean.setMember(MSharePrefsUtils.getStringPrefs(
									"prefs_user_id", getActivity().getApplicationContext()));
							}else{
								orderBean.setMember(NotificationService.getmXMPPManager()
										.getUsername());
							}
						}
						NotificationService.getmXMPPManager().getListOrderStatus(
								orderBean, XMPPManager.getToken());

					} catch (Exception e) {
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
					}
				}

				@Override
				public void preProccessFailed(int failType) {
					// Fail types other than the two handled here show no toast. They still hide
					// the loading view and end the refresh.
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
					mPullToRefreshListView.onRefreshComplete();
				}
			};

			mPreProccessListener.requestType = 0;
			NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
	protected void startReceiver() {
		// The null check keeps a repeated call from registering a second receiver.
		if (receiver == null) {
			try {
				 IntentFilter filter = new
				 IntentFilter("GET_LIST_ORDER_STATUS_BACK_ACTION");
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
				if ("GET_LIST_ORDER_STATUS_BACK_ACTION"
						.equals(intent.getAction())) {
					
					// The spinner and pull indicator are cleared first, whatever the reply turns
					// out to be.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					if (mPullToRefreshListView != null) {
						mPullToRefreshListView.onRefreshComplete();
					}
					String code = intent.getStringExtra("ResultCode");
					// Only "1" is treated as success. "SERVER_RESPONSE_ERROR" shows a toast, and
					// any other code is ignored.
					if("1".equals(code)){
						model = (List<OrderBean>) intent
								.getSerializableExtra("GET_LIST_ORDER_STATUS_RESPONSE_MODEL");
						if(model!=null&&model.size()>0){// 获取到数据
							
							preparingOrders.clear();
							deliveringOrders.clear();
							unratedOrders.clear();
									System.out.println("------------------"+model.size()+"------------------"+preparingOrders.size()+
										"------------------"+unratedOrders.size()+"------------------"+deliveringOrders.size()+"------------------");

									// An order can land in at most one list. For example, four
									// orders with types 0, 1, 6 with bs "1" and 6 with bs "0" give
									// one preparing, one delivering and one unrated order. model
									// keeps all four.
									for (int i = 0; i < model.size(); i++) {
										if("0".equals(model.get(i).getType())){
											preparingOrders.add(model.get(i));
										}
										if("1".equals(model.get(i).getType())){
											deliveringOrders.add(model.get(i));
										}
										if("6".equals(model.get(i).getType())&&"1".equals(model.get(i).getBs())){
											unratedOrders.add(model.get(i));
										}
									}
								System.out.println("------------------"+model.size()+"------------------"+preparingOrders.size()+
									"------------------"+unratedOrders.size()+"------------------"+deliveringOrders.size()+"------------------");
							
							// For a non-empty filtered list, listBeans is pointed at that list and
							// bound. For an empty one, the list listBeans pointed to before is
							// cleared and rebound. For example, switching from tab 0 to an empty
							// tab 1 empties model itself.
							switch (clickTag) {
							case 0:
								// The enclosing branch has already ensured model is non-empty, so
								// the else branch here is never taken.
								if(model!=null&&model.size()>0){
									listBeans = model;
									bindAdapterData(listBeans);
								}else{
									listBeans.clear();
									bindAdapterData(listBeans);
								}
								break;
							case 1:
								if(preparingOrders!=null&&preparingOrders.size()>0){
									listBeans = preparingOrders;
									bindAdapterData(listBeans);
								}else{
									listBeans.clear();
									bindAdapterData(listBeans);
								}
								break;
							case 2:
								if(deliveringOrders!=null&&deliveringOrders.size()>0){
									listBeans = deliveringOrders;
									bindAdapterData(listBeans);
								}else{
									listBeans.clear();
									bindAdapterData(listBeans);
								}
								break;
							case 3:
								if(unratedOrders!=null&&unratedOrders.size()>0){
									listBeans = unratedOrders;
									bindAdapterData(listBeans);
								}else{
									listBeans.clear();
									bindAdapterData(listBeans);
								}
								break;


							default:
								break;
							}
						}else{
							// pageNo greater than 1 gives the "reached the bottom" message.
							// Otherwise the empty reply is reported as the member having no
							// orders.
							if (pageNo > 1) {
								Toast.makeText(
										getActivity().getApplicationContext(),
										"已加载到底部", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(
										getActivity().getApplicationContext(),
										"您还没有订单，请选择商家选购商品",
										Toast.LENGTH_SHORT).show();
							}
						}
						
					}else{
						
						if("SERVER_RESPONSE_ERROR".equals(code)){
							if (loadingView != null) {
								loadingView.setVisibility(View.GONE);
							}
							Toast.makeText(getSherlockActivity(),
									getString(R.string.server_response_code_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			} catch (Exception e) {
				// Any exception while handling the broadcast, such as a failed cast of the model
				// extra, is printed and the broadcast is dropped.
				e.printStackTrace();
			}
		}
	}
}
