/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), which cannot be had:
 * the outcome of a platform action such as signing in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
