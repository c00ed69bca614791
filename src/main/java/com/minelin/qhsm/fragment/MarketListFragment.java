/*
 * Shows a pull-to-refresh list of merchants near the user's cached location, with an auto-playing
 * ad banner above it and two drop-down pickers that choose the order value sent with each merchant
 * request. Every server call goes through NotificationService.preProccess with a
 * PreProccessListener whose preProccessDone issues the XMPPManager request. Answers never return
 * directly. They arrive as broadcasts that MyReceiver dispatches by action name to update the
 * list, the pickers, the banner or the update check. The location comes from MyApplication's
 * cached bean and its shared LocationClient, and a new location broadcast or a result from the
 * location screen reloads the list. AutoPlayHandler advances the banner every 3000 ms, and
 * page-change events push the next advance back.
 */
package com.minelin.qhsm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.Ad;
import cn.com.dorbebex.qianhong.bean.AdList;
import cn.com.dorbebex.qianhong.bean.AdPosition;
import cn.com.dorbebex.qianhong.bean.BusiClassBean;
import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.ReqMerchantBean;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.AboutADActivity;
import com.minelin.qhsm.activity.GoodsListActivity;
import com.minelin.qhsm.activity.LocationSettingActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.adapter.PopItemAdapter;
import com.minelin.qhsm.model.UserLocation;
import com.minelin.qhsm.update.AutoUpdate;
import com.minelin.qhsm.update.Version;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.widget.MyViewPager;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;
import com.minelin.qhsm.xmpp.util.NetworkReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MyViewPager.OnShowMenu only so bindViews can register this fragment as the banner
 * pager's listener; the onShow callback does nothing.
 */
@SuppressLint("NewApi")
public class MarketListFragment extends SherlockFragment implements MyViewPager.OnShowMenu{

	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String tag = MarketListFragment.class.getSimpleName();
	private ImageView imageView;
	private TextView locationTextView;
	private View customView;
	/**
	 * Shown on the two radio buttons whenever bindViews runs; picking an item in a popup replaces
	 * the text with that item's name.
	 */
	public static final String DEFAULT_RADIO_TEXT1 = "排序";
	public static final String DEFAULT_RADIO_TEXT2 = "筛选";
	private PopupWindow mPopWindow;
	private ListView popListView1;
	private ListView popListView2;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private SampleAdapter adapter = null;
	/**
	 * Shared by both popups: whichever list answer arrived last replaces it, and both popups'
	 * item-click handlers read names and class ids from it.
	 */
	private PopItemAdapter popItemAdapter = null;
	private LocationClient mLocClient;
	private View rootView = null;
	private PopupWindow mPopWindow2 = null;
	/**
	 * Points at the loading view of the most recently opened popup; MyReceiver hides it when that
	 * popup's list arrives.
	 */
	private View  popLoadingView = null;
	private MyViewPager mViewPager;
	private RadioGroup groupPoint;
	/**
	 * Static, so every instance of this fragment shares it. Holds the ad count used as the modulus
	 * by AutoPlayHandler, and stays zero until an ad answer arrives, which is why case 1 checks
	 * it.
	 */
	private static int size;
	private AdList adList;
	/**
	 * Starts at "1" and is replaced by the class id of whichever popup item was picked last; every
	 * merchant request, including refreshes and location changes, sends it as the order.
	 */
	private String mOrderValue = "1";
	/**
	 * Null means the next non-empty merchant answer builds a new adapter; non-null means answers
	 * are merged into this list. getListMerchant resets it to null.
	 */
	private List<CompanyBean> listBeans = null;
	private boolean isContinue = true;
	private List<View> mViews = new ArrayList<View>();
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();
	int showcount = 0;
	private PullToRefreshListView mPullToRefreshListView = null;
	/**
	 * Reset to 1 by getListMerchant and incremented once for each non-empty merchant answer.
	 */
	private int pageNo = 1;
	private int pageSize = 20;
	/**
	 * Stays null until startReceiver registers it, which keeps the receiver from being registered
	 * twice.
	 */
	private MyReceiver receiver = null;
	private TextView tishi;
	private View loadingView;
	RelativeLayout rl_ad;
	private View layout;
	ImageView iv_cancel;
	Gallery gallery_sc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate...");
		// With no options menu and a blank title, the action bar shows only the custom location
		// view installed below.
		setHasOptionsMenu(false);
		getSherlockActivity().setTitle("");
		
		// Fires the version request. The reply is handled by MyReceiver, which startReceiver
		// registers later in this same method.
		checkNewVersion();
		
		customView = ((LayoutInflater) getSherlockActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.location_action_view_layout, null);
		
		// The inflated custom view has to be set before custom display is enabled, or the action
		// bar has nothing custom to show.
		getSherlockActivity().getSupportActionBar().setCustomView(customView);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		locationTextView = (TextView) customView.findViewById(R.id.title);
		
		View tView = customView.findViewById(R.id.location_tv);
		View iView = customView.findViewById(R.id.location_iv);
		
		// The placeholder is used only when the title is empty, so a street that is already shown
		// stays in place.
		if (TextUtils.isEmpty(locationTextView.getText())) {
			locationTextView.setText("位置");
		}
		// The location text and the icon both open LocationSettingActivity with request code 1001.
		// onActivityResult uses that code to reload the list when the screen returns RESULT_OK.
		OnClickListener mLoctionOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getSherlockActivity(), LocationSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1001);
				getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			}
		};
		tView.setOnClickListener(mLoctionOnClickListener);
		iView.setOnClickListener(mLoctionOnClickListener);
		// The title text itself toggles the sliding menu instead, and only when the host is
		// MainSlidingActivity; any exception is logged, not thrown.
		locationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
					// 唤出左侧菜单
					if(getSherlockActivity()!=null && getSherlockActivity() instanceof MainSlidingActivity) 
					{
						MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
						mActivity.toggle();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		// Handing the title view to MyApplication lets other code write location results into it.
		// onDestroy clears the reference only if it still points at this view.
		MyApplication.getInstance().mLocationResult = locationTextView;

		//启动接受者
		mLocClient = MyApplication.getInstance().mLocationClient;
		// The title shows the cached street first. The receiver is registered before any location
		// request is made, so broadcasts caused by that request can reach it.
		resetUesrLocationText();
		startReceiver();

		// A location is requested only when there is no cached bean, no location, or an empty
		// street; otherwise the cached location is reused.
		if (MyApplication.getInstance().getCacheBean() == null || MyApplication.getInstance().getCacheBean().getUserLocation() == null || TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet())) {
			autoGetLocation();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView...");
		rootView =  inflater.inflate(R.layout.fragment_market_list, null);
		
		// Order matters. bindViews must run before bindListeners, which sets listeners on the
		// radio buttons it looks up, and before getListMerchant, which shows loadingView.
		bindViews();

		initPullRefreshListView();
		
		bindListeners();
		
		// 如果有地址则执行
		if(MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
			// Loads right away only when a location is cached. Otherwise the list waits for a
			// LOCATION_ACTION broadcast, a result from the location screen, or the XMPP login
			// broadcast.
			getListMerchant(mOrderValue);
		} else {
			Log.e(tag, "尚未定位成功");
		}
		
		return rootView;
	}

	/**
	 * 初始化下拉刷新列表
	 */
	private void initPullRefreshListView() {

		// The layout must give the pull-to-refresh list the id android.R.id.list, or this cast
		// gets null.
		mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);

		// Only pull-down refresh is enabled, so the PULL_FROM_END branch below is never reached.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 下拉刷新控件,的监听器
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
					// Without a cached location, the refresh shows a toast and ends its own
					// animation. Otherwise the spinner runs until the merchant broadcast or the
					// failure callback calls onRefreshComplete.
					if(MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
						getListMerchant(mOrderValue);
					} else {
						Log.e(tag, "尚未定位成功");
						Toast.makeText(getSherlockActivity(), "请先选择位置", Toast.LENGTH_SHORT).show();
						mPullToRefreshListView.onRefreshComplete();
					}
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
				}

			}
		});

		// Reaching the end of the list only logs; no further page is requested here.
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});

	}
	
	/**
	 * Builds a new SampleAdapter over the given list object. ArrayAdapter keeps that reference, so
	 * rows merged into listBeans later show after notifyDataSetChanged.
	 */
	private void bindAdapterData(List<CompanyBean> listBeans) {
		try {
			adapter = new SampleAdapter(getSherlockActivity(), R.layout.fragment_market_item, listBeans);
			 mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			 adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void bindViews() {
		// Every lookup here depends on onCreateView having inflated rootView first.
		if(rootView != null) {
			tishi = (TextView) rootView.findViewById(R.id.tishi);
			loadingView = rootView.findViewById(R.id.loading_view);
			radioButton1 = (RadioButton) rootView.findViewById(R.id.radio0);
			radioButton2 = (RadioButton) rootView.findViewById(R.id.radio1);
			radioButton1.setText(DEFAULT_RADIO_TEXT1);
			radioButton2.setText(DEFAULT_RADIO_TEXT2);
			
			mViewPager = (MyViewPager) rootView.findViewById(R.id.vp_myviewpager);
			groupPoint = (RadioGroup) rootView.findViewById(R.id.groupPoint);
			iv_cancel = (ImageView) rootView.findViewById(R.id.iv_cancel);
			layout = rootView.findViewById(R.id.layout);
			
			mViewPager.setOnShowMenuListerner(this);
			
			// The close icon is shown from the start, but its click handler is attached only when
			// ads arrive.
			iv_cancel.setVisibility(View.VISIBLE);
		}
		
	}
	
	private void bindListeners() {
		// Each button first builds its popup, which sets popListView1 or popListView2, and then
		// fires the request whose broadcast answer fills that list. The popup has to exist before
		// the answer arrives.
		radioButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(tag, "--CLICK----1---");
				showPopupWindow1();
				getRadioList1();
			}
		});
		radioButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(tag,"--CLICK----2---");
				showPopupWindow2();
				getRadioList2();
			}
		});
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1001 returning RESULT_OK is handled. The list reloads only if a location is
		// now cached, keeping the current order value.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case 1001:
				if(MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
					resetUesrLocationText();
					getListMerchant(mOrderValue);
				}
				break;
			}
		}
		
	}
	
	/**
	 * 根据当前位置，设置标题
	 */
	private void resetUesrLocationText() {
		try
		{
			// The street is shown only if it is non-empty and does not contain "error"; otherwise
			// the title keeps its previous text.
			if(MyApplication.getInstance().getCacheBean() != null && MyApplication.getInstance().getCacheBean().getUserLocation() != null && !TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet()) && !MyApplication.getInstance().getCacheBean().getUserLocation().getStreet().contains("error")) {
				locationTextView.setText(MyApplication.getInstance().getCacheBean().getUserLocation().getStreet());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 类型列表
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow1() {
		try{
			// A new view and PopupWindow are built on every click. The width matches the radio
			// button's current width and the height wraps the content.
			View view = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.pop_window_type, null);
			mPopWindow = new PopupWindow(view, radioButton1.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popListView1 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);

			// Giving the window a background, outside-touch and focus lets a tap outside it or the
			// back key dismiss it.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(radioButton1);
			// On a pick, the popup closes, its button shows the item name, the item's class id
			// becomes mOrderValue, and the list reloads from page 1.
			popListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mPopWindow != null) {
						mPopWindow.dismiss();
					}
					radioButton1.setText(popItemAdapter.getItem(position).getName());
					try
					{
						mOrderValue = popItemAdapter.getItem(position).getClassId();
						getListMerchant(mOrderValue);
					}
					catch (Exception e) {
						e.printStackTrace();
					} 

				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showPopupWindow2() {
		try
		{
			View view = LayoutInflater.from(getSherlockActivity()).inflate(R.layout.pop_window_type, null);
			mPopWindow2 = new PopupWindow(view, radioButton2.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
			
			popListView2 = (ListView) view.findViewById(R.id.list_view);
			popLoadingView = view.findViewById(R.id.loading_view);
			popLoadingView.setVisibility(View.VISIBLE);

			mPopWindow2.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow2.setOutsideTouchable(true);
			mPopWindow2.setFocusable(true);
			mPopWindow2.showAsDropDown(radioButton2);

			popListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mPopWindow2 != null) {
						mPopWindow2.dismiss();
					}
					radioButton2.setText(popItemAdapter.getItem(position).getName());
					try
					{
						mOrderValue = popItemAdapter.getItem(position).getClassId();
						getListMerchant(mOrderValue);
					}
					catch (Exception e) {
						e.printStackTrace();
					} 

				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 自动获取用户当前的位置
	 */
	private void autoGetLocation() {
		// A location is requested only with a network connection; without one the user sees only a
		// toast.
		if(NetworkReceiver.checkNetwork(getSherlockActivity())){
			Toast.makeText(getSherlockActivity(), "请求位置中", Toast.LENGTH_SHORT).show();
			// Requests high accuracy, bd09ll coordinates, an address and the device direction.
			// mLocClient is the application's shared client, so these options apply to it
			// everywhere.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
			option.setIsNeedAddress(true);
			option.setNeedDeviceDirect(true);//设置返回结果包含手机的方向
			mLocClient.setLocOption(option);
			// The client is started only if it is not already running, and a location is requested
			// only once it reports started. This method returns nothing; the class learns of new
			// positions through LOCATION_ACTION broadcasts and the title view handed to
			// MyApplication.
			if(!mLocClient.isStarted()){
				mLocClient.start();//调用此方法开始定位
			}
			if(mLocClient != null && mLocClient.isStarted()) {// 获取经纬度
				mLocClient.requestLocation();
			} else {
				Log.d("LocSDK3", "locClient is null or not started");
			}
		}else{
			Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every onStart asks for ads again and schedules a banner step for 3000 ms later.
		SearchTopAD();
		autoPlay();
		isContinue = true;
	}
	
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		// Resets MyApplication.HOME_LEFT_FLAG and hides the soft keyboard using the root view's
		// window token before pausing.
		isContinue = false;
		MyApplication.HOME_LEFT_FLAG = 0;
		MTool.closeKeyboard(getSherlockActivity(), rootView.getWindowToken());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		Log.i(tag, "onDestroy...");
		// The receiver is unregistered first. mLocationResult is cleared only if it still holds
		// this fragment's view, so a view installed by another fragment is left alone.
		stopReceiver();
		if (MyApplication.getInstance().mLocationResult == locationTextView) {
			MyApplication.getInstance().mLocationResult = null;
		}
		
		super.onDestroy();
		// Message 3 removes any pending 1 and 2 messages, which ends the banner loop once the
		// fragment is destroyed.
		autoPlayHandler.sendEmptyMessage(3);
	}

	/**
	 * Builds the AdPosition with description "QMG" and hands it to getTopAD.
	 */
	private void SearchTopAD() {
		AdPosition ap = new AdPosition();
		ap.setDescription("QMG");
		getTopAD(ap);
	}

	/**
	 * Drives the banner with three messages. Message 1 moves one page forward with wraparound and
	 * schedules itself again in 3000 ms. Message 2 cancels a pending advance and schedules a new
	 * one 3000 ms away. Message 3 cancels both.
	 */
	class AutoPlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				removeMessages(2);
				if (size != 0) {
					// Wraps to the first page; for example with size 4 and current page 3, (3 + 1)
					// % 4 = 0.
					mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % size);
				}
				
				this.sendEmptyMessageDelayed(1, 3000);
				break;
			case 2:
				// For example, a drag at time t cancels the advance that was due sooner and sets
				// the next one at t + 3000 ms.
				removeMessages(1);
				this.sendEmptyMessageDelayed(1, 3000);
				break;

			case 3:
				if (hasMessages(2))
					removeMessages(2);
				if (hasMessages(1))
					removeMessages(1);
				break;
			}
		}
	}

	/**
	 * Once preProccess succeeds, requests the ads with the XMPP token; the reply arrives as
	 * Show_Ad_BACK_ACTION. On failure it shows a toast for the known fail types, dismisses the
	 * first popup and hides the list loading view.
	 */
	private void getTopAD(final AdPosition ap) {
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().getAD(ap, XMPPManager.getToken());
			}
			
			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
						case NotificationService.FAIL_NO_NETWORK:
							Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case NotificationService.FAIL_XMPP_LOGIN:
							Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		// Every request in this class sets requestType to 0 before calling preProccess.
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}

	/**
	 * Requests the entries for the first popup. The SEARCH_ORDER_BACK_ACTION answer fills
	 * popListView1, and a failure dismisses mPopWindow so it does not stay open with no entries.
	 */
	private void getRadioList1() {
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().searchOrder(XMPPManager.getToken());
			}
			
			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
						case NotificationService.FAIL_NO_NETWORK:
							Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case NotificationService.FAIL_XMPP_LOGIN:
							Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}

					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}  catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	/**
	 * Requests the entries for the second popup through searchOrders. The
	 * SEARCH_ORDERS_BACK_ACTION answer fills popListView2, and a failure dismisses mPopWindow2.
	 */
	private void getRadioList2() {
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().searchOrders(XMPPManager.getToken());
			}
			
			@Override
			public void preProccessFailed(int failType) {
				try {
					switch (failType) {
						case NotificationService.FAIL_NO_NETWORK:
							Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
							break;
						case NotificationService.FAIL_XMPP_LOGIN:
							Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
							break;
					}
				
					if (mPopWindow2 != null) {
						mPopWindow2.dismiss();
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
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	/**
	 * The filter lists every reply action MyReceiver handles; an action added there needs adding
	 * here too, or its broadcasts never arrive.
	 */
	protected void startReceiver() {
		if(receiver == null) {
			try {
				//注册BroadcastReceiver接收器
				IntentFilter filter = new IntentFilter("SEARCH_ORDER_BACK_ACTION"); // 排序
				filter.addAction("SEARCH_ORDERS_BACK_ACTION"); //筛选
				filter.addAction("Get_List_Merchant_BACK_ACTION"); //商家列表
				filter.addAction("LOCATION_ACTION");
				filter.addAction("GET_VERSION_BACK_ACTION");
				filter.addAction("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS");
				filter.addAction("Show_Ad_BACK_ACTION");
				receiver = new MyReceiver();
				MTool.registerOwnReceiver(getSherlockActivity(), receiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unregisters from the activity. An exception, such as the receiver not being registered, is
	 * logged rather than thrown.
	 */
	protected void stopReceiver() {
		if(receiver != null) {
			try {
				getSherlockActivity().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always restarts from page 1. It drops listBeans so the next answer builds a fresh adapter,
	 * shows the loading view, and then sends the cached coordinates and the order value.
	 */
	private void getListMerchant(final String classId) {
		pageNo = 1;
		if(listBeans != null) {
			listBeans = null;  // 变量清空
		}
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadingView.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
				// Coordinates are turned into strings by concatenation. This needs a cached
				// location, which every caller checks before calling.
				reqMerchantBean.setLongitude(""+MyApplication.getInstance().getCacheBean().getUserLocation().getLontitude());
				reqMerchantBean.setLatitude(""+MyApplication.getInstance().getCacheBean().getUserLocation().getLatitude());
				// The order is set only when a value is given; mOrderValue starts at "1", so
				// callers here always pass one.
				if(classId != null) {
					reqMerchantBean.setOrder(classId);
				}
				
				NotificationService.getmXMPPManager().getListMerchant(reqMerchantBean, XMPPManager.getToken());
			}
			
			@Override
			public void preProccessFailed(int failType) {
				// No broadcast follows a failure, so this branch must hide the loading view and
				// end the refresh animation itself.
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getSherlockActivity(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getSherlockActivity(), R.string.xmpp_login_failed_new, Toast.LENGTH_SHORT).show();
					break;
				}
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				mPullToRefreshListView.onRefreshComplete();
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getSherlockActivity(), mPreProccessListener);
	}
	
	/**
	 * Called on the XMPP login broadcast. It sends the request directly without preProccess and
	 * does not reset pageNo or listBeans, so an existing list gets the answer merged in.
	 * Exceptions are logged.
	 */
	private void getListMerchantAfterXMPPLogined(final String classId) {
		Log.e(tag, "getListMerchantAfterXMPPLogined............");
		try
		{
			if(MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
				ReqMerchantBean reqMerchantBean = new ReqMerchantBean();
				reqMerchantBean.setLongitude(""+MyApplication.getInstance().getCacheBean().getUserLocation().getLontitude());
				reqMerchantBean.setLatitude(""+MyApplication.getInstance().getCacheBean().getUserLocation().getLatitude());
				if(classId != null) {
					reqMerchantBean.setOrder(classId);
				}
				loadingView.setVisibility(View.VISIBLE);
				NotificationService.getmXMPPManager().getListMerchant(reqMerchantBean, XMPPManager.getToken());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Starts the banner loop by posting message 1 with a 3000 ms delay.
	 */
	private void autoPlay() {
		Message message = autoPlayHandler.obtainMessage(1);
		autoPlayHandler.sendMessageDelayed(message, 3000);
	}

	/**
	 * Renders one merchant per row from the CompanyBean at that position. The list it holds is the
	 * listBeans object passed in by bindAdapterData.
	 */
	public class SampleAdapter extends ArrayAdapter<CompanyBean> {
		
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<CompanyBean> mCompanyBeanList;
		private Context context;

		@Override
		public void clear() {
			// Clears the held list as well as the adapter's own data.
			if(mCompanyBeanList != null) {
				mCompanyBeanList.clear();
			}
			super.clear();
		}

		public SampleAdapter(Context context, int textViewResourceId, List<CompanyBean> mCompanyBeanList) {
			super(context, textViewResourceId, mCompanyBeanList);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mCompanyBeanList = mCompanyBeanList;
			this.context = context;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below sets every state of the views it touches,
			// leaving nothing from the previous merchant.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			final View rView = convertView.findViewById(R.id.root_layout);
			RelativeLayout ll_temp_view = (RelativeLayout) convertView.findViewById(R.id.ll_temp_view);
			TextView jindiangouwu = (TextView) convertView.findViewById(R.id.jindiangouwu);
			TextView tv_rest = (TextView) convertView.findViewById(R.id.tv_rest);
			
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
			RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.pingfen);
			TextView qisong = (TextView) convertView.findViewById(R.id.qisong);
			TextView distance = (TextView) convertView.findViewById(R.id.distance);
			TextView endTime = (TextView) convertView.findViewById(R.id.end_time);
			TextView scopeTextView = (TextView) convertView.findViewById(R.id.peisong);
			
			// 图片加载
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			
			// 图标加载
			ImageView method_icon_1 = (ImageView) convertView.findViewById(R.id.method_icon_1);
			ImageView method_icon_2 = (ImageView) convertView.findViewById(R.id.method_icon_2);
			ImageView method_icon_3 = (ImageView) convertView.findViewById(R.id.method_icon_3);
			ImageView method_icon_4 = (ImageView) convertView.findViewById(R.id.method_icon_4);
			
			ImageView method_icon_5 = (ImageView) convertView.findViewById(R.id.method_icon_5);
			
			// 商品数量
			TextView goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			nameTextView.setText(mCompanyBeanList.get(position).getName());
			// Rows show, for example, 20 formatted by MTool.doubleFormatNoDot followed by "元起送",
			// delivery minutes followed by "分钟送达", and the distance inside "距离…米".
			qisong.setText(MTool.doubleFormatNoDot(mCompanyBeanList.get(position).getAffe())+"元起送");
			endTime.setText(mCompanyBeanList.get(position).getDeliverytime()+"分钟送达");
			distance.setText("距离"+mCompanyBeanList.get(position).getJl()+"米");
			
			// An empty scope falls back to the default delivery text.
			if(!TextUtils.isEmpty(mCompanyBeanList.get(position).getScope())){
				scopeTextView.setText(mCompanyBeanList.get(position).getScope());
			}else{
				scopeTextView.setText("周边社区均可送达");
			}
			// Resets to the placeholder before loading, so a recycled row does not briefly show
			// the previous merchant's logo.
			imageView1.setImageResource(R.drawable.no_image);
			// A status other than "1" or "3", for example "2", greys the row with a #eeeeed
			// overlay at alpha 120 of 255, shows the rest label and hides the enter label.
			if(!"1".equals(mCompanyBeanList.get(position).getStatus()) && !"3".equals(mCompanyBeanList.get(position).getStatus())){
				rView.setBackgroundResource(R.drawable.item_btm);
				ll_temp_view.setBackgroundColor(0xffeeeeed);// 复用的行可能是营业中商家的透明背景
				ll_temp_view.getBackground().setAlpha(120);//0~255透明度值
				jindiangouwu.setVisibility(View.GONE);
				tv_rest.setVisibility(View.VISIBLE);
			}else{
				// Rows with status "1" or "3" get the clickable selector, a transparent overlay
				// and the enter label.
				rView.setBackgroundResource(R.drawable.selector_list_view_item_bg);
				ll_temp_view.setBackgroundResource(android.R.color.transparent);
				jindiangouwu.setVisibility(View.VISIBLE);
				tv_rest.setVisibility(View.GONE);
			}
			//判断是否有图片
			if(!TextUtils.isEmpty(getItem(position).getLogoImg()) && !getItem(position).getLogoImg().endsWith("null")){
				ImageLoader.getInstance().displayImage(getItem(position).getLogoImg(), imageView1);
			}else{
				imageView1.setImageResource(R.drawable.no_image);
			}
			
			// For each flag, "0" hides the icon and "1" shows it; any other value leaves whatever
			// the recycled row last had.
			if("0".equals(mCompanyBeanList.get(position).getIf_mp())){
				method_icon_1.setImageResource(R.drawable.shop_select_method_dark_1);
				method_icon_1.setVisibility(View.GONE);
			}else if("1".equals(mCompanyBeanList.get(position).getIf_mp())){
				method_icon_1.setImageResource(R.drawable.shop_select_method_1);
				method_icon_1.setVisibility(View.VISIBLE);
			}
			
			// Icon 2 gets a different image for "0" and "1" but stays hidden in both cases.
			if("0".equals(mCompanyBeanList.get(position).getIf_fp())){
				method_icon_2.setImageResource(R.drawable.shop_select_method_dark_2);
				method_icon_2.setVisibility(View.GONE);
			}else if("1".equals(mCompanyBeanList.get(position).getIf_fp())){
				method_icon_2.setImageResource(R.drawable.shop_select_method_2);
				method_icon_2.setVisibility(View.GONE);
			}
			
			if("0".equals(mCompanyBeanList.get(position).getIf_newShop())){
				method_icon_3.setImageResource(R.drawable.shop_select_method_dark_3);
				method_icon_3.setVisibility(View.GONE);
			}else if("1".equals(mCompanyBeanList.get(position).getIf_newShop())){
				method_icon_3.setImageResource(R.drawable.shop_select_method_3);
				method_icon_3.setVisibility(View.VISIBLE);
			}
			
			if("0".equals(mCompanyBeanList.get(position).getIsBusy())){
				method_icon_4.setImageResource(R.drawable.mang);
				method_icon_4.setVisibility(View.GONE);
			}else if("1".equals(mCompanyBeanList.get(position).getIsBusy())){
				method_icon_4.setImageResource(R.drawable.mang);
				method_icon_4.setVisibility(View.VISIBLE);
			}
			// The clock icon is shown only for status "3".
			if("3".equals(mCompanyBeanList.get(position).getStatus())){
				method_icon_5.setImageResource(R.drawable.time_item);
				method_icon_5.setVisibility(View.VISIBLE);
			}else{
				method_icon_5.setImageResource(R.drawable.time_item);
				method_icon_5.setVisibility(View.GONE);
			}
			goods_num.setText(getItem(position).getSaleProductNum() +"种商品");
			if(getItem(position) != null && getItem(position).getScore() != null) {
				// The score is halved for the rating bar, so 8 becomes 4.0 stars; a missing score
				// gives 0.
				float fl = (float) (getItem(position).getScore() / 2.0);
				ratingBar.setRating(fl);
			} else {
				ratingBar.setRating(0);
			}
			// Only rows with status "1" or "3" open GoodsListActivity, passing the bean under
			// "intent_obj"; taps on other rows do nothing.
			rView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if("1".equals(mCompanyBeanList.get(position).getStatus()) || "3".equals(mCompanyBeanList.get(position).getStatus())){
						Intent intent = new Intent(getSherlockActivity(), GoodsListActivity.class);
						intent.putExtra("intent_obj", getItem(position));
						startActivity(intent);
						getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Shows one ad image per row, caching images in memory and showing a grey stub while they
	 * load.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {

		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<Ad> mAdList;
		DisplayImageOptions options;
		private Context context;
		@Override
		public void clear() {
			if (mAdList != null) {
				mAdList.clear();
			}
			super.clear();
		}

		public NoticeAdapter(Context context, int textViewResourceId, List<Ad> mAdList) {
			super(context, textViewResourceId, mAdList);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mAdList = mAdList;
			options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.grey_bg).build();
			this.context = context;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			ImageView iv_ad = (ImageView) convertView.findViewById(R.id.iv_ad);
			final Ad ad = mAdList.get(position);
			// The image and the click listener are set only when the ad has a path.
			if(ad != null && !TextUtils.isEmpty(ad.getPath())) {
				ImageLoader.getInstance().displayImage(ad.getPath(), iv_ad, options);
				iv_ad.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// AboutADActivity opens only when the ad has a non-empty URL, receiving
						// the Ad under "intent_obj".
						if(!TextUtils.isEmpty(ad.getUrl())){
							Intent intent = new Intent(getSherlockActivity(), AboutADActivity.class);
							intent.putExtra("intent_obj",
									getItem(position));
							startActivity(intent);
							getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
						}
					}
				});
				
			}
			return convertView;
			
		}

	}
	
	/**
	 * Checks each action with a separate if, so each broadcast runs only the block for its own
	 * action. Across these blocks a ResultCode of "1" takes the success path and
	 * "SERVER_RESPONSE_ERROR" shows a server-error toast. Any exception is logged.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String code;
				if ("SEARCH_ORDER_BACK_ACTION".equals(intent
						.getAction())) {

					code = intent.getStringExtra("ResultCode");
					// A non-empty list becomes a new PopItemAdapter on popListView1 and hides the
					// popup's loading view; an empty list shows a timeout toast.
					if ("1".equals(code)
							&& intent.getSerializableExtra("SEARCH_ORDER_RESPONSE_MODEL") != null) {
						List<BusiClassBean> model = (List<BusiClassBean>) intent
								.getSerializableExtra("SEARCH_ORDER_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							popItemAdapter = new PopItemAdapter(
									getSherlockActivity(), model);
							popListView1.setAdapter(popItemAdapter);
							if (popLoadingView != null) {
								popLoadingView.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(
									getSherlockActivity()
											.getApplicationContext(), "请求超时",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				
				 // Same handling as above for the second popup, writing into popListView2.
				 if ("SEARCH_ORDERS_BACK_ACTION".equals(intent
						.getAction())) {

					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)
							&& intent.getSerializableExtra("SEARCH_ORDERS_RESPONSE_MODEL") != null) {
						List<BusiClassBean> model = (List<BusiClassBean>) intent
								.getSerializableExtra("SEARCH_ORDERS_RESPONSE_MODEL");
						if (model != null && model.size() > 0) {
							popItemAdapter = new PopItemAdapter(
									getSherlockActivity(), model);
							popListView2.setAdapter(popItemAdapter);
							if (popLoadingView != null) {
								popLoadingView.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(
									getSherlockActivity()
											.getApplicationContext(), "请求超时",
									Toast.LENGTH_SHORT).show();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
				}

				if ("Get_List_Merchant_BACK_ACTION".equals(intent
						.getAction())) {
					// Ends the refresh animation for any merchant answer, whether it succeeded or
					// not.
					if (mPullToRefreshListView != null)
						mPullToRefreshListView
								.onRefreshComplete();
					// 刷新结束时，将UI归位
					showcount = 0;
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code) && intent.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL") != null) {
												
						List<CompanyBean> model = (List<CompanyBean>) intent.getSerializableExtra("Get_List_Merchant_RESPONSE_MODEL");
						// Merging uses CompanyBean.equals: if listBeans holds A and B and the
						// answer is A and C, only C is added, giving A, B, C. When listBeans is
						// null, the answer list itself becomes listBeans under a new adapter.
						if (listBeans != null) {
							if (model != null && model.size() > 0) {
								for (CompanyBean cb : model) {
									if (!listBeans.contains(cb)) {
										listBeans.add(cb);
									}
								}
								adapter.notifyDataSetChanged();
								pageNo++;
							}
						} else {
							if (model != null && model.size() > 0) {
								listBeans = model;
								bindAdapterData(listBeans);
								pageNo++;
							}
						}

						// An empty answer shows the tishi hint and clears the adapter's rows.
						if (model != null && model.size() > 0) {
							tishi.setVisibility(View.GONE);
						} else {
							tishi.setVisibility(View.VISIBLE);
							if (adapter != null)
								adapter.clear();
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
					// The loading view is hidden after every merchant answer, including an
					// unrecognized result code.
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}

				if ("LOCATION_ACTION".equals(intent.getAction())) {

					// The new location is only logged. The reload uses whatever MyApplication has
					// cached, and only if that cache holds a location.
					if (intent.hasExtra("new_location") && intent.getSerializableExtra("new_location") != null) {

						UserLocation uLocation = (UserLocation) intent.getSerializableExtra("new_location");
						Log.w(tag, "新的位置： " + new Gson().toJson(uLocation));
						if (MyApplication.getInstance().getCacheBean() != null
								&& MyApplication.getInstance().getCacheBean().getUserLocation() != null) {
							getListMerchant(mOrderValue);
						}
					} else {
						Log.w(tag, "新的位置：???? ");
					}

				}
				if ("com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS"
						.equals(intent.getAction())) {
					// After an XMPP login, the list is fetched only if there is no adapter or it
					// has no rows, so a list already on screen is not reloaded.
					if (adapter == null
							|| adapter.getCount() <= 0) {
						getListMerchantAfterXMPPLogined(mOrderValue);
					}
				}
				if ("Show_Ad_BACK_ACTION".equals(intent.getAction())) {
					showcount = 0;
					code = intent.getStringExtra("ResultCode");
					// The ad answer is a JSON string parsed by Gson into AdList. Status "1" with
					// ads shows the banner, and status "0" removes the adapter and hides it.
					if ("1".equals(code)) {
						String data = intent.getStringExtra("Show_Ad_Response_model");
						if (!TextUtils.isEmpty(data)) {
							Gson gson = new Gson();
							adList = gson.fromJson(data, AdList.class);
							if (adList != null && !TextUtils.isEmpty(adList.getStatus())) {
								if ("1".equals(adList.getStatus())) {
									if (adList.getListAd() != null
											&& adList.getListAd().size() > 0) {
										Log.d("MarketListFragment", "------------------------"+ adList.getListAd().size() + "-------------------");
										layout.setVisibility(View.VISIBLE); 
										mViewPager.setAdapter(new mPics0Adapter());
										mViewPager.setOnPageChangeListener(new mPics0ChangeListener());
										// size has to be set before addPointView and autoPlay,
										// which both rely on the new ad count.
										size = adList.getListAd().size();
										addPointView(size);
										autoPlay();
										iv_cancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												layout.setVisibility(View.GONE);
											}
										});
									}

								} else if ("0".equals(adList.getStatus())) {
									mViewPager.setAdapter(null);
									layout.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				if ("GET_VERSION_BACK_ACTION".equals(intent.getAction())) {
					code = intent.getStringExtra("ResultCode");
					if ("1".equals(code)) {
						Version appVersion = (Version) intent.getSerializableExtra("GET_VERSION_RESPONSE_MODEL");
						if (appVersion != null) {
							// A negative comparison means the installed version is older than the
							// server's. The update dialog then opens only when getIfUpdate is "1";
							// otherwise the user sees the already-latest toast.
							if (AutoUpdate.compareVersion(AutoUpdate.getInstance().getVersionName(getActivity()), appVersion.getVerCode()) < 0) {
								if (appVersion.getIfUpdate().equals("1")) {
									AutoUpdate.getInstance().checkUpdate(getActivity(), appVersion);
								}
							} else {
								Toast.makeText(getSherlockActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}

					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(getSherlockActivity(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Rebuilds the indicator as one non-clickable RadioButton per ad, each 16 dp square with a 5
	 * dp left margin converted to pixels by MTool, and checks the first one.
	 */
	private void addPointView(int size) {
		groupPoint.removeAllViews();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				RadioButton radBtn = new RadioButton(getActivity());
				radBtn.setClickable(false);
				int scale = MTool.convertDipOrPx(getActivity(), 16);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(scale, scale);
				radBtn.setButtonDrawable(R.drawable.page_control_sel);
				int pading = MTool.convertDipOrPx(getActivity(), 5);
				params.setMargins(pading, 0, 0, 0);
				groupPoint.addView(radBtn, params);
			}
		}
		View v = groupPoint.getChildAt(0);
		((RadioButton) v).setChecked(true);
	}
	/**
	 * Reads adList on every call, so the pager always shows the list the last ad answer stored.
	 */
	private class mPics0Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.getListAd().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(final View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A new view is inflated for each page, added to the pager and returned as the page
			// key, which is why isViewFromObject can compare by identity.
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.avdert_item1, null);
			ImageView iv = (ImageView) convertView.findViewById(R.id.image);
			if (adList.getListAd().get(position).getPath() != null) {
				ImageLoader.getInstance().displayImage(adList.getListAd().get(position).getPath(), iv);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// A tap opens AboutADActivity only when the ad's jump value is "0" and its URL
					// is non-empty.
					if (adList.getListAd().get(position).getJump().toString().equals("0") &&
							!TextUtils.isEmpty(adList.getListAd().get(position).getUrl())) {
						Intent intent = new Intent(getSherlockActivity(), AboutADActivity.class);
						intent.putExtra("intent_obj", adList.getListAd().get(position));
						startActivity(intent);
						
						getSherlockActivity().overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
					}
				}
			});
			((MyViewPager) container).addView(convertView);

			return convertView;
		}

		/**
		 * Removes the same view object that instantiateItem returned for this page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns no saved state, so the pager keeps no page state across restarts.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

	}
	//viewPager0事件监听
	private class mPics0ChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * Every scroll state change and every scroll step sends message 2, so the auto-advance
		 * stays 3000 ms away while the user drags.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			// Checks the dot for the selected page; the modulus keeps the index within the number
			// of dots.
			View child = groupPoint.getChildAt(position % adList.getListAd().size());
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(true);
			}
			autoPlayHandler.sendEmptyMessage(2);
		}

	}
	@Override
	public void onShow(boolean isMenu) {
	}
	
	/**
	 * 检查升级
	 */
	private void checkNewVersion() {
		// Requests the version info with "3" and the XMPP token. Failures are ignored, and the
		// reply is handled as GET_VERSION_BACK_ACTION by MyReceiver.
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			@Override
			public void preProccessDone() {
				NotificationService.getmXMPPManager().getVersion("3", XMPPManager.getToken());
			}
			
			@Override
			public void preProccessFailed(int failType) {
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(getActivity(), mPreProccessListener);
	}
	
}
