/*
 * Shows the about-us page from the fixed TagUtil.ABOUT_US_WEB_URL in a JavaScript-enabled WebView
 * under a fixed title.
 */
package com.minelin.qhsm.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelin.qhsm.R;
import com.minelin.qhsm.xmpp.util.TagUtil;

/**
 * 关于我们
 *
 */
public class AboutQianhongActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_web);
		getSupportActionBar().setTitle("关于我们");
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would leave the app for a browser; this default
		// client loads them here.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(TagUtil.ABOUT_US_WEB_URL);
	}
}
