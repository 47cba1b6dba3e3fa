/*
 * Stand-in for the Cloopen (CCP) VoIP SDK's CCPCall (com.hisun.phone.core.voice), which cannot be
 * had. It initialises the SDK state, reporting the result on the main thread as the SDK does, and
 * creates the Device that places and ends calls. There is no VoIP network behind it.
 */
package com.hisun.phone.core.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CCPCall {
	private static volatile boolean initialized = false;

	public interface InitListener {
		void onInitialized();

		void onError(Exception e);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * May be called from any thread; the listener hears the result on the main thread.
	 */
	public static void init(final Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					listener.onError(new IllegalArgumentException("context is null"));
				} else {
					initialized = true;
					listener.onInitialized();
				}
			}
		});
	}

	/** Ends the SDK: devices made before can place no more calls until init runs again. */
	public static void shutdown() {
		initialized = false;
	}

	/**
	 * A device for the given VoIP account, or null when the SDK is not initialised or the
	 * account is empty.
	 */
	public static Device createDevice(String voipAccount, String voipPassword) {
		if (!initialized || voipAccount == null || voipAccount.length() == 0 || voipPassword == null) {
			return null;
		}
		return new Device(voipAccount);
	}
}
