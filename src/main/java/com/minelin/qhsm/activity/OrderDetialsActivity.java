/*
 * Shows one order handed in by the previous screen and lets the user evaluate, cancel or complete
 * it, depending on the order's type code. onCreate reads the serialized OrderBean, fills the
 * header views from it, picks the label and visibility of the single action button, then asks for
 * the order's product lines. Every request first passes NotificationService.preProccess and, once
 * that reports done, calls the XMPP manager with the token; the answer arrives later as a
 * broadcast handled by MyReceiver. The receiver updates intentOrderBean and raises success flags,
 * which the back key and the home button check before handing the changed bean back with
 * RESULT_OK.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.EvaluationBean;
import cn.com.dorbebex.qianhong.bean.OrderBean;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.actionbarsherlock.view.MenuItem;
import com.minelin.qhsm.R;
import com.minelin.qhsm.adapter.OrderDetialsAdapter;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.OrderStatusBean;
import com.minelin.qhsm.model.StatusBean;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.List;

public class OrderDetialsActivity extends BaseFlingRightActivity {
	
	TextView shop_name;
	
	TextView tv_state;
	
	TextView tv_xiadanshijian;
	
	TextView tv_order_no;
	
	TextView tv_shangjiadianhua;
	
	TextView btn_shangjiadianhua;
	
	TextView evaluate;
	
	TextView tv_shouhuoren;
	
	TextView tv_shouhuorendianhua;
	
	TextView tv_address;
	
	TextView tv_zhifufangshi;
	
	TextView tv_songdashijian ;
	
	TextView tv_beizhu;
	
	TextView tv_zongjiner;
	
	TextView pieces_count;
	
	private LinearLayout rejectReasontView;
	
	private View loadingView;

	ListView lv;
	
	String option_tag;
	
	private OrderDetialsAdapter adapter;
	
	/**
	 * Order received from the caller. MyReceiver changes its type and Bs after successful actions,
	 * and setOrderResult returns this same object as "orderbean_result".
	 */
	OrderBean intentOrderBean;
	
	private TextView rejectReasontTextView;
	
	private View v_line;
	
	TextView reject_reason;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("订单详情");
		setContentView(R.layout.order_detials);
		// The receiver is registered before any request is sent, so a response broadcast cannot
		// arrive while no receiver is listening.
		startReceiver();
		MyApplication.HOME_LEFT_FLAG = 0;
		bindViews();
		
		// Without a bean or without an order id there is nothing to load, so the else branch shows
		// a toast and closes the screen.
		intentOrderBean = (OrderBean) getIntent().getSerializableExtra("listOrderBean");
		if(intentOrderBean != null && !TextUtils.isEmpty(intentOrderBean.getOrderId())){
			//设置评论、取消、完成按钮显示
			//交易成功且允许评价
			if("6".equals(intentOrderBean.getType())){
				if("1".equals(intentOrderBean.getBs())){
					//判断是否重新登录
					if(MyApplication.getInstance().isLoginSuccess()){
						evaluate.setVisibility(View.VISIBLE);
						evaluate.setText("评价");
					}else{
						evaluate.setVisibility(View.INVISIBLE);
					}
					
				}else{
					//不允许评价
					evaluate.setVisibility(View.INVISIBLE);
				}
			}
			//备货中，显示取消按钮
			else if("0".equals(intentOrderBean.getType())){
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText("取消");
			}
			//配送中，显示完成按钮
			else if("1".equals(intentOrderBean.getType())){
				evaluate.setVisibility(View.VISIBLE);
				evaluate.setText("完成");
			}
			//已关闭
			else if("2".equals(intentOrderBean.getType())){
				evaluate.setVisibility(View.INVISIBLE);
			}
			//其他情况：无评论、完成、取消按钮
			else{
				evaluate.setVisibility(View.INVISIBLE);
			}
			
			
			// The reject reason row and its divider line appear only for type "2". For every other
			// type they are GONE, so they take no space.
			if("2".equals(intentOrderBean.getType())){
				rejectReasontView.setVisibility(View.VISIBLE);
				v_line.setVisibility(View.VISIBLE);
			}else{
				rejectReasontView.setVisibility(View.GONE);
				v_line.setVisibility(View.GONE);
			}
			
			//设置状态：0：备货中，1：配送中，2：已关闭，3：用户拒收，4：未确认，5：已确认，6：交易成功，7：已取消
			if("0".equals(intentOrderBean.getType())){
				tv_state.setText("备货中");
			}
			else if("1".equals(intentOrderBean.getType())){
				tv_state.setText("配送中");
			}
			else if("2".equals(intentOrderBean.getType())){
				tv_state.setText("已关闭");
			}
			else if("3".equals(intentOrderBean.getType())){
				tv_state.setText("用户拒收");
			}
			else if("4".equals(intentOrderBean.getType())){
				tv_state.setText("未确认");
			}
			else if("5".equals(intentOrderBean.getType())){
				tv_state.setText("已确认");
			}
			else if("6".equals(intentOrderBean.getType())){
				tv_state.setText("交易成功");
			}
			else if("7".equals(intentOrderBean.getType())){
				tv_state.setText("已取消");
			}
			
			setDtailInfo(intentOrderBean);
			
			bindListeners();
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				
				}
			});
			// Runs only after the listeners are bound. The product list fills in later, when
			// GET_ORDER_DEAIL_BACK_ACTION arrives.
			getOrderDeail();
		}else{
			toastShort("暂无详情");
			finish();
		}
		
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		shop_name = (TextView) findViewById(R.id.shop_name);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_xiadanshijian = (TextView) findViewById(R.id.tv_xiadanshijian);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_shangjiadianhua = (TextView) findViewById(R.id.tv_shangjiadianhua);
		btn_shangjiadianhua = (TextView) findViewById(R.id.btn_shangjiadianhua);
		evaluate = (TextView) findViewById(R.id.evaluate);
		tv_shouhuoren = (TextView) findViewById(R.id.tv_shouhuoren);
		tv_shouhuorendianhua = (TextView)findViewById(R.id.tv_shouhuorendianhua);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_zhifufangshi = (TextView) findViewById(R.id.tv_zhifufangshi);
		tv_songdashijian = (TextView) findViewById(R.id.tv_songdashijian);
		tv_beizhu = (TextView) findViewById(R.id.pay);
		rejectReasontView = (LinearLayout) findViewById(R.id.reject_reason_layout);
		v_line = findViewById(R.id.v_line);
		reject_reason = (TextView) findViewById(R.id.reject_reason);
		
		lv = (ListView) findViewById(R.id.lv);
		
		loadingView = findViewById(R.id.loading_view);
		pieces_count = (TextView) findViewById(R.id.pieces_count);
		tv_zongjiner = (TextView) findViewById(R.id.tv_zongjiner);
	}

	/***
	 * 设置传输过来订单信息
	 *@return void
	 */
	private void setDtailInfo(OrderBean bean) {
		// One try covers all fields, so an exception in any setter leaves the views after it
		// unfilled. The exception is only printed.
		if (bean != null) {
			try {
				shop_name.setText(bean.getShopName());
				tv_xiadanshijian.setText(bean.getOrderdate());
				tv_order_no.setText(bean.getSn());
				tv_shangjiadianhua.setText("" + bean.getShopPhone());
				// The total and the piece count are turned into strings and inserted into
				// formatted string resources.
				tv_zongjiner.setText(getString(R.string.order_all_money, bean.getTotalmoney() + ""));
				pieces_count.setText(getString(R.string.pieces_count, bean.getzAmount() + ""));
				tv_address.setText(bean.getAddress());
				tv_shouhuoren.setText(bean.getPerson());
				tv_shouhuorendianhua.setText(bean.getPhone());
				tv_songdashijian.setText(bean.getOrderdate());
				reject_reason.setText(bean.getReason());
				// The payment method is always this fixed text. It does not come from the bean.
				tv_zhifufangshi.setText("货到付款");
				tv_beizhu.setText(bean.getBz());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {
		
		btn_shangjiadianhua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.showAlertDialog(OrderDetialsActivity.this, "温馨提示", "确定要联系商家吗？", new RespCallback() {
					@Override
					public void onFinished(Object object) {
						if (!TextUtils.isEmpty(intentOrderBean.getShopPhone())) {
							// ACTION_DIAL only opens the dialer with the number filled in. It
							// places no call, so no call permission is needed.
							Uri uri = Uri.parse("tel:" + intentOrderBean.getShopPhone());
							Intent intent_tel = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent_tel);
						} else {
							toastShort("暂无商家电话");
						}
					}
				});
			}
		});
		
		// The handler checks the bean's current type and Bs, not the button label. It therefore
		// follows changes made by MyReceiver: after a successful completion the type is "6" and Bs
		// is "1", so the next tap opens evaluation.
		evaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//评价
				if("6".equals(intentOrderBean.getType()) && "1".equals(intentOrderBean.getBs())){
					//判断是否重新登录
					if(MyApplication.getInstance().isLoginSuccess()){
						// The dialog result is used only if it is an EvaluationBean. The member id
						// comes from the cached login result, and any exception along that chain
						// is caught, so no comment is sent.
						MTool.showCustomAlertDialog(OrderDetialsActivity.this, "评价", null, new RespCallback() {
							@Override
							public void onFinished(Object object) {
								try{
									if(object != null && object instanceof EvaluationBean){
										EvaluationBean eBean = (EvaluationBean)object;
										eBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
										eBean.setOrderId(intentOrderBean.getOrderId());
										submitComment(eBean);
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								
							}
						});
					}else{
						toastShort("您还不是正式会员，不能参与评价");
					}
					
				}
				//取消
				else if("0".equals(intentOrderBean.getType())){
					MTool.showAlertDialog(OrderDetialsActivity.this, "操作提示", "确定要取消此订单吗", new RespCallback() {
						@Override
						public void onFinished(Object object) {
							OrderBean orderBean = new OrderBean();
							orderBean.setOrderId(intentOrderBean.getOrderId());
							// The whole intentOrderBean is sent as the cancel request.
							updateOrder(intentOrderBean);
						}
					});
					
				}
				//完成
				else if("1".equals(intentOrderBean.getType())){
					MTool.showAlertDialog(OrderDetialsActivity.this, "操作提示", "确定要完成订单吗", new RespCallback() {
						@Override
						public void onFinished(Object object) {
							try{
								// Completion sends the order id, the shop id as commodityId and
								// status "6". The answer comes back as
								// UPDATE_ORDER_STATUS_BACK_ACTION.
								OrderStatusBean orderStatusBean = new OrderStatusBean();
								orderStatusBean.setId(intentOrderBean.getOrderId());
								orderStatusBean.setCommodityId(intentOrderBean.getShopId());
								//status为6表示完成订单
								orderStatusBean.setStatus("6");
								updateOrderStatus(orderStatusBean);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					
				}
				else if("2".equals(intentOrderBean.getType())){//已关闭
					
				}else{
					
				}
				
			}
		});
	}

	@Override
	public void onDestroy() {
		
		Log.i(tag, "onDestroy...");
		// Unregisters before super.onDestroy, so no broadcast reaches this activity after it is
		// torn down.
		stopReceiver();
		
		super.onDestroy();
	}
	/**
	 * 获取订单详情
	 */
	private void getOrderDeail(){
		// The loading view is hidden in one of two places: preProccessFailed, or the receiver
		// branch for this request's action.
		loadingView.setVisibility(View.VISIBLE);
		// 预处理连接xmpp
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				OrderBean orderBean = new OrderBean();
				orderBean.setOrderId(intentOrderBean.getOrderId());
				// A fresh bean carrying only the order id is sent. The result returns as
				// GET_ORDER_DEAIL_BACK_ACTION.
				NotificationService.getmXMPPManager().getOrderDeail(orderBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				// A fail type other than the two listed shows no toast, but it still reaches the
				// code that hides the loading view below.
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:// 网络错误
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:// XMPP登录失败
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
	 * 添加评论
	 */
	private void submitComment(final EvaluationBean evaluationBean){
		loadingView.setVisibility(View.VISIBLE);
		// 预处理连接xmpp
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The parameter is final so this anonymous listener can capture it. The result
				// returns as ADD_EVALUATION_BACK_ACTION.
				NotificationService.getmXMPPManager().addEvaluation(evaluationBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:// 网络错误
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:// XMPP登录失败
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
	 * 取消订单
	 */
	private void updateOrder(final OrderBean orderBean){
		loadingView.setVisibility(View.VISIBLE);
		// 预处理连接xmpp
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The result returns as UPDATE_ORDER_BACK_ACTION and is handled in MyReceiver's
				// cancel branch.
				NotificationService.getmXMPPManager().updateOrder(orderBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:// 网络错误
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:// XMPP登录失败
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
	 * 完成订单
	 */
	private void updateOrderStatus(final OrderStatusBean orderStatusBean){
		loadingView.setVisibility(View.VISIBLE);
		// 预处理连接xmpp
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The result returns as UPDATE_ORDER_STATUS_BACK_ACTION and is handled in
				// MyReceiver's completion branch.
				NotificationService.getmXMPPManager().UpdateOrderStatus(orderStatusBean, XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:// 网络错误
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:// XMPP登录失败
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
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
	
	protected void startReceiver() {
		// The null check stops a second registration if this is called again. The filter lists
		// exactly the four response actions that MyReceiver handles.
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("GET_ORDER_DEAIL_BACK_ACTION");
				filter.addAction("ADD_EVALUATION_BACK_ACTION");
				filter.addAction("UPDATE_ORDER_BACK_ACTION");
				filter.addAction("UPDATE_ORDER_STATUS_BACK_ACTION");
				receiver = new MyReceiver();
				// Registration goes through the MTool helper, but stopReceiver unregisters with
				// the activity's own unregisterReceiver.
				MTool.registerOwnReceiver(this, receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void stopReceiver() {
		// The field is not reset to null afterwards, so a second call tries to unregister again,
		// and the catch absorbs that failure.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the four response actions with the same pattern: hide loading, read ResultCode, act
	 * on "1", and show a toast on SERVER_RESPONSE_ERROR. Any other code only hides the loading
	 * view.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			
			try {
				String code;
				
				// 获取订单详情
				if ("GET_ORDER_DEAIL_BACK_ACTION".equals(intent.getAction())) {
					//隐藏等待loading结束
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					
					//获得返回状态码
					code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						
						@SuppressWarnings("unchecked")
						List<ProductBean> model = (List<ProductBean>)intent.getSerializableExtra("GET_ORDER_DEAIL_RESPONSE_MODEL");
						// A null or empty list still gets an adapter over an empty list, so the
						// list view always ends up with an adapter after a successful reply.
						if(model != null && model.size()>0){
							adapter = new OrderDetialsAdapter(OrderDetialsActivity.this,model);
							lv.setAdapter(adapter);
							MTool.setListViewHeightBasedOnChildren(lv);
						}else{
							adapter = new OrderDetialsAdapter(OrderDetialsActivity.this,new ArrayList<ProductBean>());
							lv.setAdapter(adapter);
							MTool.setListViewHeightBasedOnChildren(lv);
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						//服务器错误
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//提交评论
				if ("ADD_EVALUATION_BACK_ACTION".equals(intent.getAction())) {
					//隐藏等待loading结束
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					
					//获得返回状态码
					code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						
						
						String responseString = intent.getStringExtra("ADD_EVALUATION_RESPONSE_MODEL");
						
						// A reply of "1" counts as success. Setting Bs to "0" makes the evaluate
						// click skip the evaluation branch from now on, and the flag makes back
						// navigation return the bean.
						if(!TextUtils.isEmpty(responseString) && "1".equals(responseString)){
							//将评价按钮设置为：不可评价
							if(intentOrderBean != null){
								intentOrderBean.setBs("0");
							}
							isEvelatueSuccess = true;
							//设置评价按钮不可见：因为评价一次之后不能发评论
							evaluate.setVisibility(View.INVISIBLE);
							Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						//服务器错误
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//取消订单
				if ("UPDATE_ORDER_BACK_ACTION".equals(intent.getAction())) {
					//隐藏等待loading结束
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					
					//获得返回状态码
					code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						String responseString = intent.getStringExtra("UPDATE_ORDER_RESPONSE_MODEL");
						// "1" marks the order cancelled locally. "3" means the server refused
						// because the state had changed, so the bean is still set to "7",
						// returned, and the screen closes at once without waiting for back
						// navigation. Any other reply only shows a failure toast.
						if("1".equals(responseString)){
							//修改为状态已取消
							if(intentOrderBean != null){
								intentOrderBean.setType("7");
							}
							tv_state.setText("已取消");
							
							isCancelSuccess = true;
							//取消订单之后，设置完成/取消按钮不可见
							evaluate.setVisibility(View.INVISIBLE);
							Toast.makeText(getApplicationContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
						}
						else if("3".equals(responseString)){
							Toast.makeText(getApplicationContext(), "该订单状态已改变，无法执行此操作", Toast.LENGTH_SHORT).show();
							
							//修改为状态已取消
							if(intentOrderBean != null){
								intentOrderBean.setType("7");
							}
							//将状态回传给上一个界面
							Intent i = new Intent();
							i.putExtra("orderbean_result", intentOrderBean);
							OrderDetialsActivity.this.setResult(RESULT_OK,i);
							//关闭本界面
							finish();
						}
						else{
							Toast.makeText(getApplicationContext(), "订单取消失败", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						//服务器错误
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
				//完成订单
				if ("UPDATE_ORDER_STATUS_BACK_ACTION".equals(intent.getAction())) {
					//隐藏等待loading结束
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					
					//获得返回状态码
					code = intent.getStringExtra("ResultCode");
					if("1".equals(code)){
						
						StatusBean model = (StatusBean) intent.getSerializableExtra("UPDATE_ORDER_STATUS_RESPONSE_MODEL");
						// Success needs a non-null StatusBean with status "1". Bs is set to "1"
						// just before it is checked, so a successful completion always turns the
						// button into the evaluation button.
						if(model != null && "1".equals(model.getStatus())){
							isFinishSuccess = true;
							tv_state.setText("交易成功");
							//修改为状态已完成
							if(intentOrderBean != null){
								intentOrderBean.setType("6");
								intentOrderBean.setBs("1");
								if("1".equals(intentOrderBean.getBs())){
									//允许评价
									evaluate.setVisibility(View.VISIBLE);
									evaluate.setText("评价");
								}
							}
							
							Toast.makeText(getApplicationContext(), "完成订单成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "完成订单失败", Toast.LENGTH_SHORT).show();
						}
					}else if("SERVER_RESPONSE_ERROR".equals(code)){
						//服务器错误
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
				
			} catch (Exception e) {
				// One catch covers every branch, so a bad extra, such as a wrong serialized type,
				// is printed instead of crashing the activity.
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Stays null until startReceiver runs. The three flags below record which action succeeded in
	 * this session, and setOrderResult is called only when one of them is set.
	 */
	private MyReceiver receiver = null;
	
	/**
	 * 是否评价成功
	 */
	private boolean isEvelatueSuccess = false;
	/**
	 * 是否完成成功
	 */
	private boolean isFinishSuccess = false;
	/**
	 * 是否取消成功
	 */
	private boolean isCancelSuccess = false;
	
	/**
	 * 操作成功，将订单信息回传给上一个界面
	 */
	private void setOrderResult() {
		// Only sets the result. Finishing is left to the normal back or home handling that
		// follows.
		try {
			Intent i = new Intent();
			i.putExtra("orderbean_result", intentOrderBean);
			setResult(RESULT_OK,i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts, not key repeats. The result is set before super
		// handles the key, so it is already in place when the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isEvelatueSuccess || isFinishSuccess || isCancelSuccess){
				//如果返回操作是由于执行成功引起，更新上一界面UI显示
				setOrderResult();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The action bar home button uses the same check as the back key, then falls through to
		// the superclass handling.
		case android.R.id.home:
			//如果返回操作是由于执行成功引起，更新上一界面UI显示
			if(isEvelatueSuccess || isFinishSuccess || isCancelSuccess){
				setOrderResult();
			}
			
			break;
		}

		return super.onOptionsItemSelected(item);
	}
}
