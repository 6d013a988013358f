package vn.os.karaoke.remote.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A stand-in for the karaoke box device, written from the app's callers (manager/SocketManagerV2,
 * model/SocketCommand, manager/Discoverer, the admin screens and the song fragments). It is not
 * the box: it keeps the state the app reads and changes, and answers each command from the
 * request and that state.
 * <ul>
 * <li>TCP control channel on {@link #HOST_PORT}: frames of an 8-byte little-endian header (u16
 * command, i32 request id, u16 body length) and a UTF-8 body, each written with one write.
 * Replies echo the request id; pushes use 0. It pushes 16 every 3 s, 13 when the playback
 * changes, 14 when the queue changes, and 17, 18, 57, 58 around song downloads.</li>
 * <li>UDP discovery on the same port: a frame with command 16 is answered with
 * {@code name-ip-mac}.</li>
 * <li>HTTP on {@link #HTTP_PORT}: see {@link BoxHttp}.</li>
 * </ul>
 * Bodies whose format MainActivity decides (the agreed contracts):
 * <ul>
 * <li>13: {@code [playerState, volume, mute, vocalSinger, playingSongId]}; playerState 0 stopped,
 * 1 playing, 2 paused; vocalSinger 1 = singer's voice on.</li>
 * <li>14: the songs waiting, not the one playing.</li>
 * <li>18: the download queue as {@code songId|value,songId|value...} in order; value -1 waiting,
 * -2 starting, else percent.</li>
 * <li>104: while a USB song is queued, all USB song names as {@code name1:name2:...} (a song's id is
 * its 1-based position, as in 101), pushed before 14.</li>
 * <li>66: {@code versionName|versionCode|releaseDate|hdd|mac|dbVersion|volumeStep|source|hotspotName},
 * source "linux"; after answering it pushes 13, 14 (and 18 while downloading).</li>
 * <li>54: answered with the box's room code.</li>
 * </ul>
 * Run: {@code java -cp target/test-classes vn.os.karaoke.remote.stub.BoxStub 127.0.0.2}, from the
 * project root (it reads stubs/box/data; -Dbox.data=DIR reads another folder). Tests start it
 * with {@link #start(InetAddress)} and read its state; every field below is guarded by the box's
 * lock ({@code synchronized (box)}), and {@link #pushPlayback()} / {@link #pushQueue()} send a
 * change made by hand.
 */
public class BoxStub {

	/** main.Constant.HOST_PORT: TCP control channel and UDP discovery. */
	public static final int HOST_PORT = 8888;
	/** main.Constant.HOST_PORT_SINGER_IMAGE; /services/search.php is always asked on port 80. */
	public static final int HTTP_PORT = 80;
	/** The name in discovery replies (the app splits the reply on '-'). */
	public static final String NAME = "KaraokeBox";
	private static final String[] VIDEO_MODES = {"1080i", "1080p", "720p", "av"};

	/** One frame received from the app (over TCP, or a discovery probe over UDP). */
	public static final class Frame {
		public final int command;
		public final int requestId;
		public final String body;
		public final boolean udp;

		Frame(int command, int requestId, String body, boolean udp) {
			this.command = command;
			this.requestId = requestId;
			this.body = body;
			this.udp = udp;
		}

		@Override
		public String toString() {
			return (udp ? "udp " : "") + command + " #" + requestId + " " + body;
		}
	}

	/** A play-queue entry, sent in 14 as [type, id, name, link, id2, singer]. */
	public static final class Entry {
		/** 1 song book, 2 YouTube or SoundCloud, 3 USB, 8 MixCloud. */
		public final int type;
		public final int id;
		public final String name;
		public final String link;
		public final String id2;
		public final String singer;

		public Entry(int type, int id, String name, String link, String id2, String singer) {
			this.type = type;
			this.id = id;
			this.name = name;
			this.link = link;
			this.id2 = id2;
			this.singer = singer;
		}

		String json() {
			return "[" + type + "," + id + "," + Json.quote(name) + "," + Json.quote(link) + ","
					+ Json.quote(id2) + "," + Json.quote(singer) + "]";
		}

		@Override
		public String toString() {
			return json();
		}
	}

	/** A network the box's Wi-Fi client sees; password is what a connect must give. */
	public static final class Wifi {
		public final String ssid;
		public final int quality;
		public final int encryption;
		public final String password;
		public int connected;
		public int saved;

		public Wifi(String ssid, int quality, int encryption, String password, int connected, int saved) {
			this.ssid = ssid;
			this.quality = quality;
			this.encryption = encryption;
			this.password = password;
			this.connected = connected;
			this.saved = saved;
		}
	}

	// The song book (stubs/box/data/songs.tsv, made from data.db by db/make.sh): id -> {name, singers}.
	public final Map<Integer, String[]> songBook = new LinkedHashMap<Integer, String[]>();
	/** Songs whose file is on the box's disk (local = 1); the others it has to fetch. */
	public final Set<Integer> onDisk = new TreeSet<Integer>();
	public String dbVersion = "";

	public final List<Entry> queue = new ArrayList<Entry>();
	public Entry playing;
	public int playerState;
	public int volume = 50;
	public int vocal = 1;
	/** songId -> -1 waiting, -2 starting, else percent; in queue order. */
	public final LinkedHashMap<Integer, Integer> downloads = new LinkedHashMap<Integer, Integer>();

	public String adminPassword = "1234";
	public String roomCode = "123";
	public String hotspotSsid = "KaraokeBox";
	public String hotspotPassword = "12345678";
	public String runningText = "Welcome to the karaoke room";
	/** speed, showText, saverTime, showSaver, downloads at once, showSinger (71). */
	public int[] display = {5, 1, 60, 0, 2, 1};
	public String videoMode = "1080p";
	/** hdmi, light, balance, mark, vocalAtStart, volume, step, autoplayVolume, timeUp (69). */
	public int[] sound = {1, 0, 1, 1, 1, 80, 5, 60, 3};
	/** show QR, show Wi-Fi password, seconds (75). */
	public int[] qr = {1, 0, 30};
	public String storePassword = "0000";
	public int storeLan = 1;
	public boolean wifiOn = true;
	public final List<Wifi> wifis = new ArrayList<Wifi>(Arrays.asList(
			new Wifi("HomeNet", 82, 1, "homenet01", 1, 1),
			new Wifi("Cafe Free", 64, 0, "", 0, 0),
			new Wifi("Office 5G", 41, 1, "office2024", 0, 0)));
	public final List<Integer> autoplay = new ArrayList<Integer>();
	public final List<String> usbSongs = new ArrayList<String>(Arrays.asList(
			"Dem Mua Ha.mp4", "Tieng Dan Xa.mp4", "Ben Bo Ho.mp4", "Sunset Avenue.mp4",
			"Ngay Xuan.mp4", "Chuyen Tau Dem.mp4", "Green Valley.mp4", "Con Song Nho.mp4",
			"Gio Bien.mp4", "Old Town Road Trip.mp4", "Mua Thu Vang.mp4", "Cau Ho Que.mp4"));
	public String versionName = "1.0.7";
	public int versionCode = 207;
	public String releaseDate = "2024-06-01";
	/** The version a software update (61) installs. */
	public int latestVersionCode = 208;

	final InetAddress address;
	final File dataDir;
	boolean verbose;
	private final ServerSocket server;
	private final Thread accept;
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private final List<DatagramSocket> udp = new ArrayList<DatagramSocket>();
	private final List<HttpServer> http = new ArrayList<HttpServer>();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
	private final List<Frame> received = new ArrayList<Frame>();
	private final List<ScheduledFuture<?>> update = new ArrayList<ScheduledFuture<?>>();
	private ScheduledFuture<?> downloading;

	static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "box");
			t.setDaemon(true);
			return t;
		}
	};

	public static void main(String[] args) throws Exception {
		InetAddress address = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.2");
		BoxStub box = start(address);
		box.verbose = true;
		System.out.println("Box stand-in " + NAME + " on " + address.getHostAddress() + ": TCP/UDP "
				+ HOST_PORT + ", HTTP " + HTTP_PORT + ", room code " + box.roomCode
				+ ", admin password " + box.adminPassword);
		Thread.currentThread().join();
	}

	/** Starts everything on the given address with the app's ports and stubs/box/data. */
	public static BoxStub start(InetAddress address) throws IOException {
		return start(address, HOST_PORT, HTTP_PORT,
				new File(System.getProperty("box.data", "stubs/box/data")), true);
	}

	/**
	 * With discovery false no UDP socket is opened (the app's own discovery socket takes the UDP
	 * port on every address of the same network stack).
	 */
	public static BoxStub start(InetAddress address, int port, int httpPort, File dataDir, boolean discovery)
			throws IOException {
		BoxStub box = new BoxStub(address, port, dataDir);
		try {
			box.http.add(BoxHttp.start(box, address, httpPort));
			if (httpPort != 80) {
				box.http.add(BoxHttp.start(box, address, 80));
			}
			if (discovery) {
				box.startDiscovery(port);
			}
		} catch (IOException e) {
			box.stop();
			throw e;
		}
		return box;
	}

	private BoxStub(InetAddress address, int port, File dataDir) throws IOException {
		this.address = address;
		this.dataDir = dataDir;
		readSongBook(new File(dataDir, "songs.tsv"));
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		accept = DAEMON.newThread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		});
		accept.start();
		timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				push(16, "");
			}
		}, 3, 3, TimeUnit.SECONDS);
	}

	public void stop() {
		try {
			server.close();
			// The port is free only once the thread blocked in accept() has left it.
			accept.join(2000);
		} catch (IOException | InterruptedException ignored) {
		}
		for (Client c : clients) {
			c.close();
		}
		for (DatagramSocket s : udp) {
			s.close();
		}
		for (HttpServer s : http) {
			s.stop(0);
		}
		timer.shutdownNow();
	}

	// ---- for tests ----

	public synchronized List<Entry> queue() {
		return new ArrayList<Entry>(queue);
	}

	public synchronized int playerState() {
		return playerState;
	}

	public synchronized int volume() {
		return volume;
	}

	public synchronized String adminPassword() {
		return adminPassword;
	}

	public synchronized List<Frame> received() {
		return new ArrayList<Frame>(received);
	}

	public synchronized void clearReceived() {
		received.clear();
	}

	/** The last frame with this command received since clearReceived, waiting for one if none. */
	public synchronized Frame awaitCommand(int command, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).command == command) {
					return received.get(i);
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	/** Sends a frame to every connected app, request id 0. */
	public void push(int command, String body) {
		for (Client c : clients) {
			c.send(command, 0, body);
		}
	}

	public synchronized void pushPlayback() {
		push(13, playback());
	}

	private String playback() {
		return "[" + playerState + "," + volume + "," + (volume == 0 ? 1 : 0) + "," + vocal + ","
				+ (playing == null ? 0 : playing.id) + "]";
	}

	public synchronized void pushQueue() {
		boolean usb = playing != null && playing.type == 3;
		for (Entry e : queue) {
			usb |= e.type == 3;
		}
		if (usb) {
			push(104, join(":", usbSongs));
		}
		StringBuilder body = new StringBuilder("[");
		for (Entry e : queue) {
			body.append(body.length() == 1 ? "" : ",").append(e.json());
		}
		push(14, body.append("]").toString());
	}

	public synchronized void pushDownloads() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<Integer, Integer> d : downloads.entrySet()) {
			body.append(body.length() == 0 ? "" : ",").append(d.getKey()).append("|").append(d.getValue());
		}
		push(18, body.toString());
	}

	// ---- the control channel ----

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				final Client c = new Client(socket);
				clients.add(c);
				c.send(16, 0, "");
				DAEMON.newThread(c).start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private final class Client implements Runnable {
		final Socket socket;
		final OutputStream out;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(int command, int requestId, String body) {
			try {
				out.write(frame(command, requestId, body));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[8];
				while (true) {
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					int command = h.getShort() & 0xFFFF;
					int requestId = h.getInt();
					byte[] body = new byte[h.getShort() & 0xFFFF];
					in.readFully(body);
					handle(this, new Frame(command, requestId, new String(body, StandardCharsets.UTF_8), false));
				}
			} catch (IOException e) {
				// the app closed the connection
			} finally {
				close();
			}
		}
	}

	static byte[] frame(int command, int requestId, String body) {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(8 + b.length).order(ByteOrder.LITTLE_ENDIAN)
				.putShort((short) command).putInt(requestId).putShort((short) b.length).put(b).array();
	}

	private synchronized void record(Frame f) {
		received.add(f);
		if (received.size() > 2000) {
			received.remove(0);
		}
		notifyAll();
		if (verbose && f.command != 16) {
			System.out.println("<- " + f);
		}
	}

	private synchronized void handle(Client c, Frame f) {
		record(f);
		String b = f.body.trim();
		String reply = null;
		try {
			switch (f.command) {
				case 16: reply = ""; break;
				case 1:
					if (playerState == 1) {
						playerState = 2;
					} else if (playerState == 2) {
						playerState = 1;
					} else {
						startNext();
					}
					pushPlayback();
					break;
				case 2:
					if (playing != null) {
						playerState = 1;
					} else {
						startNext();
					}
					pushPlayback();
					break;
				case 3:
					startNext();
					pushPlayback();
					break;
				case 4:
					volume = Math.max(0, Math.min(100, Integer.parseInt(b)));
					pushPlayback();
					break;
				case 10:
					vocal = 1 - vocal;
					pushPlayback();
					break;
				case 13: reply = playback(); break;
				case 6:
				case 8: select(entry(b), f.command == 6); break;
				case 102: {
					String[] p = b.split(",");
					int index = Integer.parseInt(p[1].trim());
					if (index >= 1 && index <= usbSongs.size()) {
						select(new Entry(3, index, usbSongs.get(index - 1), "", "", ""), p[0].trim().equals("2"));
					}
					break;
				}
				case 45: {
					boolean changed = false;
					for (Object o : Json.array(b)) {
						Entry e = song(Json.integer(((List<?>) o).get(1)));
						if (onDisk.contains(e.id) && find(e) == null) {
							queue.add(e);
							changed = true;
						}
					}
					if (changed) {
						pushQueue();
					}
					break;
				}
				case 17: {
					int id = Integer.parseInt(b);
					if (onDisk.contains(id)) {
						push(58, id + "|1");
					} else if (!downloads.containsKey(id)) {
						downloads.put(id, -1);
						pushDownloads();
						startDownloading();
					}
					break;
				}
				case 100:
					if (downloads.remove(Integer.parseInt(b)) != null) {
						pushDownloads();
					}
					break;
				case 20: reply = f.body.equals(adminPassword) ? "1" : "0"; break;
				case 21:
					reply = ok(b.matches("\\d{4}"));
					if (b.matches("\\d{4}")) {
						adminPassword = b;
					}
					break;
				case 22: {
					String[] p = f.body.split("\\|", -1);
					boolean ok = p.length == 2 && !p[0].trim().isEmpty() && p[1].matches("\\d{8}");
					if (ok) {
						hotspotSsid = p[0];
						hotspotPassword = p[1];
					}
					reply = ok(ok);
					break;
				}
				case 23: reply = hotspotSsid + "|" + hotspotPassword; break;
				case 24:
					reply = ok(!b.isEmpty());
					if (!b.isEmpty()) {
						runningText = f.body;
					}
					break;
				case 25: reply = runningText; break;
				case 26:
					reply = ok(Arrays.asList(VIDEO_MODES).contains(b));
					if (Arrays.asList(VIDEO_MODES).contains(b)) {
						videoMode = b;
					}
					break;
				case 27: reply = videoMode; break;
				case 28: reply = join("|", autoplay); break;
				case 29: {
					int id = Integer.parseInt(b);
					boolean ok = onDisk.contains(id) && !autoplay.contains(id);
					if (ok) {
						autoplay.add(id);
					}
					reply = ok(ok);
					break;
				}
				case 30: reply = ok(autoplay.remove(Integer.valueOf(Integer.parseInt(b)))); break;
				case 36: reply = wifi(b); break;
				case 37:
					if (b.equals("1")) {
						reply = "1," + roomCode;
					} else if (b.startsWith("2,")) {
						String code = b.substring(2).trim();
						reply = code.matches("\\d{1,3}") ? "2" : "3";
						if (code.matches("\\d{1,3}")) {
							roomCode = code;
						}
					}
					break;
				case 38: push(60, "Disk checked: " + onDisk.size() + " songs, no errors found"); break;
				case 39: reply = dbVersion; break;
				case 40: {
					int id = Integer.parseInt(b);
					if (onDisk.remove(id)) {
						autoplay.remove(Integer.valueOf(id));
						push(58, id + "|0");
					}
					break;
				}
				case 46:
					steps(46, null, "1|1|Connecting to the song server",
							"2|1|Downloading song database " + dbVersion,
							"3|1|Song database " + dbVersion + " is ready: " + songBook.size() + " songs");
					break;
				case 47:
					steps(47, null, "1|1|Connecting to the song server", "2|1|Downloading user database",
							"3|1|User database is ready: " + autoplay.size() + " autoplay songs");
					break;
				case 50:
				case 51:
					playing = null;
					playerState = 0;
					pushPlayback();
					break;
				case 54: reply = roomCode; break;
				case 61: softwareUpdate(); break;
				case 65:
					if (update.isEmpty()) {
						push(61, "3|1|No update is running");
					} else {
						for (ScheduledFuture<?> s : update) {
							s.cancel(false);
						}
						update.clear();
						push(61, "3|0|Update stopped");
					}
					break;
				case 62: cloudUpdate(); break;
				case 63: usbUpdate(); break;
				case 64: {
					int n = onDisk.size();
					steps(64, null, "0|Scanning|0|" + n, "1|Scanning|" + n / 2 + "|" + n,
							"1|Scanning|" + n + "|" + n, "2|Done|" + n + "|" + n);
					break;
				}
				case 66:
					c.send(66, f.requestId, versionName + "|" + versionCode + "|" + releaseDate + "|1TB ("
							+ onDisk.size() + " songs)|" + mac() + "|" + dbVersion + "|" + sound[6] + "|linux|"
							+ hotspotSsid);
					pushPlayback();
					pushQueue();
					if (!downloads.isEmpty()) {
						pushDownloads();
					}
					break;
				case 69: reply = join(",", sound); break;
				case 70: {
					int[] v = ints(b.split(","), 0, 9);
					if (v != null) {
						sound = v;
					}
					reply = ok(v != null);
					break;
				}
				case 71:
					if (b.isEmpty()) {
						reply = "0," + join(",", display);
					} else {
						int[] v = ints(b.split(","), 0, 6);
						if (v != null) {
							display = v;
						}
						reply = "1," + ok(v != null);
					}
					break;
				case 73:
					if (b.isEmpty()) {
						reply = "0," + (wifiOn ? 1 : 0);
					} else if (b.equals("0") || b.equals("1")) {
						wifiOn = b.equals("1");
						for (Wifi w : wifis) {
							w.connected = wifiOn ? w.connected : 0;
						}
						reply = "1," + b;
					} else {
						reply = "1,-1";
					}
					break;
				case 74:
					if (b.isEmpty()) {
						reply = "0," + storePassword + "," + storeLan;
					} else {
						String[] p = b.split(",", -1);
						boolean ok = p.length == 2 && p[0].length() == 4 && p[1].matches("[01]");
						if (ok) {
							storePassword = p[0];
							storeLan = Integer.parseInt(p[1]);
						}
						reply = "1," + ok(ok);
					}
					break;
				case 75:
					if (b.equals("1")) {
						reply = "1," + join(",", qr);
					} else {
						String[] p = b.split(",", -1);
						int[] v = p[0].equals("2") ? ints(p, 1, 3) : null;
						if (v != null) {
							qr = v;
						}
						reply = (v != null ? "2," : "3,") + join(",", qr);
					}
					break;
				case 101: {
					String[] p = b.split(",");
					int from = Math.max(0, Math.min(Integer.parseInt(p[0].trim()), usbSongs.size()));
					List<String> page = usbSongs.subList(from,
							Math.min(from + Integer.parseInt(p[1].trim()), usbSongs.size()));
					reply = from + ":" + usbSongs.size() + ":" + page.size() + (page.isEmpty() ? "" : ":" + join(":", page));
					break;
				}
				default:
					// 53 (restart Wi-Fi) and 59 (show the code on the TV) need no answer.
					break;
			}
		} catch (RuntimeException e) {
			System.err.println("box: cannot handle " + f + ": " + e);
		}
		if (reply != null) {
			c.send(f.command, f.requestId, reply);
		}
	}

	private static String ok(boolean ok) {
		return ok ? "1" : "0";
	}

	private static String join(String separator, Iterable<?> values) {
		StringBuilder b = new StringBuilder();
		for (Object v : values) {
			b.append(b.length() == 0 ? "" : separator).append(v);
		}
		return b.toString();
	}

	private static String join(String separator, int[] values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			b.append(i == 0 ? "" : separator).append(values[i]);
		}
		return b.toString();
	}

	/** count ints from p[from], or null if p has another length or one is not a number. */
	private static int[] ints(String[] p, int from, int count) {
		if (p.length != from + count) {
			return null;
		}
		int[] v = new int[count];
		try {
			for (int i = 0; i < count; i++) {
				v[i] = Integer.parseInt(p[from + i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}

	private String mac() {
		byte[] a = address.getAddress();
		StringBuilder b = new StringBuilder("02:00");
		for (int i = a.length - 4; i < a.length; i++) {
			b.append(String.format(":%02X", a[i] & 0xFF));
		}
		return b.toString();
	}

	// ---- play queue ----

	private void startNext() {
		playing = queue.isEmpty() ? null : queue.remove(0);
		playerState = playing == null ? 0 : 1;
		if (playing != null) {
			pushQueue();
		}
	}

	/** A 6 or 8 body: "songId", or [type, id, name, link, id2, singer]. */
	private Entry entry(String body) {
		if (!body.startsWith("[")) {
			return song(Integer.parseInt(body));
		}
		List<Object> a = Json.array(body);
		int type = Json.integer(a.get(0));
		int id = Json.integer(a.get(1));
		if (type == 1) {
			return song(id);
		}
		if (type == 3) {
			return new Entry(3, id, id >= 1 && id <= usbSongs.size() ? usbSongs.get(id - 1) : "", "", "", "");
		}
		return new Entry(type, id, field(a, 2), field(a, 3), field(a, 4), field(a, 5));
	}

	private static String field(List<Object> a, int i) {
		return i < a.size() && a.get(i) != null ? Json.text(a.get(i)) : "";
	}

	private Entry song(int id) {
		String[] s = songBook.get(id);
		return new Entry(1, id, s == null ? "" : s[0], "", "", s == null ? "" : s[1]);
	}

	/** Online songs (2, 8) match on id2 whatever their type; the others on type and id. */
	private Entry find(Entry e) {
		for (Entry q : queue) {
			boolean online = (q.type == 2 || q.type == 8) && (e.type == 2 || e.type == 8);
			if (online ? q.id2.equals(e.id2) : q.type == e.type && q.id == e.id) {
				return q;
			}
		}
		return null;
	}

	/**
	 * 8 toggles the song in the queue, 6 moves it to the top (adding it if absent). A song-book
	 * song whose file the box lacks is not queued: the box reports it with 17.
	 */
	private void select(Entry e, boolean priority) {
		Entry old = find(e);
		if (old != null) {
			queue.remove(old);
			if (priority) {
				queue.add(0, old);
			}
		} else if (e.type == 1 && !onDisk.contains(e.id)) {
			push(17, String.valueOf(e.id));
			return;
		} else {
			queue.add(priority ? 0 : queue.size(), e);
		}
		pushQueue();
	}

	// ---- song downloads ----

	private void startDownloading() {
		if (downloading == null) {
			downloading = timer.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					downloadStep();
				}
			}, 500, 500, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Every 0.5 s: as many songs as the "downloads at once" setting go forward 25 %; a finished
	 * song is on the disk and joins the play queue.
	 */
	private synchronized void downloadStep() {
		int slots = Math.max(1, display[4]);
		boolean changed = false;
		boolean queued = false;
		Iterator<Map.Entry<Integer, Integer>> it = downloads.entrySet().iterator();
		for (int active = 0; it.hasNext() && active < slots; active++) {
			Map.Entry<Integer, Integer> d = it.next();
			int id = d.getKey();
			if (d.getValue() == -1) {
				d.setValue(-2);
				changed = true;
				continue;
			}
			int percent = d.getValue() == -2 ? 25 : d.getValue() + 25;
			push(57, id + "|" + percent);
			if (percent < 100) {
				d.setValue(percent);
				continue;
			}
			it.remove();
			onDisk.add(id);
			push(58, id + "|1");
			changed = true;
			Entry e = song(id);
			if (find(e) == null) {
				queue.add(e);
				queued = true;
			}
		}
		if (changed) {
			pushDownloads();
		}
		if (queued) {
			pushQueue();
		}
		if (downloads.isEmpty() && downloading != null) {
			downloading.cancel(false);
			downloading = null;
		}
	}

	// ---- progress reports (46, 47, 61, 62, 63, 64) ----

	/** Pushes the bodies 0.4 s apart; atEnd runs just before the last one. */
	private List<ScheduledFuture<?>> steps(final int command, final Runnable atEnd, String... bodies) {
		List<ScheduledFuture<?>> futures = new ArrayList<ScheduledFuture<?>>();
		for (int i = 0; i < bodies.length; i++) {
			final String body = bodies[i];
			final boolean last = i == bodies.length - 1;
			futures.add(timer.schedule(new Runnable() {
				@Override
				public void run() {
					synchronized (BoxStub.this) {
						if (last && atEnd != null) {
							atEnd.run();
						}
						push(command, body);
					}
				}
			}, 400L * (i + 1), TimeUnit.MILLISECONDS));
		}
		return futures;
	}

	private void softwareUpdate() {
		if (!update.isEmpty()) {
			return;
		}
		if (versionCode >= latestVersionCode) {
			steps(61, null, "1|1|Checking for updates",
					"3|1|Version " + versionName + " (" + versionCode + ") is the latest");
			return;
		}
		final int code = latestVersionCode;
		final String name = "1.0." + (code - 200);
		update.addAll(steps(61, new Runnable() {
			@Override
			public void run() {
				versionCode = code;
				versionName = name;
				releaseDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				update.clear();
			}
		}, "1|1|Checking for updates", "2|1|Downloading " + name + " (" + code + ")",
				"2|1|Installing " + name, "3|3|Updated to " + name));
	}

	/** Fetches every song-book song the disk lacks. */
	private void cloudUpdate() {
		final List<Integer> missing = new ArrayList<Integer>();
		for (Integer id : songBook.keySet()) {
			if (!onDisk.contains(id)) {
				missing.add(id);
			}
		}
		List<String> bodies = new ArrayList<String>();
		bodies.add("1|1|Connecting to the cloud");
		for (int i = 0; i < missing.size(); i++) {
			bodies.add("2|1|Downloading " + songBook.get(missing.get(i))[0] + " (" + (i + 1) + "/" + missing.size() + ")");
		}
		bodies.add("3|3|" + missing.size() + " new songs");
		steps(62, new Runnable() {
			@Override
			public void run() {
				for (Integer id : missing) {
					onDisk.add(id);
					push(58, id + "|1");
				}
			}
		}, bodies.toArray(new String[0]));
	}

	private void usbUpdate() {
		if (usbSongs.isEmpty()) {
			steps(63, null, "99|No USB drive");
			return;
		}
		List<String> bodies = new ArrayList<String>();
		bodies.add("0");
		for (int i = 0; i < usbSongs.size(); i++) {
			bodies.add("2|Copying " + usbSongs.get(i) + " (" + (i + 1) + "/" + usbSongs.size() + ")");
		}
		bodies.add("1");
		steps(63, null, bodies.toArray(new String[0]));
	}

	// ---- the box's Wi-Fi client (36) ----

	private String wifi(String b) {
		if (b.equals("1")) {
			if (!wifiOn) {
				return "4";
			}
			StringBuilder list = new StringBuilder("[");
			for (Wifi w : wifis) {
				list.append(list.length() == 1 ? "" : ",").append("[").append(Json.quote(w.ssid)).append(",")
						.append(w.quality).append(",").append(w.encryption).append(",").append(w.connected)
						.append(",").append(w.saved).append("]");
			}
			return "1|" + list.append("]");
		}
		List<Object> a = Json.array(b.substring(2));
		String ssid = field(a, 0);
		String password = field(a, 1);
		Wifi w = null;
		for (Wifi x : wifis) {
			if (x.ssid.equals(ssid)) {
				w = x;
			}
		}
		if (b.startsWith("2|")) {
			boolean ok = wifiOn && w != null && (w.encryption == 0
					|| (password.isEmpty() ? w.saved == 1 : password.equals(w.password)));
			if (!ok) {
				return "5";
			}
			for (Wifi x : wifis) {
				x.connected = 0;
			}
			w.connected = 1;
			w.saved = 1;
			return "2";
		}
		if (b.startsWith("3|")) {
			if (w == null || w.saved == 0) {
				return "6";
			}
			w.saved = 0;
			w.connected = 0;
			return "3";
		}
		return null;
	}

	// ---- discovery ----

	/**
	 * Listens on the address (and on its interface's broadcast address, where broadcasts arrive
	 * on Linux) and answers from the address. A port already taken is reported, not fatal.
	 */
	private void startDiscovery(int port) {
		try {
			DatagramSocket unicast = new DatagramSocket(new InetSocketAddress(address, port));
			udp.add(unicast);
			listen(unicast, unicast);
			NetworkInterface nif = NetworkInterface.getByInetAddress(address);
			if (nif != null) {
				for (InterfaceAddress ia : nif.getInterfaceAddresses()) {
					if (ia.getAddress().equals(address) && ia.getBroadcast() != null) {
						DatagramSocket broadcast = new DatagramSocket(new InetSocketAddress(ia.getBroadcast(), port));
						udp.add(broadcast);
						listen(broadcast, unicast);
					}
				}
			}
		} catch (SocketException e) {
			System.err.println("box: no discovery on " + address.getHostAddress() + ":" + port + ": " + e);
		}
	}

	private void listen(final DatagramSocket in, final DatagramSocket out) {
		DAEMON.newThread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[1024];
				while (!in.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buf, buf.length);
						in.receive(p);
						if (p.getLength() < 8) {
							continue;
						}
						ByteBuffer h = ByteBuffer.wrap(buf, 0, 8).order(ByteOrder.LITTLE_ENDIAN);
						int command = h.getShort() & 0xFFFF;
						int requestId = h.getInt();
						if (command != 16) {
							continue;
						}
						record(new Frame(command, requestId, "", true));
						byte[] reply = frame(16, requestId, NAME + "-" + address.getHostAddress() + "-" + mac());
						out.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}).start();
	}

	// ---- data ----

	private void readSongBook(File file) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			for (String line; (line = r.readLine()) != null; ) {
				String[] p = line.split("\t");
				if (p[0].equals("#db")) {
					dbVersion = p[1];
				} else if (p.length == 4) {
					int id = Integer.parseInt(p[0]);
					songBook.put(id, new String[]{p[1], p[2]});
					if (p[3].equals("1")) {
						onDisk.add(id);
					}
				}
			}
		} finally {
			r.close();
		}
	}
}
