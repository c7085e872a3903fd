/*
 * Stand-in for Espressif's esptouch SDK (SmartConfig of an ESP8266 device; a device, so it can't
 * be had here). It stands in for the phone's broadcast and for the one feeder in range:
 * executeForResults "sends" the Wi-Fi name and password for SEND_MS, then reports one feeder
 * found on the given SSID (none if the SSID or the access point is missing, cancelled after
 * interrupt()). The feeder then joins, connects as a device does to the phone's TCP port 9901
 * on this machine, sends a greeting line and its code line (more than 35 characters:
 * "FEEDER-<its MAC>-<its key>"), reads the phone's "done" and hangs up.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
	/** How long the Wi-Fi information is broadcast before the feeder answers. */
	static final long SEND_MS = 1500;
	/** The phone's port that a feeder reports to. */
	static final int PHONE_PORT = 9901;
	/** How long the feeder keeps trying to reach the phone. */
	static final long CONNECT_MS = 10000;

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String apSsid;
	private final String apBssid;
	private final String apPassword;
	private volatile boolean interrupted;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
			Context context) {
		this.apSsid = apSsid;
		this.apBssid = apBssid;
		this.apPassword = apPassword;
	}

	@Override
	public void interrupt() {
		synchronized (this) {
			interrupted = true;
			notifyAll();
		}
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		long end = System.currentTimeMillis() + SEND_MS;
		synchronized (this) {
			long left;
			while (!interrupted && (left = end - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			results.add(new Result(false, true, null, null));
		} else if (apSsid == null || apSsid.length() == 0 || apBssid == null || apPassword == null) {
			// no network to join: no feeder answers
			results.add(new Result(false, false, null, null));
		} else {
			String mac = "18fe34" + hex(3);
			InetAddress address = InetAddress.getLoopbackAddress();
			results.add(new Result(true, false, mac, address));
			new Feeder(mac, hex(8), address).start();
		}
		return results;
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** The feeder that joined: it reports its code line to the phone. */
	private static class Feeder extends Thread {
		private final String mac;
		private final String key;
		private final InetAddress phone;

		Feeder(String mac, String key, InetAddress phone) {
			super("esptouch stand-in feeder " + mac);
			this.mac = mac;
			this.key = key;
			this.phone = phone;
			setDaemon(true);
		}

		@Override
		public void run() {
			long end = System.currentTimeMillis() + CONNECT_MS;
			while (System.currentTimeMillis() < end) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(phone, PHONE_PORT), 1000);
					OutputStream out = s.getOutputStream();
					out.write(("FEEDER " + mac + " ONLINE\n").getBytes(StandardCharsets.UTF_8));
					out.write(("FEEDER-" + mac + "-" + key + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
					InputStream in = s.getInputStream();
					byte[] buf = new byte[64];
					while (in.read(buf) >= 0) {
						// the phone answers "done" and hangs up
					}
					s.close();
					return;
				} catch (Exception e) {
					try {
						s.close();
						sleep(200);
					} catch (Exception ignored) {
						return;
					}
				}
			}
		}
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final boolean cancelled;
		private final String bssid;
		private final InetAddress address;

		Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
			this.suc = suc;
			this.cancelled = cancelled;
			this.bssid = bssid;
			this.address = address;
		}

		@Override
		public boolean isSuc() {
			return suc;
		}

		@Override
		public String getBssid() {
			return bssid;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public InetAddress getInetAddress() {
			return address;
		}
	}
}
