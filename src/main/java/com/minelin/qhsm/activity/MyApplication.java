/*
 * Sets up process-wide state when the app starts and exposes it through a static instance: a
 * CacheBean for login and location data, a database service, the crash handler, the global image
 * loader, the location and map clients, and the notification service. getInstance returns null
 * until onCreate has run. Location fixes arrive at MyLocationListener, which stores a UserLocation
 * in the CacheBean and broadcasts LOCATION_ACTION so screens can refresh. MyGeneralListener
 * reports map-engine network problems as toasts and records whether the map key was accepted in
 * m_bKeyRight.
 */
package com.minelin.qhsm.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.exception.CrashHandler;
import com.minelin.qhsm.model.CacheBean;
import com.minelin.qhsm.model.UserLocation;
import com.minelin.qhsm.service.IMasterDBService;
import com.minelin.qhsm.service.MasterDBService;
import com.minelin.qhsm.xmpp.NotificationService;

import java.util.HashSet;
import java.util.Set;

public class MyApplication extends Application{
	
	public static boolean notLogin = false;
	private static final String TAG = MyApplication.class.getSimpleName();
	/**
	 * Created empty in onCreate and stays null until then.
	 */
	public static Set<Activity> setActivities;
	public static int BACK_TAG=0;
	public static int HOME_LEFT_FLAG=0;
	/**
	 * Replaced in onCreate with a CacheBean bound to this application; screens read the login
	 * result and the latest UserLocation from it.
	 */
	private CacheBean cacheBean=null;
	
	private boolean packageRefresh;
	
	public CacheBean getCacheBean() {
		return cacheBean;
	}
	
	private UserLocation userLocation=null;

	public void setCacheBean(CacheBean cacheBean) {
		this.cacheBean = cacheBean;
	}
	/**
	 * Assigned at the start of onCreate, so getInstance returns null before the Application has
	 * been created.
	 */
	private static MyApplication instance;
	private IMasterDBService masterDBService=null;
	
	
	public boolean isPackageRefresh() {
		return packageRefresh;
	}

	public void setPackageRefresh(boolean packageRefresh) {
		this.packageRefresh = packageRefresh;
	}

    
	
	public static MyApplication getInstance(){
		return instance;
	}
	
	
	public IMasterDBService getMasterDBService() {
		return masterDBService;
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		// Set first so that later steps in this method, such as initEngineManager(getInstance()),
		// see a non-null instance.
		instance = this;
		cacheBean = new CacheBean(this);
		setActivities=new HashSet<Activity>();
		masterDBService=new MasterDBService(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initImageLoader();
		initBaiDuLocationInfo();
		initEngineManager(MyApplication.getInstance());
		Intent intent = NotificationService.getIntent();
		startService(intent);
	}

	/**
	 * Whether a logged-in member is cached.
	 */
	public boolean isLoginSuccess() {
		// Each link in the chain is null-checked, so a missing cache, login result or member
		// result gives false; any exception from the getters is logged and also gives false.
		try {
			if (MyApplication.getInstance().getCacheBean() != null
					&& MyApplication.getInstance().getCacheBean().getLoginResult() != null
					&& MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult() != null)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets up the global ImageLoader with default display options.
	 */
	private void initImageLoader() {
		// Stub, empty-URI and failure images are the same drawable, and images are cached in
		// memory and on disc; RGB_565 uses two bytes per pixel instead of four.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
																	.showStubImage(R.drawable.no_image)
																	.showImageForEmptyUri(R.drawable.no_image)
																	.showImageOnFail(R.drawable.no_image)
																	.resetViewBeforeLoading()
																	.cacheInMemory()
																	.cacheOnDisc()
																	.imageScaleType(ImageScaleType.EXACTLY)
																	.bitmapConfig(Bitmap.Config.RGB_565)
																	.displayer(new FadeInBitmapDisplayer(300))
																	.displayer(new SimpleBitmapDisplayer())
																	.build();

		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(getApplicationContext())
																	.defaultDisplayImageOptions(defaultOptions)
																	.build();
		// ImageLoader is a singleton, so later displayImage calls, as in ShopDetailsActivity,
		// depend on this init having run.
		ImageLoader.getInstance().init(config);
	}
	

	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	/**
	 * Optional view that setLocationTextView writes the street into; while it is null, updates are
	 * dropped.
	 */
	public TextView mLocationResult;
	private MyLocationListener mMyLocationListener;
	public NotifyLister mNotifyLister;
	public Vibrator mVibrator;

	
	
	
	/**
	 * Attaches MyLocationListener to the location client so fixes reach onReceiveLocation.
	 */
	private void initBaiDuLocationInfo() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(this);

		mNotifyLister = new NotifyLister();

		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	
	
    public void setLocationTextView(String info){
    	try {
    		if (this.mLocationResult!=null) {
    			this.mLocationResult.setText(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Created on the first initEngineManager call and reused afterwards, so a second call re-runs
	 * init on the same manager.
	 */
	BMapManager mBMapManager = null;
	public boolean m_bKeyRight = true; // false once the map key has been rejected
	
	
	public void initEngineManager(Context context) {
		try {
			if (mBMapManager == null) {
				mBMapManager = new BMapManager(context);
			}
			// When init returns false the user sees a short toast and setup continues; an
			// exception here is only logged.
			if (!mBMapManager.init(new MyGeneralListener())) {
				Toast.makeText(MyApplication.getInstance().getApplicationContext(), "BMapManager  \u521d\u59cb\u5316\u9519\u8bef!", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Receives network and key-permission events from the map engine
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) { // network connection error
				Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
			} else if (iError == 3) { // bad request data
				Toast.makeText(MyApplication.getInstance().getApplicationContext(), "\u8f93\u5165\u6b63\u786e\u7684\u68c0\u7d22\u6761\u4ef6\uff01", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Any non-zero code clears m_bKeyRight and zero sets it again, so the flag always
			// follows the latest report.
			if (iError != 0) {
				Log.e(TAG, "\u8bf7\u5728 DemoApplication.java\u6587\u4ef6\u8f93\u5165\u6b63\u786e\u7684\u6388\u6743Key,\u5e76\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01error: " + iError);
				MyApplication.getInstance().m_bKeyRight = false;
			} else {
				MyApplication.getInstance().m_bKeyRight = true;
			}
		}
	}

	

	/**
	 * Inner, not static, so it can reach the enclosing application's cacheBean,
	 * setLocationTextView and sendBroadcast.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("BaiduLocationApiDem", "location=" + new Gson().toJson(location));
			
			// A fix with no street, or a street containing the text error, counts as failed: the
			// cached location is cleared and LOCATION_ACTION goes out without the new_location
			// extra, so a missing extra means no location.
			if (TextUtils.isEmpty(location.getStreet()) || location.getStreet().contains("error")) {
				cacheBean.setUserLocation(null);
				Intent it = new Intent("LOCATION_ACTION");
				sendBroadcast(it);
				return;
			}
			
			setLocationTextView(location.getStreet());
			// Each good fix builds a new UserLocation, keeps it in the userLocation field and puts
			// the same object into both the cache and the broadcast extra.
			userLocation=new UserLocation();
			userLocation.setProvince(location.getProvince());
			userLocation.setCity(location.getCity());
			userLocation.setDistrict(location.getDistrict());
			userLocation.setStreet(location.getStreet());
			userLocation.setLatitude(location.getLatitude());
			userLocation.setLontitude(location.getLongitude());
			cacheBean.setUserLocation(userLocation);
			Intent it = new Intent("LOCATION_ACTION");
			it.putExtra("new_location", userLocation);
			
			sendBroadcast(it);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			Log.i("BaiduLocationApiDem", "onReceivePoi =" + poiLocation.getAddrStr());
		}
	
	}
	
	/**
	 * onNotify vibrates for 1000 ms, one second, whatever the reported distance.
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator.vibrate(1000);
		}
	}

}
