/*
 * Collects delivery details for a cart passed in through the launching intent, checks them, and
 * submits an order through the app's XMPP service; it can also fetch past delivery addresses into
 * a dropdown popup. Each request first goes through NotificationService.preProccess, which calls
 * back preProccessDone or preProccessFailed. The replies arrive later as ADD_ORDER_BACK_ACTION or
 * GET_ADDRESS_BACK_ACTION broadcasts, handled by MyReceiver, which is registered in onCreate and
 * unregistered in onDestroy. addOrder fills oAddress, and the receiver stores it with a user id
 * only after a successful order. bindViews later prefills the fields from that stored address when
 * its user id matches the current one.
 */
package com.minelin.qhsm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.AddressBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.MemberBean;
import cn.com.dorbebex.qianhong.bean.MemberResult;
import cn.com.dorbebex.qianhong.bean.OrderBean;
import cn.com.dorbebex.qianhong.bean.ProductBean;
import cn.com.dorbebex.qianhong.bean.ReqOrderBean;

import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.minelin.qhsm.R;
import com.minelin.qhsm.adapter.ShoppingAddressPopAdapter;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.MyPackgeBean;
import com.minelin.qhsm.model.OrderHistoryAddress;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交订单
 * 
 */
public class OrderSubmitActivity extends BaseFlingRightActivity {
	public final static String tag = OrderSubmitActivity.class.getSimpleName();
	/**
	 * Cart lines from the launching intent. Shop id, shop name, total price and fees are all read
	 * from element 0, so every line is treated as belonging to that one shop.
	 */
	List<MyPackgeBean> aMyPackgeBeanList;
	/**
	 * Rebuilt on each getOrderInfo call.
	 */
	OrderBean mOrderBean;
	private EditText et_address, et_name, et_number;
	private TextView historyAddressView, time;
	private EditText remark;
	/**
	 * loadingView covers order submission. popLoadingView sits inside the history popup and is
	 * replaced each time the popup is rebuilt.
	 */
	private View loadingView, buyView, popLoadingView;
	/**
	 * Entered address captured when the order is sent. The receiver persists it only on a
	 * successful reply, so failed orders leave the stored history unchanged.
	 */
	private OrderHistoryAddress oAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_subimt);
		// Shared static flag: reset to 0 here, and set to 5 on the success path just before
		// MainSlidingActivity is opened.
		MyApplication.HOME_LEFT_FLAG = 0;
		// Registered before any request can be sent, so no reply broadcast is missed.
		startReceiver();
		// Null if the extra is absent; getOrderInfo then returns a request with no order or
		// products.
		aMyPackgeBeanList = (List<MyPackgeBean>) getIntent().getSerializableExtra("listMyPackageBeans");
		Log.e(tag, "aMyPackgeBeanList = " + new Gson().toJson(aMyPackgeBeanList));
		getSupportActionBar().setTitle("提交订单");
		bindViews();
		bindListener();
	}

	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		buyView = findViewById(R.id.btn_buy);
		historyAddressView = (TextView) findViewById(R.id.address);
		et_address = (EditText) findViewById(R.id.et_address);
		et_name = (EditText) findViewById(R.id.et_name);
		et_number = (EditText) findViewById(R.id.et_number);
		time = (TextView) findViewById(R.id.time);
		remark = (EditText) findViewById(R.id.remark);
		// Any failure here, such as malformed JSON, a null user id or a missing cached login, is
		// caught and leaves the fields blank.
		try {
			if (MyApplication.getInstance().isLoginSuccess()) {
				String tString = MSharePrefsUtils.getStringPrefs("prefs_order_history_address", getApplicationContext());
				if (!TextUtils.isEmpty(tString)) {
					OrderHistoryAddress oha = new Gson().fromJson(tString, OrderHistoryAddress.class);
					// Prefills only when the stored address belongs to the logged-in account, so
					// an address saved under another account on this device is not shown.
					if (MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId().equals(oha.getUserId())) {
						et_address.setText(TextUtils.isEmpty(oha.getAddress()) ? "" : oha.getAddress());
						et_name.setText(TextUtils.isEmpty(oha.getConsignee()) ? "" : oha.getConsignee());
						et_number.setText(TextUtils.isEmpty(oha.getPhone()) ? "" : oha.getPhone());
					}
				}
			} else {
				String tString = MSharePrefsUtils.getStringPrefs("prefs_order_history_address", getApplicationContext());
				if (!TextUtils.isEmpty(tString)) {
					OrderHistoryAddress oha = new Gson().fromJson(tString, OrderHistoryAddress.class);
					// Guest case: compares against the user id saved after an earlier guest order.
					// A stored address with no user id throws here and is caught below, leaving
					// the fields blank.
					if (oha.getUserId().equals(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()))) {
						et_address.setText(TextUtils.isEmpty(oha.getAddress()) ? "" : oha.getAddress());
						et_name.setText(TextUtils.isEmpty(oha.getConsignee()) ? "" : oha.getConsignee());
						et_number.setText(TextUtils.isEmpty(oha.getPhone()) ? "" : oha.getPhone());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListener() {
		historyAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup and its loading view must exist before the address request returns.
				// The reply fills popListView, and a failed request dismisses mPopWindow.
				showHistoryAddressPopup();
				getAddress();
				// Keeps the soft keyboard hidden while the popup is open.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		buyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MTool.closeKeyboard(OrderSubmitActivity.this, buyView.getWindowToken());
				if (isNoEmpty()) {
					// addOrder runs only from this dialog callback, after all three fields have
					// passed isNoEmpty.
					MTool.showAlertDialog(OrderSubmitActivity.this, "温馨提示", "确认提交订单？", new RespCallback() {
						@Override
						public void onFinished(Object object) {
							addOrder();
						}
					});
				}
			}
		});
	}

	/**
	 * Checks address, then name, then phone, and stops at the first failure with a single toast.
	 * The phone must be exactly 11 characters and pass MTool.isMobile. A 10-digit entry fails the
	 * length test before isMobile is called.
	 */
	private boolean isNoEmpty() {
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(et_address.getText())) {
				Toast.makeText(this, "请您的输入地址", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_name.getText())) {
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(et_number.getText()) && et_number.getText().length() == 11
					&& MTool.isMobile(et_number.getText().toString())) {
				flag = true;
			} else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请确认您的信息", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * Called from preProccessDone, so it reads the fields at callback time. There are three
	 * identity cases. Logged in: cached member, type "0", member id set. Guest with a stored user
	 * id: guest credentials, type "0", member set to the stored id. No stored id: type "1" and no
	 * member id.
	 */
	private ReqOrderBean getOrderInfo() {
		ReqOrderBean mReqOrderBean = new ReqOrderBean();
		MemberResult mMemberResult = new MemberResult();
		if (null != aMyPackgeBeanList) {
			mOrderBean = new OrderBean();
			mOrderBean.setAddress(et_address.getText().toString());
			mOrderBean.setPerson(et_name.getText().toString());
			mOrderBean.setContact(et_number.getText().toString());
			mOrderBean.setTime(time.getText().toString());
			mOrderBean.setDelivery(null);
			try {
				if (MyApplication.getInstance().isLoginSuccess()) {
					mReqOrderBean.setMemberResult(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult());
					mReqOrderBean.setType("0");// 用户已登录
					mOrderBean.setMember(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
				} else {
					// Guest credentials come from the cached guest username when there is one,
					// otherwise from the live XMPP manager's username and password.
					String cacheGuestUsername = MSharePrefsUtils.getStringPrefs("prefs_xmpp_guest_username", getApplicationContext());
					if (!TextUtils.isEmpty(cacheGuestUsername)) {
						mMemberResult.setPassword("123456");
						mMemberResult.setUsername(cacheGuestUsername);
					} else {
						mMemberResult.setPassword(NotificationService.getmXMPPManager().getPassword());
						mMemberResult.setUsername(NotificationService.getmXMPPManager().getUsername());
					}
					if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()))) {
						mMemberResult.setClentType("0");
						mReqOrderBean.setMemberResult(mMemberResult);
						mReqOrderBean.setType("0");// 用户从未登录过..
						mOrderBean.setMember(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()));
					} else {
						mMemberResult.setClentType("0");
						mReqOrderBean.setMemberResult(mMemberResult);
						mReqOrderBean.setType("1");// 用户为新用户...
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(remark.getText())) {
				mOrderBean.setComment(remark.getText().toString());
			} else {
				mOrderBean.setComment("无");
			}
			mOrderBean.setShopId(aMyPackgeBeanList.get(0).getId());
			mOrderBean.setShopName(aMyPackgeBeanList.get(0).getShopName());
			// 配送费
			if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopDffe())) {
				mOrderBean.setTotalmoney(MTool.newDoubleFormat(aMyPackgeBeanList.get(0).getTotalPrice() + ""));
			} else {
				double psf = 0;
				try {
					psf = Double.parseDouble(aMyPackgeBeanList.get(0).getShopDffe());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The + operators evaluate left to right, so the price and fee are added as
				// numbers before the result becomes a string.
				mOrderBean.setTotalmoney(MTool.newDoubleFormat(aMyPackgeBeanList.get(0).getTotalPrice() + psf + ""));
			}
			// 各项费用
			try {
				// Empty fee strings are sent as "0.00". If formatting throws, any fee not yet set
				// stays unset.
				if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopAffe())) {
					mOrderBean.setAffe("0.00");
				} else {
					mOrderBean.setAffe(MTool.doubleFormat2Dot(aMyPackgeBeanList.get(0).getShopAffe()));
				}
				if (TextUtils.isEmpty(aMyPackgeBeanList.get(0).getShopDffe())) {
					mOrderBean.setDffe("0.00");
				} else {
					mOrderBean.setDffe(MTool.doubleFormat2Dot(aMyPackgeBeanList.get(0).getShopDffe()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 商品列表
			mReqOrderBean.setOrderbean(mOrderBean);
			// One ProductBean per cart line, with the count converted to a string.
			mProductBeanList = new ArrayList<ProductBean>();
			for (int i = 0; i < aMyPackgeBeanList.size(); i++) {
				ProductBean mProductBean = new ProductBean();
				mProductBean.setPrice(aMyPackgeBeanList.get(i).getPrice());
				mProductBean.setProductId(aMyPackgeBeanList.get(i).getProductId());
				mProductBean.setName(aMyPackgeBeanList.get(i).getName());
				mProductBean.setNum(aMyPackgeBeanList.get(i).getPorductCount() + "");
				mProductBeanList.add(mProductBean);
			}
			mReqOrderBean.setProductlist(mProductBeanList);
			return mReqOrderBean;
		} else {
			return mReqOrderBean;
		}
	}

	// 展示历史地址
	private void showHistoryAddressPopup() {
		try {
			// Builds a fresh popup on each click, replacing the mPopWindow and popListView that
			// the receiver and the failure callback use. The loader stays visible until the
			// address reply arrives.
			View view = LayoutInflater.from(this).inflate(R.layout.history_address_info, null);
			mPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
			popListView = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);
			// PopupWindow reacts to outside touches only when it has a background, so an empty
			// BitmapDrawable is set to let a tap outside dismiss it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);

			mPopWindow.showAsDropDown(historyAddressView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		MTool.closeKeyboard(this, buyView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		// Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
		stopReceiver();
		super.onDestroy();
	}

	private void addOrder() {
		// The address snapshot is taken at tap time, while getOrderInfo later reads the fields at
		// callback time.
		oAddress = new OrderHistoryAddress();
		oAddress.setAddress(et_address.getText().toString());
		oAddress.setConsignee(et_name.getText().toString());
		oAddress.setPhone(et_number.getText().toString());
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				// The order request is built only once the connection step reports success, and is
				// sent with the current XMPP token.
				NotificationService.getmXMPPManager().addOrder(getOrderInfo(), XMPPManager.getToken());
			}

			@Override
			public void preProccessFailed(int failType) {
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				// Hidden here on failure; on success the receiver hides it when the reply
				// broadcast arrives.
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	private void getAddress() {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				try {
					MemberBean memberBean = new MemberBean();
					// Resolves the user id the same way as getOrderInfo: the logged-in id first,
					// then the stored guest id.
					if (MyApplication.getInstance().isLoginSuccess()) {
						memberBean.setUserid(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
					} else if (!TextUtils.isEmpty(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()))) {
						memberBean.setUserid(MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext()));
					}
					// With no id there is nothing to query. The loader is hidden and a toast
					// shown, but the popup stays open and empty.
					if (TextUtils.isEmpty(memberBean.getUserid())) {
						if (popLoadingView != null) {
							popLoadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), "您还没有历史订购信息", Toast.LENGTH_SHORT).show();
					} else {
						NotificationService.getmXMPPManager().getAddress(memberBean, XMPPManager.getToken());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
					case NotificationService.FAIL_NO_NETWORK:
						Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					case NotificationService.FAIL_XMPP_LOGIN:
						Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
					// On a connection failure the popup is closed, since no reply will fill it.
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}

	/**
	 * Created once; startReceiver's null check prevents a second registration.
	 */
	private MyReceiver receiver = null;

	protected void startReceiver() {
		if (receiver == null) {
			try {
				IntentFilter filter = new IntentFilter("ADD_ORDER_BACK_ACTION");
				filter.addAction("GET_ADDRESS_BACK_ACTION");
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
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles both reply actions. Each intent carries one action, so at most one of the two
	 * branches runs.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String code;
				if ("ADD_ORDER_BACK_ACTION".equals(intent.getAction())) {
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
					// Result code "1" with a model means the model's status decides the outcome.
					// Status "1" is success, "2" returns the model to the previous screen, "3"
					// does so only when products come back, and anything else shows a timeout
					// toast. "SERVER_RESPONSE_ERROR" shows the server error toast; any other code
					// shows the timeout toast.
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && null != intent.getSerializableExtra("ADD_ORDER_RESPONSE_MODEL")) {
						LoginResult model = (LoginResult) intent.getSerializableExtra("ADD_ORDER_RESPONSE_MODEL");
						if (model != null && "1".equals(model.getStatus())) {// 成功
							// 删除缓存
							try {
								// Deletes the saved cart for the first line's shop id once the
								// order is accepted.
								MyApplication.getInstance().getMasterDBService().deleteProductList(aMyPackgeBeanList.get(0).getId());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Guest path: the returned user id is saved first, then used to tag
							// the stored address. Later guest visits then match it in bindViews
							// and can query history in getAddress. If the reply has no id, an id
							// already in prefs is used instead.
							if (!MyApplication.getInstance().isLoginSuccess()) {
								if (model.getMemberResult() != null && !TextUtils.isEmpty(model.getMemberResult().getUserId())) {
									MSharePrefsUtils.storePrefs("prefs_user_id", model.getMemberResult().getUserId(), getApplicationContext());
								}
								// 非登录状态,提交订单成功后获取身份信息的userId
								try {
									if (oAddress != null) {
										String cachePrefUserId = MSharePrefsUtils.getStringPrefs("prefs_user_id", getApplicationContext());
										if (!TextUtils.isEmpty(cachePrefUserId)) {
											oAddress.setUserId(cachePrefUserId);
											MSharePrefsUtils.storePrefs("prefs_order_history_address", new Gson().toJson(oAddress),
													getApplicationContext());
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								try {
									if (oAddress != null) {
										oAddress.setUserId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
										MSharePrefsUtils.storePrefs("prefs_order_history_address", new Gson().toJson(oAddress),
												getApplicationContext());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							Intent i = new Intent(OrderSubmitActivity.this, MainSlidingActivity.class);
							// CLEAR_TOP brings back an existing MainSlidingActivity in the task
							// and removes activities above it, including this one.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							MyApplication.HOME_LEFT_FLAG = 5;
							startActivity(i);
							overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
							Toast.makeText(getApplicationContext(), "订单提交成功，请等待商家接单", Toast.LENGTH_SHORT).show();
						} else if (model != null && "2".equals(model.getStatus())) {
							// Status "2" always hands the model back through passDataLastPage.
							passDataLastPage(model);
						} else if (model != null && "3".equals(model.getStatus())) {
							// Status "3" acts only when products come back.
							if (model.getProductlist() != null && model.getProductlist().size() > 0) {
								passDataLastPage(model);
							}
						} else {
							// 失败
							Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
				if ("GET_ADDRESS_BACK_ACTION".equals(intent.getAction())) {// 历史地址
					// Hidden for every address reply, whatever its result.
					if (popLoadingView != null) {
						popLoadingView.setVisibility(View.GONE);
					}
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && null != intent.getSerializableExtra("GET_ADDRESS_RESPONSE_MODEL")) {
						@SuppressWarnings("unchecked")
						List<AddressBean> model = (List<AddressBean>) intent.getSerializableExtra("GET_ADDRESS_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {// 成功,展开popuwindow
							// Kept in a field so the item click listener reads the same list the
							// popup shows.
							popItemAdapter = new ShoppingAddressPopAdapter(OrderSubmitActivity.this, model);
							popListView.setAdapter(popItemAdapter);
							popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
									// Only non-empty parts of the chosen entry overwrite the
									// inputs; empty parts leave the current text.
									if (!TextUtils.isEmpty(popItemAdapter.getItem(position).getAddress())) {
										et_address.setText(popItemAdapter.getItem(position).getAddress());
									}
									if (!TextUtils.isEmpty(popItemAdapter.getItem(position).getPhone())) {
										et_number.setText(popItemAdapter.getItem(position).getPhone());
									}
									if (!TextUtils.isEmpty(popItemAdapter.getItem(position).getConsignee())) {
										et_name.setText(popItemAdapter.getItem(position).getConsignee());
									}
								}
							});
						} else {// 未获取到历史地址
							try {
								// An empty list closes the popup instead of leaving an empty
								// dropdown.
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(getApplicationContext(), "您还没有历史订购信息", Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						// On a server error the popup stays open with its loader already hidden
						// above.
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns the server response to the calling screen under "intent_changed_obj" with RESULT_OK,
	 * then finishes.
	 */
	private void passDataLastPage(LoginResult loginResult) {
		try {
			// A null result is ignored and the activity stays open.
			if (null != loginResult) {
				Intent i = new Intent();
				i.putExtra("intent_changed_obj", loginResult);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Defers entirely to the superclass.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, back included, ends in the superclass handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			event.getRepeatCount();
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home, is handled by the superclass.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaced each time the popup is shown; read by the receiver and by getAddress's failure
	 * callback.
	 */
	private ShoppingAddressPopAdapter popItemAdapter = null;
	private PopupWindow mPopWindow = null;
	private ListView popListView = null;
	/**
	 * Rebuilt by getOrderInfo on each submission.
	 */
	List<ProductBean> mProductBeanList;
}
