package com.smart_fly.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the boards' native recorders: writes JPEG frames as a Motion-JPEG AVI
 * (RIFF 'AVI ', hdrl with avih and one MJPG video stream, movi of '00dc' chunks, idx1).
 * The headers are written by close(), once the frame count, size and rate are known.
 */
public class Avi {
	private static final int HEADER = 224; // RIFF + hdrl + 'LIST' size 'movi'
	private final RandomAccessFile file;
	private final ByteArrayOutputStream index = new ByteArrayOutputStream();
	private int frames, width, height, biggest;
	private long first, last;

	private Avi(String path) throws IOException {
		file = new RandomAccessFile(path, "rw");
		file.setLength(0);
		file.seek(HEADER);
	}

	public static Avi open(String path) throws IOException {
		return new Avi(path);
	}

	public synchronized void add(byte[] jpeg) throws IOException {
		if (frames++ == 0) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
			width = image.getWidth();
			height = image.getHeight();
			first = System.currentTimeMillis();
		}
		last = System.currentTimeMillis();
		biggest = Math.max(biggest, jpeg.length);
		// idx1 offsets count from the 'movi' fourcc; chunks are padded to an even size.
		index.write(le(16).put(ascii("00dc")).putInt(0x10).putInt((int) file.getFilePointer() - (HEADER - 4)).putInt(jpeg.length).array());
		file.write(le(8).put(ascii("00dc")).putInt(jpeg.length).array());
		file.write(jpeg);
		if (jpeg.length % 2 == 1)
			file.write(0);
	}

	public synchronized void close() throws IOException {
		int movi = (int) file.getFilePointer() - (HEADER - 4);
		file.write(le(8).put(ascii("idx1")).putInt(index.size()).array());
		file.write(index.toByteArray());
		int us = frames > 1 ? (int) ((last - first) * 1000 / (frames - 1)) : 100000;
		ByteBuffer h = le(HEADER).put(ascii("RIFF")).putInt((int) file.length() - 8).put(ascii("AVI "))
				.put(ascii("LIST")).putInt(192).put(ascii("hdrl"))
				.put(ascii("avih")).putInt(56).putInt(us).putInt(0).putInt(0).putInt(0x10).putInt(frames).putInt(0)
				.putInt(1).putInt(biggest).putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0)
				.put(ascii("LIST")).putInt(116).put(ascii("strl"))
				.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG")).putInt(0).putInt(0).putInt(0)
				.putInt(us).putInt(1000000).putInt(0).putInt(frames).putInt(biggest).putInt(-1).putInt(0)
				.putShort((short) 0).putShort((short) 0).putShort((short) width).putShort((short) height)
				.put(ascii("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
				.put(ascii("MJPG")).putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0)
				.put(ascii("LIST")).putInt(movi).put(ascii("movi"));
		file.seek(0);
		file.write(h.array());
		file.close();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] ascii(String fourcc) {
		return fourcc.getBytes(StandardCharsets.US_ASCII);
	}
}
