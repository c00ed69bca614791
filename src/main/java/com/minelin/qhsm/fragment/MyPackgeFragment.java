/*
 * Shows the shopping cart as a list fragment whose rows are grouped by shop id, loading rows from
 * the application's master database service each time it resumes. refreshListData fills the shared
 * listMyPackgeBean, stamps every row with its shop's total, and binds SampleAdapter to that same
 * list, so later edits to the list change what the adapter shows. An Edit menu item toggles
 * isCanEdit, which shows the check boxes and the bottom bar for select-all and delete. Row taps
 * change a quantity or delete a row, updating the database and the shop totals. The buy button
 * starts order submission with request code 1009, and onActivityResult handles the reported shop
 * or product changes by updating the database and reloading.
 */
package com.minelin.qhsm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.GoodsListActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.activity.OrderSubmitActivity;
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

/**
 * 我的包裹(购物车)
 */
public class MyPackgeFragment extends SherlockListFragment implements CountChangedListener {

	/**
	 * Log tag used by onPause and by the per-row JSON dump in getView.
	 */
	public static final String tag = MyPackgeFragment.class.getSimpleName();

	private View rootView, bottomView;
	private View optionView1;
	private SampleAdapter adapter = null;
	private List<MyPackgeBean> listMyPackgeBean = null;

	private View optionView2 = null;

	/**
	 * Set to this fragment in onCreate; the fragment's own onCountPlus and onCountMinus bodies are
	 * empty.
	 */
	CountChangedListener countChangedListener = null;
	/**
	 * Shared ImageLoader singleton taken in onCreate; getView checks it for null before loading a
	 * row image.
	 */
	ImageLoader specitalImageLoader = null;// 自定ImageLoader对象
	DisplayImageOptions options = null;// 图片显示配置

	// 商品条目里面控件的集合
	@SuppressLint("UseSparseArrays")
	private Map<Integer, TextView> tempMap = new HashMap<Integer, TextView>();

	/**
	 * Edit mode flag: it picks the menu icon, the bottom bar's visibility and whether getView
	 * shows each row's check box.
	 */
	private boolean isCanEdit = false;
	/**
	 * Holds the checked rows only while the delete-selected callback runs; it is cleared and set
	 * back to null once they are removed.
	 */
	private LinkedList<MyPackgeBean> removeList = null; // 被移除存储
	private MenuItem menuItem = null;
	double zongjia = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_package, null);
		bottomView = rootView.findViewById(R.id.bottom_layout);
		optionView1 = rootView.findViewById(R.id.option_1);
		optionView2 = rootView.findViewById(R.id.option_2);

		// Runs after optionView1 and optionView2 are looked up, because it attaches click
		// listeners to both.
		bindBottomLister();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the fragment's onCreateOptionsMenu is never invoked, so no Edit item
		// would appear.
		this.setHasOptionsMenu(true);
		countChangedListener = this;

		this.getSherlockActivity().setTitle(R.string.title_my_packge);
		getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);

		// The options are built here, before onResume binds any adapter, so getView always has
		// them when it loads an image.
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions(); // 初始化ImageLoader
	}

	/**
	 * 初始化ImageLoader配置项
	 */
	private void initImageLoaderOptions() {
		// The same placeholder drawable is used while loading, for an empty URI and on failure;
		// images are cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_product_s)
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears whatever the menu already holds, so the single Edit item added next is the only
		// entry.
		menu.clear();
		// The id Menu.FIRST + 1000 is the value matched in onOptionsItemSelected.
		menuItem = menu.add(Menu.NONE, Menu.FIRST + 1000, 1, "Edit");
		if (isCanEdit) {
			menuItem.setIcon(R.drawable.edit_on);
		} else {
			menuItem.setIcon(R.drawable.edit_off);
		}
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case Menu.FIRST + 1000:
			// Each tap flips the mode; the icon and bottom bar follow the new value.
			isCanEdit = !isCanEdit;
			if (isCanEdit) {
				menuItem.setIcon(R.drawable.edit_on);
				bottomView.setVisibility(View.VISIBLE);
			} else {
				menuItem.setIcon(R.drawable.edit_off);
				bottomView.setVisibility(View.GONE);
				// Leaving edit mode unchecks every row, so the next edit session starts with
				// nothing selected.
				for (MyPackgeBean bean : listMyPackgeBean) {
					bean.setChecked(false);
				}
			}
			
			// The adapter is redrawn so getView shows or hides the check boxes to match the new
			// mode.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Wires the bottom bar: option 1 checks every row, option 2 asks for confirmation and then
	 * deletes the checked rows.
	 */
	private void bindBottomLister() {

		optionView1.setOnClickListener(new OnClickListener() { // 全选

					@Override
					public void onClick(View v) {
						// Select-all does nothing while the list is null or empty.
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
					public void onClick(View v) {

						// Deletion only happens inside the dialog callback; any exception during
						// it is caught and printed.
						MTool.showAlertDialog(getSherlockActivity(), "温馨提示", "确定要删除所有选中项吗", new RespCallback() {

									@Override
									public void onFinished(Object object) {
										try {
											removeList = new LinkedList<MyPackgeBean>();
											List<ProductBean> temProductBeans = new ArrayList<ProductBean>();

											for (MyPackgeBean bean : listMyPackgeBean) {
												if (bean.isChecked()) {
													removeList.add(bean);
													// Each ProductBean passed to deleteProducts carries
													// only the product id of a checked row.
													ProductBean pBean = new ProductBean();
													pBean.setProductId(bean.getProductId());
													temProductBeans.add(pBean);
												}
											}
											// With nothing checked, neither the database nor the
											// list is touched.
											if (removeList.size() > 0) {

												MyApplication.getInstance()
														.getMasterDBService()
														.deleteProducts(temProductBeans);

												// Removing from this list also removes the rows from
												// the adapter, because the adapter was built on this
												// same list.
												listMyPackgeBean.removeAll(removeList);

												// When the last row is gone, edit mode is switched
												// off and the bottom bar hidden.
												if (listMyPackgeBean.size() == 0) {// 一个店下面商品都没有时
													bottomView.setVisibility(View.GONE);
													menuItem.setIcon(R.drawable.edit_off);
													isCanEdit = false;
												}

												// Recomputes each remaining shop's total from its
												// surviving rows, e.g. a shop left with rows of 2 ×
												// 3.5 and 1 × 10 gets 17.0 on both rows.
												for (int m = 0; m < listMyPackgeBean.size(); m++) {
													MyPackgeBean mBean = listMyPackgeBean.get(m);
													double aShopTotalPrice = 0;
													// 根据商户id获取各个店铺的商品总价
													for (int i = 0; i < listMyPackgeBean.size(); i++) {
														if (listMyPackgeBean.get(i).getId()
																.equals(mBean.getId())) {
															aShopTotalPrice = aShopTotalPrice
																	+ listMyPackgeBean.get(i)
																			.getPorductCount()
																	* listMyPackgeBean.get(i)
																			.getPrice();// 每一条记录的商品总价
														}
													}
													// 相同商户的刷新总价
													for (int i = 0; i < listMyPackgeBean.size(); i++) {
														if (listMyPackgeBean.get(i).getId()
																.equals(mBean.getId())) {
															listMyPackgeBean.get(i).setTotalPrice(
																	aShopTotalPrice);
														}
													}
												}
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												}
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart on every resume, so the list matches the database each time the
		// fragment returns to the foreground.
		refreshListData();
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListData() {
		// The database service returns the rows to this callback, which rebuilds the list and
		// adapter.
		MyApplication.getInstance().getMasterDBService().queryListProductBean(new RespCallback() {
			@Override
			public void onFinished(Object object) {
				if (listMyPackgeBean != null) {
					// Clearing the old list also empties the current adapter, which is built on
					// it; this is what lets the empty-result branch below show an empty list by
					// simply notifying.
					listMyPackgeBean.clear();
				}

				// The result object is cast unchecked to a list of cart rows.
				listMyPackgeBean = (List<MyPackgeBean>) object;
				// For every row, sums count × price over all rows with the same shop id and writes
				// that sum to each of those rows, so all rows of a shop carry the same total.
				for (int m = 0; m < listMyPackgeBean.size(); m++) {
					MyPackgeBean mBean = listMyPackgeBean.get(m);
					double aShopTotalPrice = 0;
					// 根据商户id获取各个店铺的商品总价
					for (int i = 0; i < listMyPackgeBean.size(); i++) {
						if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
							aShopTotalPrice = aShopTotalPrice
									+ listMyPackgeBean.get(i).getPorductCount()
									* listMyPackgeBean.get(i).getPrice();// 每一条记录的商品总价
						}
					}
					// 相同商户的刷新总价
					for (int i = 0; i < listMyPackgeBean.size(); i++) {
						if (listMyPackgeBean.get(i).getId().equals(mBean.getId())) {
							listMyPackgeBean.get(i).setTotalPrice(aShopTotalPrice);
						}
					}
				}

				if (listMyPackgeBean != null && listMyPackgeBean.size() > 0) {

					// A fresh adapter is bound to the new list, so later edits to listMyPackgeBean
					// show up in the list.
					adapter = new SampleAdapter(getSherlockActivity(),
							R.layout.fragment_my_package_item, listMyPackgeBean);
					setListAdapter(adapter);
					adapter.notifyDataSetChanged();

				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						// With no rows and no adapter yet, an adapter over an empty list is bound
						// so the list view still has one.
						adapter = new SampleAdapter(getSherlockActivity(),
								R.layout.fragment_my_package_item, new ArrayList<MyPackgeBean>());
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1009 is the one used when the buy button starts OrderSubmitActivity.
			case 1009:// 订餐界面返回结果
				final LoginResult model = (LoginResult) data
						.getSerializableExtra("intent_changed_obj");

				if (model != null) {
					if ("2".equals(model.getStatus())) { // 商家是否在线或起送费发生变化2-表示商家信息有变，3-商品信息有变
						String alertMsg = "商家不在线或起送费发生变化，无法完成订单操作！";
						// For status "2" the shop's stored minimum order and delivery fee are
						// updated from the result, then the cart is reloaded, once the user closes
						// the dialog.
						MTool.showProductInfoChangedDialog(getSherlockActivity(), "温馨提示",
								alertMsg, new RespCallback() {

									@Override
									public void onFinished(Object object) {
										MyApplication.getInstance()
												.getMasterDBService().updateShopAffeDffe(model);
										refreshListData();
									}
								});
					} else if ("3".equals(model.getStatus())) {
						if (model != null) {
							if (model.getProductlist() != null && model.getProductlist().size() > 0) {

								String alertMsg = "";
								// One line is added per flagged product; products with any other
								// flag add nothing.
								for (ProductBean pBean : model.getProductlist()) {
									if ("0".equals(pBean.getFlag())) { // 是否可购买：0表示不可购买、1-售价变动、2-库存不足
										alertMsg = alertMsg
												+ pBean.getName()
												+ "已经下架,本商品已经从购物车中删除.\n";
									} else if ("1".equals(pBean.getFlag())) { // 是否可购买：0表示不可购买、1-售价变动、2-库存不足
										alertMsg = alertMsg + pBean.getName() + "价格变动或库存不足.\n";
									} else if ("2".equals(pBean.getFlag())) { // 是否可购买：0表示不可购买、1-售价变动、2-库存不足
										alertMsg = alertMsg + pBean.getName() + "价格变动或库存不足.\n";
									}
								}

								// An empty message means no dialog, no database update and no
								// reload.
								if (!TextUtils.isEmpty(alertMsg)) {
									MTool.showProductInfoChangedDialog(getSherlockActivity(),
											"温馨提示", alertMsg, new RespCallback() {

												@Override
												public void onFinished(Object object) {

													// The returned product list is written back to the
													// database before the cart is reloaded.
													MyApplication
															.getInstance()
															.getMasterDBService()
															.updateProductList(
																	model.getProductlist());
													refreshListData();
												}
											});
								}
							}
						}
					}
				}

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// Only logs the pause before deferring to the superclass.
		Log.i(tag, "onPause");
		super.onPause();
	}

	/**
	 * This class is used to display a custom list item View with content of object. Every time when needs to show a specific custom item,construct an
	 * object which is related to the item and add it to the adapter.
	 */
	public class SampleAdapter extends ArrayAdapter<MyPackgeBean> {

		/**
		 * Inflater and row layout id kept from the constructor so getView can inflate rows itself.
		 */
		private LayoutInflater layoutInflater;
		private int mResourceId;
		/**
		 * The same list object handed to ArrayAdapter, so changes made through it or through
		 * remove(int) are what getItem returns.
		 */
		List<MyPackgeBean> listMyPackageBeans;

		public SampleAdapter(Context context, int textViewResourceId, List<MyPackgeBean> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResourceId = textViewResourceId;
			this.listMyPackageBeans = objects;
		}

		/**
		 * Removes straight from the backing list without notifying; callers must call
		 * notifyDataSetChanged afterwards.
		 */
		public void remove(int position) {
			listMyPackageBeans.remove(position);
		}

		/*
		 * 构造一个直接用于显示的View
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused; every child view is looked up again and fully rebound
			// below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(mResourceId, null);
			}
			View favoriteItemLayout = convertView.findViewById(R.id.favorite_item_layout);
			View topView = convertView.findViewById(R.id.top_layout);
			TextView typeTextView = (TextView) convertView.findViewById(R.id.row_type);
			final LinearLayout footView = (LinearLayout) convertView.findViewById(R.id.foot);
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			final ImageView myCheckView = (ImageView) convertView.findViewById(R.id.my_check);
			TextView foot_zongjia = (TextView) convertView.findViewById(R.id.foot_zongjia);
			TextView foot_btn_buy = (TextView) convertView.findViewById(R.id.foot_btn_buy);
			TextView shuliang = (TextView) convertView.findViewById(R.id.shuliang);
			TextView productName = (TextView) convertView.findViewById(R.id.name);
			TextView now_price = (TextView) convertView.findViewById(R.id.now_price);
			TextView peisongfei = (TextView) convertView.findViewById(R.id.peisongfei);
			TextView send_condition = (TextView) convertView.findViewById(R.id.send_condition);

			// Maps this position to its footer total view; with recycling, an entry holds
			// whichever footer view was last bound for that position.
			tempMap.put(position, foot_zongjia);
			Log.w("..........", "position " + position);

			// The shop header shows only on the first row of a run of equal shop ids, so a shop's
			// rows must be adjacent to share one header. E.g. ids A, A, B: rows 0 and 2 show it,
			// row 1 does not.
			if (position == 0) {
				topView.setVisibility(View.VISIBLE);
			} else {
				if (listMyPackageBeans.get(position).getId()
						.equals(listMyPackageBeans.get(position - 1).getId())) {
					topView.setVisibility(View.GONE);
				} else {
					topView.setVisibility(View.VISIBLE);
				}
			}
			// The footer shows only on the last row of a run. For ids A, A, B: row 0 hides it,
			// rows 1 and 2 show it.
			if (position + 1 < listMyPackageBeans.size()) {
				if (listMyPackageBeans.get(position).getId()
						.equals(listMyPackageBeans.get(position + 1).getId())) {
					footView.setVisibility(View.GONE);
				} else {
					footView.setVisibility(View.VISIBLE);
				}
			} else {
				footView.setVisibility(View.VISIBLE);
			}

			// Listeners are set again on every bind so they capture this call's position.
			myCheckView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggling changes only the bean's flag and this icon, without redrawing the
					// list; the delete action reads the flag later.
					if (getItem(position).isChecked()) {
						myCheckView.setImageResource(R.drawable.check_box_off);
						getItem(position).setChecked(false);
					} else {
						myCheckView.setImageResource(R.drawable.check_box_on);
						getItem(position).setChecked(true);
					}
				}
			});

			// Tapping the header opens the shop's goods list, passing a CompanyBean built from the
			// row's shop id, minimum order and name, with entry flag "1".
			topView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					MyPackgeBean myPackgeBean = getItem(position);
					CompanyBean companyBean = new CompanyBean();
					companyBean.setShopId(myPackgeBean.getId());
					companyBean.setAffe(myPackgeBean.getShopAffe());
					companyBean.setName(myPackgeBean.getShopName());

					Intent intent = new Intent(getActivity(), GoodsListActivity.class);
					intent.putExtra("intent_obj", companyBean);
					intent.putExtra("activity_enter_flag", "1");
					MyPackgeFragment.this.startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.translate_from_left_to_right_a,
							R.anim.translate_from_left_to_right_b);
				}
			});
			// 当前条目的view赋值
			productName.setText(listMyPackageBeans.get(position).getName());
			typeTextView.setText(listMyPackageBeans.get(position).getShopName());

			send_condition.setText(MTool.doubleFormatNoDot(listMyPackageBeans.get(position).getShopAffe()) + "元起送");
			shuliang.setText(listMyPackageBeans.get(position).getPorductCount() + "");

			

			now_price.setText(MTool.doubleFormat(listMyPackageBeans.get(position).getPrice() + ""));

			// An empty delivery fee, or the literal text "null", counts as zero. Otherwise the
			// footer shows the fee added to the shop total, e.g. fee "5" with total 17.0 gives the
			// formatted 22.0.
			if (TextUtils.isEmpty(listMyPackageBeans.get(position).getShopDffe())
					|| "null".equals(listMyPackageBeans.get(position).getShopDffe())) {
				peisongfei.setText("(含配送费￥0" + "元)");
				foot_zongjia.setText("￥" + MTool.doubleFormat((listMyPackageBeans.get(position).getTotalPrice() + "")) + "元");
			} else {
				peisongfei.setText("(含配送费￥" + MTool.doubleFormatNoDot(listMyPackageBeans.get(position).getShopDffe() + "") + "元)");
				foot_zongjia.setText("￥"
						+ MTool.doubleFormat((Double.parseDouble(listMyPackageBeans.get(position)
								.getShopDffe()) + listMyPackageBeans.get(position).getTotalPrice())
								+ "") + "元");
			}

			// An empty image URL, or one ending in "null", shows the placeholder instead of being
			// loaded.
			if (!TextUtils.isEmpty(getItem(position).getImage())
					&& specitalImageLoader != null && !getItem(position).getImage().endsWith("null")) {
				specitalImageLoader.displayImage(getItem(position).getImage(), imageView1, options);
			} else {
				imageView1.setImageResource(R.drawable.no_product_s);
			}

			// Check boxes appear only in edit mode.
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

			// The buy button is red when the shop total reaches the minimum order and dark
			// otherwise; if the minimum can't be parsed the exception is caught and the background
			// is left as it was.
			try {
				if (listMyPackageBeans.get(position).getTotalPrice() >= Double
						.parseDouble(listMyPackageBeans.get(position).getShopAffe())) {
					foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
				} else {
					foot_btn_buy
							.setBackgroundResource(R.drawable.selector_btn_red_dark);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			

			// A row tap opens a quantity dialog; a positive result updates the count and a result
			// of zero or less asks to delete the row.
			favoriteItemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					MTool.showChangeCountAlertDialog2(getContext(), new RespCallback() {
						@Override
						public void onFinished(Object object) {
							// A null result, for example when the dialog is dismissed, changes
							// nothing.
							if (object == null) {
								return;
							}

							if (Integer.parseInt(object.toString()) > 0) {
								String count = object.toString();
								listMyPackageBeans.get(position).setPorductCount(
										Integer.parseInt(count));

								// The shop total is recomputed from every row of this shop using
								// the new count.
								MyPackgeBean mBean = getItem(position);
								double aShopTotalPrice = 0;
								// 根据商户id获取各个店铺的商品总价
								for (int i = 0; i < listMyPackageBeans.size(); i++) {
									if (listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
										aShopTotalPrice = aShopTotalPrice
												+ listMyPackageBeans.get(i).getPorductCount()
												* listMyPackageBeans.get(i).getPrice();// 每一条记录的商品总价
									}
								}
								// 相同商户的刷新总价
								for (int i = 0; i < listMyPackageBeans.size(); i++) {
									// Every row of the shop gets the new total. Only positions below
									// the map size get their footer text set directly; every row is
									// redrawn anyway by the notifyDataSetChanged call below.
									if (listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
										listMyPackageBeans.get(i).setTotalPrice(aShopTotalPrice);
										if (i < tempMap.size()) {
											tempMap.get(i).setText("￥" + aShopTotalPrice);
										}
									}
								}
								// The database row is updated from a ProductBean carrying the shop
								// id, product id, price, name and the new count as text.
								MyPackgeBean myPackgeBean = listMyPackageBeans.get(position);
								ProductBean productBean = new ProductBean();
								productBean.setId(myPackgeBean.getId());
								productBean.setProductId(myPackgeBean.getProductId());
								productBean.setPrice(myPackgeBean.getPrice());
								productBean.setName(myPackgeBean.getName());
								productBean.setNum(myPackgeBean.getPorductCount() + "");

								MyApplication.getInstance().getMasterDBService()
										.updateProductById(productBean);

								try {
									if (listMyPackageBeans.get(position).getTotalPrice() >= Double
											.parseDouble(listMyPackageBeans.get(position).getShopAffe())) {
										foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
									} else {
										foot_btn_buy
												.setBackgroundResource(R.drawable.selector_btn_red_dark);
									}
								}catch(Exception e) {
									e.printStackTrace();
								}

								System.out.println("getPorductCount = "
										+ listMyPackageBeans.get(position).getPorductCount());
								// Redraws every row so all rows of the shop show the new total.
								notifyDataSetChanged();
							} else {
								// The row is deleted only after the user confirms.
								MTool.showAlertDialog(getActivity(), "温馨提示", "确定要删除吗", new RespCallback() {
									
									public void onFinished(Object gg) {
										
										String count = shuliang.getText().toString();
										// The shop total is recomputed without the row being
										// deleted, and only when the position is still in range
										// and the quantity text is not empty.
										if (position <= listMyPackageBeans.size() - 1&& !TextUtils.isEmpty(count)) {
											
											MyPackgeBean mBean = getItem(position);
											double aShopTotalPrice = 0;
											// 根据商户id获取各个店铺的商品总价
											for (int i = 0; i < listMyPackageBeans.size(); i++) {
												if (i != position) {
													if (listMyPackageBeans.get(i).getId().equals(
															mBean.getId())) {
														aShopTotalPrice = aShopTotalPrice
																+ listMyPackageBeans.get(i).getPorductCount()
																* listMyPackageBeans.get(i).getPrice();// 每一条记录的商品总价
													}
												}
											}
											// 相同商户的刷新总价
											for (int i = 0; i < listMyPackageBeans.size(); i++) {
												if (i != position) {
													if (listMyPackageBeans.get(i).getId().equals(
															mBean.getId())) {
														listMyPackageBeans.get(i).setTotalPrice(
																aShopTotalPrice);
														if (i < tempMap.size()) {
															tempMap.get(i).setText(
																	"￥" + aShopTotalPrice);
														}
													}
												}
											}
										}
										
										
										// The row is removed from the database first, then from
										// the backing list.
										MyApplication.getInstance().getMasterDBService()
										.deleteProductById(listMyPackageBeans.get(position));
										remove(position);
										
										// After removal, this position refers to the next row; if
										// the removed row was the last one, get throws and the
										// catch swallows it.
										try {
											if (listMyPackageBeans.get(position).getTotalPrice() >= Double
													.parseDouble(listMyPackageBeans.get(position).getShopAffe())) {
												foot_btn_buy.setBackgroundResource(R.drawable.selector_btn_red);
											} else {
												foot_btn_buy
														.setBackgroundResource(R.drawable.selector_btn_red_dark);
											}
										}catch(Exception e) {
											e.printStackTrace();
										}
										
										notifyDataSetChanged();
									
									}
								});
							}
						}
					});
				}
			});

			// The buy button gathers this shop's rows that have a non-zero count and passes them
			// on for ordering.
			foot_btn_buy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					List<MyPackgeBean> list = new ArrayList<MyPackgeBean>();
					MyPackgeBean mBean = getItem(position);

					for (int i = 0; i < listMyPackageBeans.size(); i++) {
						if (listMyPackageBeans.get(i).getId().equals(mBean.getId())) {
							if (listMyPackageBeans.get(i).getPorductCount() != 0) {
								list.add(listMyPackageBeans.get(i));
							}
						}
					}

					// The minimum order is formatted by MTool.newDoubleFormat and parsed as an int
					// before the comparison; below it, a toast reports that the minimum is not yet
					// reached.
					if (listMyPackageBeans.get(position).getTotalPrice() >= Integer.parseInt(MTool
							.newDoubleFormat(listMyPackageBeans.get(position).getShopAffe()))) {
						Intent intent = new Intent(getActivity(), OrderSubmitActivity.class);
						intent.putExtra("listMyPackageBeans", (Serializable) list);
						// Started for a result so that onActivityResult receives the shop or
						// product changes under request code 1009.
						MyPackgeFragment.this.startActivityForResult(intent,
								1009);
						getActivity().overridePendingTransition(
								R.anim.translate_from_left_to_right_a,
								R.anim.translate_from_left_to_right_b);
					} else {
						Toast.makeText(getActivity(), "暂未达到起送额", Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Each bind logs the row as JSON.
			Gson gson = new Gson();
			Log.i(tag, "=====" + gson.toJson(listMyPackageBeans.get(position)));

			return convertView;
		}
	}

	/**
	 * Empty implementation of the count listener; quantity changes go through the row dialog
	 * instead.
	 */
	@Override
	public void onCountPlus(Object object, int count) {

	}

	@Override
	public void onCountMinus(Object object, int count) {

	}
}
