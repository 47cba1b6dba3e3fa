/*
 * Builds the personal page. When MyGlobal.lu is null it shows only a login button; otherwise it
 * shows the current family member's name, photo and level, plus a fixed list of service entries.
 * Member state lives in shared MyGlobal fields (arrayMember, currentMemberPosition,
 * currentMemberID), which this screen both reads and writes. Tapping the member name opens a
 * picker built from those members plus an add entry. Adding a member, updating user data and
 * logging out each run a ServerConnection task, whose result step rebuilds the picker or resets
 * the screen.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.hisun.phone.core.voice.CCPCall;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.exception.MyException;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.tools.MyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class MyActivity extends PublicActivity {
    /**
     * Result code that onActivityResult treats as a member having been added; the value matters
     * only among result codes, not among the OPER_ codes.
     */
    public static final int SUCCESS_ADD_USER = 0x0b;
    public static final String ADD_NEW_MEMBER = "新增用户";

    /**
     * Operation codes stored under "operType" in each list row and switched on in LvOperListener;
     * they only need to differ from one another.
     */
    public static final int OPER_MSG_CENTERs = 0x10;
    public static final int OPER_MSG = 0x0b;
    public static final int OPER_RECORD = 0x0c;
    public static final int OPER_COLLECTION = 0x0d;
    public static final int OPER_VIDEO = 0x0f;
    public static final int OPER_REFER = 0x0e;
    public static final int OPER_DEVICE = 0x13;
    public static final int OPER_SET = 0x11;
    public static final int OPER_ABOUT_US = 0x14;
    public static final int OPER_EXPERT = 0x12;
    /**
     * Backing rows for the service list: each map holds "operType" (an OPER_ code) and "tv" (the
     * label). It is filled once, so a row index equals the clicked list position.
     */
    private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter saMyOper;

    /**
     * Result code that triggers a fresh member download from the server.
     */
    public static final int UPDATE_USER_MSG = 0x0a;
    public static final int OPER_SHARE = 0x15;

    private TextView tvUsername, tvMemberName, tvLogout;
    private ListView lvMyOper;
    private ImageView ivUserPhoto, ivLevel;

    private Button buttonToLogin;

    /**
     * 会员切换
     */
    private String[] members;

    /**
     * Index pre-checked in the member picker; it is updated when a member is chosen, so it matches
     * positions in members.
     */
    private int currentS = 0;

    private RelativeLayout rlMyMsg, rlMyOper;

    /**
     * Views and click handlers are wired before init(), which toggles rlMyMsg, rlMyOper,
     * buttonToLogin and tvLogout.
     */
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my);
	setTitle(getString(R.string.m_my));

	buttonBack.setVisibility(View.INVISIBLE);

	lvMyOper = (ListView) findViewById(R.id.lvMyOper);
	lvMyOper.setOnItemClickListener(new LvOperListener());

	rlMyMsg = (RelativeLayout) findViewById(R.id.rlMyMsg);
	rlMyOper = (RelativeLayout) findViewById(R.id.rlMyOper);

	buttonToLogin = (Button) findViewById(R.id.buttonToLogin);
	buttonToLogin.setOnClickListener(this);

	ivUserPhoto = (ImageView) findViewById(R.id.ivUserPhoto);
	ivLevel = (ImageView) findViewById(R.id.ivLevel);

	tvUsername = (TextView) findViewById(R.id.tvUsername);
	tvMemberName = (TextView) findViewById(R.id.tvMemberName);
	tvMemberName.setOnClickListener(this);

	tvLogout = (TextView) findViewById(R.id.tvLogout);
	tvLogout.setOnClickListener(this);
	init();
    }

    /**
     * Re-run after login and after logout, so the layout follows the current login state.
     */
    private void init() {
	// The service list is built even for a signed-out user, though its container stays hidden
	// until login.
	initLvData();

	if (MyGlobal.lu == null) {
		rlMyMsg.setVisibility(View.GONE);
		rlMyOper.setVisibility(View.GONE);
		buttonToLogin.setVisibility(View.VISIBLE);
		tvLogout.setVisibility(View.GONE);
		Toast.makeText(this, "需要登录后才能查看个人信息", Toast.LENGTH_SHORT).show();
	} else {
	    rlMyMsg.setVisibility(View.VISIBLE);
	    rlMyOper.setVisibility(View.VISIBLE);
	    buttonToLogin.setVisibility(View.GONE);

	    initMenber();

	    tvLogout.setVisibility(View.VISIBLE);

	    tvUsername.setText(MyGlobal.lu.getNikeName());
	    // Null keeps MyGlobal.currentMemberPosition as it is, so the member chosen earlier stays
	    // shown.
	    initUserMsg(null);
	}
    }

    /**
     * Shows the member at MyGlobal.currentMemberPosition. A non-empty memberID first moves that
     * position to the member with that ID; if none matches, the old position is kept.
     */
    private void initUserMsg(String memberID) {
	tvLogout.setVisibility(View.VISIBLE);
	// 按成员ID定位当前成员
	if (memberID != null && memberID.length() > 0) {
	    int size = MyGlobal.arrayMember.size();
	    for (int i = 0; i < size; i++) {
		if (memberID.equals(MyGlobal.arrayMember.get(i).getId())) {
		    MyGlobal.currentMemberPosition = i;
		    break;
		}
	    }
	}

	// arrayMember must have an entry at currentMemberPosition, otherwise get fails.
	Member m = MyGlobal.arrayMember.get(MyGlobal.currentMemberPosition);
	tvMemberName.setText(m.getName());
	
	// 读取头像
	String imageUrl = m.getPhoto();
	// The member shown before may have had a photo; this one starts from the placeholder.
	ivUserPhoto.setImageDrawable(null);
	ivUserPhoto.setBackgroundResource(R.drawable.user_photo);

	if (imageUrl != null) {
	    // A non-null return is set as the background at once; with null the placeholder stays for
	    // now, and the ImageCallBackImpl bound to ivUserPhoto is what the loader holds.
	    Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivUserPhoto));
	    if (cachedImage != null) {
		ivUserPhoto.setBackgroundDrawable(null);
		ivUserPhoto.setBackgroundDrawable(cachedImage);
	    }
	}

	// 读取用户等级
	int level = Integer.valueOf(MyGlobal.lu.getLevel());
	// The level comes from MyGlobal.lu, the account, not the selected member, so switching members
	// redraws the same badge through setLevelId.
	setLevelId(ivLevel, level);

    }

    /**
     * Picker entries are the member names in arrayMember order, followed by ADD_NEW_MEMBER, so an
     * index below size is also an arrayMember index. Example: members A and B give [A, B, 新增用户],
     * and choosing index 2 opens the add page.
     */
    private void initMenber() {
	int size = MyGlobal.arrayMember.size();
	members = new String[size + 1];
	for (int i = 0; i < size; i++) {
	     Member m= MyGlobal.arrayMember.get(i);
	     members[i] = m.getName();
	}
	members[size] = ADD_NEW_MEMBER;
    }

    /**
     * 初始化我的服务列表数据
     */
    private void initLvData() {
	// Guard so that repeated init() calls neither append the entries again nor replace the
	// adapter.
	if (myOper.size() <= 0) {
	    HashMap<String, Object> hm;
	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_MSG);
	    hm.put("tv", getString(R.string.m_account));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_RECORD);
	    hm.put("tv", getString(R.string.m_health));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_DEVICE);
	    hm.put("tv", getString(R.string.m_device));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_EXPERT);
	    hm.put("tv", getString(R.string.m_expert));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_COLLECTION);
	    hm.put("tv", getString(R.string.m_collection));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_REFER);
	    hm.put("tv", getString(R.string.m_refer));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_VIDEO);
	    hm.put("tv", getString(R.string.m_video));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_SET);
	    hm.put("tv", getString(R.string.m_set));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_ABOUT_US);
	    hm.put("tv", getString(R.string.m_about_us));
	    myOper.add(hm);
	    
	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_SHARE);
	    hm.put("tv", getString(R.string.m_share));
	    myOper.add(hm);

	    hm = new HashMap<String, Object>();
	    hm.put("operType", OPER_MSG_CENTERs);
	    hm.put("tv", getString(R.string.m_msg));
	    myOper.add(hm);

	    // The adapter binds "iv" to ivPic and "tv" to tvContent; its rows are the same map objects
	    // that LvOperListener reads operType from.
	    saMyOper = new SimpleAdapter(this, myOper, R.layout.listview_content_my, new String[] { "iv", "tv" },
		    new int[] { R.id.ivPic, R.id.tvContent });
	    lvMyOper.setAdapter(saMyOper);
	}

    }
    /**
     * Opens the share panel with a fixed title and text. The title, content and site all link to
     * MyGlobal.shareURL, and MyGlobal.sharePic is used as the image; ShareSDK.initSDK runs first
     * on every call.
     */
    private void showShare() { 
    	ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); 
		
		// 分享标题
		oks.setTitle("名医问诊：慢病患者的“私人医生”");
		// 标题的网络链接
		oks.setTitleUrl(MyGlobal.shareURL );
		// 分享文本
		oks.setText("名医问诊");
		oks.setImageUrl(MyGlobal.sharePic);
		oks.setUrl(MyGlobal.shareURL);
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(MyGlobal.shareURL);
		
		// 启动分享GUI
	   	oks.show(this);
 } 
    
    /**
     * Like showShare, but with no common image, with comment text, and with a callback that
     * rewrites the parameters per platform just before that platform shares.
     */
    private void onekeyShare() {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 oks.disableSSOWhenAuthorize();		 
		// 分享标题
		oks.setTitle("名医问诊：慢病患者的“私人医生”");
		oks.setTitleUrl(MyGlobal.shareURL);
		// 分享文本
		oks.setText("名医问诊");
		oks.setUrl(MyGlobal.shareURL);
		// 对这条分享的评论
		oks.setComment("名医问诊：慢病患者的“私人医生”");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl(MyGlobal.shareURL);
 		
 		//自定义不同平台内容显示
 		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() { 
 			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		 		//分享微信的参数
				if("Wechat".equals(platform.getName())) {
					// For Wechat the title, text and extra info are set again, the share type is
					// set to 7, and the image from MyGlobal.sharePic is added.
					paramsToShare.setTitle("名医问诊：慢病患者的“私人医生”");
					paramsToShare.setText("名医问诊");
				
					paramsToShare.setShareType(7);
					paramsToShare.setExtInfo("名医问诊：慢病患者的“私人医生”");
					paramsToShare.setImageUrl(MyGlobal.sharePic);
				}
				//分享新浪微博的参数
				if("SinaWeibo".equals(platform.getName())) {
					// For SinaWeibo, text over 20 characters only triggers a toast; the parameters
					// are left as they are and sharing goes on.
					String text = paramsToShare.getText();
					if(text.length()>20){
						Toast.makeText(MyActivity.this, "分享长度不能超过20个字", Toast.LENGTH_SHORT).show();
					}
				}
				 if("QQ".equals(platform.getName())) {
					}
			} 
 		});
		 
		// 启动分享GUI
		 oks.show(this);
   }

    /**
     * Login uses request code 11, which onActivityResult answers by calling init(). The
     * back-button case returns before super.onClick; every other id is passed on to it.
     */
    public void onClick(View v) {
	Intent intent = new Intent();
	switch (v.getId()) {
	case R.id.buttonToLogin:
	    intent.setClass(this, LoginActivity.class);
	    startActivityForResult(intent, 11);
	    break;
	case R.id.tvMemberName:
	    // members stays null until a logged-in init() has run initMenber.
	    if (members != null && members.length > 0) {
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择家庭成员").setSingleChoiceItems(
			members, currentS, new RecallTypesRadioOnClick()).create();
		ad.show();
	    } else {
		Toast.makeText(this, "无法获取家庭成员数据", Toast.LENGTH_LONG).show();
	    }
	    break;
	case R.id.buttonBack:
	    return;
	case R.id.tvLogout:
	    logout();
	    break;
	default:
	    break;
	}
	super.onClick(v);
    }

    /**
     * Asks for confirmation first; only the positive button starts ServerConnection(1), which
     * calls the server logout and, on success, logoutBack.
     */
    private void logout() {
	AlertDialog dialog1 = new AlertDialog.Builder(this).create();
	dialog1.setTitle("你确定要注销吗？");
	dialog1.setButton("确定", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		new ServerConnection(1).execute();
	    }
	});
	dialog1.setButton2("取消", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	    }
	});
	dialog1.show();
    }

    /**
     * Request code 11 is the login screen, so init() re-reads MyGlobal.lu whatever the result. For
     * other requests the result code decides: both UPDATE_USER_MSG and SUCCESS_ADD_USER reload
     * members with ServerConnection(2).
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 11) {
	    init();
	} else {

	    switch (resultCode) {
	    case UPDATE_USER_MSG:
		new ServerConnection(2).execute();
		break;
	    case SUCCESS_ADD_USER:
		Toast.makeText(this, "成功添加成员", Toast.LENGTH_LONG).show();
		// 需要从服务器更新会员资料
		new ServerConnection(2).execute();
		break;

	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
    }

    /**
     * Runs after a successful server logout. It shuts down CCPCall, resets the member position,
     * redraws the screen and blanks the stored username, password and uid.
     */
    private void logoutBack() {
	CCPCall.shutdown();
	// The next account's member list may be shorter, so its view starts at the account itself.
	MyGlobal.currentMemberPosition = 0;

	// init() shows the signed-out layout only if MyGlobal.lu is already null; this method does not
	// assign it.
	init();
	MyUtil.save(this, "username", "");
	MyUtil.save(this, "password", "");
	MyUtil.save(this, "uid", "");
    }

    /**
     * 我的服务监听器
     */
    class LvOperListener implements AdapterView.OnItemClickListener {
	/**
	 * position indexes myOper directly because the adapter was built over that list. Codes without
	 * a case do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    int oper = (Integer) myOper.get(position).get("operType");
	    Intent intent = new Intent();
	    switch (oper) {
	    case OPER_MSG:
		// The target URL goes through MyGlobal.webUrl, written before WebActivity starts; the
		// intent carries only the title and, for some entries, visibility. Here the session is
		// appended to the account URL.
		MyGlobal.webUrl = MyGlobal.myUrl + MyGlobal.session;
		intent.putExtra("visibility", View.GONE);
		intent.putExtra("title", getString(R.string.m_account));
		intent.setClass(MyActivity.this, WebActivity.class);
		// Started with request code 0, which onActivityResult handles by result code, so a
		// returned UPDATE_USER_MSG reloads the members.
		startActivityForResult(intent, 0);
		break;
	    case OPER_RECORD: // 健康管理
		MyGlobal.webUrl = MyGlobal.healthManagerUrl;
		intent.putExtra("visibility", View.GONE);
		intent.putExtra("title", getString(R.string.m_health));
		intent.setClass(MyActivity.this, WebActivity.class);
		startActivity(intent);
		break;
	    case OPER_COLLECTION: // 我的收藏
		MyGlobal.webUrl = MyGlobal.myCollectionUrl;
		intent.putExtra("title", getString(R.string.m_collection));
		intent.setClass(MyActivity.this, WebActivity.class);
		startActivity(intent);
		break;
	    case OPER_REFER: // 我咨询
		intent.setClass(MyActivity.this, MyMsgActivity.class);
		startActivity(intent);
		break;
	    case OPER_VIDEO: // 我的视频
		intent.setClass(MyActivity.this, MyVideoActivity.class);
		startActivity(intent);
		break;
	    case OPER_SET: // 设置
		intent.setClass(MyActivity.this, SetActivity.class);
		startActivity(intent);
		break;
	    case OPER_EXPERT: // 名家
		intent.putExtra("title", getString(R.string.md_my_expert));
		intent.setClass(MyActivity.this, MyDoctorActivity.class);
		startActivity(intent);
		break;
	    case OPER_DEVICE: // 设备
		intent.setClass(MyActivity.this, DeviceListActivity.class);
		startActivity(intent);
		break;
	    case OPER_ABOUT_US: // 关于
		intent.setClass(MyActivity.this, AboutUsActivity.class);
		startActivity(intent);
		break;
		case OPER_SHARE:
			showShare();
			break;
		case OPER_MSG_CENTERs: // 消息中心
			intent.setClass(MyActivity.this, MsgCenterActivity.class);
			startActivity(intent);
			break;
	    }
	}
    }

    /**
     * 会员单选按钮监听器
     */
    class RecallTypesRadioOnClick implements DialogInterface.OnClickListener {
	/**
	 * which indexes members. The ADD_NEW_MEMBER entry opens the add page with request code 1, and
	 * a SUCCESS_ADD_USER result from it leads to a member reload.
	 */
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	    if (members[which].equals(ADD_NEW_MEMBER)) {
		// 添加新会员
		MyGlobal.webUrl = MyGlobal.addNewUserUrl + MyGlobal.session;
		Intent intent = new Intent();
		intent.putExtra("visibility", View.GONE);
		intent.putExtra("title", "添加用户");
		intent.setClass(MyActivity.this, WebActivity.class);
		startActivityForResult(intent, 1);
	    } else {
		// 切换家庭成员
		currentS = which;
		// Both position and ID are stored in MyGlobal: the position for initUserMsg now, and the
		// ID so that a later reload can find the same member again even if its position shifts.
		MyGlobal.currentMemberPosition = which;
		MyGlobal.currentMemberID = MyGlobal.arrayMember.get(which).getId();
		initUserMsg(null);
	    }
	}
    }

    /**
     * 服务器连接
     */
    class ServerConnection extends AsyncTask<Void, Void, String[]> {
	/**
	 * isError starts true and is cleared only after the server call returns. Any exception
	 * therefore leaves it true, with msg set to the exception message; msg keeps its default only
	 * if never set.
	 */
	private boolean isError = true;
	private String msg = "未知错误";
	/**
	 * 1 runs a logout and 2 reloads members; the same value picks the follow-up step in
	 * onPostExecute.
	 */
	private int flag = 1;

	public ServerConnection(int p) {
	    flag = p;
	}

	protected void onPreExecute() {
	    showWait(true);
	    super.onPreExecute();
	}

	/**
	 * Always returns null; the outcome travels through isError and msg instead of the result.
	 */
	protected String[] doInBackground(Void... params) {
	    try {

		switch (flag) {
		case 1:
		    MyGlobal.netService.logout(MyActivity.this);
		    break;
		case 2:
		    MyGlobal.netService.getMenber();
		    break;
		default:
		}
		isError = false;
	    } catch (IOException e) {
		isError = true;
		msg = e.getMessage();
		e.printStackTrace();
	    } catch (JSONException e) {
		isError = true;
		msg = e.getMessage();
		e.printStackTrace();
	    } catch (MyException e) {
		isError = true;
		msg = e.getMessage();
		e.printStackTrace();
	    } catch (Exception e) {
		isError = true;
		msg = e.getMessage();
		e.printStackTrace();
	    }
	    return null;
	}

	protected void onPostExecute(String[] result) {
	    // The wait indicator is hidden before either branch, so it also clears on failure.
	    showWait(false);
	    if (isError) {
		Toast.makeText(MyActivity.this, msg, Toast.LENGTH_SHORT).show();
	    } else {
		switch (flag) {
		case 1:
		    logoutBack();
		    break;
		case 2:
		    // After a reload, the picker is rebuilt and initUserMsg looks up currentMemberID, so
		    // the same member stays selected; an ID that is no longer found keeps the old
		    // position.
		    initMenber();
		    initUserMsg(MyGlobal.currentMemberID);
		    break;
		default:
		}
		super.onPostExecute(result);
	    }
	}
    }

}
