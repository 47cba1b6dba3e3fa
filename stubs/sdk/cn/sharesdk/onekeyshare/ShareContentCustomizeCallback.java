/*
 * Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback, which cannot be had: lets the
 * app change what is shared to the platform the user picked.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
