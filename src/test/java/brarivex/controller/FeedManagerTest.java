/*
 * Drives FeedManager end to end against a JDK HttpServer on loopback that serves the bodies in the
 * files map, then checks the download folders, history file, log and status labels a run leaves
 * behind. setUp points every Settings path into a fresh temporary folder and sets the status to
 * begin, so each test starts with no feeds file, history or log. run does what the window does: it
 * sets the status to start, calls downloadFeeds, waits for the watcher thread to set the status
 * back to begin, then flushes the event queue so the labels hold their final text. Settings is
 * static state that every test overwrites.
 */
package brarivex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import brarivex.gui.LogView;
import brarivex.model.Settings;

/**
 * Start, Download Size and Stop through FeedManager as MainView calls it, against feeds served on
 * loopback by the test itself.
 */
public class FeedManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * item picks the weekday as DAYS[(day - 1) % 7]: day 1 gives Tue, day 3 gives Thu, and day 8
	 * wraps back to Tue.
	 */
	private static final String[] DAYS = {"Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "Mon"};
	/**
	 * Concurrent because the server's handler threads read this map while the test thread fills
	 * it.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Counts only GETs under /ep/, not HEADs and not feed files, so a test can tell a real
	 * download from a size check or a history skip.
	 */
	private final AtomicInteger episodeGets = new AtomicInteger();
	private HttpServer server;
	private String base;
	private final FeedManager feedManager = new FeedManager();
	private final JPanel panel = new JPanel();

	/** An RSS item published on the given day of December 2026 */
	public static String item(int day, String enclosure, String link) {
		// The day is padded with a literal "0", so only days 1 to 9 give a two-digit day; day 12
		// would give "012". The enclosure length is fixed at 1, so any size a test checks comes
		// from the server's Content-length.
		return "<item><title>t" + day + "</title><link>" + link + "</link><pubDate>" + DAYS[(day - 1) % 7] + ", 0" + day
				+ " Dec 2026 10:00:00 GMT</pubDate><enclosure url=\"" + enclosure + "\" length=\"1\" type=\"audio/mpeg\"/></item>";
	}

	public static String rss(String... items) {
		// Items keep the order given, so a test can put them out of date order and check that the
		// readers sort them.
		return "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>t</title><link>http://localhost/</link>"
				+ "<description>d</description>" + String.join("", items) + "</channel></rss>";
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = files.get(path);
			boolean head = exchange.getRequestMethod().equals("HEAD");
			if (body == null) {
				// Unknown paths get 404 with no body; open turns any code of 400 or more into an
				// IOException, so the feed or episode fails.
				exchange.sendResponseHeaders(404, -1);
			} else if (head) {
				// HEAD gets its length header set by hand and -1 for no body; this header is what
				// getContentLengthLong reads in a Download Size run.
				exchange.getResponseHeaders().set("Content-length", String.valueOf(body.length));
				exchange.sendResponseHeaders(200, -1);
			} else {
				if (path.startsWith("/ep/")) episodeGets.incrementAndGet();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		// a large episode, sent slowly, for Stop to cut off
		server.createContext("/slow/", exchange -> {
			// Declares 400 × 65536 = 26,214,400 bytes and sends a 64 KiB block every 20 ms, about
			// 8 s in all. That is long enough for the Stop test to cut it off well inside its 3000
			// ms limit.
			exchange.sendResponseHeaders(200, 400 * 65536);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 400; i++) {
					out.write(new byte[65536]);
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		// The cached pool lets the slow transfer and other requests run at the same time instead
		// of queuing behind each other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();

		Settings.downloadDir = tmp.getRoot() + File.separator + "Downloads";
		Settings.feeds = tmp.getRoot() + File.separator + "feeds.xml";
		Settings.history = tmp.getRoot() + File.separator + "history";
		Settings.logs = tmp.getRoot() + File.separator + "log";
		// Two threads, so both feeds of the first test can run at once.
		Settings.threads = 2;
		// A string, because FeedDownloader reads it with Boolean.parseBoolean.
		Settings.torrentLink = "false";
		Settings.currentStatus = Settings.status.begin;
		// log appends to this static area, so each test gets an empty one.
		LogView.textArea = new JTextArea();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void feeds(String groups) throws Exception {
		// readFeeds finds Group and Feed elements by tag name, so the root element only has to
		// make the file well-formed.
		Files.write(new File(Settings.feeds).toPath(), ("<Feeds>" + groups + "</Feeds>").getBytes());
	}

	private String episode(String name, int size) {
		// A zero-filled body of the given size; the returned URL is what the history will hold.
		files.put("/ep/" + name, new byte[size]);
		return base + "/ep/" + name;
	}

	/** Runs Start (true) or Download Size (false) as MainView does and waits for the end */
	private String run(boolean download) throws Exception {
		// status(row) counts components from the start, so rows left from an earlier run would
		// shift every index.
		panel.removeAll();
		Settings.currentStatus = Settings.status.start;
		String result = feedManager.downloadFeeds(panel, download);
		waitFor(() -> Settings.currentStatus == Settings.status.begin);
		// show posts its label updates with invokeLater; an empty task queued after them runs only
		// once they have been applied.
		SwingUtilities.invokeAndWait(() -> { });
		return result;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 500 polls of 20 ms, about 10 s, before failing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(20);
		assertTrue("timed out", condition.getAsBoolean());
	}

	private String status(int row) {
		// Each row adds three components: group, name, status. Row r's status is at r * 3 + 2, so
		// row 1 is at index 5.
		return ((JLabel) panel.getComponent(row * 3 + 2)).getText();
	}

	private List<String> history() throws Exception {
		return Files.readAllLines(new File(Settings.history).toPath());
	}

	@Test
	public void startFetchesTheNewestIntoGroupFoldersOnceAndGoesOnPastADeadFeed() throws Exception {
		String a1 = episode("a1.mp3", 1000), a2 = episode("a2.mp3", 2000), a3 = episode("a3.mp3", 3000);
		files.put("/a.xml", rss(item(1, a1, base), item(3, a3, base), item(2, a2, base)).getBytes());
		int closedPort;
		// Binding port 0 and closing the socket leaves a port where nothing listens, so the dead
		// feed fails to connect while the other feed still finishes.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		feeds("<Group name=\"science\"><Feed name=\"quirks\" number=\"2\" url=\"" + base + "/a.xml\"/></Group>"
				+ "<Group name=\"tech\"><Feed name=\"dead\" url=\"http://127.0.0.1:" + closedPort + "/x.xml\"/></Group>");

		assertEquals("0", run(true));
		File dir = new File(Settings.downloadDir, "science" + File.separator + "quirks");
		assertEquals(3000, new File(dir, "a3.mp3").length());
		assertEquals(2000, new File(dir, "a2.mp3").length());
		assertFalse(new File(dir, "a1.mp3").exists());
		// Newest first: a3 then a2, and a1 falls outside number 2.
		assertEquals(List.of(a3, a2), history());
		assertEquals("done: 2 new", status(0));
		assertTrue(status(1).startsWith("failed"));
		assertTrue(new String(Files.readAllBytes(new File(Settings.logs).toPath())).contains("dead failed"));

		// Both URLs are now in the history, so the second run fetches no episode: episodeGets
		// stays at 2 and the history does not grow.
		assertEquals("0", run(true));
		assertEquals("done: 0 new", status(0));
		assertEquals(2, episodeGets.get());
		assertEquals(2, history().size());
	}

	@Test
	public void downloadSizeWritesNothingAndShowsTheSizeOfWhatIsNew() throws Exception {
		String a1 = episode("a1.mp3", 700000), a2 = episode("a2.mp3", 900000);
		files.put("/a.xml", rss(item(1, a1, base), item(2, a2, base)).getBytes());
		// a2 is already in the history, so only a1 counts: 700000 / 1048576 ≈ 0.67, shown as "0.7
		// MB in 1 new".
		Files.write(new File(Settings.history).toPath(), (a2 + "\n").getBytes());
		feeds("<Group name=\"g\"><Feed name=\"f\" number=\"2\" url=\"" + base + "/a.xml\"/></Group>");

		assertEquals("0", run(false));
		assertEquals(String.format("%.1f MB in %d new", 700000 / 1048576.0, 1), status(0));
		// Only the download branch calls mkdirs, so a size run leaves no folder.
		assertFalse(new File(Settings.downloadDir).exists());
		assertEquals(List.of(a2), history());
		assertEquals(0, episodeGets.get());
	}

	@Test
	public void aTypoInTheFeedsFileReturnsTheErrorAndResetsTheStatus() throws Exception {
		feeds("<Group name=\"g\"><Feed name=\"f\" url=\"x\"></Group>");
		Settings.currentStatus = Settings.status.start;
		assertTrue(feedManager.downloadFeeds(panel, true).startsWith("line 1: "));
		assertEquals(Settings.status.begin, Settings.currentStatus);
		// The parse fails before any row is added.
		assertEquals(0, panel.getComponentCount());
	}

	@Test
	public void rssLib4JTakesOverWhenRomeGivesUp() throws Exception {
		String b1 = episode("b1.mp3", 100), b2 = episode("b2.mp3", 200);
		// The third item has an image enclosure and an HTML link; the fallback to RssLib4J must
		// show in the log, and the two mp3 files are still taken newest first.
		files.put("/b.xml", rss(item(1, b1, base), item(2, b2, base), item(3, base + "/cover.jpg", base + "/page.html")).getBytes());
		feeds("<Group name=\"g\"><Feed name=\"f\" number=\"2\" url=\"" + base + "/b.xml\"/></Group>");

		run(true);
		assertEquals("done: 2 new", status(0));
		assertEquals(List.of(b2, b1), history());
		assertTrue(LogView.textArea.getText().contains("trying RSSLib4J"));
	}

	@Test
	public void aTorrentGoesToTheTorrentClient() throws Exception {
		File client = tmp.newFile("client.sh");
		File handed = new File(tmp.getRoot(), "handed");
		// The client is a shell script that writes its first argument to the file handed.
		Files.write(client.toPath(), ("#!/bin/sh\necho \"$1\" > " + handed + "\n").getBytes());
		client.setExecutable(true);
		Settings.torrentLink = "true";
		Settings.torrentExe = client.getPath();
		String torrent = base + "/ep/t1.torrent";
		files.put("/t.xml", rss(item(1, torrent, base)).getBytes());
		feeds("<Group name=\"g\"><Feed name=\"f\" url=\"" + base + "/t.xml\"/></Group>");

		run(true);
		// run returns when the status is back to begin, but the process started by exec may not
		// have written the file yet.
		waitFor(() -> handed.length() > 0);
		assertEquals(List.of(torrent), Files.readAllLines(handed.toPath()));
		assertEquals(List.of(torrent), history());
		assertEquals(0, episodeGets.get());
	}

	@Test
	public void stopEndsTheRunAndKeepsTheCutDownloadOutOfTheHistory() throws Exception {
		files.put("/s.xml", rss(item(1, base + "/slow/big.mp3", base)).getBytes());
		feeds("<Group name=\"g\"><Feed name=\"f\" url=\"" + base + "/s.xml\"/></Group>");
		File big = new File(Settings.downloadDir, "g" + File.separator + "f" + File.separator + "big.mp3");

		Settings.currentStatus = Settings.status.start;
		// Called directly, because run would block until the run ends and there would be no chance
		// to press Stop.
		feedManager.downloadFeeds(panel, true);
		// Waits for the first bytes on disk, so the Stop lands in the middle of the transfer.
		waitFor(() -> big.length() > 0);
		long stopped = System.currentTimeMillis();
		feedManager.stop();
		waitFor(() -> Settings.currentStatus == Settings.status.begin);
		SwingUtilities.invokeAndWait(() -> { });
		// fetch checks the status after every block it reads, so the run ends soon after stop.
		assertTrue(System.currentTimeMillis() - stopped < 3000);
		assertEquals("stopped", status(0));
		// fetch deletes the unfinished file in its finally block, and addToHistory is never
		// reached.
		assertFalse(big.exists());
		assertFalse(new File(Settings.history).exists());

		// stop changes the status only while it is start, so a second call leaves it at begin.
		feedManager.stop();
		assertEquals(Settings.status.begin, Settings.currentStatus);
	}

	@Test
	public void theLogHoldsTheLastRunOnly() throws Exception {
		// gone.xml is not in files, so the server answers 404 and the run logs the failure.
		feeds("<Group name=\"g\"><Feed name=\"gone\" url=\"" + base + "/gone.xml\"/></Group>");
		run(true);
		assertTrue(LogView.textArea.getText().contains("gone failed"));

		String a1 = episode("a1.mp3", 10);
		files.put("/a.xml", rss(item(1, a1, base)).getBytes());
		feeds("<Group name=\"g\"><Feed name=\"f\" url=\"" + base + "/a.xml\"/></Group>");
		run(true);
		assertEquals("done: 1 new", status(0));
		// clearLog at the start of the second run empties both the file and the view, and a run
		// where every feed succeeds logs nothing.
		assertEquals(0, new File(Settings.logs).length());
		assertEquals(LogView.HEADER, LogView.textArea.getText());
	}
}
