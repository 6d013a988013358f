/*
 * Finds devices on the local Wi-Fi by broadcasting a UDP discovery command and passing each
 * decodable reply to a callback. One static instance is driven by start and stop. start kills any
 * previous run, then run opens the shared socket on a background thread, launches a sending thread
 * and a listening thread, and installs the callback last. Both threads and kill share the socket
 * field: the listener loops until kill nulls it, and the receive timeout lets it notice. Replies
 * from this device's own addresses are dropped.
 */
package vn.os.karaoke.remote.manager;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import vn.os.karaoke.remote.main.Constant;
import vn.os.karaoke.remote.model.SocketCommand;
import vn.os.karaoke.remote.vn.sm.lib.XLog;

public class Discoverer {
	/**
	 * Receive timeout: a blocked receive returns after 3 seconds, so the listening loop can
	 * re-check socket and stop once kill has cleared it.
	 */
	private static final int TIMEOUT_MS = 3000;
	/**
	 * Host addresses of every local interface, taken again on each run; the listener compares each
	 * sender against this list.
	 */
	ArrayList<String> myIps;
	private static final String TAG = "Discoverer";

	private WifiManager mWifi;
	DatagramSocket socket;
	/**
	 * threadInit is only created when run has to open the socket; kill interrupts and joins each
	 * of these threads that is non-null.
	 */
	Thread threadInit, threadListening, threadSending;

	public interface OnReceiveUDPCommand {
		void onReceiveUDPCommand(SocketCommand cmd, String name, String ipKaraoke, String macAddress);
	}

	/**
	 * Checked for null before each delivery; start assigns it after run has already launched the
	 * threads.
	 */
	public OnReceiveUDPCommand onReceive;

	Discoverer(WifiManager wifi) {
		mWifi = wifi;
	}

	/**
	 * With no socket, it is opened on a new thread, bound to HOST_PORT with broadcast enabled and
	 * the timeout set, and sending and listening start only after that setup succeeds; an existing
	 * socket is reused directly.
	 */
	public void run() {
		myIps = getMyIpAddresses();
		if (socket == null) {
			threadInit = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						socket = new DatagramSocket(Constant.HOST_PORT);
						socket.setBroadcast(true);
						socket.setSoTimeout(TIMEOUT_MS);
						startSendingDiscoveryRequest();
						startListeningToResponse();
					} catch (IOException e) {
						Log.e(TAG, "Could not send discovery request", e);
					}
				}
			});

			threadInit.start();
		} else {
			startSendingDiscoveryRequest();
			startListeningToResponse();
		}
	}

	/**
	 * Closes the socket first so a blocked receive fails at once and the listener exits its loop
	 * on the null check. It then interrupts and joins each thread, so the caller waits for them to
	 * finish. Exceptions are swallowed so that start and stop can call it unconditionally.
	 */
	public void kill() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception ignored) {
		}
		try {
			if (threadInit != null) {
				threadInit.interrupt();
				threadInit.join();
				threadInit = null;
				// The init thread may have opened the socket after the check above.
				if (socket != null) {
					socket.close();
					socket = null;
				}
			}
			if (threadSending != null) {
				threadSending.interrupt();
				threadSending.join();
				threadSending = null;
			}
			if (threadListening != null) {
				threadListening.interrupt();
				threadListening.join();
				threadListening = null;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends one broadcast of command 16 with an empty body to HOST_PORT; on an IOException it
	 * starts a fresh sending thread to try again, with no limit on attempts.
	 */
	private void startSendingDiscoveryRequest() {
		threadSending = new Thread(new Runnable() {
			@Override
			public void run() {
				SocketCommand cmd = new SocketCommand((short) 16, 0, "");
				try {
					InetAddress broadcastAddress = getBroadcastAddress();
					DatagramPacket packet = new DatagramPacket(cmd.getData(), cmd.getLength(), broadcastAddress, Constant.HOST_PORT);
					if (socket != null) {
						socket.send(packet);
					}
					XLog.d(TAG, "UDP Broadcasting..." + broadcastAddress.getHostName());
				} catch (IOException e) {
					startSendingDiscoveryRequest();
				}
			}
		});

		threadSending.start();
	}

	/**
	 * Loops while socket is non-null; each pass waits up to TIMEOUT_MS for a packet, ignores
	 * timeouts and logs other I/O errors before looping again.
	 */
	private void startListeningToResponse() {
		threadListening = new Thread(new Runnable() {
			@Override
			public void run() {
				while (socket != null) {
					try {
						try {
							byte[] buf = new byte[1024];
							DatagramPacket packet = new DatagramPacket(buf, buf.length);
							if (socket != null) {
								socket.receive(packet);
								// Skips packets sent from one of this device's own addresses, such
								// as its own broadcast arriving back on the same port.
								if (!myIps.contains(packet.getAddress().getHostAddress())) {
									SocketCommand cmd = new SocketCommand();
									boolean decodeOK = cmd.decode(packet.getData());

									if (decodeOK) {
										XLog.d(TAG, "UDP Received response cmd: " + cmd.getCommand() + ", params: " + cmd.getBody() + " from ip: " + packet.getAddress().getHostAddress());
										String body = cmd.getBody();
										if (body != null && body.length() > 0) {
											String listBody[] = body.split("-");
											if (listBody.length >= 2) {
												String name = listBody[0];
												String ip = listBody[1].replace("\n", "");
												String mac = "";
												if (listBody.length == 3) {
													mac = listBody[2].replace("\n", "");
												}

												if (onReceive != null && packet != null) {
													onReceive.onReceiveUDPCommand(cmd, name, ip, mac);
												}
											}
										}
									} else {
										String s = new String(packet.getData(), 0, packet.getLength());
										XLog.e(TAG, "UDP Received but error decoding.....: " + s);
									}
								}

							}
						} catch (SocketTimeoutException ignored) {
						}
					} catch (IOException e) {
						XLog.e(TAG, "Receive package error");
						XLog.printStackTrace(e);
					}
				}
			}
		});

		threadListening.start();
	}

	private InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcp = mWifi.getDhcpInfo();
		if (dhcp == null) {
			XLog.d(TAG, "Could not get dhcp info");
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}

	/**
	 * Collects the host addresses of all interfaces, IPv4 and IPv6; if enumeration fails, the list
	 * is empty and no sender is filtered out.
	 */
	private ArrayList<String> getMyIpAddresses() {
		ArrayList<String> list = new ArrayList<String>();
		Enumeration<NetworkInterface> nets = null;
		try {
			nets = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ignored) {
		}
		if (nets != null) {
			for (NetworkInterface netint : Collections.list(nets)) {
				Enumeration<InetAddress> inetAddresses = netint
						.getInetAddresses();
				for (InetAddress inetAddress : Collections.list(inetAddresses)) {
					list.add(inetAddress.getHostAddress());
				}
			}
		}

		return list;
	}

	private static Discoverer instance;

	/**
	 * Reuses one instance across calls: kill tears down the previous threads and socket before run
	 * starts new ones, and the callback is replaced last.
	 */
	public static void start(WifiManager wifi, OnReceiveUDPCommand callback) {
		if (instance == null) {
			instance = new Discoverer(wifi);
		}
		instance.kill();
		instance.run();
		instance.onReceive = callback;
	}

	public static void stop() {
		if (instance != null) {
			instance.kill();
		}
	}

	public static void setOnReceiveCommand(OnReceiveUDPCommand callback) {
		if (instance != null) {
			instance.onReceive = callback;
		}
	}

}
