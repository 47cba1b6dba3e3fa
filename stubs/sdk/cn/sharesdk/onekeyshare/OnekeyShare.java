/*
 * Stand-in for ShareSDK's onekeyshare share sheet (cn.sharesdk.onekeyshare.OnekeyShare), which
 * cannot be had. show() lists the platforms; the one picked gets the share parameters (through
 * the customize callback, when set) and the share completes locally with a toast.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
	private static final String[] PLATFORMS = { QQ.NAME, Wechat.NAME, SinaWeibo.NAME };
	private static final String[] LABELS = { "QQ", "微信", "新浪微博" };

	private String title;
	private String text;
	private String imageUrl;
	private ShareContentCustomizeCallback callback;

	/** Sign-in never goes through the platforms' apps here, so this changes nothing. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/*
	 * The links, comment and site shown under a shared post: this stand-in posts nowhere, so
	 * they are not kept.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	/** Shows the share sheet. */
	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle("分享").setItems(LABELS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(context, PLATFORMS[which]);
			}
		}).show();
	}

	private void share(Context context, String name) {
		Platform platform = ShareSDK.getPlatform(context, name);
		if (platform == null) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		params.setImageUrl(imageUrl);
		if (callback != null) {
			callback.onShare(platform, params);
		}
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}
