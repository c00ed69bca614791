/*
 * Lets the user choose a location by tapping a saved history address, by searching points of
 * interest in a city, or by asking for the device's current position. onCreate sets up the action
 * bar, registers the location receiver, calls initPoiSearch and loads the history list
 * asynchronously from the master DB service. The MKSearch listener created in initPoiSearch feeds
 * keyword suggestions into the AutoCompleteTextView and fills the popup list that
 * showPoiResultPopupWindow builds for each search. A chosen history row or POI is stored as a
 * UserLocation in the application's cache bean before setResult(RESULT_OK) and finish. Device
 * positions come back as a "LOCATION_ACTION" broadcast handled by LocationReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.google.gson.Gson;
import com.minelin.qhsm.R;
import com.minelin.qhsm.adapter.LocationAdapter;
import com.minelin.qhsm.adapter.SearchPoiResultAdapter;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.HistoryAddressBean;
import com.minelin.qhsm.model.UserLocation;
import com.minelin.qhsm.utils.MTool;

import java.util.List;

/**
 * 地址搜索、选择
 */
public class LocationSettingActivity extends BaseFlingRightActivity {

	/**
	 * Log tag, also used inside the search listener and the broadcast receiver.
	 */
	public static final String tag = LocationSettingActivity.class
			.getSimpleName();

	private ListView lv;
	private LocationAdapter adapter;
	/**
	 * Stays null until the history query callback runs; the item click and long-click handlers
	 * index into it by list position.
	 */
	List<HistoryAddressBean> historyAddressBeanList;

	/**
	 * mPopWindow, popListView and popLoadingView are recreated by showPoiResultPopupWindow on
	 * every search, so the search listener null-checks them for results that arrive before any
	 * popup exists.
	 */
	private PopupWindow mPopWindow = null;
	private ListView popListView; // 提示信息ListView
	private View popLoadingView = null; // 加载中View
	/**
	 * Taken from the application rather than created here; autoGetLocation replaces its options on
	 * every request.
	 */
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Creates and initialises the map manager on the application only when none exists yet, so
		// one is in place before the search set-up below runs.
		MyApplication app = (MyApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new MyApplication.MyGeneralListener());
		}
		setContentView(R.layout.location_seting);

		MyApplication.HOME_LEFT_FLAG = 0;

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle("");

		// Adds this activity to the shared static collection only when that collection has been
		// created.
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Custom action bar view: the title acts as a back button, and the location text and icon
		// both start a location request.
		View v = inflater.inflate(R.layout.location_action_view_layout, null);
		TextView titleTextView = (TextView) v.findViewById(R.id.title);
		View tView = v.findViewById(R.id.location_tv);
		View iView = v.findViewById(R.id.location_iv);
		titleTextView.setText("选择位置");
		actionbar.setCustomView(v);
		actionbar.setDisplayShowCustomEnabled(true);

		// Shared by the location text and icon; the toast only shows the request was sent, and the
		// answer arrives later through LocationReceiver.
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "定位中", Toast.LENGTH_SHORT)
						.show();
				autoGetLocation();
			}
		};
		tView.setOnClickListener(mOnClickListener);
		iView.setOnClickListener(mOnClickListener);
		// Closes the screen with the same slide animation used by every other exit path in this
		// activity.
		titleTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		        finish();
		        overridePendingTransition(R.anim.translate_from_right_to_left_a, R.anim.translate_from_right_to_left_b);
			}
		});

		// 定位初始化
		mLocClient = MyApplication.getInstance().mLocationClient;
		// Registered before the user can tap a location control, so a broadcast answering that
		// request has a receiver.
		startReceiver();

		// The search click handler at the end of onCreate reads cityEditText and keyWorldsView,
		// which initPoiSearch assigns, so initPoiSearch has to run before that handler can fire.
		searchButtonView = findViewById(R.id.search);
		lv = (ListView) findViewById(R.id.lv);

		// 初始化搜索
		initPoiSearch();

		// 初始化历史地址
		MyApplication.getInstance().getMasterDBService()
				.queryAllListAddressBean(new RespCallback() {

					@Override
					public void onFinished(Object object) {
						// Unchecked cast of the callback result; when it is null no adapter or row
						// listeners are set and the list stays empty.
						historyAddressBeanList = (List<HistoryAddressBean>) object;
						if (historyAddressBeanList != null) {
							adapter = new LocationAdapter(
									LocationSettingActivity.this,
									historyAddressBeanList);
							lv.setAdapter(adapter);
							lv.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Stored coordinates are strings parsed with Double.valueOf; a
									// null or non-numeric value throws, the catch swallows it, and
									// the screen stays open without a result. The saved search key
									// becomes the street.
									try {
										UserLocation userLocation = new UserLocation();
										userLocation
												.setCity(historyAddressBeanList
														.get(position).getCity());
										userLocation
												.setStreet(historyAddressBeanList
														.get(position)
														.getSearchkey());
										userLocation
												.setLatitude(Double.valueOf(historyAddressBeanList
														.get(position)
														.getLatitude()));
										userLocation
												.setLontitude(Double.valueOf(historyAddressBeanList
														.get(position)
														.getLongitude()));
										MyApplication.getInstance()
												.getCacheBean()
												.setUserLocation(userLocation);
										// The result carries no Intent data; the caller has to
										// read the choice from the cache bean.
										setResult(RESULT_OK);

										finish();
										overridePendingTransition(
												R.anim.translate_from_right_to_left_a,
												R.anim.translate_from_right_to_left_b);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

							lv.setOnItemLongClickListener(new OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										final int position, long id) {
									// Only the confirm callback of the dialog deletes; returning
									// true consumes the long press so no item click follows it.
									MTool.showAlertDialog(
											LocationSettingActivity.this,
											"温馨提示", "确认删除此地址？",
											new RespCallback() {

												@Override
												public void onFinished(
														Object object) {
													// 删除地址
													MyApplication
															.getInstance()
															.getMasterDBService()
															.deleteAAddress(
																	historyAddressBeanList
																			.get(position));
													// The row is deleted from the database first and
													// then removed from the list at the position
													// captured when the long press happened.
													historyAddressBeanList
															.remove(position);
													adapter.notifyDataSetChanged();
												}
											});
									return true;
								}
							});

						}
					}
				});

		searchButtonView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Hides the keyboard first, then requires both the city and the keyword to be
				// non-empty; the popup is shown before the search starts so its loading view is
				// visible while the asynchronous result is pending.
				MTool.closeKeyboard(LocationSettingActivity.this,
						cityEditText.getWindowToken());
				/**
				 * 检查城市和位置是否已经填写
				 */
				if (TextUtils.isEmpty(cityEditText.getText().toString())) {
					toastShort("请输入正确的城市名称");
				} else if (TextUtils.isEmpty(keyWorldsView.getText()
						.toString())) {
					toastShort("请输入正确的位置");
				} else {
					showPoiResultPopupWindow();
					Log.w(tag, cityEditText.getText().toString()
							+ keyWorldsView.getText().toString());
					// The answer arrives in onGetPoiResult, which fills or dismisses the popup
					// opened just above.
					mSearch.poiSearchInCity(cityEditText.getText().toString(),
							keyWorldsView.getText().toString());
				}
			}
		});

	}

	/**
	 * Created in initPoiSearch and destroyed in onDestroy.
	 */
	private MKSearch mSearch = null;
	private AutoCompleteTextView keyWorldsView = null;
	private EditText cityEditText = null;
	private View searchButtonView;
	/**
	 * Holds the suggestion keys for the keyword field; it is cleared and refilled on each
	 * suggestion result.
	 */
	private ArrayAdapter<String> sugAdapter = null;
	/**
	 * Replaced on each successful POI result; the popup's item click handler reads the chosen POI
	 * from it by position.
	 */
	private SearchPoiResultAdapter searchPoiResultAdapter = null;

	/**
	 * Creates the search object with its listener, binds the two input fields, pre-fills the city
	 * from the cached location and starts a suggestion lookup on every keyword edit.
	 */
	private void initPoiSearch() {
		mSearch = new MKSearch();
		mSearch.init(MyApplication.getInstance().mBMapManager,
				new MKSearchListener() {
					@Override
					public void onGetPoiDetailSearchResult(int type, int error) {
						// Hides the loader and closes the popup whatever the outcome; an error of
						// 0 counts as success.
						Log.e(tag, "onGetPoiDetailSearchResult...");

						if (popLoadingView != null) {
							popLoadingView.setVisibility(View.GONE);
						}

						if (mPopWindow != null) {
							mPopWindow.dismiss();
						}

						if (error != 0) {
							Toast.makeText(LocationSettingActivity.this,
									"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LocationSettingActivity.this,
									"成功，查看详情页面", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int type,
							int error) {
						// Gson serialises the whole result only for logging.
						Log.i(tag, "onGetPoiResult..."
								+ new Gson().toJson(res));

						if (popLoadingView != null) {
							popLoadingView.setVisibility(View.GONE);
						}
						// 错误号可参考MKEvent中的定义
						if (error == 0 && res != null) {
							if (res.getCurrentNumPois() > 0) {
								if (res.getAllPoi() != null
										&& res.getAllPoi().size() > 0) {
									searchPoiResultAdapter = new SearchPoiResultAdapter(
											LocationSettingActivity.this,
											0,
											res.getAllPoi());
									popListView
											.setAdapter(searchPoiResultAdapter);
								}

							} else if (res.getCityListNum() > 0) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
								Toast.makeText(LocationSettingActivity.this,
										"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							} else if (res.getCityListNum() > 0) {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
								Toast.makeText(LocationSettingActivity.this,
										"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							} else {
								if (mPopWindow != null) {
									mPopWindow.dismiss();
								}
								Toast.makeText(LocationSettingActivity.this,
										"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (mPopWindow != null) {
								mPopWindow.dismiss();
							}
							Toast.makeText(LocationSettingActivity.this,
									"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onGetDrivingRouteResult(
							MKDrivingRouteResult res, int error) {
					}

					@Override
					public void onGetTransitRouteResult(
							MKTransitRouteResult res, int error) {
					}

					@Override
					public void onGetWalkingRouteResult(
							MKWalkingRouteResult res, int error) {
					}

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {
					}

					@Override
					public void onGetSuggestionResult(MKSuggestionResult res,
							int arg1) {
						// A null result or suggestion list returns early and keeps the previous
						// suggestions in the dropdown.
						if (res == null || res.getAllSuggestions() == null) {
							return;
						}
						// Rebuilds the suggestions from scratch and skips entries whose key is
						// null.
						sugAdapter.clear();
						for (MKSuggestionInfo info : res.getAllSuggestions()) {
							if (info.key != null)
								sugAdapter.add(info.key);
						}
						// 显示全部建议：输入框自带的过滤只认开头，会滤掉中间含关键字的地点
						sugAdapter.getFilter().filter(null);
					}

					@Override
					public void onGetShareUrlResult(MKShareUrlResult result,
							int type, int error) {
					}

				});
		// Looked up after the listener is created; the listener only fires after a request, and
		// requests need these fields, so they are set by then.
		cityEditText = (EditText) findViewById(R.id.city);
		keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
		sugAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line);
		keyWorldsView.setAdapter(sugAdapter);
		// 设置默认城市
		try {
			// Each link of the cache chain is checked before reading the city. A city containing
			// "市" loses its last character, so "上海市" (length 3) becomes substring(0, 2), "上海". Any
			// exception leaves the field blank.
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean()
							.getUserLocation() != null
					&& !TextUtils.isEmpty(MyApplication.getInstance()
							.getCacheBean().getUserLocation().getCity())) {
				String mCityString = MyApplication.getInstance().getCacheBean()
						.getUserLocation().getCity();
				if (mCityString.contains("市")) {
					cityEditText.setText(mCityString.substring(0,
							mCityString.length() - 1));
				} else {
					cityEditText.setText(mCityString);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		keyWorldsView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// An empty keyword sends no request; the city is read from its field on every
				// keystroke, so it may be empty.
				if (cs.length() <= 0) {
					return;
				}
				String city = ((EditText) findViewById(R.id.city)).getText()
						.toString();
				mSearch.suggestionSearch(cs.toString(), city);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Builds a new popup for each search and replaces the popup fields. The background drawable is
	 * set together with setOutsideTouchable, so a tap outside the popup can dismiss it.
	 */
	private void showPoiResultPopupWindow() {
		try {
			// 获取自定义布局文件pop_window_type的视图
			View poiLayout = LayoutInflater.from(this).inflate(
					R.layout.pop_window_type, null);

			mPopWindow = new PopupWindow(poiLayout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					false);
			popListView = (ListView) poiLayout.findViewById(R.id.list_view);
			popLoadingView = poiLayout.findViewById(R.id.loading_view);
			// Stays visible until onGetPoiResult hides it.
			popLoadingView.setVisibility(View.VISIBLE);

			mPopWindow.setBackgroundDrawable(new BitmapDrawable());

			// 设置允许在外点击消失
			mPopWindow.setOutsideTouchable(true);
			// 使其聚集
			mPopWindow.setFocusable(true);
			mPopWindow.showAsDropDown(keyWorldsView);

			// 设置列表点击事件
			popListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Closes the popup before the chosen POI is processed, so it is gone even if
					// building the location below throws.
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					try {
						UserLocation userLocation = new UserLocation();
						userLocation
								.setCity(searchPoiResultAdapter
										.getItem(position).city);
						userLocation.setStreet(searchPoiResultAdapter
								.getItem(position).name);
						// The POI point uses integer E6 coordinates; dividing by 1e6 gives
						// degrees, e.g. 39915000 becomes 39.915.
						userLocation.setLatitude(searchPoiResultAdapter
								.getItem(position).pt.getLatitudeE6() / 1e6);
						userLocation.setLontitude(searchPoiResultAdapter
								.getItem(position).pt.getLongitudeE6() / 1e6);
						HistoryAddressBean addressBean = new HistoryAddressBean();
						addressBean
								.setCity(searchPoiResultAdapter
										.getItem(position).city);
						// The history date is stored as a millisecond timestamp in string form,
						// and the coordinates as strings of the same degree values.
						addressBean
								.setDate(System.currentTimeMillis() + "");
						addressBean
								.setLatitude(searchPoiResultAdapter
										.getItem(position).pt.getLatitudeE6()
										/ 1e6 + "");
						addressBean
								.setLongitude(searchPoiResultAdapter
										.getItem(position).pt.getLongitudeE6()
										/ 1e6 + "");
						addressBean
								.setSearchkey(searchPoiResultAdapter
										.getItem(position).name);
						MyApplication.getInstance().getCacheBean()
								.setUserLocation(userLocation);
						// 保存历史地址
						if (MyApplication.getInstance().getMasterDBService()
								.queryAddressBySearchkey(addressBean)) {
							// The history insert runs only when queryAddressBySearchkey returns
							// true; the cache bean is updated either way.
							MyApplication.getInstance().getMasterDBService()
									.addAHistoryAddress(addressBean);
						}
						// Same exit as a history tap: a result with no data, and the choice left
						// in the cache bean.
						setResult(RESULT_OK);

						finish();
						overridePendingTransition(
								R.anim.translate_from_right_to_left_a,
								R.anim.translate_from_right_to_left_b);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		Log.i(tag, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(tag, "onPause");
		// Hides the keyboard using the city field's window token before the activity pauses.
		MTool.closeKeyboard(this, cityEditText.getWindowToken());
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.i(tag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(tag, "onDestroy");
		// Unregisters the location receiver and destroys the search object before the superclass
		// teardown.
		stopReceiver();
		if (mSearch != null) {
			mSearch.destory();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(
			com.actionbarsherlock.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId,
			com.actionbarsherlock.view.MenuItem item) {
		// The item with id 1 starts the same location request as the action bar views; every item
		// still goes on to the superclass.
		switch (item.getItemId()) {
		case 1:
			Toast.makeText(LocationSettingActivity.this, "定位中",
					Toast.LENGTH_SHORT).show();
			autoGetLocation();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Applies high-accuracy mode, bd09ll coordinates, address and device direction on each call,
	 * starts the shared client if it is not running, and requests a location only once the client
	 * reports that it has started.
	 */
	private void autoGetLocation() {
		// 自动定位服务请求
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * 注册定位广播接收器
	 */
	protected void startReceiver() {
		// The null check stops a second registration; the action name has to match the one
		// LocationReceiver compares against.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter("LOCATION_ACTION");
			receiver = new LocationReceiver();
			MTool.registerOwnReceiver(this, receiver, filter);
		}
	}

	/**
	 * Exceptions from unregisterReceiver are caught and printed.
	 */
	protected void stopReceiver() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private LocationReceiver receiver = null;

	/**
	 * A non-null "new_location" extra counts as success: the location is logged and the screen
	 * closes without setResult and without touching the cache bean. A broadcast without that extra
	 * shows a timeout toast and leaves the screen open.
	 */
	public class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("LOCATION_ACTION".equals(intent.getAction())) {
					if (intent.hasExtra("new_location")
							&& intent.getSerializableExtra("new_location") != null) {
						UserLocation uLocation = (UserLocation) intent
								.getSerializableExtra("new_location");
						Log.w(tag, "新的位置： " + new Gson().toJson(uLocation));
						toastShort("定位成功");
						finish();
						overridePendingTransition(
								R.anim.translate_from_right_to_left_a,
								R.anim.translate_from_right_to_left_b);
					} else {
						toastShort("请求超时");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String location = null;

}
