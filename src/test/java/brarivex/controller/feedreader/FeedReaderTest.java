/*
 * Runs the feed readers on local files built with the item and rss helpers of FeedManagerTest,
 * calling extractPodCasts directly without any network. The FeedDownloader passed to each reader
 * gives it somewhere to log; setUp points Settings.logs at a temporary file and gives LogView a
 * fresh text area, so the tests can check what a reader logged.
 */
package brarivex.controller.feedreader;

import static brarivex.controller.FeedManagerTest.item;
import static brarivex.controller.FeedManagerTest.rss;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brarivex.controller.FeedDownloader;
import brarivex.gui.LogView;
import brarivex.model.Feed;
import brarivex.model.Settings;

/**
 * The rules the readers apply to a local feed file.
 */
public class FeedReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FeedDownloader downloader;

	@Before
	public void setUp() throws Exception {
		Settings.logs = tmp.newFile("log").getPath();
		LogView.textArea = new JTextArea();
		// The constructor only stores its arguments, and this Feed is never fetched.
		downloader = new FeedDownloader(new Feed("g", "f", "u"), new JLabel(), new HashSet<String>(), true);
	}

	private String file(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes());
		return file.getPath();
	}

	@Test
	public void romeTakesTheNewestFirstUpToTheNumber() throws Exception {
		String feed = file(rss(item(2, "http://h/2.mp3", "l"), item(4, "http://h/4.mp3", "l"),
				item(1, "http://h/1.mp3", "l"), item(3, "http://h/3.mp3", "l")));
		// Four items out of order with number 2 give days 4 and 3.
		assertArrayEquals(new String[]{"http://h/4.mp3", "http://h/3.mp3"}, new Rome(downloader).extractPodCasts(feed, 2));
	}

	@Test
	public void romeTakesTheEntryLinkOrALaterEnclosureWhenAnEnclosureIsRejected() throws Exception {
		String feed = file(rss(
				"<item><pubDate>Thu, 03 Dec 2026 10:00:00 GMT</pubDate><enclosure url=\"http://h/3.mp3\"/><enclosure url=\"http://h/3.jpg\"/></item>",
				item(2, "http://h/2.jpg", "http://h/2.mp3"),
				"<item><pubDate>Tue, 01 Dec 2026 10:00:00 GMT</pubDate><enclosure url=\"http://h/1.jpg\"/><enclosure url=\"http://h/1.mp3\"/></item>"));
		// Each item puts its mp3 in a different place: first enclosure, link, or second enclosure.
		assertArrayEquals(new String[]{"http://h/3.mp3", "http://h/2.mp3", "http://h/1.mp3"}, new Rome(downloader).extractPodCasts(feed, 3));
	}

	@Test
	public void readersPutUndatedEpisodesLastWhateverTheLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// pubDate uses English day and month names; a German default locale checks that parsing
		// them does not depend on the default. The finally block restores the old locale for later
		// tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The undated item sits between dated ones and must not be among the two taken.
			String feed = file(rss(item(1, "http://h/1.mp3", "l"), "<item><enclosure url=\"http://h/u.mp3\"/></item>", item(2, "http://h/2.mp3", "l")));
			String[] newest = {"http://h/2.mp3", "http://h/1.mp3"};
			assertArrayEquals(newest, new Rome(downloader).extractPodCasts(feed, 2));
			assertArrayEquals(newest, new RssLib4J(downloader).extractPodCasts(feed, 2));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void rightFormatWantsAnHttpUrlEndingInAMediaType() throws Exception {
		FeedReader reader = new FeedReader(downloader);
		for (String url : new String[]{"http://h/a.mp3", "https://h/a.mp4", "http://h/a.mov", "http://h/a.torrent"}) {
			assertTrue(url, reader.rightFormat(url));
		}
		// Rejected: null, a non-http scheme, a query after the extension and an image extension.
		for (String url : new String[]{null, "ftp://h/a.mp3", "http://h/a.mp3?id=1", "http://h/a.jpg"}) {
			assertFalse(url, reader.rightFormat(url));
		}
	}

	@Test
	public void rssLib4JScansPastRejectedItems() throws Exception {
		String feed = file(rss(item(1, "http://h/1.mp3", "l"), item(2, "http://h/2.mp3", "l"),
				item(3, "http://h/3.jpg", "l"), "<item><pubDate>Fri, 04 Dec 2026 10:00:00 GMT</pubDate></item>"));
		assertArrayEquals(new String[]{"http://h/2.mp3", "http://h/1.mp3"}, new RssLib4J(downloader).extractPodCasts(feed, 2));
		// The item with no enclosure must be reported in the log file.
		assertTrue(new String(Files.readAllBytes(new File(Settings.logs).toPath())).contains("URL is not set"));
	}
}
