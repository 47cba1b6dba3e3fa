/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK), which cannot be had.
 * It hands out the three platforms the app uses: QQ, Wechat and SinaWeibo.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
	private static boolean initialized = false;

	public static void initSDK(Context context) {
		initialized = true;
	}

	/** The platform of that name, or null before initSDK or for a platform the app lacks. */
	public static Platform getPlatform(Context context, String name) {
		if (!initialized) {
			return null;
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}
}
