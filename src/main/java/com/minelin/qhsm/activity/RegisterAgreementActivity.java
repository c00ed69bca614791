/*
 * Shows the registration agreement by loading TagUtil.LICENSE_WEB_URL into a WebView with
 * JavaScript enabled.
 */
package com.minelin.qhsm.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelin.qhsm.R;
import com.minelin.qhsm.xmpp.util.TagUtil;

/**
 * 注册协议
 *
 */
public class RegisterAgreementActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_web);
		getSupportActionBar().setTitle("注册协议");
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps links that are followed inside this WebView instead
		// of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(TagUtil.LICENSE_WEB_URL);
	}
}
