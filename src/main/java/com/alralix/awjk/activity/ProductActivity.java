/*
 * Shows the product menu page in a WebView. onCreate turns on JavaScript and keeps page navigation
 * inside the view. It links the wait indicator to load progress and loads MyGlobal.productUrl,
 * with no session attached.
 */
package com.alralix.awjk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alralix.awjk.tools.MyGlobal;

/**
 * 类名：ProductActivity 描述：产品（底部菜单第二项），显示产品菜单页面
 */
public class ProductActivity extends PublicActivity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		setTitle(getString(R.string.p_title));

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Progress below 100 keeps the wait indicator shown; 100 hides it.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成，隐藏等待
				showWait(newProgress != 100);
			}
		});

		showWait(true);
		webView.loadUrl(MyGlobal.productUrl);
	}
}
