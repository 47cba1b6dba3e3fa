/*
 * Shows the body-fat page in a WebView as a tab page. onCreate turns on JavaScript and keeps page
 * navigation inside the view with a plain WebViewClient. It ties the wait indicator to load
 * progress and loads MyGlobal.fatUrl with MyGlobal.session appended.
 */
package com.alralix.awjk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alralix.awjk.tools.MyGlobal;

/**
 * 类名：FatActivity 描述：体脂数据（MyTabActivity第三页）
 */
public class FatActivity extends PublicActivity {
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fat);
		setTitle(getString(R.string.fat_title));
		// 作为标签页，不需要返回
		buttonBack.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// The wait indicator stays up for every progress value below 100 and is hidden at 100;
		// showWait(true) below raises it before the first progress report.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 加载完成，隐藏等待
				showWait(newProgress != 100);
			}
		});

		showWait(true);
		// The session is joined to the URL by plain string concatenation, so a null session would
		// be appended as the text "null".
		webView.loadUrl(MyGlobal.fatUrl + MyGlobal.session);
	}
}
