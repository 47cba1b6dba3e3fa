/*
 * Shows a device's two buttons and lets the user assign a family member to each, then saves the
 * assignment or removes the device through the network service. It opens in one of two modes. With
 * a new device's ID, the left button starts out as the logged-in user and no delete is offered.
 * With a Device object, the current assignments are loaded from the server first. The button map
 * feeds initLvData, which draws the two list rows. Picks in the member dialog update those rows
 * and the leftSelect and rightSelect indexes, which toSave turns into member IDs. Every server
 * call goes through ServerConnection, chosen by its flag.
 */
package com.alralix.awjk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.entity.Device;
import com.alralix.awjk.entity.Member;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceBindBloodActivity extends PublicActivity {
	private ImageView ivDevicePic;
	private TextView tvDeviceName, tvDeviceSn, tvSave, tvTip;
	private RelativeLayout rlDevicePar,rlSuccessTip;
	private ListView lvDeviceButton;
	private Button bDel,bToLook;
	private SimpleAdapter adapter;
	/**
	 * Backing data for the two list rows, index 0 for left and 1 for right; each row maps "iv" to
	 * an icon and "tv" to the member name shown.
	 */
	private ArrayList<HashMap<String, Object>> myOper = new ArrayList<HashMap<String, Object>>();

	private Device device;
	private String[] members;
	/**
	 * Current assignment keyed by "leftButton" and "rightButton"; a missing key leaves that row's
	 * name empty.
	 */
	private Map<String, Member> button = new HashMap<String, Member>();
	/**
	 * Indexes into MyGlobal.arrayMember picked in the dialog, or -1 when that button was not
	 * changed on this screen.
	 */
	private int leftSelect = -1, rightSelect = -1;
	private String leftUserID = "", rightUserID = "", deviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bind_blood);
		setTitle("");
		rlDevicePar = (RelativeLayout) findViewById(R.id.rlDevicePar);
		ivDevicePic = (ImageView) findViewById(R.id.ivDevicePic);
		tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
		tvDeviceSn = (TextView) findViewById(R.id.tvDeviceSn);
		lvDeviceButton = (ListView) findViewById(R.id.lvDeviceButton);
		bDel = (Button) findViewById(R.id.bDel);
		tvSave = (TextView) findViewById(R.id.tvPublic);
		tvTip = (TextView) findViewById(R.id.tvTip);
		rlSuccessTip = (RelativeLayout) findViewById(R.id.rlSuccessTip);
		bToLook = (Button) findViewById(R.id.bToLook);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		device = (Device) intent.getSerializableExtra("device");
		deviceID = intent.getStringExtra("deviceID");
		// At least one of the two extras is needed; showSomeUI prefers deviceID when both are
		// present and it is non-empty.
		if (device==null && deviceID==null) {
			Toast.makeText(this, "无法获取设备信息", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		bDel.setOnClickListener(this);
		bToLook.setOnClickListener(this);
		lvDeviceButton.setOnItemClickListener(new LvListener());
		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.dbb_save);
		tvSave.setOnClickListener(this);
		showSomeUI();
		initLvData();
	}

	// 初始化设备部分和列表部分UI
	private void showSomeUI() {
		if (deviceID!=null && deviceID.length()>0) {//新添加的设备，左键默认绑定当前用户
			rlDevicePar.setVisibility(View.INVISIBLE);
			bDel.setVisibility(View.GONE);
			Member m = new Member();
			m.setId(MyGlobal.lu.getId());
			m.setName(MyGlobal.lu.getUsername());
			button.put("leftButton", m);
		}else {
			// In this mode deviceID is taken from the Device, so the later load and save calls
			// both read one field.
			deviceID = device.getId();
			initDevicePar();
			tvTip.setVisibility(View.GONE);
			showWait(true);
			// The list is first drawn from the empty map and redrawn when the loaded assignment
			// arrives.
			new ServerConnection(1).execute();
		}
	}

	private void initDevicePar() {
		tvDeviceName.setText(device.getModel() + device.getName());
		tvDeviceSn.setText(getString(R.string.device_sn) + device.getSn());
		if (device.getPicURL() != null) {
			String imageUrl = device.getPicURL();
			// A non-null return is shown at once; otherwise the image view is left to the callback
			// object passed here.
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl, new ImageCallBackImpl(ivDevicePic));
			if (cachedImage != null) {
				ivDevicePic.setImageDrawable(cachedImage);
			}
		}
	}

	private void initLvData() {
		myOper.clear();
		String username1 = "", username2 = "";
		if (button.get("leftButton") != null) {
			username1 = button.get("leftButton").getName();
		}
		if (button.get("rightButton") != null) {
			username2 = button.get("rightButton").getName();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("iv", R.drawable.bb_left);
		map.put("tv", username1);
		myOper.add(map);
		map = new HashMap<String, Object>();
		map.put("iv", R.drawable.bb_right);
		map.put("tv", username2);
		myOper.add(map);
		// A new adapter is built on each call, so the rows always match the freshly rebuilt
		// myOper.
		adapter = new SimpleAdapter(this, myOper, R.layout.lv_bind_blood, new String[] { "iv", "tv" },
				new int[] { R.id.ivPic, R.id.tvContent });
		lvDeviceButton.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initMenber() {
		int size = MyGlobal.arrayMember.size();
		// Names keep the order of MyGlobal.arrayMember, so a dialog index is also an index into
		// that list.
		members = new String[size];
		for (int i = 0; i < size; i++) {
			Member m = MyGlobal.arrayMember.get(i);
			members[i] = m.getName();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.bDel:
			delTip();
			break;
		case R.id.tvPublic:
			toSave();
			break;
		case R.id.bToLook:
			intent.putExtra("title", "健康数据上传");
			// The page address is passed through the shared MyGlobal.webUrl field, built from
			// pressUrl with the session appended, rather than through the intent.
			MyGlobal.webUrl=MyGlobal.pressUrl + MyGlobal.session;
			intent.setClass(DeviceBindBloodActivity.this, WebActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	public void delTip() {
		TextView textView = new TextView(this);
		textView.setText("你确定要删除该设备吗？");
		textView.setGravity(Gravity.CENTER);
		new AlertDialog.Builder(this).setTitle("删除提示").setView(textView)
				.setPositiveButton("删除", new TipListener()).setNegativeButton("取消", null).show();
	}

	private void toSave() {
		if (leftSelect == -1 && rightSelect == -1) {
			Toast.makeText(this, "没做任何更改", Toast.LENGTH_LONG).show();
		} else {
			if (leftSelect != -1) {
				// Only a changed button gets a new ID; an untouched one sends its previous value,
				// the empty string on a first save, so picking member 2 only for the right button
				// sends "" and arrayMember.get(2)'s ID.
				leftUserID = MyGlobal.arrayMember.get(leftSelect).getId();
			}
			if (rightSelect != -1) {
				rightUserID = MyGlobal.arrayMember.get(rightSelect).getId();
			}
			if (deviceID==null) {
				deviceID = device.getId();
			}
			showWait(true);
			new ServerConnection(3).execute();
		}
	}

	private void bindBack(){
		rlSuccessTip.setVisibility(View.VISIBLE);
		tvSave.setVisibility(View.GONE);
	}
	
	class LvListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no members cached, the tap only starts loading them, and the dialog appears on
			// the next tap.
			if (MyGlobal.arrayMember.size() == 0) {
				showWait(true);
				new ServerConnection(2).execute();
			} else {
				if (members == null) {
					// members is built only when first needed, and the dialog opens with the first
					// member preselected.
					initMenber();
				}
				AlertDialog ad = new AlertDialog.Builder(DeviceBindBloodActivity.this).setTitle("选择家庭成员")
						.setSingleChoiceItems(members, 0, new MyRadioOnClick(position)).create();
				ad.show();
			}
		}
	}

	class MyRadioOnClick implements DialogInterface.OnClickListener {
		/**
		 * Row position of the tapped button: 0 sets leftSelect, and any other value sets
		 * rightSelect.
		 */
		private int flag = 0;

		public MyRadioOnClick(int flag) {
			this.flag = flag;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String name = members[which];
			myOper.get(flag).put("tv", name);
			adapter.notifyDataSetChanged();
			if (flag == 0) {
				leftSelect = which;
			} else {
				rightSelect = which;
			}
		}
	}

	class TipListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showWait(true);
			new ServerConnection(4).execute();
		}
	}

	class ServerConnection extends AsyncTask<Void, Void, String[]> {
		private boolean isError = true;
		private String msg = "未知错误";
		private int flag = 1;

		public ServerConnection(int flag) {
			this.flag = flag;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				switch (flag) {
				case 1:
					// The whole button map is replaced from the background thread, and initLvData
					// reads it after the task ends.
					button = MyGlobal.netService.getDeviceButton(deviceID);
					break;
				case 2:
					MyGlobal.netService.getMenber();
					break;
				case 3:
					MyGlobal.netService.bindBloodButton(deviceID, leftUserID, rightUserID);
					break;
				case 4:
					// This uses the Device object, which exists in the mode where the delete
					// button is visible.
					MyGlobal.netService.unBindDevice(device.getId());
					break;
				default:
					break;
				}
				isError = false;
			} catch (Exception e) {
				isError = true;
				msg = e.getMessage();
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			showWait(false);
			if (isError) {
				Toast.makeText(DeviceBindBloodActivity.this, msg, Toast.LENGTH_LONG).show();
			} else {
				switch (flag) {
				case 1:
					initLvData();
					break;
				case 2:
					initMenber();
					break;
				case 3:
					bindBack();
					break;
				case 4:
					Toast.makeText(DeviceBindBloodActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
				super.onPostExecute(result);
			}
		}
	}

}
