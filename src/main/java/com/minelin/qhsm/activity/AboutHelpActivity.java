/*
 * Runs the feedback screen. A tap on the submit view checks that the cached login is active and
 * matches the XMPP manager's username, builds a Feedback from the cached member and the typed
 * text, and passes it through NotificationService.preProccess; when that reports done, the XMPP
 * manager's addFeedback sends it. The outcome comes back as an ADD_FEEDBACK_BACK_ACTION broadcast
 * to the receiver registered in onCreate and unregistered in onDestroy, which hides the loading
 * view and either finishes the screen or shows an error.
 */
package com.minelin.qhsm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.minelin.qhsm.R;
import com.minelin.qhsm.model.Feedback;
import com.minelin.qhsm.model.StatusBean;
import com.minelin.qhsm.utils.MTool;
import com.minelin.qhsm.xmpp.NotificationService;
import com.minelin.qhsm.xmpp.PreProccessListener;
import com.minelin.qhsm.xmpp.XMPPManager;

/**
 * 意见反馈
 *
 */
public class AboutHelpActivity extends BaseFlingRightActivity {

    private View optionView;
    private View loadingView;
    private EditText editText;
    /**
     * Rebuilt on every click that passes the login check, even if validation then fails.
     */
    private Feedback feedback;


    /**
     * Stays null until startReceiver registers it; the null check there prevents a second
     * registration.
     */
    private MyReceiver receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_help_and_feedback);
        getSupportActionBar().setTitle("意见反馈");
        optionView = findViewById(R.id.option_btn);
        loadingView = findViewById(R.id.loading_view);
        editText = (EditText) findViewById(R.id.feedback_1);
        bindListener();
        startReceiver();
    }

    private void bindListener() {
        optionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The keyboard closes before the login check, so it goes away even on failure.
                    // The check needs an active login and a cached member username equal to the
                    // XMPP manager's; otherwise the un_login toast shows.
                    MTool.closeKeyboard(
                            AboutHelpActivity.this,
                            loadingView.getWindowToken());
                    // verify login status
                    if (MyApplication.getInstance().isLoginSuccess()
                            && MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername().equals(NotificationService.getmXMPPManager().getUsername())) {
                        if (isValidateInfo()) {
                            addFeedback(feedback);
                        }
                    } else {
                        toastShort(getString(R.string.un_login));
                    }
                } catch (Exception e) {
                    // Any exception along these lookups is only printed, so the tap shows nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    private void addFeedback(final Feedback feedback) {
        // Made visible before the request starts; preProccessDone leaves it showing, so after a
        // send it is cleared only when the result broadcast arrives.
        loadingView.setVisibility(View.VISIBLE);
        PreProccessListener mPreProccessListener = new PreProccessListener() {
            @Override
            public void preProccessFailed(int failType) {
                // Each failure type gets its own toast. Any other code only hides the loading
                // view.
                switch (failType) {
                    case NotificationService.FAIL_NO_NETWORK:
                        Toast.makeText(getApplicationContext(), R.string.network_conn_failed, Toast.LENGTH_SHORT).show();
                        break;
                    case NotificationService.FAIL_XMPP_LOGIN:
                        Toast.makeText(getApplicationContext(), R.string.xmpp_login_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

            }

            @Override
            public void preProccessDone() {
                // The token is read from XMPPManager when preprocessing completes, not when the
                // click happened.
                NotificationService.getmXMPPManager().addFeedback(feedback, XMPPManager.getToken());
            }
        };
        mPreProccessListener.requestType = 0;
        NotificationService.preProccess(AboutHelpActivity.this, mPreProccessListener);
    }

    private boolean isValidateInfo() {

        // Status is fixed to "1"; shop id and username come from the cached member.
        feedback = new Feedback();
        if (feedback != null) {
            feedback.setShopId(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUserId());
            feedback.setContent(editText.getText().toString());
            feedback.setStatus("1");
            feedback.setUsername(MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername());

        }

        // Content shorter than ten characters is rejected with a toast: "too short" has 9 and
        // fails, while any 10-character text passes. Only length is checked, so ten spaces also
        // pass.
        if (TextUtils.isEmpty(feedback.getContent()) || feedback.getContent().length() < 10) {
            toastShort("请至少输入10个字符");
            return false;
        }

        return true;
    }

    @Override
    protected void onStop() {
        MTool.closeKeyboard(this, loadingView.getWindowToken());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(tag, "onDestroy...");
        stopReceiver();
        super.onDestroy();
    }

    protected void startReceiver() {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter("ADD_FEEDBACK_BACK_ACTION");
            receiver = new MyReceiver();
            MTool.registerOwnReceiver(this, receiver, filter);
        }
    }

    protected void stopReceiver() {
        if (receiver != null) {
            try {
                // Failures here, such as a receiver that was never registered, are printed so
                // onDestroy still reaches super.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("ADD_FEEDBACK_BACK_ACTION".equals(intent.getAction())) {
                    if (loadingView != null) {
                        // The loading view is hidden for every result code, before the code is
                        // examined.
                        loadingView.setVisibility(View.GONE);
                    }
                    String code = intent.getStringExtra("ResultCode");
                    // A result code of "1" only means a reply arrived; the screen closes only when
                    // the attached StatusBean also has status "1", otherwise the server error
                    // toast shows.
                    if ("1".equals(code)) {
                        StatusBean model = (StatusBean) intent
                                .getSerializableExtra("ADD_FEEDBACK_RESPONSE_MODEL");
                        if (model != null && "1".equals(model.getStatus())) {
                            // finish comes before the toast, which uses the application context so
                            // it still shows once the activity is gone.
                            finish();
                            Toast.makeText(getApplicationContext(), "提交反馈成功", Toast.LENGTH_SHORT).show();
                        } else {
                            toastShort(getString(R.string.server_response_error));
                        }
                    } else if ("SERVER_RESPONSE_ERROR".equals(code)) {
                        // Any result code other than "1" and "SERVER_RESPONSE_ERROR" gets no
                        // toast; the view is just hidden.
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.server_response_code_error), Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
