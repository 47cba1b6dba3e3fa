/*
 * Shows one conversation's message history and lets the user send text with attached photos or a
 * recorded voice clip. init reads chatType, msgID and doctorID from the launching intent.
 * ServerConnection then runs one of three network jobs: flag 1 loads a page, 2 sends text and
 * pictures, 3 sends the voice file. Its onPostExecute hands results to getChatMsgBack, sendMsgBack
 * or sendVoiceBack, which update arrayQP. The page counter, isReset and adapter are shared by
 * these callbacks, the pull-to-refresh listener and the push receiver, which reloads from page one
 * when a matching message arrives. While voice mode is on, recording is driven from onTouchEvent,
 * and mPollTask keeps the volume image current.
 */
package com.alralix.awjk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.adapter.MsgRecordAdapter;
import com.alralix.awjk.entity.MyUpload;
import com.alralix.awjk.entity.PushMsg;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.service.SoundMeter2;
import com.alralix.awjk.tools.ImgUtil;
import com.alralix.awjk.tools.MyGlobal;
import com.alralix.awjk.view.MyListView;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天界面
 */
public class ChatActivity extends UploadPhotoActivity {
	/**
	 * Static flag, set true in onStart and false in onDestroy.
	 */
	public static boolean isRun=false;
	//聊天状态
	public static final int CHAT_ONE=11;
	/**
	 * Square chats hide the picture button and the mode toggle (see initSquareView) and are sent
	 * to the server with type 2 instead of 1.
	 */
	public static final int CHAT_SQUARE=12;
	/**
	 * Passed to showListViewData: true for a full reload from updateMsgRecord, false after
	 * pull-to-refresh or after a send.
	 */
	public boolean isReset=false;
	public MyReceiver receiver = new MyReceiver();

	/**
	 * Older pages are inserted at the front and sent messages are appended at the end; the adapter
	 * is built over this same list.
	 */
	public ArrayList<Question> arrayQP = new ArrayList<Question>();

	
	public MyListView lvMsgList;
	
	private RelativeLayout rlUpPic;
	private Button bAddPic;
	//图片上传
	private LinearLayout llDelVoice;//删除语言
	private LinearLayout llShowState;//声音状态
	private LinearLayout llVoiceIng;//声音录音中
	private LinearLayout llVoiceLoading;//声音加载中
	private LinearLayout llVoiceShort;//声音录制时间太短
	
	//语音
	private ImageView volume;
	private SoundMeter2 mSensor;
	private EditText etMsg;

	/**
	 * Their difference is truncated to whole seconds to decide whether a clip is too short to
	 * send.
	 */
	private long startVoiceT, endVoiceT;
	/**
	 * True while the "too short" notice is shown; it stops the delayed 500 ms task from switching
	 * to the recording panel.
	 */
	private boolean isShosrt = false;
	/**
	 * True in voice input mode; onTouchEvent ignores recording gestures while it is false.
	 */
	private boolean btn_vocie = false;
	/**
	 * 1 means idle and 2 means recording; ACTION_DOWN starts a clip only at 1 and ACTION_UP
	 * finishes it only at 2, so stray events are ignored.
	 */
	private int flag = 1;
	/**
	 * Set only after the 500 ms delay, so move events cannot show the recording panel before
	 * recording has visibly started.
	 */
	private boolean canShow = false;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	/**
	 * Path relative to the external storage root; every recording reuses this one file, and the
	 * voice send reads it back.
	 */
	private String voiceName = "awjk/sound/sound.amr";
	
	private String sendMsg="";
	public String msgID="";
	public String doctorID="";
	public int chatType=0;
	private RelativeLayout mBottom;
	private TextView mBtnRcd;
	private Button mBtnSend;
	private ImageView chatting_mode_btn;
	/**
	 * Number of pages loaded so far; a load asks the server for page+1.
	 */
	public int page=0;
	
	/**
	 * After an older page is prepended, this holds the number of new messages so that setSelection
	 * keeps the previously first message in view.
	 */
	private int selectPosition=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_chat);
		 setTitle(getString(R.string.chat_title));
		 // Keeps the keyboard closed when the screen opens.
		 getWindow().setSoftInputMode(
		 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		IntentFilter i = new IntentFilter();
		// The receiver is unregistered in onDestroy; registering it before init keeps the pair
		// matched even when init finishes the activity.
		i.addAction("com.igexin.sdk.action.Qs2hg6mzn28PbfmCDUanI1");
		registerReceiver(receiver, i);
		init();
		// Reads chatType, so it must run after init.
		initSquareView();
	}
	private void initView() {
		lvMsgList = (MyListView) findViewById(R.id.lvChat);

		lvMsgList.setonRefreshListener(new MyRefreshListener());

		rlUpPic = (RelativeLayout) findViewById(R.id.rlUpPic);
		bAddPic = (Button) findViewById(R.id.bAddPic);
		
		bAddPic.setOnClickListener(this);

		llDelVoice = (LinearLayout) findViewById(R.id.llDelVoice);
		llShowState = (LinearLayout) findViewById(R.id.llShowState);
		
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
		mBtnSend.setOnClickListener(this);
		
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
		chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
		volume = (ImageView) findViewById(R.id.volume);
		llVoiceIng = (LinearLayout) findViewById(R.id.llVoiceIng);
		llVoiceLoading = (LinearLayout) findViewById(R.id.llVoiceLoading);
		llVoiceShort = (LinearLayout) findViewById(R.id.llVoiceShort);
		mSensor = new SoundMeter2();
		etMsg = (EditText) findViewById(R.id.et_sendmessage);
	
		gvSelectPic.setOnItemClickListener(new MyOnItemClickListener());
		
		chatting_mode_btn.setOnClickListener(new VTChangeListenner());
		mBtnRcd.setOnTouchListener(new MyOnTouchListener());}
	/**
	 * Clears the shared upload list first so photos picked for an earlier chat are not carried
	 * over. A chatType of 0, or an empty msgID and an empty doctorID together, closes the screen;
	 * otherwise the first page is loaded.
	 */
	private void init(){
		MyGlobal.arrayUploadFile.clear();
		Intent intent=getIntent();
		msgID=intent.getStringExtra("msgID");
		doctorID=intent.getStringExtra("doctorID");
		chatType=intent.getIntExtra("chatType", 0);
		if(chatType==0){
			Toast.makeText(this, "无法获取会话类型", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			// One ID is enough; for example, ChatMyActivity passes only msgID.
			if((msgID==null||msgID.length()==0)&&(doctorID==null||doctorID.length()==0)){
				Toast.makeText(this, "无法获取会话ID", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				showWait(true);
				new ServerConnection(1).execute();
			}
		}
	}
	private void initSquareView(){
		if(chatType==CHAT_SQUARE){
			bAddPic.setVisibility(View.GONE);
			chatting_mode_btn.setVisibility(View.GONE);
		}
	}

	public void onStart() {
		isRun = true;
		super.onStart();
	}

	public void onDestroy() {
		isRun = false;
		unregisterReceiver(receiver);
		// Stops any voice clip the adapter is still playing.
		if (adapter != null)
			adapter.stopVoice();
		super.onDestroy();
	}

	// 个推回调函数
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only action 10001 is handled; its byte payload is turned into a String with the
			// platform default charset and parsed by getPushMsg.
			Bundle bundle = intent.getExtras();
			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					String data = new String(payload);
					PushMsg pm = getPushMsg(data);
					if (pm.getType().equals("7")) {
						int tempType=0;
						if (pm.getQaType().equals("1"))
							tempType=CHAT_ONE;
						else if(pm.getQaType().equals("5"))
							tempType=CHAT_SQUARE;
						// A type "7" push with qaType "1" refreshes a one-to-one chat when it
						// comes from this doctorID or names this msgID; any other qaType leaves
						// tempType at 0 and nothing happens.
						if (tempType==CHAT_ONE && (pm.getUserID().equals(doctorID) || pm.getMsgID().equals(msgID))) {
							updateMsgRecord();
						}
						// Square pushes match on msgID alone.
						if (tempType==CHAT_SQUARE && pm.getMsgID().equals(msgID)) {
							updateMsgRecord();
						}
					}
				}

				break;
			}
		}
	}

	public MsgRecordAdapter adapter;
	
	/**
	 * Drops the adapter and resets page, so the next load fetches page 1 and getChatMsgBack
	 * replaces arrayQP instead of prepending; isReset marks the bind as a reset.
	 */
	private void updateMsgRecord() {
		isReset = true;
		adapter = null;
		page=0;
		new ServerConnection(1).execute();
	}

	//显示图片控件隐藏显示
	private void toShowPic() {
		// Toggles the photo panel. When the upload list is empty it is seeded with an add-picture
		// entry before the grid is built; sendMsg treats a size below 2 as "no photos".
		if (rlUpPic.getVisibility() == View.VISIBLE) {
			rlUpPic.setVisibility(View.GONE);
		} else {
			rlUpPic.setVisibility(View.VISIBLE);
			int size=MyGlobal.arrayUploadFile.size();
			if(size==0){
				MyUpload mu=new MyUpload();
				mu.setAddPic(true);
				MyGlobal.arrayUploadFile.add(mu);
				initGridView();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendMsg();
			break;
		case R.id.bAddPic:
			toShowPic();
			break;
		default:
			break;
		}
		// Runs the parent's click handling as well, after this screen's own ids.
		super.onClick(v);
	}

	/**
	 * Also clears canShow so later move events cannot bring the recording panel back.
	 */
	private void voiceEndUI() {
		llShowState.setVisibility(View.GONE);
		llVoiceIng.setVisibility(View.GONE);
		llDelVoice.setVisibility(View.GONE);
		llVoiceLoading.setVisibility(View.GONE);
		llVoiceShort.setVisibility(View.GONE);
		canShow = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The clip is written under external storage, so without it no gesture is handled.
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
			return false;
		}
		int btn_rc_Y = 0;
		int btn_rc_X = 0;
		int del_Y = 0;
		if (btn_vocie) {
			System.out.println("1");
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			btn_rc_Y = location[1];
			btn_rc_X = location[0];
			del_Y = btn_rc_Y - 60;

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
					return false;
				}
				System.out.println("2");
				// The press counts only when it falls below and right of the button's top-left
				// corner.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {// 判断手势按下的位置是否是语音录制按钮的范围内
					System.out.println("3");
					llShowState.setVisibility(View.VISIBLE);
					llVoiceLoading.setVisibility(View.VISIBLE);
					// The loading panel shows first, and after 500 ms the recording panel replaces
					// it unless the clip was already judged too short.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								llVoiceLoading.setVisibility(View.GONE);
								llVoiceIng.setVisibility(View.VISIBLE);
								canShow = true;
							}
						}
					}, 500);
					startVoiceT = System.currentTimeMillis();
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {// 松开手势时执行录制完成

				mBtnRcd.setText(R.string.chat_voice1);
				mBtnRcd.setBackgroundResource(R.drawable.chat_n);
				voiceEndUI();
				System.out.println("4");
				// Release above the cancel line stops recording and deletes the file, so nothing
				// is sent.
				if (event.getY() <= del_Y) {
					stop();
					flag = 1;
					File file = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ voiceName);
					if (file.exists())
						file.delete();

				} else {
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					// Integer seconds: 900 ms gives 0, which is too short, and 1500 ms gives 1,
					// which is sent.
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					if (time < 1) {
						isShosrt = true;
						llShowState.setVisibility(View.VISIBLE);
						llVoiceLoading.setVisibility(View.GONE);
						llVoiceShort.setVisibility(View.VISIBLE);
						// The recorder keeps running for 300 ms while the notice shows, then it is
						// stopped and the panels are cleared; returning here skips sendVoice.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								stop();
								voiceEndUI();
								isShosrt = false;
							}
						}, 300);
						return false;
					}
					stop();
					sendVoice();

				}
			}
			// While recording, dragging above the cancel line swaps in the delete panel; dragging
			// back shows the recording panel again once canShow is set.
			if (event.getY() <= del_Y && flag == 2) {
				llVoiceIng.setVisibility(View.GONE);
				llDelVoice.setVisibility(View.VISIBLE);
			} else if (canShow) {
				llVoiceIng.setVisibility(View.VISIBLE);
				llDelVoice.setVisibility(View.GONE);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts writing to the given path and schedules the first amplitude read.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		// Removing both callbacks ends the self-rescheduling poll loop before the recorder stops;
		// the volume image is then reset to its lowest level.
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude and reposts itself every POLL_INTERVAL until stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	// 发送文本
	private void sendMsg() {
		sendMsg = etMsg.getText().toString().trim();
		int size=MyGlobal.arrayUploadFile.size();
		// Size below 2 means the list holds at most the add-picture entry; for example, empty text
		// with only that entry shows a toast and sends nothing.
		if (size<2&&(sendMsg == null || sendMsg.length() == 0) ) {
			Toast.makeText(this, "无内容可发送", Toast.LENGTH_SHORT).show();
		} else {
			showWait(true);
			new ServerConnection(2).execute();
		}
	}

	// 发送语音
	private void sendVoice() {

		showWait(true);
		new ServerConnection(3).execute();
	}

	private void updateDisplay(double signalEMA) {

		// The amplitude is truncated to an int and each pair of values maps to one image; for
		// example, 5.8 becomes 5 and shows amp3, and 12 or more falls to amp7.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
	
	
	//选择图片回调函数
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 from a launched screen triggers a full reload; every result is still
		// passed to the parent.
		if(resultCode==11){
			showWait(true);
			updateMsgRecord();
		}
		super.onActivityResult(requestCode, resultCode, data);
	   }
	//ListView初始化
	private void showData(boolean select){
    	// Built once per reload; updateMsgRecord nulls it so that the next load builds a fresh
    	// adapter over arrayQP.
    	if(adapter==null){
    		adapter = new MsgRecordAdapter(lvMsgList.getContext(), this,this,arrayQP);
    	}
    	showListViewData(lvMsgList,adapter,null,isReset);
    	// Only prepended older pages pass true, so sends and first loads do not jump the list.
    	if(select){
		lvMsgList.setSelection(selectPosition);
    	}
    }
	
	class MyRefreshListener implements MyListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Loads the next older page and keeps the existing rows.
			isReset = false;
			new ServerConnection(1).execute();
		}
	}
	//获取聊天信息回调函数
	private void getChatMsgBack(ArrayList<Question> msgs){
		// page is advanced before the test, so the first load after a reset (page 0) replaces the
		// list. Later pages are prepended; for example, 20 shown plus 15 older gives
		// selectPosition 15.
		page++;
		if(page==1){
			arrayQP.clear();
			arrayQP.addAll(msgs);
			showData(false);
		}else{
			int oldSize=arrayQP.size();
			arrayQP.addAll(0, msgs);
			int newSize=arrayQP.size();
			selectPosition=newSize-oldSize;
			showData(true);
		}
	}
	//发送文本信息回调函数
	private void sendMsgBack(ArrayList<Question> msgs){
		// Resets the input and the upload list back to just the add-picture entry, rebuilds the
		// grid, then appends the returned messages.
		etMsg.setText("");
		MyGlobal.arrayUploadFile.clear();
		MyUpload mu=new MyUpload();
		mu.setAddPic(true);
		MyGlobal.arrayUploadFile.add(mu);
		initGridView();
		sendVoiceBack( msgs);
	}
	//发送语音回调函数
	private void sendVoiceBack(ArrayList<Question> msgs){
		// Appends the messages returned by the server and rebinds without moving the selection.
		arrayQP.addAll(msgs);
		showData(false);
	}

	/**
	 * 相机选择
	 * 
	 *
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only the add-picture entry reacts. size counts that entry too, and picking is
			// refused once size exceeds maxPic.
			MyUpload mu=MyGlobal.arrayUploadFile.get(position);
			int size=MyGlobal.arrayUploadFile.size();
			if(mu.isAddPic()){
				if(size>maxPic){
					Toast.makeText(ChatActivity.this, "图片张数过多", Toast.LENGTH_SHORT).show();
				}else{
					toGetPhoto();
				}
			}
		}
	}

	/**
	 * 点击语音时候变换一下颜色
	 * 
	 *
	 */
	class MyOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only restyles the button as pressed; returning false leaves the event unconsumed by
			// this listener.
			mBtnRcd.setText(R.string.chat_voice2);
			mBtnRcd.setBackgroundResource(R.drawable.chat_p);
			return false;
		}

	}

	/**
	 * 下方切换语音/文字输入模式
	 * 
	 *
	 */
	class VTChangeListenner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Switches between the text bar and the hold-to-talk button; entering voice mode also
			// hides the photo panel.
			if (btn_vocie) {
				mBtnRcd.setVisibility(View.GONE);
				mBottom.setVisibility(View.VISIBLE);
				btn_vocie = false;
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_msg_btn);
			} else {
				mBtnRcd.setVisibility(View.VISIBLE);
				mBottom.setVisibility(View.GONE);
				rlUpPic.setVisibility(View.GONE);
				chatting_mode_btn
						.setImageResource(R.drawable.chatting_setmode_voice_btn);
				btn_vocie = true;
			}
		}

	}
	
	//服务器连接
class ServerConnection extends AsyncTask<Void, Void, String[]> {
	/**
	 * Starts true and is cleared only when the chosen network call returns without throwing.
	 */
	private boolean isError = true;
	private String msg = "未知错误";
	private int flag=1;
	/**
	 * Set from chatType when the task is built, so it follows the screen's chat kind at that
	 * moment.
	 */
	private int type=1;//1：一对一非广场 2：广场类型
	private ArrayList<Question> msgs;
	/**
	 * The page count this load started from. A full reload may reset the screen's page before
	 * an earlier load returns; the result is placed by the count it was asked with.
	 */
	private int page=ChatActivity.this.page;
	public ServerConnection(int flag) {
		this.flag = flag;
		if(chatType==CHAT_SQUARE){
			type=2;
		}
	}

	@Override
	protected String[] doInBackground(Void... params) {
		try {
			switch(flag){//1：获取聊天信息 2：聊天发送 3语音发送
				case 1:
					// Asks for the page after the count captured when this task was built.
					msgs=MyGlobal.netService.getChatMsg(chatType,msgID,doctorID, page+1);
					break;
				case 2://发送文字
					// One entry in the upload list is the add-picture entry, so the array is one
					// shorter; for example, 3 entries give 2 files.
					int size=MyGlobal.arrayUploadFile.size()-1;
					if(size<0)size=0;
					File files[]=new File[size];
					for(int i=0;i<size;i++){
						MyUpload mu=MyGlobal.arrayUploadFile.get(i);
						if(!mu.isAddPic()){
							String filePath=mu.getFilePath();
							// Each photo is sent as the file returned by ImgUtil.scal for its path
							// rather than the path itself.
							File newFile=ImgUtil.scal(filePath);
							files[i]=newFile;
						}
					}
					msgs=MyGlobal.netService.sendChatMsg(type,msgID,doctorID,sendMsg,files,null);
					break;
				case 3://发送语音
					// The same file the recording wrote to.
					File voice=new File(Environment.getExternalStorageDirectory() + "/"
							+ voiceName);
					msgs=MyGlobal.netService.sendChatMsg(type,msgID,doctorID,"",null,voice);
					break;
			}
			isError = false;
		} catch (Exception e) {
			isError = true;
			msg = e.getMessage();
			e.printStackTrace();
		}
		// The result is always null; the outcome travels in isError, msg and msgs.
		return null;
	}
	
	@Override
	protected void onPostExecute(String[] result) {
		// The wait dialog and the refresh spinner are dismissed whatever the outcome.
		showWait(false);
		lvMsgList.onRefreshComplete();
		if(isError){
			Toast.makeText(ChatActivity.this, msg, Toast.LENGTH_SHORT).show();
		}else{
			switch(flag){
			case 1:
				ChatActivity.this.page=page;
				getChatMsgBack(msgs);
				break;
			case 2:
				// Sends keep the current rows and append the new messages.
				isReset=false;
				sendMsgBack(msgs);
				break;
			case 3:
				isReset=false;
				sendVoiceBack(msgs);
				break;
		}
			super.onPostExecute(result);
		}
	}
}

}
