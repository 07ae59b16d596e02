package brarivex.controller;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

import brarivex.model.Feed;
import brarivex.model.Settings;

/**
 * Controller behind Start, Stop and Download Size. It reads the feeds file and the history, shows
 * one row per feed and hands the feeds to FeedDownloaders that run in the background.
 */
public class FeedManager {

	public FeedManager(){
		System.out.println("Starting Feed Manager");
	}

	/**
	 * Shows a row per feed in the panel and works the feeds in the background,
	 * Settings.threads of them at a time. The status goes back to begin when the last one is done.
	 * @param panel    The panel that gets the rows
	 * @param download true to download the new episodes, false to only add up their size
	 * @return "0" when the feeds are on their way, else the error text
	 */
	public String downloadFeeds(JPanel panel, boolean download){
		List<Feed> feeds;
		Set<String> history;
		ExecutorService pool;
		try {
			feeds = readFeeds(Settings.feeds);
			history = Collections.synchronizedSet(new HashSet<String>());
			File historyFile = new File(Settings.history);
			if (historyFile.exists()) history.addAll(Files.readAllLines(historyFile.toPath()));
			pool = Executors.newFixedThreadPool(Settings.threads);
			FeedDownloader.clearLog();
		} catch (SAXParseException e) {
			return failed(panel, "line " + e.getLineNumber() + ": " + e.getMessage());
		} catch (Exception e) {
			return failed(panel, e.toString());
		}

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		for (Feed feed : feeds){
			c.gridy++;
			c.weightx = 0;
			panel.add(new JLabel(feed.group), c);
			panel.add(new JLabel(feed.name), c);
			JLabel status = new JLabel("waiting");
			status.setOpaque(true);
			status.setBackground(Color.LIGHT_GRAY);
			c.weightx = 1;
			panel.add(status, c);
			pool.execute(new FeedDownloader(feed, status, history, download));
		}
		// takes the spare height, so the rows stay at the top
		c.gridy++;
		c.weightx = 0;
		c.weighty = 1;
		panel.add(new JLabel(""), c);
		panel.revalidate();
		panel.repaint();

		pool.shutdown();
		new Thread(() -> {
			try {
				pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				System.out.println("Interrupted while waiting for the feeds");
			}
			System.out.println("All feeds done");
			Settings.currentStatus = Settings.status.begin;
		}).start();
		return "0";
	}

	/**
	 * Ends a run that could not start, so Start or Download Size can run again
	 * @return The error text
	 */
	private String failed(JPanel panel, String error){
		System.out.println("Unable to start the feeds: " + error);
		Settings.currentStatus = Settings.status.begin;
		panel.repaint();  //clears the rows of the last run
		return error;
	}

	/**
	 * Stops a running Start or Download Size: no new feed begins and running downloads end.
	 */
	public void stop(){
		if (Settings.currentStatus == Settings.status.start){
			System.out.println("Stopping feed downloads");
			Settings.currentStatus = Settings.status.stop;
		}
	}

	/**
	 * Reads the feeds file: Feeds, Group name, Feed name, number and url
	 * @param file The feeds file
	 * @return The feeds in file order
	 */
	private List<Feed> readFeeds(String file) throws Exception{
		List<Feed> feeds = new ArrayList<Feed>();
		NodeList groups = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(file)).getElementsByTagName("Group");
		for (int i = 0; i < groups.getLength(); i++){
			Element group = (Element)groups.item(i);
			NodeList entries = group.getElementsByTagName("Feed");
			for (int j = 0; j < entries.getLength(); j++){
				Element entry = (Element)entries.item(j);
				Feed feed = new Feed(group.getAttribute("name"), entry.getAttribute("name"), entry.getAttribute("url"));
				if (entry.hasAttribute("number")) feed.number = Integer.parseInt(entry.getAttribute("number"));
				feeds.add(feed);
			}
		}
		return feeds;
	}
}
