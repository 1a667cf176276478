package com.smart_fly.stubs;

import com.bellaRex.bellaRex_Manager;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the drone's MJPEG camera board (the phone on 192.168.10.x): the MJPEG stream on
 * port 7060, the board's /cgi/action.cgi on port 80 and, from main, the UDP control frames on
 * port 60034. It prints what it serves.
 * Usage: Drone [mjpeg] [ADDRESS] (ADDRESS defaults to 127.0.0.1; port 80 needs root).
 */
public class Drone {
	public static final String PID = "1234";
	// The queries /cgi/action.cgi got, in order, e.g. "cmd=p", "cmd=snap&pid=1234"
	public final List<String> cmds = new CopyOnWriteArrayList<String>();
	private final InetAddress address;
	private ServerSocket video;
	private HttpServer cgi;
	private int frame = 0;
	// client opens a new connection for every frame, so a new connection from a host ends that
	// host's previous stream if it is still open.
	private final Map<InetAddress, Socket> streams = new HashMap<InetAddress, Socket>();

	public Drone(String address) throws IOException {
		this.address = InetAddress.getByName(address);
	}

	// Starts serving video and cgi on background threads and returns.
	public Drone start() throws IOException {
		video = new ServerSocket(7060, 50, address);
		cgi = HttpServer.create(new InetSocketAddress(address, 80), 0);
		cgi.createContext("/cgi/action.cgi", x -> {
			String q = x.getRequestURI().getRawQuery();
			cmds.add(q);
			byte[] b = ("cmd=p".equals(q) ? "<pid>" + PID + "</pid>" : "OK").getBytes();
			System.out.println("drone: /cgi/action.cgi?" + q + " -> " + new String(b));
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		cgi.start();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket s = video.accept();
					synchronized (streams) {
						Socket old = streams.put(s.getInetAddress(), s);
						if (old != null)
							old.close();
					}
					new Thread(() -> stream(s)).start();
				}
			} catch (IOException e) {
				// video closed by stop()
			}
		});
		accept.start();
		System.out.println("drone: MJPEG on " + address.getHostAddress() + ":7060, /cgi/action.cgi on port 80");
		return this;
	}

	public void stop() throws IOException {
		video.close();
		cgi.stop(0);
		synchronized (streams) {
			for (Socket s : streams.values())
				s.close();
		}
	}

	// One HTTP multipart/x-mixed-replace response, a new JPEG every 40 ms until the client goes.
	private void stream(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
			}
			OutputStream out = s.getOutputStream();
			out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n--frame\r\n".getBytes());
			while (true) {
				Thread.sleep(40);
				int n;
				synchronized (this) {
					n = ++frame;
				}
				byte[] jpeg = jpeg(n);
				out.write(("Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
				out.write(jpeg);
				out.write("\r\n--frame\r\n".getBytes());
				out.flush();
				System.out.println("drone: frame " + n + " (" + jpeg.length + " bytes) to " + s.getInetAddress().getHostAddress() + ":" + s.getPort());
			}
		} catch (IOException | InterruptedException e) {
			// the client closed, or a newer connection replaced this one
		} finally {
			synchronized (streams) {
				streams.remove(s.getInetAddress(), s);
			}
		}
	}

	// 320x240, the colour moving round the hue circle and the frame number drawn as 16 white bits.
	static byte[] jpeg(int n) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(n / 100f, 0.8f, 0.8f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		for (int i = 0; i < 16; i++)
			if ((n >> i & 1) == 1)
				g.fillRect(300 - i * 18, 10, 14, 14);
		g.fillRect((n * 4) % 320, 100, 20, 40);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", b);
		return b.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		String mode = args.length > 0 ? args[0] : "mjpeg";
		String address = args.length > 1 ? args[1] : "127.0.0.1";
		if (mode.equals("fh")) {
			FhDrone.main(new String[] { address });
			return;
		}
		if (!mode.equals("mjpeg")) {
			System.err.println("usage: Drone [mjpeg|fh] [ADDRESS]");
			System.exit(2);
		}
		new Drone(address).start();
		// The control frames the phone sends every 50 ms, in hex.
		DatagramSocket control = new DatagramSocket(60034, InetAddress.getByName(address));
		byte[] b = new byte[64];
		while (true) {
			DatagramPacket p = new DatagramPacket(b, b.length);
			control.receive(p);
			System.out.println("drone: control " + bellaRex_Manager.byteToHex(Arrays.copyOf(b, p.getLength())) + "from " + p.getAddress().getHostAddress());
		}
	}
}
