package com.milerix;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone (8 kHz mono 16-bit PCM) and sends it to the device while talk is on.
 */
class TalkThread {

	private AudioRecord mRecord = null;
	private Thread mThread = null;
	private volatile boolean isRecording = false;

	public void startRecording() {
		final int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		gxSelectUFOActivity.startTalk(gxSelectUFOActivity.userID);
		mRecord.startRecording();
		isRecording = true;
		mThread = new Thread() {
			public void run() {
				byte[] buf = new byte[size];
				while (isRecording) {
					int len = mRecord.read(buf, 0, buf.length);
					if (len > 0) {
						gxSelectUFOActivity.sendTalkData(buf, len, gxSelectUFOActivity.talkSample, gxSelectUFOActivity.transMode);
					}
				}
			}
		};
		mThread.start();
	}

	public void stopRecording() {
		// The loop ends after its current read; the recorder is released only after that.
		isRecording = false;
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mRecord.stop();
		mRecord.release();
		gxSelectUFOActivity.stopTalk();
	}
}
