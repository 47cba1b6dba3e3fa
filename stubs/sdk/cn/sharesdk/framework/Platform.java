/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which cannot be had.
 * Signing in (showUser) signs in this platform's fixed local account: its PlatformDb is filled
 * and the listener's onComplete is called. The client counts as installed when its app package
 * is on the device.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public abstract class Platform {
	/** The action code ShareSDK reports for a user-info request. */
	private static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
	}

	public String getName() {
		return name;
	}

	/** True when the platform's own app is installed. */
	public boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Sign-in never goes through the platform's app here, so the setting changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in the platform's fixed local account and reports its user info. The account
	 * argument (another user to look up) is not supported: the local account is always shown.
	 */
	public void showUser(String account) {
		String userId = name.toLowerCase() + "_local";
		String userName = name + "用户";
		db.put(userId, userName, "");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", userId);
		res.put("nickname", userName);
		if (listener != null) {
			// The listener is called at once on the caller's thread, whereas ShareSDK reports the
			// result asynchronously after its user-info request returns.
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Signs out: the stored account is forgotten. */
	public void removeAccount() {
		db.clear();
	}

	/** What is shared to one platform. */
	public static class ShareParams {
		private String title;
		private String text;
		private int shareType;
		private String extInfo;
		private String imageUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setExtInfo(String extInfo) {
			this.extInfo = extInfo;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}
}
