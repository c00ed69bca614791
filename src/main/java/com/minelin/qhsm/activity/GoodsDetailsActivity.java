/*
 * Shows one product's details. onCreate reads a ProductBean from the launching Intent, shows its
 * name and registers a receiver for the reply. It then asks NotificationService to check the
 * network and XMPP login before XMPPManager sends the commodity id with the token. The reply comes
 * back later as a GET_PRODUCT_DETAILS_BACK_ACTION broadcast: MyReceiver hides the loading view
 * and, on result code "1", passes the Productdetail to bindData, which fills the labelled text
 * fields and loads the large image. The receiver is registered before the request is sent and
 * unregistered in onDestroy.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.ProductBean;
import cn.com.dorbebex.qianhong.bean.Productdetail;
import cn.com.dorbebex.qianhong.bean.ReqProductdetail;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

/**
 * 商品详情
 * */
public class GoodsDetailsActivity extends BaseFlingRightActivity{
	public static final String tag = GoodsDetailsActivity.class.getSimpleName();
	/**
	 * Has exactly one element, so every counter built from imageUrls.length ends in "/1".
	 */
	final String[] imageUrls = {""};
	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current item.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	
	private TextView pageCountTextView = null;
	ViewPager pager;
	private View loadingView = null;
	private ImageView imageView = null;
	
	TextView shangpinmingcheng,shop_name,pinpai,guige,tiaoma,jinchukou,chupinshang,shangpinxiangqing;
	
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	
	ReqProductdetail mReqProductdetail;
	ProductBean mProductBean;
	Productdetail mProductdetail;
	TextView proName;
	/**
	 * Stays null until startReceiver runs, so the early-finish path in onCreate leaves nothing for
	 * stopReceiver to unregister.
	 */
	private MyReceiver receiver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);
		
		getSupportActionBar().setTitle("商品详情");
		bindViews();

		// Created outside the try, so the later getGoodsDetails call always gets a non-null
		// request even if reading the extra throws.
		mReqProductdetail = new ReqProductdetail();
		try {
			mProductBean = (ProductBean) getIntent().getSerializableExtra("intent_obj_GoodsDetails");
			// A missing bean or an empty product id shows a toast and finishes; the return skips
			// the image setup, the receiver registration and the request.
			if(mProductBean==null || TextUtils.isEmpty(mProductBean.getProductId())){
				toastShort("暂无商品详情");
				finish();
				return;
			}
			proName.setText("名称："+mProductBean.getName());
			mReqProductdetail.setCommodityId(mProductBean.getProductId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();

		pageCountTextView = (TextView) findViewById(R.id.image_position_tv);
		// The counter is written once here, before any page is shown.
		showPageCount();
		
		// Registered before the request goes out, so a fast reply broadcast is not missed.
		startReceiver();
		
		getGoodsDetails(mReqProductdetail);
	}

	private void initImageLoaderOptions() {
		// The no_product_s drawable is shown while loading, for an empty URI and on failure;
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_product_s)
		.showImageForEmptyUri(R.drawable.no_product_s)
		.showImageOnFail(R.drawable.no_product_s)
		.resetViewBeforeLoading()
		.cacheInMemory()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}
	
	private void showPageCount(){
		//设置图片总数
		try {
			// With one URL this evaluates to "1/1"; the counter always starts at page one.
			pageCountTextView.setText("1"+"" + "/" + imageUrls.length);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "暂无大图", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after setContentView, since the lookups search the goods_details layout.
	 */
	private void bindViews() {
		loadingView = findViewById(R.id.loading_view);
		imageView = (ImageView) findViewById(R.id.image_view);
		
		pinpai = (TextView) findViewById(R.id.pinpai);
		guige = (TextView) findViewById(R.id.guige);
		tiaoma = (TextView) findViewById(R.id.tiaoma);
		jinchukou = (TextView) findViewById(R.id.jinchukou);
		chupinshang = (TextView) findViewById(R.id.chupinshang);
		shangpinxiangqing = (TextView) findViewById(R.id.shangpinxiangqing);
		
		proName = (TextView) findViewById(R.id.proName);
	}
	
	private void bindData(Productdetail bean) {
		try {
			// Any value other than "1", including null, shows domestic, because "1".equals(null)
			// is false.
			if("1".equals(bean.getDomi())){//1为进口，其余为国产
				jinchukou.setText("进/出口: 进口");
			}else{
				jinchukou.setText("进/出口: 国产");
			}
			// An empty or null field leaves only the label, for example a null brand gives "品牌: ".
			pinpai.setText(TextUtils.isEmpty(bean.getBrand())?"品牌: ":"品牌: "+bean.getBrand());
			guige.setText(TextUtils.isEmpty(bean.getWeight())?"规格: ":"规格: "+bean.getWeight());
			chupinshang.setText(TextUtils.isEmpty(bean.getPublisher())?"出品商:":"出品商:"+bean.getPublisher());
			shangpinxiangqing.setText(TextUtils.isEmpty(bean.getContent())?"商品详情:":"商品详情: \n"+bean.getContent());
			
			// With no URL no load is started, so imageView keeps whatever the layout gave it.
			if(!TextUtils.isEmpty(bean.getBigimg()) && specitalImageLoader != null){
				specitalImageLoader.displayImage(bean.getBigimg(), imageView, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		super.onPause();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (pager != null) {
			outState.putInt(STATE_POSITION, pager.getCurrentItem());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		Log.i(tag,"onDestroy...");
		// Unregisters before super.onDestroy so no broadcast reaches a destroyed activity.
		stopReceiver();
		super.onDestroy();
	}
	
	//请求商品详情
	private void getGoodsDetails(final ReqProductdetail bean) {
		// The spinner stays visible until MyReceiver or preProccessFailed hides it.
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
		PreProccessListener mPreProccessListener = new PreProccessListener() {
			
			@Override
			public void preProccessFailed(int failType) {
				// Other failure types show no toast, but the loading view is hidden in every case.
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				if(loadingView != null){
					loadingView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void preProccessDone() {
				// Runs only after the checks pass; the result is not returned here but arrives as
				// a broadcast handled by MyReceiver.
				NotificationService.getmXMPPManager().getProductdetails(bean, XMPPManager.getToken());
			}
		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(this, mPreProccessListener);
	}
	
	/**
	 * One page per URL: each page inflates goods_details_viewpager_item and loads its image
	 * through the shared ImageLoader, with a spinner during the load.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// attachToRoot is false because addView below attaches the page itself.
			View imageLayout = inflater.inflate(R.layout.goods_details_viewpager_item, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image_view);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_progress_bar);
			
			// The listener only toggles the spinner: shown on start, hidden on failure or
			// completion.
			ImageLoader.getInstance().displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Unmatched failure types leave message null, which is logged as "null".
					switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						default: 
							break;
					}
					Log.w(tag,"onLoadingFailed : " + message);
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			// isViewFromObject works because the returned key is the page view itself.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Together with the empty restoreState, the adapter keeps no state of its own across
			// recreation.
			return null;
		}
	}
	
	private final class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int index) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			try {
				// Java evaluates index + 1 as a number before joining strings, so index 2 gives
				// "3/1", not "21/1".
				pageCountTextView.setText(index + 1 + "" + "/" + imageUrls.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void startReceiver(){
		// The null check keeps a second call from registering a second receiver.
		if(receiver==null){
			IntentFilter filter = new IntentFilter("GET_PRODUCT_DETAILS_BACK_ACTION");
			receiver = new MyReceiver();
			MTool.registerOwnReceiver(this, receiver, filter);
		}
	}
	
	protected void stopReceiver(){
		if(receiver!=null){
			try {
				// Unregistering a receiver the context does not hold throws
				// IllegalArgumentException; the catch only logs it.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//商品详情返回
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("GET_PRODUCT_DETAILS_BACK_ACTION".equals(intent.getAction())) {
					if(loadingView != null){
						loadingView.setVisibility(View.GONE);
					}
					
					// "1" with a model means success; "SERVER_RESPONSE_ERROR" shows the code-error
					// toast; anything else, including a missing code, shows the generic error.
					String code = intent.getStringExtra("ResultCode");
					// A "1" code without a model falls through to the generic error branch.
					if("1".equals(code) && intent.getSerializableExtra("GET_PRODUCT_DETAILS_RESPONSE_MODEL")!=null){
						//成功
						Productdetail model = (Productdetail) intent.getSerializableExtra("GET_PRODUCT_DETAILS_RESPONSE_MODEL");
						if(model!=null){
							bindData(model);
						}
					} else if("SERVER_RESPONSE_ERROR".equals(code)) {
						//服务器返回错误代码
						if(loadingView != null){
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT).show();
					} else{
						toastShort(getString(R.string.server_response_error));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
