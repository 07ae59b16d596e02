/*
 * Builds a modal dialog for editing the application-wide values held as static fields in Settings:
 * the history, feeds and torrent program paths, the download directory, the number of parallel
 * downloads and the torrent-link switch. The constructor lays out the widgets and fills them from
 * Settings. Every button reports to actionPerformed, which either browses with the shared file
 * dialog, restores the fields on Cancel, or copies the fields into Settings and calls saveAndClose
 * to write them as properties to BrariVex.cfg in the working directory. The fields are reloaded
 * from Settings only in the constructor and on Cancel, so changes made to Settings elsewhere show
 * up only after a Cancel.
 */
package brarivex.gui;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import brarivex.model.Settings;

public class SettingsView extends JDialog implements ActionListener
{
  	private static final long serialVersionUID = 2L;
  	
	/**
	 * Edit widgets whose contents mirror the Settings statics of the same meaning; they are copied
	 * into Settings only on Save & Close.
	 */
	private JTextField feeds;
	private JTextField history;
	private JTextField downloadDir;
	private Choice threads;
	private Checkbox torrentCheck;
	private JTextField torrentExe;
	
	/**
	 * One file dialog shared by all four browse buttons; each use clears its file and directory
	 * afterwards so the next browse starts blank.
	 */
	private FileDialog fileDialog;
	
	/**
	 * This creates the settings view dialog box
	 * @param frame the owner frame of this dialog
	 */
	public SettingsView(JFrame frame)
	{
		super(frame, "Settings", true);

		System.out.println("Starting Settings Viewer");
	    this.setMinimumSize(new Dimension(450, 250));
	    this.setResizable(true);
	    this.setSize(550, 270);
		
		// Closing the window acts as Cancel, and the same instance can be shown again.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Sends a synthetic event with the "Cancel" command through the normal handler, so
				// the window close button takes exactly the Cancel path.
				actionPerformed(new ActionEvent(e.getWindow(), ActionEvent.ACTION_PERFORMED, "Cancel"));
			}
		});
		
		this.fileDialog = new FileDialog(this);
		
		GridBagLayout layout = new GridBagLayout();
		// A single constraints object is reused for every widget, which works because
		// setConstraints stores a copy; any value not reset below carries over to the following
		// widgets.
		GridBagConstraints g = new GridBagConstraints();
		this.setLayout(layout);
		g.insets = new Insets(2, 2, 2, 2);

		g.weightx = 0.0;
		// REMAINDER ends the grid row, so each label button (width 1, weight 0) is followed by a
		// field that finishes the row and, with weight 1, takes all spare width.
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		JLabel label = new JLabel("Select the Appropriate Values", SwingConstants.CENTER);
		layout.setConstraints(label, g);
		this.add(label);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.BOTH;
		JButton button = new JButton("Set History");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);

		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		history = new JTextField(40);
		history.setEditable(true);
		layout.setConstraints(history, g);
		this.add(history);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.BOTH;
		button = new JButton("Set Feeds");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);

		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		feeds = new JTextField(40);
		feeds.setEditable(true);
		layout.setConstraints(feeds, g);
		this.add(feeds);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.BOTH;
		button = new JButton("Download Dir");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);
		
		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		downloadDir = new JTextField(40);
		downloadDir.setEditable(true);
		layout.setConstraints(downloadDir, g);
		this.add(downloadDir);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.NONE;
		label = new JLabel("Parallel Downloads");
		layout.setConstraints(label, g);
		this.add(label);

		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.NONE;
		threads = new Choice();
		// Offers the strings "1" to "20", so the parseInt in the Save path always receives a valid
		// number.
		for (int i = 1; i < 21; i++)
		{
			threads.add(String.valueOf(i));
		}
		layout.setConstraints(threads, g);
		this.add(threads);
		
		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		// An empty label that finishes the Parallel Downloads row so the separator starts on a new
		// row.
		label = new JLabel("");
		layout.setConstraints(label, g);
		this.add(label);
		
		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		layout.setConstraints(separator, g);
		this.add(separator);
		
		g.weightx = 0.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		torrentCheck = new Checkbox("Activate Torrent Link", null, true);
		layout.setConstraints(torrentCheck, g);
		this.add(torrentCheck);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		button = new JButton("Set Torrent");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);

		g.weightx = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		torrentExe = new JTextField(40);
		torrentExe.setEditable(true);
		layout.setConstraints(torrentExe, g);
		this.add(torrentExe);

		g.weightx = 1.0;
		// This vertical weight makes the empty label take all extra height and push the Cancel and
		// Save buttons to the bottom; because the constraints are reused, the two buttons also
		// keep weighty 1.0.
		g.weighty = 1.0;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.fill = GridBagConstraints.HORIZONTAL;
		label = new JLabel("", SwingConstants.CENTER);
		layout.setConstraints(label, g);
		this.add(label);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.anchor = GridBagConstraints.LAST_LINE_END;
		g.fill = GridBagConstraints.HORIZONTAL;
		button = new JButton("Cancel");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);
		
		g.weightx = 0.0;
		g.gridwidth = 1;
		g.anchor = GridBagConstraints.LAST_LINE_END;
		g.fill = GridBagConstraints.HORIZONTAL;
		button = new JButton("Save & Close");
		button.addActionListener(this);
		layout.setConstraints(button, g);
		this.add(button);
		
		feeds.setText(Settings.feeds);
		history.setText(Settings.history);
		downloadDir.setText(Settings.downloadDir);
		threads.select(String.valueOf(Settings.threads));
		torrentExe.setText(Settings.torrentExe);
		// The flag is stored as text, and parseBoolean treats anything but "true" (any case),
		// including null, as false.
		torrentCheck.setState(Boolean.parseBoolean(Settings.torrentLink));

	}
	
	/**
	 * This method deals with any button pushes in this dialog box. The event is
	 * logged; Save & Close stores the entered values, writes them out via the
	 * saveAndClose method and hides the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		System.out.println("Event " + event.getActionCommand());

		// Buttons have no explicit action command, so the command is the button label, and each
		// test below must match a label exactly. The tests are independent ifs; at most one
		// matches.
		String command = event.getActionCommand();

		if (command.compareTo("Cancel") == 0)
		{
			// The fields go back to the stored values, so cancelled edits are neither shown nor
			// saved the next time the dialog opens. dispose() hides the dialog and lets the next
			// show paint it afresh; a hidden dialog would show its old picture of the fields.
			feeds.setText(Settings.feeds);
			history.setText(Settings.history);
			downloadDir.setText(Settings.downloadDir);
			threads.select(String.valueOf(Settings.threads));
			torrentExe.setText(Settings.torrentExe);
			torrentCheck.setState(Boolean.parseBoolean(Settings.torrentLink));
			dispose();
		}
		
		if (command.compareTo("Save & Close") == 0)
		{
			// Settings must be updated before saveAndClose, because that method reads the values
			// from Settings and not from the widgets.
			Settings.history = history.getText();
			Settings.feeds = feeds.getText();
			Settings.downloadDir = downloadDir.getText();
			Settings.threads = Integer.parseInt(threads.getSelectedItem()); 
			Settings.torrentExe = torrentExe.getText();
			Settings.torrentLink = String.valueOf(torrentCheck.getState());
			
			saveAndClose();
			// Only hides the dialog, so the fields keep the saved values for the next showing.
			setVisible(false);
		}

		if (command.compareTo("Set Feeds") == 0)
		{
			// The file dialog is modal, so this blocks until the user picks a file or cancels; a
			// cancel leaves the directory null and the field unchanged.
			fileDialog.setVisible(true);

			if (fileDialog.getDirectory() != null)
			{
				// Directory and file name are joined with no separator added, for example a
				// directory of "/home/u/" and a file of "feeds.txt" give "/home/u/feeds.txt".
				feeds.setText(fileDialog.getDirectory() + fileDialog.getFile());
				fileDialog.setFile("");
				fileDialog.setDirectory("");
			}
		}

		if (command.compareTo("Set History") == 0)
		{
			fileDialog.setVisible(true);

			if (fileDialog.getDirectory() != null)
			{
				history.setText(fileDialog.getDirectory() + fileDialog.getFile());
				fileDialog.setFile("");
				fileDialog.setDirectory("");
			}
		}

		if (command.compareTo("Download Dir") == 0)
		{
			fileDialog.setVisible(true);

			if (fileDialog.getDirectory() != null)
			{
				// Only the chosen directory is kept; the file name the user picked inside it is
				// dropped.
				downloadDir.setText(fileDialog.getDirectory());
				fileDialog.setFile("");
				fileDialog.setDirectory("");
			}
		}

		if (command.compareTo("Set Torrent") == 0)
		{
			fileDialog.setVisible(true);

			if (fileDialog.getDirectory() != null)
			{
				torrentExe.setText(fileDialog.getDirectory() + fileDialog.getFile());
				fileDialog.setFile("");
				fileDialog.setDirectory("");
			}
		}
	}

	/**
	 * Writes the properties to the BrariVex.cfg file
	 */
	private void saveAndClose()
	{
        // The path is resolved against the directory the program was started from, not against any
        // directory set in the dialog.
        String filename = System.getProperty("user.dir") + File.separator + "BrariVex.cfg";

        try
        {            
            Properties p = new Properties();
            p.setProperty("history", Settings.history);
            p.setProperty("feeds", Settings.feeds);
            // The logs value is not edited in this dialog and is written back as it stands in
            // Settings.
            p.setProperty("logs", Settings.logs);
            // Properties refuses null values, so if any of these Settings values is still null an
            // exception is thrown here, the catch below shows it, and no file is written.
            p.setProperty("download_dir", Settings.downloadDir);
            p.setProperty("threads", String.valueOf(Settings.threads)); 
            p.setProperty("torrentLink", Settings.torrentLink); 
            p.setProperty("torrentExe", Settings.torrentExe); 

            try (FileOutputStream out = new FileOutputStream(filename))
            {
                // The try-with-resources closes the stream even when store fails, and store
                // replaces any earlier contents of the file.
                p.store(out, "Parameters");
            }
        }
        catch (Exception e)
        {
            // Any failure, from a null value to an unwritable file, ends up here as a message
            // dialog, and the caller still hides the dialog afterwards.
            JOptionPane.showMessageDialog(this, "Unable to read " + filename + ": " + e.getMessage());
        }
	}
}
