package com.ralmerex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Splits a multipart HTTP stream (MJPEG) into header blocks and parts. A boundary may be given
 * with or without its leading "--"; the closing form "--b--" also counts as a boundary.
 */
public class StreamSplit {

	private DataInputStream dis;
	private boolean streamEnd = false;

	public StreamSplit(DataInputStream dis) {
		this.dis = dis;
	}

	public boolean isAtStreamEnd() {
		return streamEnd;
	}

	/**
	 * Reads one header block up to its blank line. Names are lower-cased and values trimmed.
	 * Lines without a "name:" part, such as the status line "HTTP/1.0 200 OK", are skipped.
	 */
	public Hashtable<String, String> readHeaders() throws IOException {
		Hashtable<String, String> headers = new Hashtable<String, String>();
		byte[] line;
		while ((line = readLine()) != null) {
			String s = text(line);
			if (s.length() == 0)
				break;
			int colon = s.indexOf(':');
			if (colon > 0)
				headers.put(s.substring(0, colon).trim().toLowerCase(), s.substring(colon + 1).trim());
		}
		return headers;
	}

	// Reads and drops everything up to and including the next boundary line.
	public void skipToBoundary(String boundary) throws IOException {
		boundary = dashed(boundary);
		byte[] line;
		do {
			line = readLine();
		} while (line != null && !isBoundary(line, boundary));
	}

	/**
	 * Returns the bytes up to the next boundary line and consumes that line. The line break
	 * before the boundary is not part of the bytes. At end of stream, returns what was read.
	 */
	public byte[] readToBoundary(String boundary) throws IOException {
		boundary = dashed(boundary);
		ByteArrayOutputStream part = new ByteArrayOutputStream();
		byte[] line;
		while ((line = readLine()) != null) {
			if (isBoundary(line, boundary)) {
				byte[] b = part.toByteArray();
				return Arrays.copyOf(b, b.length - lineEnd(b, b.length));
			}
			part.write(line, 0, line.length);
		}
		return part.toByteArray();
	}

	// One line's raw bytes with its '\n'; null, and stream end, when nothing is left.
	private byte[] readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = dis.read()) != -1) {
			line.write(c);
			if (c == '\n')
				return line.toByteArray();
		}
		streamEnd = true;
		return line.size() == 0 ? null : line.toByteArray();
	}

	// Length of the "\r\n" or "\n" that ends b[0..len).
	private static int lineEnd(byte[] b, int len) {
		if (len > 0 && b[len - 1] == '\n')
			return (len > 1 && b[len - 2] == '\r') ? 2 : 1;
		return 0;
	}

	private static String text(byte[] line) {
		return new String(line, 0, line.length - lineEnd(line, line.length), StandardCharsets.ISO_8859_1);
	}

	private static String dashed(String boundary) {
		return boundary.startsWith("--") ? boundary : "--" + boundary;
	}

	private static boolean isBoundary(byte[] line, String boundary) {
		// Long lines are image data; only short ones are turned into text.
		if (line.length > boundary.length() + 4)
			return false;
		String s = text(line);
		return s.equals(boundary) || s.equals(boundary + "--");
	}
}
