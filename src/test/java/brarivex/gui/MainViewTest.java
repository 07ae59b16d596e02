/*
 * Starts the window through MainView.main on the event thread, with user.dir pointed at a
 * temporary folder so the first start creates its config file there. The tests then click menu
 * items and answer the JOptionPane dialogs that come up. The helpers poll Window.getWindows for
 * showing windows, because main and the menu actions run later on the event thread. tearDown
 * restores user.dir and disposes every window, so the next test's waitFor cannot match a leftover
 * window.
 */
package brarivex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import brarivex.model.Settings;

/**
 * The menus of the main window, started as main starts it in a new working directory.
 * Needs a display (Xvfb in CI).
 */
public class MainViewTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String userDir;
	private File config;
	private MainView view;

	@Before
	public void setUp() throws Exception {
		userDir = System.getProperty("user.dir");
		// Must be set before main runs, as the config file is expected inside this folder.
		System.setProperty("user.dir", tmp.getRoot().getPath());
		config = new File(tmp.getRoot(), "BrariVex.cfg");
		// A static field that outlives each test; setting it back to null gives every test the
		// same starting value.
		MainView.logView = null;
		// invokeLater, because main shows a modal message box that blocks until answer closes it
		// from this thread.
		SwingUtilities.invokeLater(() -> MainView.main(new String[0]));
		assertEquals("No config file found. Created " + config, answer(JOptionPane.OK_OPTION));
		view = (MainView) waitFor(MainView.class);
	}

	@After
	public void tearDown() {
		System.setProperty("user.dir", userDir);
		for (Window window : Window.getWindows()) window.dispose();
	}

	/** Waits for a window to show that passes the test */
	private static Window waitFor(Predicate<Window> test) throws Exception {
		// Up to 250 polls of 20 ms, about 5 s.
		for (int i = 0; i < 250; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && test.test(window)) return window;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no such window showing");
	}

	private static Window waitFor(Class<?> type) throws Exception {
		return waitFor(type::isInstance);
	}

	/** Waits for the message box that the program shows, answers it and returns its text */
	private static String answer(int option) throws Exception {
		// The program's message boxes are JDialogs whose first content component is a JOptionPane.
		JDialog dialog = (JDialog) waitFor(w -> w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane);
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		// Setting the value closes a dialog made by JOptionPane and hands the option back to the
		// code that showed it.
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		return pane.getMessage().toString();
	}

	private void click(String text) {
		for (Component menu : view.getJMenuBar().getComponents()) {
			// Every menu bar component is taken to be a JMenu; getMenuComponents also returns
			// separators, hence the instanceof check.
			for (Component item : ((javax.swing.JMenu) menu).getMenuComponents()) {
				if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
					// invokeLater, because the item may open a modal dialog that would block this
					// thread.
					SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	@Test
	public void aFirstStartCreatesTheConfigFileInTheWorkingDirectory() throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(config));
		assertEquals(tmp.getRoot() + File.separator + "Downloads", props.getProperty("download_dir"));
		assertEquals(tmp.getRoot() + File.separator + "BrariVex.log", props.getProperty("logs"));
		assertEquals(tmp.getRoot() + File.separator + "BrariVex.xml", Settings.feeds);
		assertEquals(3, view.getJMenuBar().getMenuCount());
	}

	@Test
	public void exitAndClosingAskFirstAndStayOnNo() throws Exception {
		click("Exit");
		// The text must match exactly, including the double space.
		assertEquals("Do you really want to  exit?", answer(JOptionPane.NO_OPTION));
		// Closing the window must bring up the same question as the Exit item.
		SwingUtilities.invokeLater(() -> view.dispatchEvent(new WindowEvent(view, WindowEvent.WINDOW_CLOSING)));
		assertEquals("Do you really want to  exit?", answer(JOptionPane.NO_OPTION));
		// Lets the event thread finish handling the No answer before checking that the window is
		// still showing.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(view.isShowing());
	}

	@Test
	public void helpAndLogShowTheirTexts() throws Exception {
		click("About");
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Version 1.7"));
		click("Donate");
		assertTrue(answer(JOptionPane.OK_OPTION).contains("freeware"));
		click("Contents");
		Window contents = waitFor(ContentsView.class);
		// Hidden so that it is not matched by later waits.
		SwingUtilities.invokeAndWait(() -> contents.setVisible(false));
		click("Log");
		waitFor(LogView.class);
		// No run has happened yet, so the view holds only the header.
		assertEquals(LogView.HEADER, LogView.textArea.getText());
	}

	@Test
	public void settingsSaveAndCloseWritesTheConfigThatTheNextStartReads() throws Exception {
		click("Settings");
		SettingsView settings = (SettingsView) waitFor(SettingsView.class);
		List<JTextField> fields = new ArrayList<JTextField>();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : settings.getContentPane().getComponents()) {
				if (c instanceof JTextField) fields.add((JTextField) c);
				// Sets threads to 5 and ticks the torrent link box.
				if (c instanceof Choice) ((Choice) c).select("5");
				if (c instanceof Checkbox) ((Checkbox) c).setState(true);
			}
			// history, feeds, download folder, torrent client
			for (int i = 0; i < 4; i++) fields.get(i).setText("/x/" + i);
		});
		for (Component c : settings.getContentPane().getComponents()) {
			if (c instanceof JButton && ((JButton) c).getText().equals("Save & Close")) {
				// invokeAndWait, so saving has finished before the config file is read.
				SwingUtilities.invokeAndWait(((JButton) c)::doClick);
			}
		}
		assertTrue(!settings.isShowing());

		Properties props = new Properties();
		props.load(new FileInputStream(config));
		assertEquals("/x/0", props.getProperty("history"));
		assertEquals("5", props.getProperty("threads"));
		// The log path has no field in this dialog and keeps its default.
		assertEquals(tmp.getRoot() + File.separator + "BrariVex.log", props.getProperty("logs"));

		// Clears the fields first, so the values checked next can only have come from the file.
		Settings.feeds = Settings.downloadDir = Settings.torrentExe = Settings.torrentLink = Settings.logs = null;
		Settings.threads = 1;
		view.readSettings();
		assertEquals("/x/1", Settings.feeds);
		assertEquals("/x/2", Settings.downloadDir);
		assertEquals("/x/3", Settings.torrentExe);
		assertEquals("true", Settings.torrentLink);
		assertEquals(5, Settings.threads);
		assertEquals(props.getProperty("logs"), Settings.logs);
	}
}
