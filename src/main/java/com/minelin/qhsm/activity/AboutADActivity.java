/*
 * Opens the web page of an advertisement received as a serializable intent extra. The action-bar
 * title is the ad's title, or a fixed fallback when the title is missing.
 */
package com.minelin.qhsm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.dorbebex.qianhong.bean.Ad;

import com.minelin.qhsm.R;

/**
 * 广告活动详情: shows the URL of the Ad passed as extra intent_obj.
 *
 */
public class AboutADActivity extends BaseFlingRightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_web);
		Ad ad = (Ad) getIntent().getSerializableExtra("intent_obj");
		if (ad != null && !TextUtils.isEmpty(ad.getTitle())) {
			getSupportActionBar().setTitle(ad.getTitle());
		} else {
			getSupportActionBar().setTitle("活动详情");
		}
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// A default WebViewClient keeps clicked links inside this WebView; with no ad or an empty
		// URL, nothing is loaded and the page stays blank.
		webView.setWebViewClient(new WebViewClient());
		if (ad != null && !TextUtils.isEmpty(ad.getUrl())) {
			webView.loadUrl(ad.getUrl());
		}
	}
}
