/*
 * Renders a chat transcript from a list of Question messages and plays their voice parts. getView
 * picks a right- or left-aligned row from the message type, fills the header, then appends one
 * child view per content part, switching the row to a payment panel for payment parts. All voice
 * clips share one MediaPlayer: a click stops the previous icon animation, starts asynchronous
 * streaming, and a Handler reposts playTask every 300 ms to cycle the speaker icon until
 * completion, an error or another click calls stop. After stopVoice the player is released, so
 * later clicks fail inside play.
 */
package com.alralix.awjk.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralix.awjk.activity.ChatActivity;
import com.alralix.awjk.activity.PayQuestionActivity;
import com.alralix.awjk.activity.PublicActivity;
import com.alralix.awjk.activity.R;
import com.alralix.awjk.entity.Question;
import com.alralix.awjk.entity.QuestionContent;
import com.alralix.awjk.service.ImageCallBackImpl;
import com.alralix.awjk.tools.MyGlobal;

import java.util.ArrayList;

public class MsgRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the list passed to either constructor; getCount and getView read that list
	 * directly.
	 */
	private ArrayList<Question> msgs = new ArrayList<Question>();
	/**
	 * One player for every row, so starting a clip cuts off the one already playing.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Speaker icon of the clip now animating; stop restores its static image, and it is null until
	 * the first successful play.
	 */
	private ImageView ivVoice;
	/**
	 * Chooses the own (true) or other (false) icon set for the animation and for the restore in
	 * stop.
	 */
	private boolean my;
	/**
	 * Current animation frame, cycling 1, 2, 3.
	 */
	private int playFlag = 1;
	private PublicActivity pa;
	/**
	 * Stays null when the three-argument constructor is used.
	 */
	private ChatActivity ca;

	public MsgRecordAdapter(Context context, PublicActivity pa,
			ChatActivity ca, ArrayList<Question> msgs) {
		super();
		this.context = context;
		this.pa = pa;
		this.msgs = msgs;
		this.ca = ca;
	}

	public MsgRecordAdapter(Context context, PublicActivity pa,
			ArrayList<Question> msgs) {
		super();
		this.context = context;
		this.pa = pa;
		this.msgs = msgs;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Question q = msgs.get(position);
		String type = q.getType();
		View rowView;
		LayoutInflater lif; 
		// Type "1" selects the right-hand layout and the "my" voice icons below; every other type
		// uses the left-hand layout.
		if (type.equals("1")) {
			lif = LayoutInflater.from(context);
			rowView = lif.inflate(
					R.layout.listview_content_msg_right, null);
		} else {
			lif = LayoutInflater.from(context);
			rowView = lif.inflate(
					R.layout.listview_content_msg_left, null);
		}
		
		TextView tvSendDate = (TextView) rowView.findViewById(R.id.tv_sendtime);
		TextView tvUserName = (TextView) rowView.findViewById(R.id.tv_username);
		ImageView ivUserPhoto = (ImageView) rowView.findViewById(R.id.iv_userhead);
		ImageView ivLevel = (ImageView) rowView.findViewById(R.id.ivLevel);

		LinearLayout llContent = (LinearLayout) rowView.findViewById(R.id.llContent);
		RelativeLayout rlContentPay = (RelativeLayout) rowView.findViewById(R.id.rlContentPay);
		TextView tvPayContent = (TextView) rowView.findViewById(R.id.tvPayContent);
		TextView tvPayStatus = (TextView) rowView.findViewById(R.id.tvPayStatus);
		
		tvUserName.setText(q.getUsername());
		tvSendDate.setText(q.getDate());

		if (q.getUserPhotoUrl() != null) {// 如果用户头像不为空，加载用户头像
			String imageUrl = q.getUserPhotoUrl();
			Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
					new ImageCallBackImpl(ivUserPhoto));
			if (cachedImage != null) {
				ivUserPhoto.setImageDrawable(cachedImage);
			}
		}
		// The level must be a numeric string, or Integer.valueOf throws NumberFormatException and
		// the row is never built.
		int level = Integer.valueOf(q.getLevel());
		PublicActivity.setLevelId(ivLevel, level);
		
		// Parts are appended in list order, so the list's order is the order they show in the
		// bubble.
		for (int i = 0; i < q.getContents().size(); i++) {
			// Text layout by default; cases 2 to 4 replace it, while cases 1, 5, 6 and unknown
			// types keep it.
			View view = lif.inflate(R.layout.lv_q_text, null);
			
			QuestionContent qc = q.getContents().get(i);
			// dataType must also be numeric; values outside 1 to 6 fall to default and add an
			// empty text view.
			switch (Integer.valueOf(qc.getDataType())) {
			case 1:
				TextView tvText = (TextView) view.findViewById(R.id.tvText);
				tvText.setText(qc.getContent());
				break;
			case 2:
				view = lif.inflate(R.layout.lv_q_pictrue, null);
				ImageView ivPicture = (ImageView) view.findViewById(R.id.ivPicture);

				if (qc.getContent() != null) {// 如果图片不为空，加载图片
					String imageUrl = qc.getContent();
					// Tapping a picture opens it through MyOnClick, which does so only once the
					// loader holds the image.
					ivPicture.setOnClickListener(new MyOnClick(imageUrl));
					Drawable cachedImage = MyGlobal.asyncImageLoader.loadDrawable(imageUrl,
							new ImageCallBackImpl(ivPicture));
					if (cachedImage != null) {
						// Clears the background so only the loaded picture shows.
						ivPicture.setBackgroundDrawable(null);
						ivPicture.setImageDrawable(cachedImage);
					}
				}
				break;
			case 3:// 语音
				view = lif.inflate(R.layout.lv_q_voice, null);
				ImageView ivVoice = (ImageView) view.findViewById(R.id.ivVoice);
				String fileURL = qc.getContent();
				// The icon set and the my flag passed to VoiceOnClick follow the message side, so
				// the animation matches the bubble.
				if (type.equals("1")) {
					ivVoice.setImageResource(R.drawable.chat_my_voice);
					view.setOnClickListener(new VoiceOnClick(fileURL, ivVoice,
							true));
				} else {
					ivVoice.setImageResource(R.drawable.chat_other_voice);
					view.setOnClickListener(new VoiceOnClick(fileURL, ivVoice,
							false));
				}
				break;
			case 4:// 视频
				view = lif.inflate(R.layout.lv_q_video, null);
				break;
			case 5:// 收款请求
				
				// Payment parts hide the normal content container and show the pay panel instead;
				// a second payment part in the same message overwrites the first one's texts and
				// listener.
				llContent.setVisibility(View.GONE);
				rlContentPay.setVisibility(View.VISIBLE);
				
				rlContentPay.setOnClickListener(new ShowPayResultListener(q.getMsgID(), qc.getId()));
				String payContent = "";
				// Pay type "2" shows the package-deduction text; any other type shows the price,
				// e.g. a price of 30 gives "系统发起收款30元".
				if (qc.getPayType().equals("2")) {
					payContent = "系统发起收款（包次扣减）";
				} else {
					payContent = "系统发起收款" + qc.getPayPrice() + "元";
				}
				
				tvPayContent.setText(payContent);
				
				// Only status "1" counts as unpaid; every other value shows as paid.
				if (qc.getPayStatus().equals("1")) {
					tvPayStatus.setText("等待付款");
				} else {
					tvPayStatus.setText("已支付");
				}
				break;
			// Already-paid parts always show the paid status, and the content text picks deduction
			// or price by pay type as in case 5.
			case 6:// 已支付
				
				llContent.setVisibility(View.GONE);
				rlContentPay.setVisibility(View.VISIBLE);
				
				rlContentPay.setOnClickListener(new ShowPayResultListener(q.getMsgID(), qc.getId()));
				if (qc.getPayType().equals("2")) {
					tvPayContent.setText("已支付（包次扣减）");
				} else {
					tvPayContent.setText("已支付" + qc.getPayPrice() + "元");
				}
				
				tvPayStatus.setText("已支付");
				break;
			default:
				break;
			}
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The part view is added even for payment parts, where it lands in the hidden
			// container.
			llContent.addView(view, p);
		}
		return rowView;
	}

	// 播放语音
	public void toUpdateStatus(String fileURL, ImageView ivVoice, boolean my) {
		// Runs before the new icon is stored, so the icon of the previous clip is restored rather
		// than the new one.
		stop();
		// Animation starts only if play returned true, which happens once streaming was queued,
		// not once audio is heard.
		if (play(fileURL)) {
			this.ivVoice = ivVoice;
			this.my = my;
			// Each new clip restarts the animation at frame 1 after the 300 ms delay.
			playFlag = 1;
			mHandler.postDelayed(playTask, 300);
		}
	}

	public void stopVoice(){
		stop();
		// A released MediaPlayer cannot be reset again, so any later play call throws inside its
		// try, shows the failure toast and returns false.
		mediaPlayer.release();
	}
	
	// 播放录音
	public boolean play(String fileName) {
		// Stays true unless setup throws; errors during asynchronous preparation reach the error
		// listener instead.
		boolean flag = true;
		try {
			// The clip is addressed by the server sound URL, the file name and the current
			// session, joined with "/SId/".
			String fileURL = MyGlobal.soundUrl + fileName + "/SId/"
					+ MyGlobal.session;
			// Completion only stops the icon animation; the player itself is reset on the next
			// play.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							stop();
						}
					});
			// 播放错误监听函数
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Toast.makeText(pa, "播放过程出错", Toast.LENGTH_SHORT).show();
							stop();
							// Returning false makes MediaPlayer also call the completion listener,
							// which runs stop a second time without harm.
							return false;
						}
					});
			// Returns the shared player to its idle state so a new data source can be set even
			// while the previous clip is still playing.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 多媒体
			mediaPlayer.setDataSource(pa, Uri.parse(fileURL));
			// The stream is prepared in the background, so the click handler does not wait for
			// it; playback starts once it is ready.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			flag = false;
			Toast.makeText(pa, "播放失败", Toast.LENGTH_SHORT).show();
			// Removes any pending animation tick and restores the last stored icon after a failed
			// setup.
			stop();
			e.printStackTrace();
		}
		return flag;
	}

	private void stop() {
		// Removing the pending tick ends the self-reposting loop in playTask.
		mHandler.removeCallbacks(playTask);
		if (ivVoice != null) {
			if (my) {
				ivVoice.setImageResource(R.drawable.chat_my_voice);
			} else {
				ivVoice.setImageResource(R.drawable.chat_other_voice);
			}
		}
	}

	/**
	 * Created with the constructing thread's Looper, so playTask and the icon changes run on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable playTask = new Runnable() {
		@Override
		public void run() {
			updateStatus();
			// Reposts itself every 300 ms; only stop's removeCallbacks ends the loop.
			mHandler.postDelayed(playTask, 300);
		}
	};

	/**
	 * Shows the frame for playFlag, then advances it: ticks at 300, 600 and 900 ms show frames 1,
	 * 2 and 3, and the tick at 1200 ms shows frame 1 again.
	 */
	protected void updateStatus() {
		if (my) {
			switch (playFlag) {
			case 1:
				ivVoice.setImageResource(R.drawable.chat_my_voice1);
				break;
			case 2:
				ivVoice.setImageResource(R.drawable.chat_my_voice2);
				break;
			case 3:
				ivVoice.setImageResource(R.drawable.chat_my_voice3);
				break;
			default:
				break;
			}
		} else {
			switch (playFlag) {
			case 1:
				ivVoice.setImageResource(R.drawable.chat_other_voice1);
				break;
			case 2:
				ivVoice.setImageResource(R.drawable.chat_other_voice2);
				break;
			case 3:
				ivVoice.setImageResource(R.drawable.chat_other_voice3);
				break;
			default:
				break;
			}
		}
		playFlag++;
		if (playFlag > 3) {
			playFlag = 1;
		}
	}

	/**
	 * 按钮事件
	 */
	private class VoiceOnClick implements View.OnClickListener {

		/**
		 * Each listener keeps its own row's clip name, icon and side, which toUpdateStatus copies
		 * into the adapter's shared fields.
		 */
		private String fileURL;
		private ImageView ivVoice;
		private boolean my;

		public VoiceOnClick(String fileURL, ImageView ivVoice, boolean my) {
			super();
			this.ivVoice = ivVoice;
			this.my = my;
			this.fileURL = fileURL;
		}

		@Override
		public void onClick(View v) {
			toUpdateStatus(fileURL, ivVoice, my);
		}
	}

	/**
	 * 按钮事件
	 */
	private class MyOnClick implements View.OnClickListener {

		/**
		 * Picture URL of this row, also the key looked up in the image loader.
		 */
		private String picUrl;

		public MyOnClick(String picUrl) {
			super();
			this.picUrl = picUrl;
		}

		@Override
		public void onClick(View v) {
			// The picture opens only when getOldDrawable returns a drawable for this URL;
			// otherwise the tap does nothing.
			if (MyGlobal.asyncImageLoader.getOldDrawable(picUrl) != null) {
				pa.showPic(true, picUrl);
			}
		}
	}
	
	/**
	 * Opens PayQuestionActivity for this message and pay part with request code 1, so the result
	 * returns to the screen showing the chat.
	 */
	class ShowPayResultListener implements View.OnClickListener{

		private String qaID;
		private String qaDataID;
		
		/**
		 * qaID is the message's MsgID and qaDataID the id of the payment part, both as given by
		 * getView.
		 */
		public ShowPayResultListener(String qaID, String qaDataID) {
			super();
			this.qaID = qaID;
			this.qaDataID = qaDataID;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("qaID", qaID);
			intent.putExtra("qaDataID", qaDataID);
			intent.setClass(pa, PayQuestionActivity.class);
			pa.startActivityForResult(intent, 1);
		
		}
	
	}
}
