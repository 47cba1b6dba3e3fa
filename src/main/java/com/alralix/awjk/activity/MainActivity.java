/*
 * Runs the home screen: a nine-item feature grid, a swipeable strip of tip pages that advances
 * every five seconds, and a square entry. On creation it starts the push service, builds the grid
 * and an empty pager, then a background task fetches tips and an update check. When that task
 * finishes, it fills viewList from MyGlobal.arrayTip and may open an update dialog, whose result
 * is handled in onActivityResult. Several grid items and the square go through checkLogin, which
 * reads MyGlobal.lu and offers a login dialog when it is null. Target web addresses travel through
 * MyGlobal.webUrl rather than inside the Intent.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alralix.awjk.entity.MyApp;
import com.alralix.awjk.entity.Tip;
import com.alralix.awjk.service.AsyncImageLoader;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;
import com.alralix.awjk.view.FlowIndicator;
import com.alralix.awjk.view.MyViewPager;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends PublicActivity implements
		android.view.View.OnClickListener {
	/**
	 * One map per grid cell, holding the operType code plus the "tv" label and "iv" drawable that
	 * the SimpleAdapter binds; grid positions index this list directly.
	 */
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
	private GridView gvMenu;
	private MyViewPager mViewPager;

	private MyViewPagerAdapter mViewPagerAdapter;
	/**
	 * Tip page views, one per entry of MyGlobal.arrayTip and in the same order; the pager adapter,
	 * the auto-advance handler and the page click listener all read this one list.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Index of the tip page shown. The handler steps and wraps it; swipes overwrite it.
	 */
	private int currentTip = 0;
	private RelativeLayout rlSquare;

	/**
	 * Auto-advance timer, created in onResume only when null and cancelled and cleared in onStop,
	 * so at most one is scheduled between those calls.
	 */
	private Timer mTimer;

	private static final int CHANGE_VP = 0;

	private FlowIndicator mIndicator;
	/**
	 * Update-check result; it starts as an empty MyApp until the background task replaces it, and
	 * checkUpdateBack and onActivityResult read it.
	 */
	private MyApp ma = new MyApp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化个推 需要放在对于 PublicService 类别的初始化之后
		PushManager.getInstance().initialize(this.getApplicationContext());

		// init must run after setContentView because it looks up views from activity_main.
		init();

		// 直接登录
		autoToLogin(this, null);
	}

	/**
	 * 初始化
	 */
	public void init() {

		rlSquare = (RelativeLayout) findViewById(R.id.rlSquare);
		rlSquare.setOnClickListener(this);

		gvMenu = (GridView) findViewById(R.id.gvMenu);
		gvMenu.setOnItemClickListener(new MyOnItemClickListener());
		// 初始化GridView
		initGridView();

		mIndicator = (FlowIndicator) findViewById(R.id.mIndicator);
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);

		mViewPagerAdapter = new MyViewPagerAdapter(viewList);
		mViewPager.setAdapter(mViewPagerAdapter);
		// Swipes move the indicator and overwrite currentTip, so the next timer tick advances from
		// the page the user chose.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				mIndicator.setSeletion(index);
				currentTip = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 获取tip图片
		new ServerConnection(1).execute();
	}

	/**
	 * 初始化GridView
	 */
	private void initGridView() {
		// 初始化表格
		HashMap<String, Object> map = new HashMap<String, Object>();

		// operType is what the click listener switches on, so a cell's destination follows its
		// code, not its position in the grid.
		map.put("operType", OPER_EXEPERT);
		map.put("tv", getString(R.string.main_menu_expert));
		map.put("iv", R.drawable.main_menu_expert);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_MY_MSG);
		map.put("tv", getString(R.string.main_menu_my_msg));
		map.put("iv", R.drawable.main_menu_msg);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_P_DOCTOR);
		map.put("tv", getString(R.string.main_menu_my_doctor));
		map.put("iv", R.drawable.main_menu_my_expert);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_UPLOAD);
		map.put("tv", getString(R.string.main_menu_upload));
		map.put("iv", R.drawable.main_menu_upload);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_RECORD);
		map.put("tv", getString(R.string.main_menu_record));
		map.put("iv", R.drawable.main_menu_record);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_HEALTH);
		map.put("tv", getString(R.string.main_menu_health));
		map.put("iv", R.drawable.main_menu_heath);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_HIGHT);
		map.put("tv", getString(R.string.main_menu_hight));
		map.put("iv", R.drawable.main_menu_hight);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_PILL);
		map.put("tv", getString(R.string.main_menu_pill));
		map.put("iv", R.drawable.main_menu_pill);
		myOper.add(map);

		map = new HashMap<String, Object>();
		map.put("operType", OPER_NURSE);
		map.put("tv", getString(R.string.main_menu_nurse));
		map.put("iv", R.drawable.main_menu_nurse);
		myOper.add(map);

		// The key and id arrays pair by index: "iv" fills ivPic and "tv" fills tvContent in each
		// gv_main_menu cell.
		SimpleAdapter saMyOper = new SimpleAdapter(this, myOper,
				R.layout.gv_main_menu, new String[] { "iv", "tv" }, new int[] {
						R.id.ivPic, R.id.tvContent });

		gvMenu.setAdapter(saMyOper);
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			// The grid adapter is built over myOper, so the clicked position reads the matching
			// map; for example, tapping the fourth cell reads index 3, whose code is OPER_UPLOAD.
			int operType = (Integer) myOper.get(index).get("operType");

			Intent intent = new Intent();
			switch (operType) {
			case OPER_EXEPERT:
				intent.setClass(MainActivity.this, DoctorSearchActivity.class);
				startActivity(intent);

				break;
			case OPER_MY_MSG:
				if (checkLogin(MyMsgActivity.class)) {
					intent.setClass(MainActivity.this, MyMsgActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_P_DOCTOR:
				if (checkLogin(FamilyDoctorCheckActivity.class)) {
					intent.setClass(MainActivity.this,
							FamilyDoctorCheckActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_UPLOAD:
				// Unlike the other guarded items, this one shows a toast instead of the login
				// dialog and stores no screen to return to.
				if (MyGlobal.lu == null) {
					Toast.makeText(MainActivity.this, "需要登录才能进行此操作",
							Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra("title", "健康数据");
					// The address is passed through MyGlobal.webUrl, not the Intent; here it is
					// pressUrl with the session appended.
					MyGlobal.webUrl = MyGlobal.pressUrl + MyGlobal.session;
					intent.setClass(MainActivity.this, WebActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_RECORD:
				intent.putExtra("title", "电子病历");
				intent.putExtra("visibility", View.GONE);
				// The intent and URL are stored in MyGlobal before checkLogin, so they are already
				// set when the login dialog is shown instead of the page.
				MyGlobal.intentLoginSuccess = intent;
				MyGlobal.webUrl = MyGlobal.healthManagerUrl;
				if (checkLogin(WebActivity.class)) {
					intent.setClass(MainActivity.this, WebActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_HEALTH:
				intent.putExtra("title", "健康风险评估");
				MyGlobal.intentLoginSuccess = intent;
				MyGlobal.webUrl = MyGlobal.evaluateUrl;
				if (checkLogin(WebActivity.class)) {
					intent.setClass(MainActivity.this, WebActivity.class);
					startActivity(intent);
				}
				break;
			case OPER_HIGHT:
				intent.setClass(MainActivity.this, HighAreaActivity.class);
				startActivity(intent);

				break;
			case OPER_PILL:
				MyGlobal.webUrl = MyGlobal.usePillUrl;
				intent.putExtra("title", "常用药指南");
				intent.setClass(MainActivity.this, WebActivity.class);
				startActivity(intent);
				break;
			case OPER_NURSE:
				// Opens the same search screen as OPER_EXEPERT, told apart only by a fromType
				// extra of 2.
				intent.putExtra("fromType", 2);
				intent.setClass(MainActivity.this, DoctorSearchActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Codes 11 to 19 stored under "operType"; each value selects one branch of the grid click
	 * listener.
	 */
	public static final int OPER_EXEPERT = 11;
	public static final int OPER_MY_MSG = 12;

	public static final int OPER_P_DOCTOR = 13;
	public static final int OPER_UPLOAD = 14;
	public static final int OPER_RECORD = 15;

	public static final int OPER_HEALTH = 16;
	public static final int OPER_HIGHT = 17;
	public static final int OPER_PILL = 18;
	public static final int OPER_NURSE = 19;

	@Override
	protected void onResume() {
		if (mTimer == null) {
			mTimer = new Timer(true);
			// The first tick comes after 5 seconds and then every 5 seconds; Timer(true) runs it
			// on a daemon thread.
			mTimer.schedule(new MyTask(), 5000, 5000);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		super.onStop();
	}

	/**
	 * Runs on the timer thread. It only posts, so the counter and the pager are changed on the
	 * main thread.
	 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = CHANGE_VP;
			msg.arg1 = currentTip;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 自动切换Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VP:
				// Wraps after the last page. Example: with six tips, after page 5 the counter
				// becomes 6 and resets to 0.
				currentTip++;
				// An empty viewList also lands here, so with no tips the counter stays at 0.
				if (currentTip >= viewList.size()) {
					currentTip = 0;
				}
				mViewPager.setCurrentItem(currentTip, false);
				break;
			}
		}
	};

	// ******************************************************当前ViewPager适配器
	class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * This is the same list object as viewList, so the handler's size check and this adapter's
		 * count agree.
		 */
		private List<View> myViewList;

		public MyViewPagerAdapter(List<View> mListViews) {
			myViewList = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position, since instantiateItem returns the list's own view as the page
			// key.
			container.removeView(myViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int tipIndex) {
			View view = myViewList.get(tipIndex);
			// Each call attaches a fresh click listener, replacing any earlier one on the same
			// view.
			container.addView(view, 0);
			
			// tipIndex also indexes MyGlobal.arrayTip, which relies on createTipView building one
			// view per tip in the same order.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards the arrayTip lookup: with no tips loaded, a tap does nothing.
					if (MyGlobal.arrayTip.size() != 0) {
						// The tip address is tipContentUrl, then the tip id, then "/SId/", then
						// the session.
						MyGlobal.webUrl = MyGlobal.tipContentUrl
								+ MyGlobal.arrayTip.get(tipIndex).getId()
								+ "/SId/" + MyGlobal.session;
						Intent intent = new Intent();
						intent.putExtra("title", "小贴士");
						intent.setClass(MainActivity.this, WebTipActivity.class);
						MainActivity.this.startActivity(intent);
					}
				}
			});

			return myViewList.get(tipIndex);
		}

		@Override
		public int getCount() {
			return myViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, matching what instantiateItem returns.
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlSquare:
			toSquare();
			break;
		default:
			break;
		}
		// super.onClick runs for every click, including after the square handler.
		super.onClick(v);
	}

	private void toSquare() {
		Intent intent = new Intent();
		if (checkLogin(SquareActivity.class)) {
			intent.setClass(MainActivity.this, SquareActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 判断是否登陆，未登录时提示登录，backActivity是登陆成功后需要打开的页面
	 */
	private boolean checkLogin(Class<?> backActivity) {
		// Returns true at once when MyGlobal.lu is set. Otherwise it returns false without waiting
		// for the dialog, so callers start nothing and only the confirm button leads on to login.
		boolean flag = true;

		if (MyGlobal.lu == null) {
			flag = false;

			final Class<?> backActivityCopy = backActivity;

			AlertDialog loginDialog = new AlertDialog.Builder(this).create();
			loginDialog.setTitle("你需要登录后才能继续操作，现在登录？");
			loginDialog.setButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The requested screen is stored in MyGlobal.backActivity before LoginActivity
					// starts.
					MyGlobal.backActivity = backActivityCopy;
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});
			loginDialog.setButton2("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			loginDialog.show();
		}
		return flag;
	}

	/**
	 * 创建Tip层
	 */
	private void createTipView() {

		LayoutInflater inflater = LayoutInflater.from(this);
		View tipView;

		// With no tips the existing pages are left as they are; otherwise every page is rebuilt
		// from the tip list.
		int size = MyGlobal.arrayTip.size();
		if (size != 0) {
			// Clearing the shared list first keeps pages from being appended twice when this runs
			// again, as it does after each image callback.
			viewList.clear();
			Tip t;
			for (int i = 0; i < size; i++) {
				t = MyGlobal.arrayTip.get(i);

				tipView = inflater.inflate(R.layout.view_tip, null);

				ImageView ivTipPic = (ImageView) tipView
						.findViewById(R.id.ivTipPic);

				// 下载图片
				if (t.getPicUrl() != null) {
					// 异步下载图片
					String imageUrl = t.getPicUrl();
					// A non-null return is shown at once as the image; the callback instead sets
					// the background and then rebuilds all pages.
					Drawable cachedImage = MyGlobal.asyncImageLoader
							.loadDrawable(imageUrl, new ImageCallBackImpl(
									ivTipPic));
					if (cachedImage != null) {
						ivTipPic.setImageDrawable(cachedImage);
					}
				}

				viewList.add(tipView);
			}

			// A new adapter over the same list is set so the pager drops its old page views and
			// instantiates the rebuilt ones.
			mViewPagerAdapter = new MyViewPagerAdapter(viewList);
			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPagerAdapter.notifyDataSetChanged();
		}

	}

	/*
	 * 用来下载小贴士图片
	 */
	class ImageCallBackImpl implements AsyncImageLoader.ImageCallback {
		private ImageView imageView;

		public ImageCallBackImpl(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Drawable imageDrawable) {
			// After this view's background is set, all tip pages are rebuilt, and each new view
			// calls loadDrawable again.
			imageView.setBackgroundDrawable(imageDrawable);
			createTipView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 10 is the update dialog started in checkUpdateBack; result code 10 opens
		// the download URL in a viewer.
		if (requestCode == 10) {
			if (resultCode == 10) {
				Uri uri = Uri.parse(ma.getDownloadURL());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			// Whatever the result, an update flag of "2" closes this activity.
			if (ma.getUpdateFlag().equals("2")) {
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void checkUpdateBack() {
		// Only a non-null new flag equal to "0" opens the update dialog, whose result comes back
		// to onActivityResult with code 10.
		if (ma.getNewFlag() != null) {
			if (ma.getNewFlag().equals("0")) { // 有新更新
				Intent intent = new Intent();
				intent.putExtra("title", "更新提示");
				intent.putExtra("content", ma.getUpdateContent());
				intent.setClass(this, PublicDialogActivity.class);
				startActivityForResult(intent, 10);
			}
		}
	}

	/**
	 * 服务器连接
	 */
	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts as an error and is cleared only after the whole switch completes, so any
		 * exception leaves it set, with msg holding that exception's message.
		 */
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;
		// 1.获取小贴士并检查更新

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Tips are fetched first, then ma is replaced by the update check for this app's
				// version code; onPostExecute reads both on the main thread.
				switch (flag) {
				case 1:
					// 查询TIP
					MyGlobal.netService.getTip(6);

					// 检查更新
					ma = MyGlobal.netService.checkSoft(MyUtil
							.getVersionCode(MainActivity.this));
					break;
				default:
					break;
				}
				isError = false;
			} catch (Exception e) {
				msg = e.getMessage();
				e.printStackTrace();
			}
			// The result is always null; the outcome is reported through isError and msg.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					// Tip pages are built before the update check, so they are in place before any
					// update dialog opens.
					createTipView();

					checkUpdateBack();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}

	}
}
