/*
 * Shows the shopping cart as a list of MyPackgeBean rows loaded through MyApplication's master DB
 * service, with rows grouped by shop via getId(). Whenever the list is loaded or changed, the sum
 * of count × price for each shop is written into totalPrice on every row of that shop.
 * SampleAdapter reads those totals to draw a header on the first row of each shop and a footer
 * with the total and a buy button on its last row. The activity and adapter share
 * listMyPackgeBean, isCanEdit, adapter and tempMap. onCreate must find the views before onResume
 * calls refreshListData, which needs mListView. The buy button starts OrderSubmitActivity with
 * request 1009, and onActivityResult answers that request by updating the database and reloading
 * the list.
 */
package com.minelin.qhsm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.callback.CountChangedListener;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.MyPackgeBean;
import com.minelin.qhsm.utils.MTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyPackageActivity extends SherlockListActivity implements CountChangedListener {
	public static final String tag = MyPackageActivity.class.getSimpleName();
	private SampleAdapter adapter = null;
	/**
	 * Replaced on every refresh by the list that queryListProductBean returns; the adapter wraps
	 * this same list object, so removals made here show after notifyDataSetChanged.
	 */
	private List<MyPackgeBean> listMyPackgeBean = null;
	private View rootView = null;
	/**
	 * bottomView is visible only in edit mode; optionView1 checks every row and optionView2
	 * deletes the checked rows.
	 */
	private View bottomView, optionView1, optionView2;
	CountChangedListener countChangedListener = null;
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	private CompanyBean intentCompanyBean = null;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, TextView> tempMap = new HashMap<Integer, TextView>();
	private ListView mListView = null;
	/**
	 * Read by getView to show or hide the row checkboxes, and by onCreateOptionsMenu to pick the
	 * Edit icon.
	 */
	private boolean isCanEdit = false;
	/**
	 * Exists only while checked rows are being deleted, and is set back to null afterwards.
	 */
	private LinkedList<MyPackgeBean> removeList = null;
	/**
	 * Assigned in onCreateOptionsMenu; the edit toggle and the delete path swap its icon, so the
	 * menu must exist before either runs.
	 */
	private MenuItem menuItem = null;
	double zongjia = 0.0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		MyApplication.BACK_TAG = -1;
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps a repeated menu build from adding a second Edit item.
		menu.clear();

		// Id 1001 is the case that onOptionsItemSelected matches to toggle edit mode.
		menuItem = menu.add(Menu.NONE, 1001, 1, "Edit");
		if (isCanEdit) {
			menuItem.setIcon(R.drawable.edit_on);
		} else {
			menuItem.setIcon(R.drawable.edit_off);
		}

		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean flag = true;
		switch (item.getItemId()) {
		case 1001: {
			// When edit mode is left, every row is unchecked, so entering it again starts with
			// nothing selected.
			isCanEdit = !isCanEdit;
			if (isCanEdit) {
				menuItem.setIcon(R.drawable.edit_on);
				bottomView.setVisibility(View.VISIBLE);
			} else {
				menuItem.setIcon(R.drawable.edit_off);
				bottomView.setVisibility(View.GONE);

				for (MyPackgeBean bean : listMyPackgeBean) {
					bean.setChecked(false);
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
			break;
		// The action bar's up button leaves the screen the same way the back key does.
		case android.R.id.home: {
			jump2GoodsList();
		}
			break;
		case R.id.action_settings:
			break;
		default:
			// flag stays true for the ids handled above; any other id gets super's answer.
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
		// held; other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			jump2GoodsList();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Returns to GoodsListActivity with the company bean received in onCreate, which may be null.
	 * FLAG_ACTIVITY_CLEAR_TOP drops the activities above an existing instance, and finish() closes
	 * this screen.
	 */
	private void jump2GoodsList() {
		Intent intent = new Intent(MyPackageActivity.this, GoodsListActivity.class);
		intent.putExtra("intent_obj", intentCompanyBean);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.translate_from_left_to_right_a, R.anim.translate_from_left_to_right_b);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("购物车");
		this.setContentView(R.layout.fragment_my_package);
		// Read under the key intent_companybean; jump2GoodsList passes the same bean on under
		// intent_obj.
		intentCompanyBean = (CompanyBean) getIntent().getSerializableExtra("intent_companybean");
		countChangedListener = this;

		// Registers this activity in the application-wide set, but only when that set exists.
		if (MyApplication.setActivities != null) {
			MyApplication.setActivities.add(this);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getSupportActionBar().setIcon(R.drawable.holder_m);
		} else {
			getSupportActionBar().setIcon(R.drawable.holder_s);
		}

		// When the caller passed a company with a non-empty shop id, its affe and dffe are written
		// to the database through a LoginResult with status "2", the same call that the status-2
		// branch of onActivityResult makes. Exceptions are printed so that onCreate still
		// finishes.
		try {
			LoginResult lr = new LoginResult();
			if (intentCompanyBean != null && !TextUtils.isEmpty(intentCompanyBean.getShopId())) {
				lr.setCompanyId(intentCompanyBean.getShopId());
				lr.setAffe(intentCompanyBean.getAffe());
				lr.setDffe(intentCompanyBean.getDffe());
				lr.setStatus("2");
				MyApplication.getInstance().getMasterDBService().updateShopAffeDffe(lr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The views must be found before bindBottomLister, which attaches click listeners to them.
		bottomView = findViewById(R.id.bottom_layout);
		optionView1 = findViewById(R.id.option_1);
		optionView2 = findViewById(R.id.option_2);
		bindBottomLister();

		// SherlockListActivity follows the ListActivity rule, so the layout must contain a
		// ListView with id android.R.id.list.
		mListView = (ListView) findViewById(android.R.id.list);
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
	}

	private void initImageLoaderOptions() {
		// Loading, an empty URI and a failure all show the same no_product_s placeholder; images
		// are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_product_s)
				.showImageForEmptyUri(R.drawable.no_product_s)
				.showImageOnFail(R.drawable.no_product_s)// 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading()
				// 设置图片在加载前是否重置、复位
				.cacheInMemory().cacheOnDisc()// 保存已经显示过的图片到缓存。
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	private void bindBottomLister() {
		optionView1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Select-all does nothing on an empty or null list; after the beans are marked,
				// the redraw shows check_box_on on every row.
				if (listMyPackgeBean != null && listMyPackgeBean.size() > 0) {
					for (MyPackgeBean bean : listMyPackgeBean) {
						bean.setChecked(true);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		optionView2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The deletion runs only in the callback that MTool.showAlertDialog invokes.
				MTool.showAlertDialog(MyPackageActivity.this, "温馨提示", "确定要删除所有选中项吗", new RespCallback() {

					@Override
					public void onFinished(Object object) {
						try {

							// Collects the checked beans, along with ProductBean keys that carry
							// only the product id, which is all deleteProducts is given.
							removeList = new LinkedList<MyPackgeBean>();
							List<ProductBean> temProductBeans = new ArrayList<ProductBean>();
							for (MyPackgeBean bean : listMyPackgeBean) {
								if (bean.isChecked()) {
									removeList.add(bean);
									ProductBean pBean = new ProductBean();
									pBean.setProductId(bean.getProductId());
									temProductBeans.add(pBean);
								}
							}
							// The database rows are deleted before the in-memory rows; if nothing
							// is checked, neither is touched.
							if (removeList.size() > 0) {
								MyApplication.getInstance().getMasterDBService().deleteProducts(temProductBeans);
								listMyPackgeBean.removeAll(removeList);

								// Once the cart is empty, edit mode is left and the bottom bar is
								// hidden.
								if (listMyPackgeBean.size() == 0) {
									bottomView.setVisibility(View.GONE);
									menuItem.setIcon(R.drawable.edit_off);
									isCanEdit = false;
								}

								// 重新计算每个商家的商品总价
								for (int m = 0; m < listMyPackgeBean.size(); ++m) {
									// For each row, sums count × price over every row with the
									// same getId() and stores that sum as totalPrice on all of
									// them. For example, shop rows of 2 × 3.5 and 1 × 4.0 both get
									// 11.0.
									MyPackgeBean mBean = listMyPackgeBean.get(m);
									double aShopTotalPrice = 0;
									int i = 0;
									for (i = 0; i < listMyPackgeBean.size(); i++) {
										if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
											aShopTotalPrice = aShopTotalPrice
													+ listMyPackgeBean.get(i).getPorductCount() * listMyPackgeBean.get(i).getPrice();
										}
									}
									for (i = 0; i < listMyPackgeBean.size(); i++) {
										if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
											listMyPackgeBean.get(i).setTotalPrice(aShopTotalPrice);
										}
									}
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								// The temporary list is dropped once the rows are gone from
								// listMyPackgeBean.
								removeList.clear();
								removeList = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_package, null);
		return rootView;
	}

	@Override
	public void onResume() {
		// The list is rebuilt from the database each time the activity comes to the foreground,
		// including right after onCreate.
		super.onResume();
		refreshListData();
	}

	private void refreshListData() {
		// The result arrives through a RespCallback. It replaces the list, recomputes shop totals,
		// then installs an adapter over the new list; an empty result goes to the else branch
		// below.
		MyApplication.getInstance().getMasterDBService().queryListProductBean(new RespCallback() {

			@Override
			public void onFinished(Object object) {
				if (listMyPackgeBean != null) {
					// The current adapter still wraps this old list object, so clearing it also
					// empties what that adapter shows.
					listMyPackgeBean.clear();
				}
				// The callback object is cast to List<MyPackgeBean> without a check; a null result
				// would fail at size() below.
				listMyPackgeBean = (List<MyPackgeBean>) object;

				// Uses the same per-shop total computation as the delete path.
				for (int m = 0; m < listMyPackgeBean.size(); ++m) {
					MyPackgeBean mBean = listMyPackgeBean.get(m);
					double aShopTotalPrice = 0;
					int i = 0;
					for (i = 0; i < listMyPackgeBean.size(); i++) {
						if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
							aShopTotalPrice = aShopTotalPrice
									+ listMyPackgeBean.get(i).getPorductCount() * listMyPackgeBean.get(i).getPrice();
						}
					}
					for (i = 0; i < listMyPackgeBean.size(); i++) {
						if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
							listMyPackgeBean.get(i).setTotalPrice(aShopTotalPrice);
						}
					}
				}

				if (listMyPackgeBean != null && listMyPackgeBean.size() > 0) {
					// A non-empty result always gets a new adapter over the new list.
					MyPackageActivity.this.adapter = new SampleAdapter(MyPackageActivity.this,
							R.layout.fragment_my_package_item, listMyPackgeBean);
					mListView.setAdapter(MyPackageActivity.this.adapter);
					MyPackageActivity.this.adapter.notifyDataSetChanged();
				} else {
					// The existing adapter still holds the previous list, cleared above, so
					// notifying it shows an empty cart; without an adapter, one over a new empty
					// list is installed.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						MyPackageActivity.this.adapter = new SampleAdapter(MyPackageActivity.this,
								R.layout.fragment_my_package_item, new ArrayList<MyPackgeBean>());
						mListView.setAdapter(MyPackageActivity.this.adapter);
						MyPackageActivity.this.adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request 1009 from the buy button is handled; data is assumed to be
		// non-null in that case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1009: {
				// 提交订单
				final LoginResult model = (LoginResult) data.getSerializableExtra("intent_changed_obj");
				if (model != null) {
					// Status "2": after the dialog, only non-empty affe and dffe values are copied
					// onto intentCompanyBean, the model is saved through updateShopAffeDffe, and
					// the list reloads.
					if ("2".equals(model.getStatus())) {
						// 2.商家起送费/配送费改变！
						String alertMsg = "商家不在线或起送费发生变化，无法完成订单操作！";
						MTool.showProductInfoChangedDialog(this, "温馨提示", alertMsg, new RespCallback() {

							@Override
							public void onFinished(Object object) {
								if (intentCompanyBean != null) {
									if (!TextUtils.isEmpty(model.getAffe())) {
										intentCompanyBean.setAffe(model.getAffe());
									}
									if (!TextUtils.isEmpty(model.getDffe())) {
										intentCompanyBean.setDffe(model.getDffe());
									}
								}

								MyApplication.getInstance().getMasterDBService().updateShopAffeDffe(model);
								refreshListData();
							}
						});

					} else if ("3".equals(model.getStatus())) {
						// 商品信息变化
						if (model != null && model.getProductlist() != null && model.getProductlist().size() > 0) {
							String alertMsg = "";
							// Each product adds one line to the message for flag "0", "1" or "2";
							// other flags add nothing.
							for (ProductBean pBean : model.getProductlist()) {
								if ("0".equals(pBean.getFlag())) {
									alertMsg = alertMsg + (pBean.getName() + "已经下架,本商品已经从购物车中删除.\n");
								} else if ("1".equals(pBean.getFlag())) {
									alertMsg = alertMsg + (pBean.getName() + "价格变动或库存不足.\n");
								} else if ("2".equals(pBean.getFlag())) {
									alertMsg = alertMsg + (pBean.getName() + "价格变动或库存不足.\n");
								}
							}

							// With an empty message there is no dialog, no updateProductList call
							// and no reload.
							if (!TextUtils.isEmpty(alertMsg)) {
								MTool.showProductInfoChangedDialog(MyPackageActivity.this, "温馨提示", alertMsg,
										new RespCallback() {

											@Override
											public void onFinished(Object object) {
												MyApplication.getInstance().getMasterDBService()
														.updateProductList(model.getProductlist());
												refreshListData();

											}
										});
							}
						}
					}
				}
			}
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Only logs before passing the pause to super.
		Log.i(tag, "onPause");
		super.onPause();
	}

	/**
	 * Wraps the list passed to the constructor, so getItem(position) and
	 * listMyPackageBeans.get(position) return the same bean.
	 */
	public class SampleAdapter extends ArrayAdapter<MyPackgeBean> {
		private LayoutInflater layoutInflater;
		private int mResourceId;
		List<MyPackgeBean> listMyPackageBeans;

		public SampleAdapter(Context context, int textViewResourceId, List<MyPackgeBean> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			listMyPackageBeans = objects;
		}

		/**
		 * Removes from the list by index, bypassing ArrayAdapter.remove(Object); the caller must
		 * call notifyDataSetChanged afterwards.
		 */
		public void remove(int position) {
			listMyPackageBeans.remove(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, so every view state below is set on each bind, never
			// only once.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View favoriteItemLayout = convertView.findViewById(R.id.favorite_item_layout);
			View topView = convertView.findViewById(R.id.top_layout);

			TextView typeTextView = (TextView) convertView.findViewById(R.id.row_type);
			LinearLayout footView = (LinearLayout) convertView.findViewById(R.id.foot);
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			final ImageView myCheckView = (ImageView) convertView.findViewById(R.id.my_check);
			final TextView foot_zongjia = (TextView) convertView.findViewById(R.id.foot_zongjia);
			final TextView foot_btn_buy = (TextView) convertView.findViewById(R.id.foot_btn_buy);
			final TextView shuliang = (TextView) convertView.findViewById(R.id.shuliang);
			final TextView productName = (TextView) convertView.findViewById(R.id.name);
			final TextView now_price = (TextView) convertView.findViewById(R.id.now_price);
			final TextView peisongfei = (TextView) convertView.findViewById(R.id.peisongfei);
			final TextView send_condition = (TextView) convertView.findViewById(R.id.send_condition);

			// Records this position's footer total view, overwriting any earlier entry for the
			// same position.
			tempMap.put(position, foot_zongjia);

			Log.w("..........", "position " + position);
			// 同一商家的商品只在第一项显示商家头部
			if (position == 0) {
				// The header logic depends on a shop's rows being adjacent in the list.
				topView.setVisibility(View.VISIBLE);
			} else {
				if (listMyPackageBeans.get(position).getId().equals(listMyPackageBeans.get(position - 1).getId())) {
					topView.setVisibility(View.GONE);
				} else {
					topView.setVisibility(View.VISIBLE);
				}
			}

			// 同一商家的商品只在最后一项显示合计栏
			if (position + 1 < listMyPackageBeans.size()) {
				if (listMyPackageBeans.get(position).getId().equals(listMyPackageBeans.get(position + 1).getId())) {
					footView.setVisibility(View.GONE);
				} else {
					footView.setVisibility(View.VISIBLE);
				}
			} else {
				footView.setVisibility(View.VISIBLE);
			}

			// Flips the bean's checked flag and the icon directly, without a redraw.
			myCheckView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (getItem(position).isChecked()) {
						myCheckView.setImageResource(R.drawable.check_box_off);
						getItem(position).setChecked(false);
					} else {
						myCheckView.setImageResource(R.drawable.check_box_on);
						getItem(position).setChecked(true);
					}
				}
			});

			// Opens GoodsListActivity for this row's shop, built from getId, the shop affe and the
			// shop name; unlike jump2GoodsList, it does not finish this screen.
			topView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 跳转到商铺主页
					MyPackgeBean myPackgeBean = getItem(position);
					CompanyBean companyBean = new CompanyBean();
					companyBean.setShopId(myPackgeBean.getId());
					companyBean.setAffe(myPackgeBean.getShopAffe());
					companyBean.setName(myPackgeBean.getShopName());
					Intent intent = new Intent(MyPackageActivity.this, GoodsListActivity.class);
					intent.putExtra("intent_obj", companyBean);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					MyPackageActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});

			productName.setText(listMyPackageBeans.get(position).getName());
			typeTextView.setText(listMyPackageBeans.get(position).getShopName());
			send_condition.setText(MTool.doubleFormatNoDot(listMyPackageBeans.get(position).getShopAffe()) + "元起送");
			shuliang.setText(listMyPackageBeans.get(position).getPorductCount() + "");
			now_price.setText(MTool.doubleFormat(listMyPackageBeans.get(position).getPrice() + ""));

			// Delivery is shown only when dffe is non-empty and not the text "null"; the footer
			// shows dffe plus totalPrice, so dffe "5" with a total of 11.0 gives 16.0 before
			// MTool.doubleFormat.
			if (!TextUtils.isEmpty(listMyPackageBeans.get(position).getShopDffe())
					&& !"null".equals(listMyPackageBeans.get(position).getShopDffe())) {
				peisongfei.setText("(含配送费￥"
						+ MTool.doubleFormatNoDot(listMyPackageBeans.get(position).getShopDffe() + "") + "元)");

				foot_zongjia.setText(
						"￥" + MTool.doubleFormat((Double.parseDouble(listMyPackageBeans.get(position).getShopDffe())
								+ (listMyPackageBeans.get(position).getTotalPrice())) + "") +"元");

			} else {
				peisongfei.setText("(含配送费￥0元)");
				foot_zongjia.setText("￥" + MTool.doubleFormat(listMyPackageBeans.get(position).getTotalPrice() + "") + "元");
			}

			// An image is loaded only for a non-empty URL that does not end in "null" and when the
			// loader exists; otherwise the placeholder is set at once.
			if (!TextUtils.isEmpty(getItem(position).getImage()) && specitalImageLoader != null
					&& !getItem(position).getImage().endsWith("null")) {
				specitalImageLoader.displayImage(getItem(position).getImage(), imageView1, options);
			} else {
				imageView1.setImageResource(R.drawable.no_product_s);
			}

			// Visibility comes from edit mode and the icon from the bean, because a recycled view
			// may still hold another row's checkbox state.
			if (isCanEdit) {
				myCheckView.setVisibility(View.VISIBLE);
			} else {
				myCheckView.setVisibility(View.GONE);
			}

			if (getItem(position).isChecked()) {
				myCheckView.setImageResource(R.drawable.check_box_on);
			} else {
				myCheckView.setImageResource(R.drawable.check_box_off);
			}

			// The buy button turns red when the shop total reaches the parsed shop affe; if
			// parsing throws, the error is printed and the previous background stays.
			try {
				if (listMyPackageBeans.get(position).getTotalPrice() >= Double
						.parseDouble(listMyPackageBeans.get(position).getShopAffe())) {
					foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
				} else {
					foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red_dark);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			favoriteItemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 针对商品数量进行增减设计
					MTool.showChangeCountAlertDialog2(getContext(), new RespCallback() {

						@Override
						public void onFinished(Object object) {
							if (object != null) {
								if (Integer.parseInt(object.toString()) > 0) {
									String count = object.toString();
									listMyPackageBeans.get(position).setPorductCount(Integer.parseInt(count));
									MyPackgeBean mBean = getItem(position);
									int i = 0;
									double aShopTotalPrice = 0;
									for (i = 0; i < listMyPackageBeans.size(); i++) {
										if (listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
											aShopTotalPrice = aShopTotalPrice + (listMyPackageBeans.get(i)
													.getPorductCount() * listMyPackageBeans.get(i).getPrice());
										}
									}
									for (i = 0; i < listMyPackageBeans.size(); i++) {
										if (listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
											listMyPackageBeans.get(i).setTotalPrice(aShopTotalPrice);
											// Only positions below tempMap's size are written; the
											// text here is the raw sum without dffe until
											// notifyDataSetChanged rebinds the rows.
											if (i < tempMap.size()) {
												tempMap.get(i).setText("￥" + aShopTotalPrice);
											}
										}
									}
									MyPackgeBean myPackgeBean = listMyPackageBeans.get(position);
									ProductBean productBean = new ProductBean();
									productBean.setId(myPackgeBean.getId());
									productBean.setProductId(myPackgeBean.getProductId());
									productBean.setPrice(myPackgeBean.getPrice());
									productBean.setName(myPackgeBean.getName());
									productBean.setNum(myPackgeBean.getPorductCount() + "");
									// The database update keys on shop id and product id and
									// carries price, name and the new count as a string.
									MyApplication.getInstance().getMasterDBService().updateProductById(productBean);

									try {
										if (listMyPackageBeans.get(position).getTotalPrice() >= Double
												.parseDouble(listMyPackageBeans.get(position).getShopAffe())) {
											foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
										} else {
											foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red_dark);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									System.out.println(
											"getPorductCount = " + listMyPackageBeans.get(position).getPorductCount());
									notifyDataSetChanged();
								} else {
									MTool.showAlertDialog(MyPackageActivity.this, "温馨提示", "确定要删除吗",
											new RespCallback() {

												@Override
												public void onFinished(Object gg) {
													String count = shuliang.getText().toString();
													// Totals are recomputed only if position is still in
													// range and the quantity text is non-empty; they
													// leave out the row being deleted.
													if (position <= listMyPackageBeans.size() - 1
															&& !TextUtils.isEmpty(count)) {
														MyPackgeBean mBean = getItem(position);
														int i = 0;
														double aShopTotalPrice = 0;
														for (i = 0; i < listMyPackageBeans.size(); i++) {
															if (i != position
																	&& listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
																aShopTotalPrice = aShopTotalPrice
																		+ (listMyPackageBeans.get(i).getPorductCount()
																				* listMyPackageBeans.get(i).getPrice());
															}
														}
														for (i = 0; i < listMyPackageBeans.size(); i++) {
															if ((i != position) && listMyPackageBeans.get(i).getId()
																	.equals(mBean.getId())) {
																listMyPackageBeans.get(i).setTotalPrice(aShopTotalPrice);
																if (i < tempMap.size()) {
																	tempMap.get(i).setText("￥" + aShopTotalPrice);
																}
															}
														}
													}

													// The database row goes first, then remove(position)
													// takes it out of the list.
													MyApplication.getInstance().getMasterDBService()
															.deleteProductById(listMyPackageBeans.get(position));

													remove(position);
													try {
														// After the removal, position refers to the next
														// row; if the deleted row was last, get throws and
														// the catch prints the error.
														if (listMyPackageBeans.get(position)
																.getTotalPrice() >= Double.parseDouble(
																		listMyPackageBeans.get(position).getShopAffe())) {
															foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
														} else {
															foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red_dark);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
													notifyDataSetChanged();
												}
											});
								}
							}
						}
					});
				}
			});

			foot_btn_buy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 跳转到订单提交界面
					List<MyPackgeBean> list = new ArrayList<MyPackgeBean>();
					MyPackgeBean mBean = getItem(position);
					// Collects only this shop's rows that have a non-zero count for the order
					// screen.
					for (int i = 0; i < listMyPackageBeans.size(); i++) {
						if (listMyPackageBeans.get(i).getId().equals(mBean.getId())
								&& listMyPackageBeans.get(i).getPorductCount() != 0) {
							list.add(listMyPackageBeans.get(i));
						}
					}
					String affe = listMyPackageBeans.get(position).getShopAffe();

					// An empty affe counts as "0".
					if (TextUtils.isEmpty(affe)) {
						affe = "0";
					}
					// The total is compared with Integer.parseInt of MTool.doubleFormat2(affe);
					// reaching it starts OrderSubmitActivity with request 1009, and otherwise a
					// toast is shown.
					if (listMyPackageBeans.get(position).getTotalPrice() >= Integer
							.parseInt(MTool.doubleFormat2(affe))) {
						Intent intent = new Intent(MyPackageActivity.this, OrderSubmitActivity.class);
						intent.putExtra("listMyPackageBeans", (Serializable) list);
						startActivityForResult(intent, 1009);
						overridePendingTransition(R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					} else {
						Toast.makeText(getApplicationContext(), "暂未达到起送额", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Logs the bound bean as JSON with Gson on every bind.
			Log.i(tag, "=====" + new Gson().toJson(listMyPackageBeans.get(position)));

			return convertView;
		}
	}

	/**
	 * These CountChangedListener callbacks are empty; quantity changes go through the row click
	 * dialog in the adapter.
	 */
	@Override
	public void onCountPlus(Object object, int count) {
	}

	@Override
	public void onCountMinus(Object object, int count) {
	}

}
