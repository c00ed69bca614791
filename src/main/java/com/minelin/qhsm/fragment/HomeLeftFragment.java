/*
 * Builds the left menu of the sliding main screen: ten clickable rows plus a header with user
 * name, points and head image. onAttach requires the host to implement OnTitleSelectedListener.
 * onCreateView finds the views, onActivityCreated restores the highlighted row from a preference
 * and then binds click listeners, and onResume refreshes the header from the cached login result.
 * That order matters, because the selection and listener code dereference the row fields filled in
 * bindViews. A row click sets the static MyApplication.HOME_LEFT_FLAG, swaps the main content
 * through MainSlidingActivity.switchContent, reports the row number as a string title and moves
 * the highlight.
 */
package com.minelin.qhsm.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.minelin.qhsm.R;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.callback.OnTitleSelectedListener;
import com.minelin.qhsm.utils.MSharePrefsUtils;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;

public class HomeLeftFragment extends Fragment implements View.OnClickListener {

	public static final String tag = HomeLeftFragment.class.getSimpleName();

	/**
	 * The stored value is a row number from 1 to 10; any other value, including a missing one,
	 * falls back to row 1.
	 */
	public static final String PREF_MAIN_LEFT_OPTION = "pref_main_left_option";

	private View layoutView1;
	private View layoutView2;
	private View layoutView3;
	private View layoutView4;
	private View layoutView5;
	private View layoutView6;
	private View layoutView7;
	private View layoutView8;
	private View layoutView9;
	private View layoutView10;
	
	private TextView tView1,tView2;
	private ImageView headImageView;
	
	/**
	 * Holds the host activity, cast in onAttach; every successful row click reports its title
	 * through it.
	 */
	private OnTitleSelectedListener mListener = null;

	private View mView = null;
	
	/**
	 * The row now highlighted; updateToSelectedStatus clears it before selecting the new row, so
	 * at most one row is selected.
	 */
	private View currentSelectedView = null;

	/**
	 * Created and dismissed only inside runnables posted to the UI thread.
	 */
	private ProgressDialog progressDialog = null;
	
	ImageLoader specitalImageLoader = null;
	DisplayImageOptions options = null;
	
	/**
	 * These return the header views found in bindViews; they are null until onCreateView has run.
	 */
	public ImageView getHeadImageView() {
		return headImageView;
	}
	
	public TextView gettView1() {
		return tView1;
	}
	
	public TextView gettView2() {
		return tView2;
	}
	public void onCreate(Bundle savedInstanceState) {
		Log.i(tag, "onCreate");
		
		// The loader and options are set up here, before any view exists, so onResume can pass
		// them to displayImage.
		specitalImageLoader = ImageLoader.getInstance();
		initImageLoaderOptions();
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.home_left, null);
		bindViews();

		return mView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "onActivityCreated.");

		// The stored number picks the row to highlight. For example, 4 selects layoutView4, while
		// 0 or 11 reach the default and select row 1.
		if (isLoginSuccess()) {
			int position = MSharePrefsUtils.getIntPrefs(
					PREF_MAIN_LEFT_OPTION, getActivity());
			switch (position) {
			case 1:
				updateToSelectedStatus(currentSelectedView, layoutView1);
				break;
			case 2:
				updateToSelectedStatus(currentSelectedView, layoutView2);
				break;
			case 3:
				updateToSelectedStatus(currentSelectedView, layoutView3);
				break;
			case 4:
				updateToSelectedStatus(currentSelectedView, layoutView4);
				break;
			case 5:
				updateToSelectedStatus(currentSelectedView, layoutView5);
				break;
			case 6:
				updateToSelectedStatus(currentSelectedView, layoutView6);
				break;
			case 7:
				updateToSelectedStatus(currentSelectedView, layoutView7);
				break;
			case 8:
				updateToSelectedStatus(currentSelectedView, layoutView8);
				break;
			case 9:
				updateToSelectedStatus(currentSelectedView, layoutView9);
				break;

			case 10:
				updateToSelectedStatus(currentSelectedView, layoutView10);
				break;
			default:
				updateToSelectedStatus(currentSelectedView, layoutView1);
				break;
			}

		} else {
			updateToSelectedStatus(currentSelectedView, layoutView1);
		}

		// Listeners are bound only after the initial highlight is set.
		bindListeners();

	}
	
	private void initImageLoaderOptions() {

		// The user_icon drawable is shown while loading, for an empty URI and on failure. Images
		// are cached in memory and on disc and decoded as RGB_565, which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon).resetViewBeforeLoading()
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * oldView is null on the first call; newView must be non-null because it is dereferenced
	 * unconditionally.
	 */
	private void updateToSelectedStatus(View oldView, View newView) {
		if (oldView != null) {
			oldView.setSelected(false);
		}
		newView.setSelected(true);
		currentSelectedView = newView;
	}

	private void bindViews() {

		// Without an inflated view, every row and header field stays null.
		if (mView != null) {
			layoutView1 = mView.findViewById(R.id.layout_1);
			layoutView2 = mView.findViewById(R.id.layout_2);
			layoutView3 = mView.findViewById(R.id.layout_3);
			layoutView4 = mView.findViewById(R.id.layout_4);
			layoutView5 = mView.findViewById(R.id.layout_5);
			layoutView6 = mView.findViewById(R.id.layout_6);
			layoutView7 = mView.findViewById(R.id.layout_7);
			layoutView8 = mView.findViewById(R.id.layout_8);
			layoutView9 = mView.findViewById(R.id.layout_9);
			layoutView10 = mView.findViewById(R.id.layout_10);
			tView1 =(TextView)mView.findViewById(R.id.user_tv1);
			tView2 =(TextView) mView.findViewById(R.id.user_tv2);
			headImageView =(ImageView) mView.findViewById(R.id.user_image);
		}
	}

	private void bindListeners() {
		layoutView1.setOnClickListener(this);
		layoutView2.setOnClickListener(this);
		layoutView3.setOnClickListener(this);
		layoutView4.setOnClickListener(this);
		layoutView5.setOnClickListener(this);
		layoutView6.setOnClickListener(this);
		layoutView7.setOnClickListener(this);
		layoutView8.setOnClickListener(this);
		layoutView9.setOnClickListener(this);
		layoutView10.setOnClickListener(this);
	}

	private boolean isLoginSuccess() {
		return true;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here, and the exception is
			// rethrown with a message naming the required interface.
			mListener = (OnTitleSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ OnTitleSelectedListener.class.getSimpleName());
		}
	}

	private void switchFragment(Fragment fragment) {
		// Does nothing when the fragment is detached or the host is not a MainSlidingActivity.
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainSlidingActivity) {
			MainSlidingActivity mActivity = (MainSlidingActivity) getActivity();
			mActivity.switchContent(fragment);
		}
	}

	private void showProgressDialog() {
		try {
			// Posting to the UI thread lets this be called from any thread. The dialog is
			// indeterminate and cancelable by back, but not by touching outside it, and any
			// exception while posting is printed.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressDialog = ProgressDialog.show(getActivity(), "",
							"正在更新通知状态...", true, true);
					progressDialog.setCanceledOnTouchOutside(false);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgressDialog() {
		try {
			// The null check happens before posting; the field is cleared inside the runnable
			// after dismissal.
			if (progressDialog != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						progressDialog = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	public void onResume() {
		Log.i(tag, "onResume");
		// User data is shown only when the app reports a login and a cached login result exists;
		// otherwise the header falls back to placeholder text and the default icon.
		if(MyApplication.getInstance().isLoginSuccess()&&MyApplication.getInstance().getCacheBean().getLoginResult()!=null){
			tView1.setText(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername()+"");
			if(!TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getJf())){
				// Points are formatted through MTool.doubleFormatNoDot; an empty value shows 0
				// instead.
				tView2.setText("积分:"+MTool.doubleFormatNoDot(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getJf()));	
			}else{
				tView2.setText("积分: 0");
			}
			
			// A head URL that is empty or ends in "null" is not loaded, so the image view keeps
			// whatever it last displayed.
			if(!TextUtils.isEmpty(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getHead())&&!MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getHead().endsWith("null")){
				if (specitalImageLoader != null) {
					specitalImageLoader.displayImage(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getHead(), headImageView, options);
				}
			}
		}else{
			tView1.setText("登录/注册");
			tView2.setText("登录可享更多特权");
			headImageView.setImageResource(R.drawable.user_icon);
		}
		super.onResume();

	}

	public void onDestroy() {
		Log.i(tag, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Row 1 acts only when no user is logged in, opening login/register; for a logged-in user
		// the click changes only the flag.
		case R.id.layout_1:
			MyApplication.HOME_LEFT_FLAG=1;
			if(!MyApplication.getInstance().isLoginSuccess()){
			switchFragment(new LoginRegisterFragment());
			mListener.onTitleSelected("1");
			updateToSelectedStatus(currentSelectedView, layoutView1);
			
			}
			break;
		case R.id.layout_5:
			MyApplication.HOME_LEFT_FLAG=2;
			switchFragment(new MarketListFragment());
			mListener.onTitleSelected("5");
			updateToSelectedStatus(currentSelectedView, layoutView5);
			break;
		case R.id.layout_8:
			MyApplication.HOME_LEFT_FLAG=3;
			try {
				// Account access needs a login and a cached username equal to the XMPP manager's
				// username. A mismatch, or any exception along the chain, shows the un_login toast
				// and leaves the highlight unchanged.
				if(MyApplication.getInstance().isLoginSuccess()&&MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getUsername())){
					switchFragment(new MyAccountFragment());
					mListener.onTitleSelected("8");
					updateToSelectedStatus(currentSelectedView, layoutView8);
				}else {
					//点击之前检测是否已经登录
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.layout_2:
			MyApplication.HOME_LEFT_FLAG=4;
			switchFragment(new MyPackgeFragment());
			mListener.onTitleSelected("2");
			updateToSelectedStatus(currentSelectedView, layoutView2);
			break;
		case R.id.layout_3:
			MyApplication.HOME_LEFT_FLAG=5;
			switchFragment(new OrderSearchFragment());
			mListener.onTitleSelected("3");
			updateToSelectedStatus(currentSelectedView, layoutView3);
			break;
		case R.id.layout_4:
			MyApplication.HOME_LEFT_FLAG=6;
			try {
				// Favorites use the same login and username match as the account row, with the
				// same toast on mismatch or exception.
				if(MyApplication.getInstance().isLoginSuccess()&&MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getUsername())){
					switchFragment(new MyFavoriteFragment());
					mListener.onTitleSelected("4");
					updateToSelectedStatus(currentSelectedView, layoutView4);
				}else {
					Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.un_login, Toast.LENGTH_SHORT).show();
			}
			
			
			break;
		// Rows 6, 7 and 9 open the same fragment with the same flag value and differ only in the
		// title they report.
		case R.id.layout_6:
			MyApplication.HOME_LEFT_FLAG=7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("6");
			updateToSelectedStatus(currentSelectedView, layoutView6);
			break;
		case R.id.layout_7:
			MyApplication.HOME_LEFT_FLAG=7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("7");
			updateToSelectedStatus(currentSelectedView, layoutView7);
			break;
		case R.id.layout_9:
			MyApplication.HOME_LEFT_FLAG=7;
			switchFragment(new MessageNotificationFragment());
			mListener.onTitleSelected("9");
			updateToSelectedStatus(currentSelectedView, layoutView9);
			break;
		
		// Row 10 swaps in the about screen, whose version check is handled inside that fragment.
		case R.id.layout_10:
			MyApplication.HOME_LEFT_FLAG=8;
			switchFragment(new AboutUsFragment());
			mListener.onTitleSelected("10");
			updateToSelectedStatus(currentSelectedView, layoutView10);
			break;

		}
	}

}
