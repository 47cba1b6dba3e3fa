/*
 * Wraps one MediaRecorder. start opens it and begins recording, stop ends it and frees it, and
 * getAmplitude reads it in between. mRecorder is null whenever no recording is running.
 */
package com.alralix.awjk.service;

import android.media.MediaRecorder;
import android.os.Environment;

import com.alralix.awjk.tools.MyGlobal;

import java.io.File;

/**
 * Records the microphone as AMR into a file on the SD card and reports the loudness.
 */
public class SoundMeter2 {
	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音到SD卡下的name
	 */
	public void start(String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		new File(Environment.getExternalStorageDirectory(), MyGlobal.soundSave).mkdirs();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs these calls in this order: source, format, encoder, output file,
			// prepare, start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(Environment.getExternalStorageDirectory() + "/" + name);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is freed and set to null, so a later start can try again.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音太短时stop会失败
				e.printStackTrace();
			}
			// Released even when stop threw, so the microphone is always freed.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 音量，0到约12
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, at most 32767, which divides
			// to about 12.1.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
