/*
 * Checks how StreamSplit reads headers, boundaries and the end of a multipart MJPEG stream. The
 * input is encoded in ISO-8859-1, which maps each char to one byte, so the expected strings equal
 * the bytes read.
 */
package com.ralmerex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import org.junit.Test;

// StreamSplit's rules, which client's video reader rests on (live video).
public class MjpegStreamSplitTest {
	private static StreamSplit split(String s) {
		return new StreamSplit(new DataInputStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1))));
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void headerNamesLowerCasedValuesTrimmedStatusLineSkipped() throws IOException {
		// The status line is not a header, names are lower-cased and values are trimmed of spaces.
		StreamSplit s = split("HTTP/1.0 200 OK\r\nContent-Type:  multipart/x-mixed-replace;boundary=frame \r\nX-A:1\r\n\r\n--frame\r\n");
		Hashtable<String, String> h = s.readHeaders();
		assertEquals(2, h.size());
		assertEquals("multipart/x-mixed-replace;boundary=frame", h.get("content-type"));
		assertEquals("1", h.get("x-a"));
		assertFalse(s.isAtStreamEnd());
	}

	@Test
	public void boundaryWithOrWithoutDashes() throws IOException {
		StreamSplit s = split("junk\r\n--frame\r\nA\n--frames\nB\r\n--frame\r\nC\n--frame--\r\n");
		s.skipToBoundary("frame");
		// The boundary may be given with or without "--"; a line that only starts with it,
		// "--frames", does not end the part, and the line break before the boundary is dropped.
		assertEquals("A\n--frames\nB", text(s.readToBoundary("--frame")));
		assertEquals("C", text(s.readToBoundary("frame")));
		// The closing "--frame--" also ends part C, and finding a boundary does not mark the
		// stream's end.
		assertFalse(s.isAtStreamEnd());
	}

	@Test
	public void endOfStream() throws IOException {
		StreamSplit s = split("--frame\r\nContent-Type: image/jpeg\r\n\r\nDATA");
		s.skipToBoundary("--frame");
		assertEquals("image/jpeg", s.readHeaders().get("content-type"));
		// With no boundary left, readToBoundary returns the remaining bytes and marks the end.
		assertEquals("DATA", text(s.readToBoundary("--frame")));
		assertTrue(s.isAtStreamEnd());
		assertTrue(s.readHeaders().isEmpty());
		s = split("no boundary\r\n");
		// A boundary that never appears leaves the stream at its end.
		s.skipToBoundary("--frame");
		assertTrue(s.isAtStreamEnd());
	}
}
