/*
 * Stand-in for the Cloopen (CCP) VoIP SDK's Device (com.hisun.phone.core.voice), which cannot be
 * had. It keeps the enabled codecs and the call in progress: a call is placed (and stays ringing,
 * as no VoIP network answers it) until it is released.
 */
package com.hisun.phone.core.voice;

import java.util.EnumSet;
import java.util.UUID;

public class Device {
	public enum Codec {
		Codec_iLBC, Codec_SILK8K, Codec_G729
	}

	private final String voipAccount;
	private final EnumSet<Codec> codecs = EnumSet.allOf(Codec.class);
	/** The call in progress, or null when the device is idle. */
	private String currentCallId;

	Device(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public void setCodecEnabled(Codec codec, boolean enabled) {
		if (enabled) {
			codecs.add(codec);
		} else {
			codecs.remove(codec);
		}
	}

	/**
	 * Places a call to another VoIP account. Returns the call id, or null when the SDK has been
	 * shut down, no codec is enabled, the callee is empty or this device itself, or a call is
	 * already in progress.
	 */
	public synchronized String makeCall(String calledVoipAccount) {
		if (!CCPCall.isInitialized() || codecs.isEmpty() || calledVoipAccount == null
				|| calledVoipAccount.length() == 0 || calledVoipAccount.equals(voipAccount)
				|| currentCallId != null) {
			return null;
		}
		currentCallId = UUID.randomUUID().toString();
		return currentCallId;
	}

	/** Ends the call with this id; the device is then free for the next call. */
	public synchronized void releaseCall(String callId) {
		if (callId != null && callId.equals(currentCallId)) {
			currentCallId = null;
		}
	}
}
