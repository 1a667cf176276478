package com.smart_fly.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the boards' native snapshot: turns a JPEG video frame into a PNG file.
 */
public class Frames {
	public static void writePng(byte[] jpeg, String path) throws IOException {
		ImageIO.write(ImageIO.read(new ByteArrayInputStream(jpeg)), "png", new File(path));
	}
}
