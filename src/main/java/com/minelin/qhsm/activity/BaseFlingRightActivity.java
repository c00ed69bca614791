/*
 * Base for screens that close on a rightward swipe, the action bar home button or the back key,
 * each time with the same slide-out animation. The constructor adds each instance to
 * MyApplication.setActivities when that set exists; onCreate sets up the action bar and a
 * GestureDetector that receives every touch the activity itself handles. It also offers short and
 * long toast helpers for subclasses.
 */
package com.minelin.qhsm.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.minelin.qhsm.R;

/**
 * 支持右侧通过手势事件关闭当前界面 基类
 *
 */
public class BaseFlingRightActivity extends SherlockActivity implements
        GestureDetector.OnGestureListener {

    /**
     * Created in onCreate; onTouchEvent forwards to it, and this class is its listener, so onFling
     * below decides what a swipe does.
     */
    protected GestureDetector detector = null;

    /**
     * Horizontal travel in pixels a fling must exceed: starting at x=50 and ending at x=200 gives
     * 50-200 = -150, below -100, so the screen closes; starting at x=300 and ending at x=150 gives
     * 150, which is consumed without closing.
     */
    private static final int FLING_MIN_DISTANCE = 100;

    public static final String tag = BaseFlingRightActivity.class
            .getSimpleName();

    /**
     * Runs at instantiation, before onCreate; if the static set is null the activity is not
     * tracked.
     */
    public BaseFlingRightActivity() {
        if (MyApplication.setActivities != null) {
            MyApplication.setActivities.add(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Devices below Honeycomb get holder_m as the icon, later ones holder_s.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setIcon(R.drawable.holder_m);
        } else {
            getSupportActionBar().setIcon(R.drawable.holder_s);
        }

        detector = new GestureDetector(getApplicationContext(), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.translate_from_right_to_left_a,
                        R.anim.translate_from_right_to_left_b);
                break;
            // The settings item is reported handled but does nothing here.
            case R.id.action_settings:
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        try {
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
                return true;
            } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
                finish();
                overridePendingTransition(R.anim.translate_from_right_to_left_a,
                        R.anim.translate_from_right_to_left_b);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    protected void toastShort(String showMsg) {
        Toast startToast = Toast.makeText(this, showMsg, Toast.LENGTH_SHORT);
        startToast.show();
    }

    protected void toastLong(String showMsg) {
        Toast startToast = Toast.makeText(this, showMsg, Toast.LENGTH_LONG);
        startToast.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release, not only back, sets BACK_TAG to -1 and is reported as handled.
        MyApplication.BACK_TAG = -1;
        return true;
    }

    /**
     * 监听 返回健(Android HardWare 按钮)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.translate_from_right_to_left_a,
                    R.anim.translate_from_right_to_left_b);
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

}
