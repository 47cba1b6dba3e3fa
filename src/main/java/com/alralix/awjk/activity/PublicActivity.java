/*
 * Base activity that wires up the shared header, search box, wait overlay, full-screen picture
 * viewer and bottom tab bar of whatever layout a subclass inflates. It also offers helpers for
 * titles, list paging footers, upload image preparation, push-message parsing, video-call setup
 * and auto-login. Subclasses call setContentView, which looks up each optional view, skips any the
 * layout lacks, and then sets up search, tabs and the picture viewer in that order. Auto-login
 * follows a static path: autoToLogin decides from global state and saved credentials, AutoLogin
 * runs the network login off the main thread, and sendResult reports the outcome to the caller's
 * callback.
 */
package com.alralix.awjk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hisun.phone.core.voice.CCPCall;
import com.hisun.phone.core.voice.Device;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.impl.AutoLoginCallBack;
import com.alralix.awjk.service.PublicImageCallBackImpl;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;
import com.alralix.awjk.video.CCPHelper;
import com.alralix.awjk.view.ImageTouchView;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 类名：PublicActivity 描述：公共Activity
 */
public class PublicActivity extends Activity implements View.OnClickListener {
	private int layoutResID;
	// 头
	public Button buttonBack;
	private TextView tvHeaderCenterTitle;
	private RelativeLayout rlHeader, rlShowPic;
	private ImageTouchView ivShowPic;
	// 底部等待
	private RelativeLayout rlWait;
	// 搜索
	public EditText etSearch;
	public Button btnS;
	public ImageView ivDeleteText;
	// 底部菜单
	private RadioGroup rg;
	// 图片
	public String saveSDPath = "awjk/upload/";
	/**
	 * Size limit passed to ImgUtil.getZoomImage for every image that getUploadPic prepares.
	 */
	public int maxSize = 1920;
	private ViewTreeObserver viewTreeObserver;
	/** 状态栏高度 阀值 **/
	private int state_height;
	/** 屏幕宽高 **/
	private int window_width, window_height;
	/**
	 * Set by the initVideo callback once the CCP device exists, and null until then.
	 */
	private Device device;

	@Override
	public void setContentView(int layoutResID) {
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.setContentView(layoutResID);
		// Stored before initBottomMenu runs below, because that method switches on this id to
		// pre-select a tab.
		this.layoutResID = layoutResID;
		// 头部
		buttonBack = (Button) this.findViewById(R.id.buttonBack);
		// Every lookup here is null-checked because subclass layouts may omit the header, search
		// box, picture viewer or tab bar.
		if (buttonBack != null) {
			buttonBack.setOnClickListener(this);
		}
		rlHeader = (RelativeLayout) this.findViewById(R.id.rlMainHeader);
		rlShowPic = (RelativeLayout) this.findViewById(R.id.rlShowPic);
		// 图片
		ivShowPic = (ImageTouchView) this.findViewById(R.id.ivShowPic);
		if (rlShowPic != null) {
			rlShowPic.setOnClickListener(this);
		}
		// 加载内容
		tvHeaderCenterTitle = (TextView) this.findViewById(R.id.tvHeaderCenterTitle);
		rlWait = (RelativeLayout) this.findViewById(R.id.rlWait);
		// 搜索
		this.initSearch();
		// 底部菜单
		this.initBottomMenu();
		// 初始化显示图片
		this.initShowPic();
	}

	/**
	 * 是否隐藏头部
	 * 
	 * @param flag
	 */
	public void setHeaderVisibility(int flag) {
		// Requires the layout to contain rlMainHeader; flag is a View visibility constant such as
		// View.GONE.
		this.rlHeader.setVisibility(flag);
	}

	/**
	 * 设置等级
	 * 
	 * @param ivLevel
	 * @param level
	 */
	public static void setLevelId(ImageView ivLevel, int level) {
		// Level 0 leaves the view untouched; values 1 to 9 pick the matching drawable, and any
		// other non-zero value keeps the level1 default.
		if (level != 0) {
			int resID = R.drawable.level1;
			switch (level) {
			case 1:
				resID = R.drawable.level1;
				break;
			case 2:
				resID = R.drawable.level2;
				break;
			case 3:
				resID = R.drawable.level3;
				break;
			case 4:
				resID = R.drawable.level4;
				break;
			case 5:
				resID = R.drawable.level5;
				break;
			case 6:
				resID = R.drawable.level6;
				break;
			case 7:
				resID = R.drawable.level7;
				break;
			case 8:
				resID = R.drawable.level8;
				break;
			case 9:
				resID = R.drawable.level9;
				break;
			}
			ivLevel.setBackgroundResource(resID);
		}
	}

	/** 搜索 */
	private void initSearch() {
		ivDeleteText = (ImageView) this.findViewById(R.id.ivDeleteText);
		etSearch = (EditText) this.findViewById(R.id.etSearch);
		btnS = (Button) this.findViewById(R.id.btnS);
		// The clear button is wired only when the search field also exists, since its click
		// handler writes to etSearch.
		if (ivDeleteText != null && etSearch != null) {
			ivDeleteText.setOnClickListener(this);
		}
	}

	/**
	 * 初始化视频通话
	 */
	public boolean initVideo() {
		// Returns true only when CCP was already initialised; otherwise initialisation starts
		// asynchronously, false is returned at once, and the outcome is reported later through a
		// toast.
		boolean rst = false;
		if (CCPCall.isInitialized()) {
			rst = true;
		} else {
			CCPCall.init(this, new CCPCall.InitListener() {
				@Override
				public void onInitialized() {
					Toast.makeText(PublicActivity.this, "视频通话已准备就绪", Toast.LENGTH_LONG).show();
					CCPHelper.getInstance().createDevice();
					if (CCPHelper.getInstance().getDeviceHelper() != null) {
						device = CCPHelper.getInstance().getDeviceHelper();
						// On success the device is created and its codecs are set so that G729 is
						// enabled while iLBC and SILK8K are disabled.
						device.setCodecEnabled(Device.Codec.Codec_iLBC, false);
						device.setCodecEnabled(Device.Codec.Codec_SILK8K, false);
						device.setCodecEnabled(Device.Codec.Codec_G729, true);
					}
				}

				@Override
				public void onError(Exception error) {
					Toast.makeText(PublicActivity.this, "视频通话初始化失败" + error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		return rst;
	}

	/**
	 * 图片缩放移动
	 * 
	 */
	private void initShowPic() {
		if (ivShowPic != null) {
			ivShowPic.setOnClickListener(this);
			ivShowPic.setmActivity(this);
			// 获取屏幕宽高
			WindowManager windowManager = getWindowManager();
			// Full display size; the status bar height is subtracted later, after the first layout
			// pass.
			window_width = windowManager.getDefaultDisplay().getWidth();
			window_height = windowManager.getDefaultDisplay().getHeight();
			// 创建视图观察者监听屏幕高度
			viewTreeObserver = ivShowPic.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// A state_height of zero means the status bar has not been measured yet, so
					// the measurement runs only once even though the listener stays registered;
					// for example, a 1920-pixel-high screen whose visible frame starts at 75 gives
					// the viewer a height of 1845.
					if (state_height == 0) {
						// 获取状况栏高度
						Rect rect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						state_height = rect.top;
						ivShowPic.setScreen_H(window_height - state_height);
						ivShowPic.setScreen_W(window_width);
					}
				}
			});
		}
	}

	/**
	 * 解析推送消息
	 * 
	 * @param msg
	 * @return
	 */
	public static PushMsg getPushMsg(String msg) {
		PushMsg pm = new PushMsg();
		// 处理JSON数据
		JSONObject jo;
		try {
			// optString yields an empty string for a missing key; if the text is not valid JSON,
			// the exception is swallowed and the PushMsg comes back with no field set from the
			// message.
			jo = new JSONObject(msg);
			pm.setType(jo.optString("type"));
			pm.setMsgID(jo.optString("dialogue_id"));
			pm.setUserID(jo.optString("interlocutor"));
			pm.setMsg(jo.optString("msg"));
			pm.setQaType(jo.optString("qa_type"));
			pm.setDpType(jo.optString("dpType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pm;
	}

	/**
	 * 获得上传文件
	 * 
	 * @return
	 */
	public File[] getUploadPic() {
		MyUpload mu;
		String filePath, fileNamePre, imgPath;
		// Builds one scaled copy for each entry of the global upload list, named from its index, a
		// dot and MyUtil.getLastFileName of the source, so index 2 gives a name starting with
		// "2.".
		int max = MyGlobal.arrayUploadFile.size();
		File[] fs = new File[max];
		try {
			for (int i = 0; i < max; i++) {
				mu = MyGlobal.arrayUploadFile.get(i);
				filePath = mu.getFilePath();
				fileNamePre = i + "." + MyUtil.getLastFileName(new File(filePath));
				imgPath = ImgUtil.getZoomImage(maxSize, filePath, saveSDPath, fileNamePre);
				fs[i] = new File(imgPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fs;
	}

	// 数据量大于19的话，显示更多
	private void initListView(ListView lv, BaseAdapter ba, View moreView) {
		// 更多ListView操作
		if (lv.getFooterViewsCount() > 0) {
			// The more footer is removed whenever any footer is present, so it is never added
			// twice.
			lv.removeFooterView(moreView);
		}
		// The footer is re-added only when the adapter holds more than 19 rows: 20 rows show it
		// and 19 hide it.
		if (ba.getCount() > 19 && moreView != null) {
			lv.addFooterView(moreView);
		}
	}

	/**
	 * 显示数据
	 * 
	 * @param lv
	 * @param ba
	 * @param moreView
	 */
	public void showListViewData(ListView lv, BaseAdapter ba, View moreView) {
		this.initListView(lv, ba, moreView);
		// 列表数据
		if (lv.getAdapter() == null) {
			// The first call attaches the adapter; later calls only notify it, so a different
			// adapter passed later is not displayed.
			lv.setAdapter(ba);
		} else {
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * 显示数据
	 * 
	 * @param lv
	 * @param ba
	 * @param moreView
	 * @param flag
	 */
	public void showListViewData(ListView lv, BaseAdapter ba, View moreView, boolean flag) {
		this.initListView(lv, ba, moreView);
		// 列表数据
		if (lv.getAdapter() == null || flag) {
			// flag forces the adapter to be set again even when one is already attached, which
			// rebinds the list to ba.
			lv.setAdapter(ba);
		} else {
			ba.notifyDataSetChanged();
		}
	}

	/**
	 * 设置头部标题
	 * 
	 * @param title
	 * @return
	 */
	public boolean setTitle(String title) {
		// Returns false when the layout has no title view, so callers can tell whether the title
		// was applied.
		boolean rst = true;
		if (tvHeaderCenterTitle == null) {
			rst = false;
		} else {
			tvHeaderCenterTitle.setText(title);
		}
		return rst;
	}

	/**
	 * 是否显示等待
	 * 
	 * @param flag
	 */
	public void showWait(boolean flag) {
		if (rlWait != null) {
			if (flag) {
				// A clickable overlay consumes touches, so the views beneath it do not react while
				// waiting; the overlay is made non-clickable again when hidden.
				rlWait.setClickable(flag);
				rlWait.setVisibility(View.VISIBLE);
			} else {
				rlWait.setClickable(flag);
				rlWait.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 是否显示图片
	 * 
	 * @param flag
	 */
	public void showPic(boolean flag, String path) {
		if (rlShowPic != null) {
			if (flag) {
				// The wait overlay is shown before loading starts, and the callback receives
				// rlWait and the viewer together with the loaded drawable.
				showWait(true);
				rlShowPic.setVisibility(View.VISIBLE);
				if (path != null) {
					// 异步加载图片
					PublicImageCallBackImpl callBack = new PublicImageCallBackImpl(rlWait, ivShowPic);
					Drawable cacheImage = MyGlobal.asyncImageLoader.loadDrawable(path, callBack);
					// When loadDrawable returns a drawable immediately, the callback is invoked
					// directly with it.
					if (cacheImage != null) {
						callBack.imageLoaded(cacheImage);
					}
				}
			} else {
				rlShowPic.setVisibility(View.GONE);
				// Closing also clears the bitmap, so the viewer no longer holds the shown image.
				ivShowPic.setImageBitmap(null);
			}
		}
	}

	/**
	 * 初始化底部菜单
	 */
	private void initBottomMenu() {
		// The tab matching the current layout is checked before the listener is attached, so this
		// initial selection does not start an activity; other layouts keep the group's existing
		// selection.
		rg = (RadioGroup) this.findViewById(R.id.main_radio);
		// 底部菜单
		if (rg != null) {
			// 默认选中页面
			switch (this.layoutResID) {
			case R.layout.activity_main:
				rg.check(R.id.rbMenu1);
				break;
			case R.layout.activity_product:
				rg.check(R.id.rbMenu2);
				break;
			case R.layout.activity_my:
				rg.check(R.id.rbMenu3);
				break;
			case R.layout.activity_about_us:
				rg.check(R.id.rbMenu4);
				break;
			}
			// 底部菜单点击事件
			rg.setOnCheckedChangeListener(new RgListener());
		}
	}

	/**
	 * 类名：RgListener &nbsp;&nbsp;&nbsp;&nbsp;描述：单选事件
	 */
	class RgListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads the group's current selection rather than checkedId; an id outside the four
			// tabs leaves the intent without a target class.
			int radioButtonId = group.getCheckedRadioButtonId();
			Intent intent = new Intent();
			switch (radioButtonId) {
			case R.id.rbMenu1:
				intent.setClass(PublicActivity.this, MainActivity.class);
				break;
			case R.id.rbMenu2:
				intent.setClass(PublicActivity.this, ProductActivity.class);
				break;
			case R.id.rbMenu3:
				intent.setClass(PublicActivity.this, MyActivity.class);
				break;
			case R.id.rbMenu4:
				intent.setClass(PublicActivity.this, AboutUsActivity.class);
				break;
			}
			// Finishing after starting the new screen makes each tab switch replace the current
			// activity instead of stacking on top of it.
			PublicActivity.this.startActivity(intent);
			PublicActivity.this.finish();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			this.finish();
			break;
		case R.id.ivDeleteText:
			etSearch.setText("");
			break;
		// Tapping either the backdrop or the picture itself closes the viewer.
		case R.id.rlShowPic:
			this.showPic(false, null);
			break;
		case R.id.ivShowPic:
			this.showPic(false, null);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open picture viewer and consumes the key; otherwise default
			// handling applies.
			if (rlShowPic != null && rlShowPic.getVisibility() == View.VISIBLE) {
				this.showPic(false, null);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 自动登录
	 * 
	 * @param context
	 */
	public static void autoToLogin(Context context, AutoLoginCallBack acb) {
		// A user already held in MyGlobal.lu succeeds at once without any network call; otherwise
		// a login runs only when both username and password are non-empty or a uid is saved, and
		// in every other case the callback gets false.
		if (MyGlobal.lu != null) {
			sendResult(acb, true);
		} else {
			String username = MyUtil.getValue(context, "username");
			String password = MyUtil.getValue(context, "password");
			String uid = MyUtil.getValue(context, "uid");
			if ((username != null && username.length() > 0 && password != null && password.length() > 0) || (uid != null && uid.length() > 0)) {
				new AutoLogin(context, acb).execute();
			} else {
				sendResult(acb, false);
			}
		}
	}

	/**
	 * 发送执行结果
	 * 
	 * @param acb
	 * @param rst
	 */
	public static void sendResult(AutoLoginCallBack acb, boolean rst) {
		// A null callback is accepted, and nothing is reported to it.
		if (acb != null) {
			acb.loginResult(rst);
		}
	}

	/**
	 * 类名：AutoLogin &nbsp;&nbsp;&nbsp;&nbsp;描述：自动登录
	 */
	static class AutoLogin extends AsyncTask<Void, Void, String[]> {
		private Context context;
		/**
		 * Starts as true, so only a completed login and member fetch in doInBackground clears it.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private AutoLoginCallBack acb;

		public AutoLogin(Context context, AutoLoginCallBack acb) {
			this.context = context;
			this.acb = acb;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				String username = MyUtil.getValue(context, "username");
				String password = MyUtil.getValue(context, "password");
				String uid = MyUtil.getValue(context, "uid");
				// login runs before getMenber, and an exception from either one is kept as msg for
				// the toast.
				MyGlobal.netService.login(uid, username, password, context);
				// 获得当前的人员信息
				MyGlobal.netService.getMenber();
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// On failure the saved username, password and uid are cleared, so the next autoToLogin
			// reports false without trying again.
			if (isError) {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				// 清空账号密码
				MyUtil.save(context, "username", "");
				MyUtil.save(context, "password", "");
				MyUtil.save(context, "uid", "");
				sendResult(acb, false);
			} else {
				// The callback is notified before the VoIP and sub-account credentials are copied
				// from MyGlobal.lu into CCPHelper, so loginResult still sees the earlier CCPHelper
				// values.
				sendResult(acb, true);
				// 获取VoipID和Password
				CCPHelper.VOIP_ID = MyGlobal.lu.getVoipID();
				CCPHelper.VOIP_PSW = MyGlobal.lu.getVoipPass();
				// 获取主子账户SubID和SubPassword
				CCPHelper.SUB_ID = MyGlobal.lu.getSubID();
				CCPHelper.SUB_PWD = MyGlobal.lu.getSubPass();
				super.onPostExecute(result);
			}
		}
	}
}
