/*
 * Shows a conflict alert that the back key cannot dismiss; its confirm button is the way out,
 * setting MyApplication.HOME_LEFT_FLAG to 2 and returning to MainSlidingActivity.
 */
package com.minelin.qhsm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.minelin.qhsm.R;

/**
 * 冲突界面
 *
 */
public class AlertConflictActivity extends Activity {
    private View confirmView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_conflict_activity);
        confirmView = findViewById(R.id.button_confirm);

        confirmView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication.HOME_LEFT_FLAG = 2;
                Intent intent = new Intent(AlertConflictActivity.this,
                        MainSlidingActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainSlidingActivity in the
                // task, so returning does not stack a second copy over this alert.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AlertConflictActivity.this.finish();
            }
        });

    }

    /**
     * 屏蔽返回健
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is swallowed; repeated key-down events for a held key fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
