package com.smart_fly.stubs;

import com.ralmerex.client;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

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
	private RandomAccessFile avi;
	private List<Integer> sizes = new ArrayList<Integer>();
	private int width, height;
	private long start;

	@Implementation
	protected static void SetImaFileName(String str) {
		imaFile = str;
	}

	@Implementation
	protected void Snapshot() {
	}

	@Implementation
	protected void doSnapshot(byte[] b, int len) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(b, 0, len));
		if (image == null)
			Files.write(new File(imaFile).toPath(), Arrays.copyOf(b, len));
		else
			ImageIO.write(image, "png", new File(imaFile));
	}

	@Implementation
	protected void SetAviFileName(String str) {
		aviFile = str;
	}

	// The header is written on off(); until then its 224 bytes are zeros.
	@Implementation
	protected synchronized void on() throws IOException {
		avi = new RandomAccessFile(aviFile, "rw");
		avi.setLength(0);
		avi.write(new byte[224]);
		sizes.clear();
		width = 0;
		start = System.currentTimeMillis();
	}

	@Implementation
	protected synchronized void Run(byte[] b, int len) throws IOException {
		// client sets video_flag before it calls on(), so a frame can come first.
		if (avi == null)
			return;
		if (width == 0) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(b, 0, len));
			width = image.getWidth();
			height = image.getHeight();
		}
		avi.write(le(8).put("00dc".getBytes()).putInt(len).array());
		avi.write(b, 0, len);
		if (len % 2 == 1)
			avi.write(0);
		sizes.add(len);
	}

	@Implementation
	protected synchronized void off() throws IOException {
		int n = sizes.size();
		ByteBuffer idx = le(8 + 16 * n).put("idx1".getBytes()).putInt(16 * n);
		int offset = 4;
		for (int size : sizes) {
			idx.put("00dc".getBytes()).putInt(0x10).putInt(offset).putInt(size);
			offset += 8 + size + size % 2;
		}
		int movi = (int) avi.length() - 220;
		avi.write(idx.array());
		int us = (int) ((System.currentTimeMillis() - start) * 1000 / Math.max(n, 1));
		ByteBuffer h = le(224).put("RIFF".getBytes()).putInt((int) avi.length() - 8).put("AVI ".getBytes())
				.put("LIST".getBytes()).putInt(192).put("hdrl".getBytes())
				.put("avih".getBytes()).putInt(56).putInt(us).putInt(0).putInt(0).putInt(0x10).putInt(n).putInt(0)
				.putInt(1).putInt(0).putInt(width).putInt(height).put(new byte[16])
				.put("LIST".getBytes()).putInt(116).put("strl".getBytes())
				.put("strh".getBytes()).putInt(56).put("vidsMJPG".getBytes()).putInt(0).putInt(0).putInt(0)
				.putInt(us).putInt(1000000).putInt(0).putInt(n).putInt(0).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height)
				.put("strf".getBytes()).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
				.putShort((short) 24).put("MJPG".getBytes()).putInt(width * height * 3).put(new byte[16])
				.put("LIST".getBytes()).putInt(movi).put("movi".getBytes());
		avi.seek(0);
		avi.write(h.array());
		avi.close();
		avi = null;
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
