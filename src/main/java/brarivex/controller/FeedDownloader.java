package brarivex.controller;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import brarivex.controller.feedreader.Rome;
import brarivex.controller.feedreader.RssLib4J;
import brarivex.gui.LogView;
import brarivex.model.Feed;
import brarivex.model.Settings;

/**
 * Works one feed: reads it, takes its newest episodes and downloads the ones not in the history
 * (Start), or adds up their size (Download Size). Its row in the main window shows how it goes.
 */
public class FeedDownloader implements Runnable {

	private static final int TIMEOUT = 20000;  //milliseconds to connect or to wait for data
	private Feed feed = null;
	private JLabel status = null;
	private Set<String> history = null;  //shared by all the feeds of a session
	private boolean download = true;

	public FeedDownloader(Feed feed, JLabel status, Set<String> history, boolean download){
		System.out.println("Creating FeedDownloader for " + feed.name);
		this.feed = feed;
		this.status = status;
		this.history = history;
		this.download = download;
	}

	@Override
	public void run(){
		if (Settings.currentStatus != Settings.status.start){
			show(Color.ORANGE, "stopped");
			return;
		}
		show(Color.YELLOW, "reading feed");
		File feedFile = null;
		try {
			feedFile = File.createTempFile("brarivex", ".xml");
			if (!fetch(feed.url, feedFile, null)){
				show(Color.ORANGE, "stopped");
				return;
			}
			String[] urls = extract(feedFile.getPath());
			int count = 0;
			long size = 0;
			for (String url : urls){
				if (url == null || history.contains(url)) continue;
				if (!download){
					long length = open(url, "HEAD").getContentLengthLong();
					if (length < 0) log("No size given for " + url + "\n\n");
					else size += length;
				}
				else if (Boolean.parseBoolean(Settings.torrentLink) && url.endsWith("torrent")){
					System.out.println("Handing " + url + " to " + Settings.torrentExe);
					Runtime.getRuntime().exec(new String[]{Settings.torrentExe, url});
					addToHistory(url);
				}
				else {
					File dir = new File(new File(Settings.downloadDir, feed.group), feed.name);
					dir.mkdirs();
					String name = new URL(url).getPath();
					name = name.substring(name.lastIndexOf('/') + 1);
					if (!fetch(url, new File(dir, name), "fetching " + name + ": ")){
						show(Color.ORANGE, "stopped");
						return;
					}
					addToHistory(url);
				}
				count++;
			}
			if (download) show(Color.GREEN, "done: " + count + " new");
			else show(Color.GREEN, String.format("%.1f MB in %d new", size / 1048576.0, count));
		} catch (Exception e) {
			log("Feed " + feed.group + "/" + feed.name + " failed: " + e + "\n\n");
			show(Color.RED, "failed: " + e.getMessage());
		} finally {
			if (feedFile != null) feedFile.delete();
		}
	}

	/**
	 * Takes the newest episodes with ROME, and with RssLib4J when ROME gives up.
	 * @param feedFile The local copy of the feed
	 * @return Up to feed.number episode URLs, with null slots for the ones not found
	 */
	private String[] extract(String feedFile) throws Exception{
		try {
			return new Rome(this).extractPodCasts(feedFile, feed.number);
		} catch (Exception e) {
			log("ROME could not read " + feed.name + " (" + e.getMessage() + "), trying RSSLib4J\n\n");
			return new RssLib4J(this).extractPodCasts(feedFile, feed.number);
		}
	}

	/**
	 * Opens a URL and checks the server's answer
	 * @param method The HTTP request method, GET or HEAD
	 */
	private URLConnection open(String url, String method) throws IOException{
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (connection instanceof HttpURLConnection){
			HttpURLConnection http = (HttpURLConnection)connection;
			http.setRequestMethod(method);
			if (http.getResponseCode() >= 400){
				throw new IOException(url + " answered " + http.getResponseCode() + " " + http.getResponseMessage());
			}
		}
		return connection;
	}

	/**
	 * Copies a URL to a file. A Stop ends it at once and the part written is removed.
	 * @param progress Text to show the progress under, or null to show none
	 * @return false when it was stopped
	 */
	private boolean fetch(String url, File file, String progress) throws IOException{
		URLConnection connection = open(url, "GET");
		long length = connection.getContentLengthLong();
		boolean complete = false;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)){
			byte[] buffer = new byte[65536];
			long total = 0;
			long shown = -1;
			int read;
			while ((read = in.read(buffer)) != -1){
				if (Settings.currentStatus != Settings.status.start) return false;
				out.write(buffer, 0, read);
				total += read;
				if (progress != null && total >> 20 != shown){
					shown = total >> 20;
					show(Color.YELLOW, progress + shown + " MB" + (length > 0 ? " of " + (length >> 20) + " MB" : ""));
				}
			}
			complete = true;
		} finally {
			if (!complete){
				file.delete();
				System.out.println("Removed the unfinished " + file);
			}
		}
		return true;
	}

	private void addToHistory(String url) throws IOException{
		synchronized (FeedDownloader.class){
			try (FileWriter writer = new FileWriter(Settings.history, true)){
				writer.write(url + System.lineSeparator());
			}
		}
		history.add(url);
	}

	private void show(Color color, String text){
		System.out.println(feed.name + ": " + text);
		SwingUtilities.invokeLater(() -> {
			status.setBackground(color);
			status.setText(text);
		});
	}

	/**
	 * Empties the Log view and the log file, when a new download session begins.
	 */
	static void clearLog() throws IOException{
		new FileWriter(Settings.logs).close();
		LogView.textArea.setText(LogView.HEADER);
	}

	/**
	 * Adds a message to the Log view and to the log file
	 * @param message The text to log
	 */
	public void log(String message){
		System.out.println(message);
		SwingUtilities.invokeLater(() -> LogView.textArea.append(message));
		synchronized (FeedDownloader.class){
			try (FileWriter writer = new FileWriter(Settings.logs, true)){
				writer.write(message);
			} catch (IOException e) {
				System.out.println("Unable to write to " + Settings.logs + ": " + e.getMessage());
			}
		}
	}
}
