/*
 * Shows one shop's products in a pull-to-refresh list, together with a two-level category popup,
 * keyword search, an auto-scrolling ad banner and a bottom cart bar that shows the running cart
 * total. Every server call goes through NotificationService.preProccess. On success the listener
 * sends a request built from the current pageNo, classId and keyword; on failure it shows a toast
 * and hides the loading views. MyReceiver handles the four result broadcasts: it appends product
 * pages, fills the category popup or builds the ad pager. The paging state (pageNo,
 * mProductBeanList, map) is shared by refresh, search, category clicks and the receiver, so each
 * entry point resets it before asking for page one. Adding to the cart writes to the master
 * database, raises zongjia through onCountPlus and plays a fly-to-cart animation.
 */
package com.minelin.qhsm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.Ad;
import cn.com.dorbebex.qianhong.bean.AdList;
import cn.com.dorbebex.qianhong.bean.AdPosition;
import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.ProductBean;
import cn.com.dorbebex.qianhong.bean.ProductCategoryBean;
import cn.com.dorbebex.qianhong.bean.ReqRroductBean;
import cn.com.dorbebex.qianhong.bean.ShopBean;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.adapter.ErJiFenLeiExpAdapter;
import com.minelin.qhsm.callback.CountChangedListener;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.MyPackgeBean;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.widget.AlwaysMarqueeTextView;
import com.minelin.qhsm.widget.MyViewPager;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 *
 */
public class GoodsListActivity extends BaseFlingRightActivity implements CountChangedListener,MyViewPager.OnShowMenu{
  
	/**
	 * Log tag for every Log call in this activity and its inner classes.
	 */
	public static final String tag = GoodsListActivity.class.getSimpleName();
	
	
	private AdList adList;
	/**
	 * Number of banner ads from the last ad response. It is static, so every instance of this
	 * activity shares it. AutoPlayHandler turns pages modulo this value and turns none while it is
	 * 0.
	 */
	private static int size;
	private MyViewPager mViewPager;
	private RadioGroup groupPoint;
	
	ImageView iv_cancel;
	private View layout;
	
	private ImageView imageView;
	boolean flag;
	/**
	 * Second-level categories for each first-level group, index-aligned with groupList. Each
	 * first-level response rebuilds it with one empty list per group, and each product-category
	 * response fills it one group at a time.
	 */
	List<List<ProductCategoryBean>> childList;
	/**
	 * First-level categories from the last first-level response, after entries whose name contains
	 * "(0)" have been removed.
	 */
	List<ProductCategoryBean> groupList;
	List<ProductCategoryBean> listLevel2;
	List<ProductCategoryBean> listProductCategoryBean;
	AlwaysMarqueeTextView shop_desc;
	/**
	 * Shared ImageLoader singleton; SampleAdapter shows the placeholder instead whenever this is
	 * null.
	 */
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	private ImageView downImageView = null;
	
	/**
	 * Next product page to request, starting at 1. It is increased only when a non-empty page
	 * arrives. Pull-down refresh, search, the all-products entry and first-level group clicks
	 * reset it to 1. getProductList shows the full-screen loading view only while it is at most 1.
	 */
	private int pageNo=1;
	
	/**
	 * Page size sent with every product request.
	 */
	private int pageSize= 20;
	
    /********************* 接口请求参数start **************************/
	/**
	 * 一级分类列表
	 */
	private List<ProductCategoryBean> listProductCategoryBean1 = null;
	
	/**
	 * 二级分类列表
	 */
	private List<ProductCategoryBean> listProductCategoryBean2 = null;
	
	/**
	 * 各一级分类下的二级分类列表
	 */
	private List<List<ProductCategoryBean>> listListProductCategoryBean = null;

	/**
	 * 一级分类
	 */
	private ProductCategoryBean mProductCategoryBean1 = null;
	
	/**
	 * 二级分类
	 */
	private ProductCategoryBean mProductCategoryBean2 = null;
	/**
	 * 分类ID
	 */
	private String classId=null;
	/**
	 * 搜索关键字
	 */
	private String keyword=null;

	/********************* 接口请求参数end **************************/
	
	private MyReceiver receiver = null;
	/**
	 * Adapter of the popup's expandable list; the receiver notifies it after writing a group's
	 * children into childList.
	 */
	private ErJiFenLeiExpAdapter expAdapter;
	/**
	 * Group whose second-level categories were last requested. The product-category response
	 * stores its list at this index, so the reply always lands on the most recently clicked group.
	 */
	private int mGroupPosition = 0;
	private SampleAdapter adapter = null;
	
	/**
	 * Backing list of the product adapter. It stays null until the first non-empty page arrives;
	 * that received list then becomes the adapter's own list, and later pages are appended to it
	 * in place.
	 */
	private List<ProductBean> mProductBeanList = null;
	
	/**
	 * pop窗口对象
	 */
	private PopupWindow mPopWindow = null;

	private TextView tv_org_price;
	private TextView submitTextView = null;
	/**
	 * Set to this activity in onCreate, so cart taps in SampleAdapter reach onCountPlus.
	 */
	CountChangedListener countChangedListener = null;

	
	/**
	 * 商家对象
	 */
	CompanyBean mCompanyBean;

	/**
	 * Request object for product pages. Each preProccessDone in getProductList replaces it with a
	 * new instance, so a previous keyword or class id does not carry over.
	 */
	ReqRroductBean mReqRroductBean;
	
	/**
	 * 进入来源标记
	 */
	private String intentTag = null;
	
	
	/**
	 * 显示所有分类商品布局view
	 */
	private View allProductLayoutView = null;
	
	/**
	 * 购物车价格视图，加入购物车动画的终点
	 */
	private TextView cartIconTextView;
 
	
	/**
	 * 加入购物车动画层
	 */
	private ViewGroup anim_mask_layout;
	
	/**
	 * 加入购物车动画图片
	 */
	private ImageView addToCartImageAnimView = null;
	
	
	private View bottomView = null;
	/**
	 * Cart total for this shop, shown in tv_org_price. onResume loads it from the database and
	 * onCountPlus adds the item price on each add. Above 0 it turns the bottom bar orange and
	 * starts the bar's bounce animation.
	 */
	double zongjia = 0.0;
	
	/**
	 * Label put on the category button when the all-products entry is chosen.
	 */
	public static final String ALL_PRODUCTS = "所有商品";
	private PullToRefreshListView mPullToRefreshListView=null;
	
	
	/**
	 * Loading indicator inside the current popup; each category request shows it and each category
	 * response hides it.
	 */
	private View expandablelistview_loading_view;
	
	
  
	/**
	 * Reads the shop from the "intent_obj" extra, binds the views, registers the receiver, then
	 * asks for the first product page and the top ads. The receiver is registered before
	 * getProductList so its result broadcast has a listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_activity);
		
		// by default,首页左滑从第一个开始
		MyApplication.HOME_LEFT_FLAG = 0;
		
		// "1" here makes the bottom bar return to MainSlidingActivity instead of opening
		// MyPackageActivity.
		intentTag = getIntent().getStringExtra("activity_enter_flag");
		
		countChangedListener = this;
		
		mReqRroductBean=new ReqRroductBean();
		
		// finish() only schedules the close, so execution continues past it. Anything thrown by
		// the following lines is caught here and not rethrown.
		try {
			
			mCompanyBean  = (CompanyBean) this.getIntent().getSerializableExtra("intent_obj");
			if(mCompanyBean == null || TextUtils.isEmpty(mCompanyBean.getShopId())){
				toastShort("暂无发布商品");
				finish();
			}
			
			getSupportActionBar().setTitle(mCompanyBean.getName());
			intentTag = getIntent().getStringExtra("activity_enter_flag");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		// Must exist before any product response arrives, because MyReceiver writes into it.
		map = new HashMap<String, ProductBean>();
		
		specitalImageLoader = ImageLoader.getInstance();
		// 加载配置
		initImageLoaderOptions();
		
		loadingView = findViewById(R.id.loading_view);
		bottomView = findViewById(R.id.bottom_layout);
	    downImageView = (ImageView) findViewById(R.id.down_arrow);

		cartIconTextView = (TextView) findViewById(R.id.tv_price);
		tv_org_price = (TextView) findViewById(R.id.tv_org_price);
		radioButton1 = (RadioButton) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		submitTextView=(TextView)findViewById(R.id.btn_buy);
		mViewPager = (MyViewPager) findViewById(R.id.vp_myviewpager);
		groupPoint = (RadioGroup) findViewById(R.id.groupPoint);
		iv_cancel=(ImageView) findViewById(R.id.iv_cancel);
		layout=findViewById(R.id.layout);
		
		mViewPager.setOnShowMenuListerner(this);
		
		// The minimum-order amount, when present, replaces the buy button text.
		if(mCompanyBean!= null&&!TextUtils.isEmpty(mCompanyBean.getAffe())){
			submitTextView.setText("￥"+MTool.doubleFormatNoDot(mCompanyBean.getAffe())+"元起送");
		}
		
		
		// Needs radioButton1 and radioButton2, which are bound just above.
		bindListeners();
		
		initPullRefreshListView();
		
		startReceiver();
		
		// First page with no category and no keyword; pageNo is 1 here, so the loading view shows.
		getProductList(null, null);
		
		inflater = getLayoutInflater();
		
		 // The bottom cart bar opens either the home screen or this shop's cart, depending on how
		 // the activity was entered.
		 bottomView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if("1".equals(intentTag)){
					Intent intent = new Intent(GoodsListActivity.this,MainSlidingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Set before starting the activity so MainSlidingActivity can read it; it
					// differs from the default 0 written at the start of onCreate.
					MyApplication.HOME_LEFT_FLAG = 4;
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
				}else{
					
					Intent intent = new Intent(GoodsListActivity.this,MyPackageActivity.class);
					intent.putExtra("shopID", mCompanyBean.getShopId());
					intent.putExtra("shopname", mCompanyBean.getName());
					intent.putExtra("intent_companybean", mCompanyBean);

					// CLEAR_TOP reuses an existing instance of the target activity on the back
					// stack instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
				}
				
			}
		});
		 
		 
		 // The announcement marquee stays hidden unless the shop has non-empty announcement text.
		 shop_desc=(AlwaysMarqueeTextView) findViewById(R.id.shop_desc);
		 shop_desc.setVisibility(View.GONE);
		 if(mCompanyBean!=null&&!TextUtils.isEmpty(mCompanyBean.getAnnouncement())){
			 shop_desc.setVisibility(View.VISIBLE);
			 
			 shop_desc.setText(mCompanyBean.getAnnouncement());
		 }
		 
		 
		 /**
		 * 获取顶部广告
		 */
		try {
			// The shop id is parsed with Long.valueOf. A non-numeric id throws
			// NumberFormatException, which is caught below, and then no ad request is sent.
			mCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_obj");
			if(mCompanyBean!=null){
				SearchTopAD(Long.valueOf(mCompanyBean.getShopId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		iv_cancel=(ImageView) findViewById(R.id.iv_cancel);
		iv_cancel.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 加载配置
	 */
	private void initImageLoaderOptions() {
		// The stub, empty-URI and failure images are all the same placeholder. The second
		// displayer call replaces the fade-in, so images appear without fading. RGB_565 uses half
		// the memory of ARGB_8888 for each list thumbnail.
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
	 
	
	/**
	 * Bounce animation of the bottom bar; it is created once and reused.
	 */
	private Animation animationBottom = null;
	private void startAnimToBottom() {
		if(animationBottom == null){
			// Moves the bar 6 pixels down and back, 400 ms each way, repeating until cleared.
			animationBottom = new TranslateAnimation(0, 0, 0, 6);
			animationBottom.setDuration(400);
			animationBottom.setRepeatCount(Animation.INFINITE);
			animationBottom.setRepeatMode(Animation.REVERSE);
		}
		// Skips restarting when this animation is already attached, so repeated onResume or
		// onCountPlus calls do not restart the bounce.
		if(bottomView.getAnimation() != animationBottom){
			bottomView.startAnimation(animationBottom);
		}
	}
	/**
	 * Clearing the animation also lets startAnimToBottom attach it again later.
	 */
	private void stopAnimToBottom() {
		bottomView.clearAnimation();
	}
	
	
	private LayoutInflater inflater;
	/**
	 * Builds the collapsible search action view. Tapping the search icon with non-empty text
	 * clears the list, map and category, sets pageNo to 1 and requests page one for the keyword.
	 * Empty text only closes the keyboard. Expanding the view clears the text and keyword without
	 * reloading.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		final  LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.goods_list_search_layout, null);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final EditText et = (EditText) ll.findViewById(R.id.et);
		ImageView iv = (ImageView) ll.findViewById(R.id.search);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String str = et.getText().toString();
				MTool.closeKeyboard(GoodsListActivity.this,et.getWindowToken());
				if(!TextUtils.isEmpty(str)){
					pageNo=1;
					if(mProductBeanList!=null){
						mProductBeanList.clear();
						map.clear();
					}
					keyword=str;
					classId=null;
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					getProductList(null,keyword);
				}
			
			}
			
		});
		// SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW makes the item expand into the search layout when
		// tapped; the expand and collapse callbacks below run on those transitions.
		menu.add("搜索")
			.setIcon(R.drawable.search_icon_white)
			.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					et.setText("");
					keyword=null;
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					MTool.closeKeyboard(GoodsListActivity.this,et.getWindowToken());
					return true;
				}
			}).setActionView(ll).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Products keyed by product id, used to match cart rows back to list rows. Refresh and search
	 * clear it together with the list.
	 */
	private Map<String, ProductBean> map;
	/**
	 * 下拉刷新，自动加载相关配置
	 */
	private void initPullRefreshListView() {
		// Looks the list up by the framework id android.R.id.list, so the layout must use that id.
		mPullToRefreshListView = (PullToRefreshListView) findViewById(android.R.id.list);
		// BOTH lets the user pull down to reload and pull up to load the next page.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.d(tag, ":::: onRefresh");
				// Pull-down resets to page 1 and clears the list before requesting. Pull-up
				// repeats the same classId and keyword, and pageNo has already moved on after the
				// last successful page, so the next page is fetched.
				if(PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
					pageNo=1;
					if(mProductBeanList!=null){
						mProductBeanList.clear();
						map.clear();
					}
					
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					getProductList(classId, keyword);
					
				} else if(PullToRefreshBase.Mode.PULL_FROM_END == refreshView.getCurrentMode()) {
					getProductList(classId, keyword);
				}
			}
		});
		// Only logs; loading more happens through pull-up refresh, not here.
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				Log.v(tag, "End of List!");
			}
		});
	}
	
	/**
	 * 商品adapter数据绑定
	 * @param mProductBeanList 商品列表
	 */
	private void bindAdapterData(List<ProductBean> mProductBeanList) {
		// The adapter wraps the passed list itself, so later addAll calls on mProductBeanList
		// appear after notifyDataSetChanged without rebinding.
		try{
			adapter = new SampleAdapter(GoodsListActivity.this, R.layout.goods_list_item,mProductBeanList);
			mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The category button opens the popup first and then requests first-level categories. The
	 * order matters: getCategory shows expandablelistview_loading_view, and showPopupWindow is
	 * what assigns it.
	 */
	private void bindListeners() {
		radioButton1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow();
				getCategory();
			}
		});
		radioButton2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes only the id and name of the shop to the details screen.
				ShopBean shopBean=new ShopBean();
				shopBean.setShopId(mCompanyBean.getShopId());
				shopBean.setShopName(mCompanyBean.getName());
				Intent intent=new Intent(GoodsListActivity.this,ShopDetailsActivity.class);
				intent.putExtra("intent_obj_ShopDetails", shopBean);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);

			}
		});
	}

	private ExpandableListView popExpandableListView;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	
	
	
	/**
	 * Builds a new popup on every open, as wide as the category button. popExpandableListView, the
	 * loading view and allProductLayoutView then point into this newest popup, which the category
	 * responses fill. The all-products entry stays hidden until first-level categories arrive.
	 */
	private void showPopupWindow() {
		try{
			
			View view = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.pop_window_type_exp,null);
			
			mPopWindow = new PopupWindow(view,radioButton1.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,false);
			popExpandableListView = (ExpandableListView) view.findViewById(R.id.elv);
			
			expandablelistview_loading_view = view.findViewById(R.id.expandablelistview_loading_view);
			
			allProductLayoutView = view.findViewById(R.id.all_products_layout);
			allProductLayoutView.setVisibility(View.GONE);

			
			// A background drawable lets an outside touch dismiss the popup, in line with
			// setOutsideTouchable.
			mPopWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopWindow.setOutsideTouchable(true);
			mPopWindow.setFocusable(true);
			
			mPopWindow.showAsDropDown(radioButton1);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Fills the popup with seven local groups named 商品分类1 to 商品分类7, each starting with no
	 * children. A group click fills that group's children, and a child click puts the child's name
	 * on the category button.
	 */
	private void bindPopWindowAdapterTestData1() {
		listProductCategoryBean1 = new ArrayList<ProductCategoryBean>();
		listListProductCategoryBean= new ArrayList<List<ProductCategoryBean>>();
		
		try{
			
			for (int i = 1; i < 8; i++) {
				mProductCategoryBean1 = new ProductCategoryBean();
				mProductCategoryBean1.setClassId(String.valueOf(i));
				mProductCategoryBean1.setTypeName("商品分类"+i);
				listProductCategoryBean1.add(mProductCategoryBean1);
				
				listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
				listListProductCategoryBean.add(listProductCategoryBean2);
			}
			
			if(listListProductCategoryBean!=null&&listProductCategoryBean1!=null){
				expAdapter = new ErJiFenLeiExpAdapter(GoodsListActivity.this,listProductCategoryBean1,listListProductCategoryBean);
			
				popExpandableListView.setAdapter(expAdapter);
			}
		
			//一级列表项 点击
			popExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					
					listProductCategoryBean2 = new ArrayList<ProductCategoryBean>();
					// Builds entries 1 through groupPosition; for example, clicking the group at
					// position 3 gives it three children.
					for (int i = 1; i <= groupPosition; i++) {
						mProductCategoryBean2 = new ProductCategoryBean();
						mProductCategoryBean2.setClassId(String.valueOf(i));
						mProductCategoryBean2.setTypeName("商品分类"+i);
						listProductCategoryBean2.add(mProductCategoryBean2);
					}
					listListProductCategoryBean.set(groupPosition, listProductCategoryBean2);
					
					
					return false;
				}
			});
			
			//二级列表项   点击
			popExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					radioButton1.setText(listListProductCategoryBean.get(groupPosition).get(childPosition).getTypeName());
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					return false;
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	
	
	
	/**
	 * Copies the class id of the first entry of listProductCategoryBean into mReqRroductBean and
	 * returns that same list; the id argument is not read.
	 */
	private List<ProductCategoryBean> fengLei(String id){
		mReqRroductBean.setClassId(listProductCategoryBean.get(0).getClassId());
		return listProductCategoryBean;
		
	}
	/**
	 * Asks the database for this shop's cart total. The callback sets the price text and the bar's
	 * colour and animation. The product adapter is also refreshed so per-item counts and stock
	 * states redraw after a return from other screens.
	 */
	@Override
	public void onResume() {
		Log.i(tag, "onResume");
		try{
			  
			MyApplication.getInstance().getMasterDBService().getTotalPriceInCart(mCompanyBean, new RespCallback() {
				
				@Override
				public void onFinished(Object object) {
					if(object != null){
						// Replaces the in-memory total, so the stored cart wins over increments
						// made by onCountPlus before the pause.
						zongjia =(Double) object;
						
						if(zongjia > 0){
							
							tv_org_price.setText(MTool.doubleFormat(zongjia+""));
							bottomView.setBackgroundResource(R.drawable.selector_btn_orange_dark);
							startAnimToBottom();
						}else{
							tv_org_price.setText(MTool.doubleFormat("0"));
							bottomView.setBackgroundResource(R.drawable.selector_btn_dark);
							stopAnimToBottom();
						}
					    
					   
					}
				}
			});
			
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}	
		
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onResume();
	}
	/**
	 * Schedules the first banner page turn 3 s after the activity becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		autoPlay();
		isContinue=true;
	}
	@Override
	public void onPause() {
		Log.i(tag, "onPause");
		isContinue=false;
		super.onPause();
	}

	/**
	 * Unregisters the receiver and sends message 3, which removes pending page-turn and restart
	 * messages so the handler stops cycling.
	 */
	@Override
	public void onDestroy() {
		Log.i(tag, "onDestroy...");
		 
		
		stopReceiver();
		super.onDestroy();
		autoPlayHandler.sendEmptyMessage(3);
	}
	
	
	
	private View loadingView = null;

	 
	
	
	/**
	 * 
	 * 功能：获取商品
	 */
	private void getProductList(String classId,String keyword) {
		// The full-screen loading view shows only for the first page; later pages rely on the
		// list's own refresh footer.
		if(pageNo<=1){
			loadingView.setVisibility(View.VISIBLE);
		}
		
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				// A new request object every time keeps a keyword or class id from an earlier
				// request out of this one.
				mReqRroductBean = new ReqRroductBean();
				
				
				try {
					// Reads the shop from the intent again, so the company id always comes from
					// the launching extra.
					mCompanyBean  = (CompanyBean) GoodsListActivity.this.getIntent().getSerializableExtra("intent_obj");
					
					mReqRroductBean.setCompanyId(mCompanyBean.getShopId());
					
					mReqRroductBean.setPageNo(pageNo);
					mReqRroductBean.setPageSize(pageSize);
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				// keyword and classId here are the method parameters, not the fields. Refresh
				// passes the fields, while search and category clicks pass their own values.
				if(null!=keyword){
					mReqRroductBean.setKeyword(keyword);
				}
				
				if(null!=classId){
					mReqRroductBean.setClassId(classId);
				}
				
				NotificationService.getmXMPPManager().getProductList(mReqRroductBean, XMPPManager.getToken());

			}

			@Override
			public void preProccessFailed(int failType) {

				// Fail types other than these two only hide the loading view and end the refresh.
				switch (failType) {
				case NotificationService.FAIL_NO_NETWORK:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
							Toast.LENGTH_SHORT).show();
					break;

				case NotificationService.FAIL_XMPP_LOGIN:
					Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed_new,
							Toast.LENGTH_SHORT).show();
					break;
				}
				
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// Ends the refresh spinner on failure; on success MyReceiver ends it.
				mPullToRefreshListView.onRefreshComplete();
			}

		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivity.this, mPreProccessListener);
	}
	
	
	/**
	 * 
	 * 功能：获取商品分类
	 */
	private void getProductCategory(final String type) {
		// Requests the second-level categories of the first-level class id passed as type. The
		// reply comes back as GET_PRODUCT_CATEGORY_BACK_ACTION and is stored under mGroupPosition.
		expandablelistview_loading_view.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {

				ShopBean shopBean=new ShopBean();
				shopBean.setShopId(mCompanyBean.getShopId());
				if(null!=type){
					shopBean.setType(type);
				}
				NotificationService.getmXMPPManager().getProductCategory(shopBean, XMPPManager.getToken());

			}

			@Override
			public void preProccessFailed(int failType) {

				try {
					
					switch (failType) {
					case NotificationService.FAIL_NO_NETWORK:
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					

					case NotificationService.FAIL_XMPP_LOGIN:
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
					
					// A failed category request also closes the popup, since the popup would
					// otherwise stay empty.
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivity.this, mPreProccessListener);
	}
	
	
	/**
	 * 
	 * 功能：获取一级分类
	 */
	private void getCategory() {
		// Requests first-level categories with an empty type. The reply, GET_CATEGORY_BACK_ACTION,
		// rebuilds the popup's groups.
		expandablelistview_loading_view.setVisibility(View.VISIBLE);
		PreProccessListener mPreProccessListener = new PreProccessListener() {

			@Override
			public void preProccessDone() {
				ShopBean lb=new ShopBean();
				lb.setShopId(mCompanyBean.getShopId());
				lb.setType("");
				NotificationService.getmXMPPManager().getCategory(lb, XMPPManager.getToken());

			}

			@Override
			public void preProccessFailed(int failType) {

				try {
					
					switch (failType) {
					case NotificationService.FAIL_NO_NETWORK:
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.network_conn_failed,
								Toast.LENGTH_SHORT).show();
						break;
					

					case NotificationService.FAIL_XMPP_LOGIN:
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), R.string.xmpp_login_failed,
								Toast.LENGTH_SHORT).show();
						break;
					}
					
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};

		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivity.this, mPreProccessListener);
	}
	
	/**
	 * The null check keeps a second call from registering a second receiver.
	 */
	protected void startReceiver() {
		
		if(receiver == null){
			try{
				IntentFilter filter = new IntentFilter("GET_PRODUCT_LIST_BACK_ACTION");
				filter.addAction("GET_PRODUCT_CATEGORY_BACK_ACTION");
				filter.addAction("GET_CATEGORY_BACK_ACTION");
				filter.addAction("Show_Ad_BACK_ACTION");
				receiver = new MyReceiver();
				
				MTool.registerOwnReceiver(this, receiver, filter);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Unregistering is wrapped in a try block so a receiver that is already unregistered does not
	 * break onDestroy.
	 */
	protected void stopReceiver() {
		if(receiver != null){
			try{
				unregisterReceiver(receiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	
/**
 * Handles all four result actions. Each action is checked independently, and the whole body runs
 * inside one try block, so an exception stops the rest of that broadcast's handling.
 */
public class MyReceiver extends BroadcastReceiver
   {
	   @Override
	   public void onReceive(Context context, Intent intent)
	  { 
		   try{
			   
			   if("GET_PRODUCT_LIST_BACK_ACTION".equals(intent.getAction())){
				   loadingView.setVisibility(View.GONE);
				   mPullToRefreshListView.onRefreshComplete();
				   String code = intent.getStringExtra("ResultCode");
					// ResultCode "1" marks success; the model extra is only read in that case.
					if ("1".equals(code))
					{
						if (intent.getSerializableExtra("GET_PRODUCT_LIST_RESPONSE_MODEL") != null){
							List<ProductBean> model = (List<ProductBean>) intent.getSerializableExtra("GET_PRODUCT_LIST_RESPONSE_MODEL");
							if(model != null && model.size() > 0){
								
								// Tags each product with the shop id and indexes it by product id.
								// A repeated id replaces the earlier map entry, but both copies
								// stay in the list.
								for(ProductBean productBean : model){
									productBean.setId(mCompanyBean.getShopId());
									map.put(productBean.getProductId(), productBean);
								}
								
								if(mProductBeanList != null){
									
									mProductBeanList.addAll(model);
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									// The page counter advances only after a non-empty page, so an
									// empty or failed reply asks for the same page again next
									// time.
									pageNo++;
									
								}
								else{
									mProductBeanList = model;
									bindAdapterData(mProductBeanList);
									pageNo++;
									
								}
								
								
								
								// After each page, reads the cart rows and copies their quantities
								// onto matching list items, so counts and stock limits survive
								// reloads.
								MyApplication.getInstance().getMasterDBService().queryListProductBean(new RespCallback() {
									
									@Override
									public void onFinished(Object object) {
										List<MyPackgeBean> listMyPackgeBean = (List<MyPackgeBean>) object;
										
										if(listMyPackgeBean == null || listMyPackgeBean.size() <= 0 || mProductBeanList == null || mProductBeanList.size() <= 0 ){
											return;
										}
										
										// 用购物车中的数量更新列表中的商品
										MyPackgeBean mbean=null;
										ProductBean pb = null;
										ProductBean pb1 = null;
										int pos = -1;
										for(int m=0;m<listMyPackgeBean.size();m++){
											mbean = listMyPackgeBean.get(m);
												// The map holds the same objects that were added to
												// the list, so indexOf finds them. A cart row for a
												// product that has not been loaded yields no
												// position and is skipped.
												pb = map.get(mbean.getProductId());
												
												pos = mProductBeanList.indexOf(pb);
												


												if(pos > -1){
													pb1 = mProductBeanList.get(pos);
													if(pb1 != null){
														// For example, a cart row with a count of 3 sets
														// that product's num to "3", which SampleAdapter
														// compares with stock.
														pb1.setNum(mbean.getPorductCount()+"");
													}
												}
										}
										if(adapter!=null){
											adapter.notifyDataSetChanged();
										}
										else{
											// Binds the adapter here if the list arrived before
											// any adapter existed.
											bindAdapterData(mProductBeanList);
										}
										
									}
								});
								
							}else{
								//没有更多商品
								
								if("SERVER_RESPONSE_ERROR".equals(code)){
									if (loadingView != null) {
										loadingView.setVisibility(View.GONE);
									}
									Toast.makeText(GoodsListActivity.this.getApplicationContext(), getString(R.string.server_response_code_error),
											Toast.LENGTH_SHORT).show();
								}else{
									// pageNo above 1 means earlier pages already loaded, so an
									// empty reply means the end of the list; otherwise there was
									// no data at all.
									if(pageNo>1)
										Toast.makeText(GoodsListActivity.this.getApplicationContext(), "已加载到底部",
												Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(GoodsListActivity.this.getApplicationContext(), "未加载到数据",
												Toast.LENGTH_SHORT).show();
								}
								
							}
						}
					} else if ("SERVER_RESPONSE_ERROR".equals(code)) {
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
					}
			    	

		}
		
		   // Second-level categories for the group at mGroupPosition.
		   if("GET_PRODUCT_CATEGORY_BACK_ACTION".equals(intent.getAction())){
			   	expandablelistview_loading_view.setVisibility(View.GONE);
			   	String code = intent.getStringExtra("ResultCode");
				if("1".equals(code) && intent.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL") != null){
					
						List<ProductCategoryBean> model = (List<ProductCategoryBean>) intent.getSerializableExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL");
						
						if(model != null && model.size() > 0){
							
							// Walks backwards so each removal shifts only entries already visited.
							// For a list of four with index 2 removed, the loop still checks 1 and
							// 0.
							for(int i = model.size() - 1 ; i > -1; --i){
								if(model.get(i).getTypeName().contains("(0)")){
									model.remove(i);
								}
							}
							
							childList.set(mGroupPosition, model);
							
							if(expAdapter != null){
								expAdapter.notifyDataSetChanged();
							}
							
							// Replaced on each response so child clicks read the current
							// childList. A choice sets classId, clears keyword and the list, and
							// requests page one; pageNo was already reset by the group click.
							popExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
								@Override
								public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
									
									if (mPopWindow != null) {
										mPopWindow.dismiss();
									}
									radioButton1.setText(childList.get(groupPosition).get(childPosition).getTypeName());
									classId = childList.get(groupPosition).get(childPosition).getClassId();
									keyword = null;
									if(mProductBeanList!=null){
										mProductBeanList.clear();//清除列表数据
									}
									if(adapter!=null){
										adapter.notifyDataSetChanged();
									}
									
									getProductList(classId,null);
									return false;
								}
							});
							
						}else{
							Toast.makeText(GoodsListActivity.this.getApplicationContext(), "未加载到数据",
									Toast.LENGTH_SHORT).show();
						}
				}else if("SERVER_RESPONSE_ERROR".equals(code)){
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
				}
		   }
		   
		   // First-level categories rebuild the popup's groups.
		   if("GET_CATEGORY_BACK_ACTION".equals(intent.getAction())){
			   expandablelistview_loading_view.setVisibility(View.GONE);
			   	String code = intent.getStringExtra("ResultCode");
				if("1".equals(code) && intent.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL") != null){
					
					List<ProductCategoryBean> model = (List<ProductCategoryBean>) intent.getSerializableExtra("GET_CATEGORY_RESPONSE_MODEL");
						
						if(model != null && model.size() > 0){
							Log.e(tag, "一级   分类接口返回"+model.get(0).getClassId());
							
							for(int i = model.size() - 1 ; i > -1; --i){
								if(model.get(i).getTypeName().contains("(0)")){
									model.remove(i);
								}
							}
							// The all-products entry becomes usable only once first-level
							// categories have arrived.
							if(allProductLayoutView != null){
								allProductLayoutView.setVisibility(View.VISIBLE);
								allProductLayoutView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										try {
											
											if(mPopWindow != null){
												mPopWindow.dismiss();
											}
											if(mProductBeanList!=null){
												mProductBeanList.clear();//清除列表数据
												// pageNo is reset only when a list already exists;
												// before the first page arrives it is still 1.
												pageNo=1;
												if(adapter !=null){
													adapter.notifyDataSetChanged();
												}
											}
											radioButton1.setText(ALL_PRODUCTS);
											classId = null;
											keyword = null;
											getProductList(classId,null);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
							
							groupList = model;
							childList = new ArrayList<List<ProductCategoryBean>>();
							// One empty child list per group keeps childList index-aligned with
							// groupList before any group is opened.
							for(int i = 0 ; i < groupList.size();i++){
								childList.add(i, new ArrayList<ProductCategoryBean>());
							}
							
							expAdapter = new ErJiFenLeiExpAdapter(GoodsListActivity.this,groupList,childList);
							
							popExpandableListView.setAdapter(expAdapter);
							
							//一级列表项 点击
							popExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
								
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
									
									// Records the position for the coming reply, resets paging and
									// requests this group's children. Returning false lets the
									// list expand the group as usual.
									mGroupPosition = groupPosition;
									pageNo = 1;
									getProductCategory(groupList.get(groupPosition).getClassId());
									return false;
								}
							});
							
						}
				}else if("SERVER_RESPONSE_ERROR".equals(code)){
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						Toast.makeText(GoodsListActivity.this.getApplicationContext(), getString(R.string.server_response_code_error),
								Toast.LENGTH_SHORT).show();
				}
		   }
		   if("Show_Ad_BACK_ACTION".equals(intent.getAction())){
				// Resets showcount on every ad reply.
				showcount=0;
				String code=intent.getStringExtra("ResultCode");
				if("1".equals(code)){
					String data=intent.getStringExtra("Show_Ad_Response_model");
					if(!TextUtils.isEmpty(data)){
						Gson gson=new Gson();
						adList=gson.fromJson(data, AdList.class);
						if(adList!=null&&!TextUtils.isEmpty(adList.getStatus())){
							// Status "1" with at least one ad builds the pager, the indicator dots
							// and auto-play. Status "0" hides the whole banner; other statuses
							// change nothing.
							if("1".equals(adList.getStatus())&&adList.getListAd()!=null&&adList.getListAd().size()>0){
								Log.d("MarketListFragment", "------------------------"+adList.getListAd().size()+"-------------------");
								mViewPager.setAdapter(new mPics0Adapter());
								mViewPager.setOnPageChangeListener(new mPics0ChangeListener());
								size = adList.getListAd().size(); // 获取滚动图片的数量
								addPointView(size);
								// This can start a second page-turn chain next to the one from
								// onStart. The next page-change callback sends message 2, which
								// removes all pending 1 messages, so the chains merge.
								autoPlay();// 开始自动轮播
								iv_cancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										layout.setVisibility(View.GONE);
									}
								});
							}else if("0".equals(adList.getStatus())){
								mViewPager.setAdapter(null);
								layout.setVisibility(View.GONE);
							}
						}
						}
					}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
		   
		   
		   
	   }


   }
	
	
	/**
	 * 商品列表Adapter
	 */
	public class SampleAdapter extends ArrayAdapter<ProductBean> {
		/**
		 * The same list the ArrayAdapter holds, so getItem(position) and objects.get(position)
		 * return the same product.
		 */
		List<ProductBean> objects = null;
		private LayoutInflater layoutInflater;
		private int mResourceId;

		public SampleAdapter(Context context, int textViewResourceId,
				 List<ProductBean> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.objects = objects;
		}

		/**
		 * Reuses convertView but looks up the children and sets the listeners again on every call,
		 * so each listener captures the current position.
		 */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId,null);
				
			} 
  View rView=convertView.findViewById(R.id.root_layout);
  
TextView name = (TextView) convertView.findViewById(R.id.name);
 TextView desc = (TextView) convertView.findViewById(R.id.desc);
			TextView now_price = (TextView) convertView.findViewById(R.id.now_price);

			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
 View plus = convertView.findViewById(R.id.image_plus);
 TextView goodsCount = (TextView) convertView.findViewById(R.id.goods_count);
 	
 // Loads the image only when the path is non-empty and does not end with "null"; otherwise the
 // placeholder is set directly, overwriting whatever the recycled view showed.
 if(!TextUtils.isEmpty(getItem(position).getImage()) && specitalImageLoader!=null && !getItem(position).getImage().endsWith("null")){
	 specitalImageLoader.displayImage(getItem(position).getImage(), imageView1, options);
	}else{
		imageView1.setImageResource(R.drawable.no_product_s);
	}
 	
 	desc.setText("累计销售:"+objects.get(position).getSales());
 	name.setText(objects.get(position).getName());
 	now_price.setText("￥"+MTool.doubleFormat(""+objects.get(position).getPrice()));
			goodsCount.setText(objects.get(position).getNum());
			
			// Reset to enabled first because the view may be recycled from a product that was out
			// of stock.
			plus.setBackgroundResource(R.drawable.add_to_cart);
			plus.setEnabled(true);
			try{
				// Empty num or stock counts as 0. For num "5" and stock "5", the plus button shows
				// the out-of-stock image and is disabled. A non-numeric value throws, is caught,
				// and leaves the button enabled.
				int num = Integer.valueOf(TextUtils.isEmpty(objects.get(position).getNum())?"0":objects.get(position).getNum());
				int count = Integer.valueOf(TextUtils.isEmpty(objects.get(position).getStock())?"0":objects.get(position).getStock());
				if(num >= count){
					plus.setBackgroundResource(R.drawable.kcbz);
					plus.setEnabled(false);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		
			
			
			plus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					btnclick(objects.get(position) ,position,v);
				}
			});
			
	
	
			// A row tap opens the product details with this row's product.
			rView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GoodsListActivity.this,GoodsDetailsActivity.class);
				intent.putExtra("intent_obj_GoodsDetails",getItem(position));
				startActivity(intent);
				overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
			
			}
		});	
			
			return convertView;
		}
		
	
		
		
		/**
		 * Reads the product's stored count. A count of 0 or less inserts the product with num "1";
		 * otherwise it stores count plus one. It then updates the total through onCountPlus, plays
		 * the animation from the tapped button and disables the button once num reaches stock. For
		 * example, a stored count of 2 gives num "3", and with stock "3" the button is disabled.
		 */
		private void btnclick(ProductBean currentProductBean,int position,View v){
			
			
			
			// 1. 查看数据库是否存在
			int productCountInDB = MyApplication.getInstance().getMasterDBService().queryProductById(currentProductBean);
			
			
			try{
				if( productCountInDB <= 0){
					//添加次产品到数据库
					currentProductBean.setNum("1");
					
					MyApplication.getInstance().getMasterDBService().insertaProduct(mCompanyBean,currentProductBean);
					
				}else{
					// 2. 更新数据库信息
					currentProductBean.setNum((productCountInDB+1)+"");//更新商品数量
					MyApplication.getInstance().getMasterDBService().updateProductById(currentProductBean);
				}
				
				
				// The button's position in window coordinates is the animation's start point, and
				// setAnim compares it with the cart price view in the same coordinates.
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);
				
				
				if(countChangedListener != null){
					countChangedListener.onCountPlus(getItem(position), 1);
				}
				Log.d(tag, "++++加入购物车");
				
				
				addToCartImageAnimView = new ImageView(GoodsListActivity.this);
				addToCartImageAnimView.setImageResource(R.drawable.sign);
				setAnim(addToCartImageAnimView, start_location);
				
				
				try{
					int num = Integer.valueOf(currentProductBean.getNum());
					int count = Integer.valueOf(currentProductBean.getStock());
					if(num >= count){
						v.setBackgroundResource(R.drawable.kcbz);
						v.setEnabled(false);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			
			// Redraws the rows so the new num appears in the count text.
			notifyDataSetChanged();
			
			
		}
	}
	
	
	/**
	 * 数量变化回调
	 */
	@Override
	public void onCountPlus(Object obj, int count) {
		// Adds the product's price once; the count argument is not read. For example, a total of
		// 12.5 plus a price of 3 gives 15.5, which turns the bar orange.
		try{
			ProductBean mProductBean = (ProductBean) obj;
			zongjia += mProductBean.getPrice();
			
			tv_org_price.setText(MTool.doubleFormat(zongjia+""));
			if(zongjia > 0){
				bottomView.setBackgroundResource(R.drawable.selector_btn_orange_dark);
				startAnimToBottom();
			}else{
				bottomView.setBackgroundResource(R.drawable.selector_btn_dark);
				stopAnimToBottom();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	  
	}
	
	/**
	 * Does nothing; here the total only rises until onResume reloads it.
	 */
	@Override
	public void onCountMinus(Object obj, int count) {
		
		
	}

	 
	
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// Adds a transparent full-window layer to the decor view so the animated image can travel
		// above all content. Each call adds a new layer, and onAnimationEnd removes it.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将View定位到动画层中的起点
	 * @return View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Places the view by margins equal to its window coordinates, so it starts where the
		// tapped button is.
		int x = location[0];
		int y = location[1];
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}
	
	
	  
	/**
	 * 加入购物车动画
	 */
	private void setAnim(final View v, int[] start_location) {
		
		try{
			anim_mask_layout = null;
			anim_mask_layout = createAnimLayout();
			anim_mask_layout.addView(v);// 把动画小球添加到动画层
			final View view = addViewToAnimLayout(anim_mask_layout, v,
					start_location);
			int[] end_location = new int[2];// 这是终点
		    
			// 获取购物车坐标
			cartIconTextView.getLocationInWindow(end_location);
			
			// X travels from the start to x = 40 in window coordinates, and Y travels down to the
			// cart price view. For example, a start of (600, 900) and a cart view at y 1700 give
			// endX -560 and endY 800.
			int endX = 0 - start_location[0]+40;// 动画位移的X坐标
			int endY = end_location[1] - start_location[1];// 动画位移的y坐标
			
			
			// Linear motion on X combined with accelerating motion on Y below draws a falling
			// curve.
			TranslateAnimation translateAnimationX = new TranslateAnimation(0,
					endX, 0, 0);
			translateAnimationX.setInterpolator(new LinearInterpolator());
			translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);
	
			TranslateAnimation translateAnimationY = new TranslateAnimation(0,
					0, 0, endY);
			translateAnimationY.setInterpolator(new AccelerateInterpolator());
			translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
			translateAnimationX.setFillAfter(true);
	
			// Passing false to AnimationSet keeps each child's own interpolator; the 300 ms
			// duration applies to both children.
			AnimationSet set = new AnimationSet(false);
			set.setFillAfter(false);
			set.addAnimation(translateAnimationY);
			set.addAnimation(translateAnimationX);
			set.setDuration(300);// 动画的执行时间
			view.startAnimation(set);
			// 动画监听事件
			set.setAnimationListener(new Animation.AnimationListener() {
				// 动画的开始
				@Override
				public void onAnimationStart(Animation animation) {
					// The image becomes visible only once the motion starts.
					v.setVisibility(View.VISIBLE);
					Log.i(tag, "onAnimationStart...");
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
	
				// 动画的结束
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
					// The layer leaves the decor view after this frame, so taps add no lasting layers.
					v.post(new Runnable() {
						@Override
						public void run() {
							((ViewGroup) getWindow().getDecorView()).removeView((View) v.getParent());
						}
					});
					Log.i(tag, "onAnimationEnd...");
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	 
	
	/**
	 * 查询顶部广告
	 */
	private void SearchTopAD(Long companyId){
		// Builds an ad position with the description "QMT" and the shop's id, then sends it
		// through getTopAD.
		AdPosition ap=new AdPosition();
		ap.setDescription("QMT");
		ap.setCompanyId(companyId);
		getTopAD(ap);
		
	}
	
	
	/**
	 * 获取广告
	 * @param ap 广告位
	 */
	private void getTopAD(AdPosition ap){
		
		
		// The reply arrives as Show_Ad_BACK_ACTION, and MyReceiver builds the banner from it.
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
						Toast.makeText(GoodsListActivity.this, R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
						break;
					

					case NotificationService.FAIL_XMPP_LOGIN:
						Toast.makeText(GoodsListActivity.this, R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
						break;
					}
					
					if (mPopWindow != null) {
						mPopWindow.dismiss();
					}
					
					if (loadingView != null) {
						loadingView.setVisibility(View.GONE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		};
		mPreProccessListener.requestType = 0;
		NotificationService.preProccess(GoodsListActivity.this, mPreProccessListener);

	}
	
	
	
	/**
	 * One page per ad in adList, each inflated when the pager asks for it. Tapping a page opens
	 * AboutADActivity only when the ad's jump value is "0" and its url is non-empty.
	 */
	private class mPics0Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.getListAd().size();
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A new view per page; destroyItem removes it from the pager when it scrolls out of
			// range.
			View convertView = LayoutInflater.from(GoodsListActivity.this).inflate(R.layout.avdert_item1, null);
			ImageView iv =(ImageView) convertView.findViewById(R.id.image);
			if(adList.getListAd().get(position).getPath()!=null){
				ImageLoader.getInstance().displayImage(adList.getListAd().get(position).getPath(),iv);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(adList.getListAd().get(position).getJump().toString().equals("0")){
						if(!(TextUtils.isEmpty(adList.getListAd().get(position).getUrl()))){
							Intent intent=new Intent(GoodsListActivity.this,AboutADActivity.class);
							intent.putExtra("intent_obj", adList.getListAd().get(position));
							startActivity(intent);
							overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
						}
					}
				}
			});
			((MyViewPager) container).addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((MyViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison matches pages
			// to views.
			return view == object;
		}
	}
	
	/**
	 * Adapter for a list of ads, with a tap that opens AboutADActivity for ads that have a url.
	 */
	public class NoticeAdapter extends ArrayAdapter<Ad> {
		private LayoutInflater layoutInflater;
		private int mResourceId ;

		/**
		 * Clears the held list as well as the ArrayAdapter's contents.
		 */
		@Override
		public void clear() {
			if(mAdList!=null){
				mAdList.clear();
			}
			super.clear();
		}
		
		List<Ad> mAdList=null;
		
		DisplayImageOptions options;
		
		private Context context;
		public NoticeAdapter(Context context, int textViewResourceId, List<Ad> mAdList) {
			super(context, textViewResourceId, mAdList);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.mAdList=mAdList;
			//加载图片
			options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.grey_bg).build();
			this.context = context;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			
			ImageView iv_ad=(ImageView) convertView.findViewById(R.id.iv_ad);
			final Ad ad=mAdList.get(position);
			// Both the image and the click listener are set only for ads with a path; the click
			// does nothing without a url.
			if(ad!=null&&!TextUtils.isEmpty(ad.getPath())){
					ImageLoader.getInstance().displayImage(ad.getPath(), iv_ad,options); 
					iv_ad.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(ad.getUrl())){
								Intent intent=new Intent(GoodsListActivity.this,AboutADActivity.class);
								intent.putExtra("intent_obj", getItem(position));
								startActivity(intent);
								overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
								
							}
						}
					});
			}
			return convertView;
		}
	}
	
	/**
	 * 轮播图监听器
	 */
	private class mPics0ChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last selected page; written on each selection.
		 */
		private int oldPosition = 0;

		/**
		 * Checks the indicator dot at position modulo the ad count, then sends message 2. Scroll
		 * callbacks also send 2, so while the user drags the 3 s timer keeps restarting and no
		 * automatic page turn happens mid-swipe.
		 */
		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			// 对RadioButton状态发生改变设置
			View child = groupPoint.getChildAt(position
					% adList.getListAd().size());
			if (child instanceof RadioButton) {
				((RadioButton) child).setChecked(true);
			}
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			autoPlayHandler.sendEmptyMessage(2);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			autoPlayHandler.sendEmptyMessage(2);
		}
	}
	
	
	/**
	 * 添加轮播指示点，默认选中第一个
	 */
	private void addPointView(int count) {
		// Rebuilds the dots: count non-clickable radio buttons, each 16 dp square with a 5 dp left
		// margin, and the first one checked.
		groupPoint.removeAllViews();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				RadioButton radBtn = new RadioButton(this);
				radBtn.setClickable(false);
				int scale = MTool.convertDipOrPx(this, 16);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						scale, scale);
				radBtn.setButtonDrawable(R.drawable.page_control_sel);
				int pading = MTool.convertDipOrPx(this, 5);
				params.setMargins(pading, 0, 0, 0);
				groupPoint.addView(radBtn, params);
			}
		}
		View v = groupPoint.getChildAt(0);
		((RadioButton) v).setChecked(true);
	}
	
	/**
	 * 图片循环播放处理类：1 翻页，2 重新计时，3 停止
	 */
	class AutoPlayHandler extends Handler {
		/**
		 * Message 1 advances the pager by one, wrapping modulo size, and schedules itself again
		 * after 3000 ms. Message 2 drops any pending 1 and starts a fresh 3000 ms wait. Message 3
		 * drops both. For example, with 3 ads and page 2 showing, message 1 moves to (2+1) % 3 =
		 * 0.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				removeMessages(2);
				// With no ads the page stays put, but the chain keeps rescheduling.
				if (size != 0) {
					mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1)
							% size);
				}
				sendEmptyMessageDelayed(1,
						3000L);
				break;
			case 2:
				removeMessages(1);
				sendEmptyMessageDelayed(1,
						3000L);
				break;
			case 3:
				if (this.hasMessages(2))
					this.removeMessages(2);
				if (this.hasMessages(1))
					this.removeMessages(1);
				break;
			}
		}
	}
	
	/**
	 * Created during construction of the activity, which happens on the main thread, so it handles
	 * messages on the main looper and can touch the pager.
	 */
	private AutoPlayHandler autoPlayHandler = new AutoPlayHandler();

	private List<View> mViews = new ArrayList<View>();

	private boolean isContinue = true;
	int showcount = 0;
	
	/**
	 * 图片自动播放
	 */
	private void autoPlay() {
		// Queues one page-turn message after 3000 ms; the handler then repeats it by itself.
		Message message = autoPlayHandler.obtainMessage(1);
		autoPlayHandler.sendMessageDelayed(message,
				3000L);
	}

	/**
	 * Required by MyViewPager.OnShowMenu; nothing happens when the pager reports a menu change.
	 */
	@Override
	public void onShow(boolean isMenu) {
		
	}

	
}
