package com.smart_fly.stubs;

import com.ralmerex.client;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library gx_video behind client's native methods: doSnapshot writes the
 * JPEG frame as a PNG to the file SetImaFileName named; the frames Run gets between on and off
 * are written in order to the file SetAviFileName named, as an MJPEG AVI.
 */
@Implements(value = client.class, isInAndroidSdk = false)
public class ShadowClient {
	private static String imaFile;
	private String aviFile;
	private Avi avi;

	@Implementation
	protected static void SetImaFileName(String str) {
		imaFile = str;
	}

	@Implementation
	protected void Snapshot() {
	}

	@Implementation
	protected void doSnapshot(byte[] b, int len) throws IOException {
		Frames.writePng(b, imaFile);
	}

	@Implementation
	protected void SetAviFileName(String str) {
		aviFile = str;
	}

	@Implementation
	protected synchronized void on() throws IOException {
		avi = Avi.open(aviFile);
	}

	@Implementation
	protected synchronized void Run(byte[] b, int len) throws IOException {
		// client sets video_flag before it calls on(), so a frame can come first.
		if (avi != null)
			avi.add(b);
	}

	@Implementation
	protected synchronized void off() throws IOException {
		avi.close();
		avi = null;
	}
}
