/*
 * Hosts a WebView that starts at MyGlobal.webUrl and bridges web pages to native screens. Link
 * URLs containing an "awjkapp:" command are caught by MyWebViewClient, which stores a callback URL
 * in currentCallBack and opens a native activity for a result. onActivityResult then reloads that
 * callback URL. A ChangeUser command sets isBackMy, after which both back paths finish with a
 * result instead of the default handling.
 */
package com.alralix.awjk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alralix.awjk.tools.MyGlobal;

public class WebActivity extends PublicActivity {
	private ProgressBar pbWait;
	private WebView webView;

	private String title;
	// 当前页面url
	private String currentCallBack = "";
	// 返回我的主界面
	private boolean isBackMy = false;

	/**
	 * Header visibility taken from the "visibility" extra; VISIBLE when the extra is absent.
	 */
	private int visibility = View.VISIBLE;
	// 返回code
	public static final int SUCCESS_UPLOAD_PHOTO = 10;
	public static final int SUCCESS_CREATE_NEW_RECORD = 11;
	public static final int SUCCESS_UPDATE_RECORD = 12;
	public static final int SUCCESS_ADD_RECORD = 13;
	public static final int SUCCESS_QUESTION = 14;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		visibility = intent.getIntExtra("visibility", View.VISIBLE);
		if (title != null) {
			setTitle(title);
		}
		setHeaderVisibility(visibility);

		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSets = webView.getSettings();
		webSets.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		// pbWait must be looked up before connection() below, because connection() shows it
		// straight away.
		pbWait = (ProgressBar) findViewById(R.id.pbWait);

		connection(MyGlobal.webUrl);

		actionListener();
	}

	/**
	 * Stores the session as a PHPSESSID cookie for MyGlobal.domainURL and syncs it; when the
	 * session is null or empty, no cookie is set.
	 */
	public void setCookie() {
		CookieSyncManager.createInstance(WebActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();

		if (MyGlobal.session != null && MyGlobal.session.length() > 0) {
			cookieManager.setAcceptCookie(true);
			String cookie = "PHPSESSID=" + MyGlobal.session;
			cookieManager.setCookie(MyGlobal.domainURL, cookie);
			CookieSyncManager.getInstance().sync();
		}
	}

	public void connection(String url) {
		pbWait.setVisibility(View.VISIBLE);

		// Only an exact match with one of these two URLs gets the session string appended; every
		// other URL, including ones that merely start with them, loads unchanged.
		if (url.equals(MyGlobal.healthManagerUrl)) {
			url += MyGlobal.session;
		} else if (url.equals(MyGlobal.evaluateUrl)) {
			url += MyGlobal.session;
		}

		webView.loadUrl(url);
	}

	public void actionListener() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible for every progress value below 100, so it is hidden only
				// when a load completes.
				if (newProgress == 100) {
					// 加载完成，隐藏进度条
					pbWait.setVisibility(View.GONE);
				} else {
					pbWait.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	// 返回我的主界面
	private void backMyActvity() {
		// 关闭窗口带回数据
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);

		// Finishes with SUCCESS_UPLOAD_PHOTO and an empty bundle, which the caller receives as
		// this activity's result.
		setResult(SUCCESS_UPLOAD_PHOTO, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// With isBackMy false there is no break, so control falls through to default and the base
		// class handles the back button.
		case R.id.buttonBack:
			// 返回我的主界面，否则按默认处理
			if (isBackMy) {
				backMyActvity();
				break;
			}

		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// 返回我的主界面
			if (isBackMy) {
				backMyActvity();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. currentCallBack was stored by shouldOverrideUrlLoading
		// before the child activity started, and any other code leaves the page as it is.
		switch (resultCode) {
		case SUCCESS_UPLOAD_PHOTO:
			// For example, a currentCallBack ending in "pic=" and a photoName of "a.jpg" reload
			// "...pic=a.jpg"; the name is appended to the stored value itself.
			String newPicName = data.getExtras().getString("photoName");
			currentCallBack = currentCallBack + newPicName;
			connection(currentCallBack);
			break;
		case SUCCESS_CREATE_NEW_RECORD:
			connection(currentCallBack);
			break;
		case SUCCESS_UPDATE_RECORD:
			connection(currentCallBack);
			break;
		case SUCCESS_ADD_RECORD:
			connection(currentCallBack);
			break;
		case SUCCESS_QUESTION:
			connection(currentCallBack);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Claims every URL the page navigates to and always returns true, so ordinary URLs load only
	 * through the view.loadUrl call at the end. Commands are matched by substring in this order,
	 * and the first match wins. Arguments are split on ':'. For example, "awjkapp:AddQd:42:cb"
	 * gives the parts awjkapp, AddQd, 42 and cb. A callback argument containing ':' keeps only its
	 * first piece, and a URL with too few parts throws ArrayIndexOutOfBoundsException.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("awjkapp:CloseWeb") >= 0) {
				finish();
			} else if (url.indexOf("awjkapp:UpdateaPicUrl") >= 0) {
				// 上传头像 awjkapp:UpdateaPicUrl:<回调参数>
				String[] funArray = url.split(":");

				// Part 2 is the callback argument; it is appended to MyGlobal.callBackUrl and
				// reloaded when HeadPhotoActivity returns.
				currentCallBack = MyGlobal.callBackUrl + funArray[2];

				Intent intent = new Intent();
				intent.setClass(WebActivity.this, HeadPhotoActivity.class);

				startActivityForResult(intent, 0);
			} else if (url.indexOf("awjkapp:NewQD") >= 0) {
				// 新建档案 awjkapp:NewQD:<回调参数>
				String[] funArray = url.split(":");

				currentCallBack = MyGlobal.callBackUrl + funArray[2];

				Intent intent = new Intent();
				intent.putExtra("title", "新建立档案");
				intent.putExtra("operType", 1);
				intent.setClass(WebActivity.this, HealthRecordManagerActivity.class);

				startActivityForResult(intent, 0);
			} else if (url.indexOf("awjkapp:AddQd") >= 0) {
				// 追加档案 awjkapp:AddQd:<记录id>:<回调参数>
				String[] funArray = url.split(":");

				// Part 2 is the record id and part 3 the callback, for example recordID "42" and
				// callback callBackUrl + "cb".
				currentCallBack = MyGlobal.callBackUrl + funArray[3];

				String recordID = funArray[2];

				Intent intent = new Intent();
				intent.putExtra("title", "追加档案数据");
				intent.putExtra("operType", 2);
				intent.putExtra("recordID", recordID);
				intent.setClass(WebActivity.this, HealthRecordManagerActivity.class);

				startActivityForResult(intent, 0);
			} else if (url.indexOf("awjkapp:ChangQd") >= 0) {
				// 改健康档案 awjkapp:ChangQd:<档案id>:<回调参数>
				String[] funArray = url.split(":");

				currentCallBack = MyGlobal.callBackUrl + funArray[3];

				String qID = funArray[2];

				Intent intent = new Intent();
				intent.putExtra("title", "修改档案");
				intent.putExtra("operType", 3);
				intent.putExtra("qID", qID);
				intent.setClass(WebActivity.this, HealthRecordManagerActivity.class);

				startActivityForResult(intent, 0);
			} else if (url.indexOf("awjkapp:QuestionArchives") >= 0) {
				// 问诊awjkapp:QuestionArchives:<记录id>:<回调参数>
				String[] funArray = url.split(":");

				currentCallBack = MyGlobal.callBackUrl + funArray[3];

				String recordID = funArray[2];

				Intent intent = new Intent();
				intent.putExtra("title", "问诊");
				intent.putExtra("operType", 4);
				intent.putExtra("recordID", recordID);
				intent.setClass(WebActivity.this, HealthRecordManagerActivity.class);

				startActivityForResult(intent, 0);
			} else {
				// 切换userID
				if (url.indexOf("awjkapp:ChangeUser") >= 0) {
					// From now on, back from this screen returns to the caller with a result.
					isBackMy = true;

					// 更新用户awjkapp:ChangeUser:<成员id>:<成员名>:<回调参数>
					String[] funArray = url.split(":");
					// The URL is rewritten to the callback page and passed through the checks
					// below, so it normally ends up in view.loadUrl unless it contains AddUser or
					// ZoomPic.
					currentCallBack = MyGlobal.callBackUrl + funArray[4];

					url = currentCallBack;
					MyGlobal.currentMemberID = funArray[2];
				}

				// Finishes with SUCCESS_CREATE_NEW_RECORD, which a WebActivity caller would answer
				// by reloading its own callback.
				if (url.indexOf("awjkapp:AddUser") >= 0) {
					// 新建成员完成， 关闭web界面
					Intent intent = new Intent();
					setResult(SUCCESS_CREATE_NEW_RECORD, intent);
					finish();
				} else if (url.indexOf("awjkapp:ZoomPic") >= 0) {
					// 放大图片awjkapp:ZoomPic:<图片文件名>
					String[] funArray = url.split(":");

					String fileName = funArray[2];
					String picUrl = MyGlobal.getMyPicUrl + fileName;
					showPic(true, picUrl);
				} else {
					// Any URL without a command, or a rewritten ChangeUser callback, is loaded
					// here in the same WebView.
					view.loadUrl(url);
				}
			}
			return true;
		}
	}

}
