package com.smart_fly.stubs;

import com.bellaRex.bellaRex_Manager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the FH camera board. It takes SDK sessions (ShadowUFO's login) on port 8888,
 * sends each session about 10 JPEG frames a second (4-byte big-endian length, then the JPEG)
 * and prints each control frame the phone sends back (a length byte, then the frame).
 * Run alone: java ... com.smart_fly.stubs.FhDrone [ADDRESS]
 */
public class FhDrone {
	public final List<Socket> sessions = Collections.synchronizedList(new ArrayList<Socket>());
	public final List<String> serial = Collections.synchronizedList(new ArrayList<String>());
	public volatile int sent = 0;
	private final String address;
	private ServerSocket server;
	private Thread acceptor;

	public FhDrone(String address) {
		this.address = address;
	}

	public static void main(String[] args) throws IOException {
		new FhDrone(args.length > 0 ? args[0] : "127.0.0.1").start();
	}

	public FhDrone start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, 8888));
		System.out.println("FH board on " + address + ":8888");
		acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					// A session accepted while stop() runs is closed at once.
					synchronized (this) {
						if (server.isClosed())
							s.close();
						else
							session(s);
					}
				}
			} catch (IOException e) {
			}
		});
		acceptor.start();
		return this;
	}

	// Returns once the port is free: the listening socket is only let go when accept() returns.
	public void stop() throws IOException, InterruptedException {
		synchronized (this) {
			server.close();
			for (Socket s : new ArrayList<Socket>(sessions))
				s.close();
		}
		acceptor.join();
	}

	private void session(Socket s) {
		sessions.add(s);
		System.out.println("session from " + s.getRemoteSocketAddress());
		new Thread(() -> {
			try {
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				for (int n = 0; ; n++) {
					byte[] jpeg = Drone.jpeg(n);
					out.writeInt(jpeg.length);
					out.write(jpeg);
					out.flush();
					sent++;
					Thread.sleep(100);
				}
			} catch (Exception e) {
			}
		}).start();
		new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] b = new byte[in.readUnsignedByte()];
					in.readFully(b);
					String hex = bellaRex_Manager.byteToHex(b).trim();
					serial.add(hex);
					System.out.println("serial: " + hex);
				}
			} catch (IOException e) {
			}
			try {
				s.close();
			} catch (IOException e) {
			}
			sessions.remove(s);
			System.out.println("session closed");
		}).start();
	}
}
