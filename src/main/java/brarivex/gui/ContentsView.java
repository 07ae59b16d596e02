/*
 * Shows the program's help text in a modal dialog owned by the main frame. The text sits in one
 * read-only, line-wrapping text area inside a vertical scroll pane, and a single-cell grid-bag
 * layout stretches that pane over the whole dialog. Closing only hides the dialog, so the instance
 * MainView keeps can be shown again with its text and size intact.
 */
package brarivex.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * View that shows the help contents
 */

public class ContentsView  extends JDialog{
	
	private static final long serialVersionUID = -8351768253997601744L;
	
	public ContentsView (JFrame frame) {
	  // Passing true makes the dialog modal, so while it is shown the owner frame takes no input
	  // and setVisible(true) returns only once the dialog is hidden.
	  super(frame, "Contents", true);
	  System.out.println("Starting Contents Viewer");
	  setMinimumSize(new Dimension(400, 200));
	  setResizable(true);
	  setSize(500, 400);

	  this.addWindowListener(new WindowAdapter() {
	      @Override
		public void windowClosing(WindowEvent e) {
	        // Hiding rather than disposing keeps the built text area for the next time the
	        // Contents item is chosen.
	        e.getWindow().setVisible(false);
	      }
	    }); // WindowListener()

  	  int gridGap = 2;
	  GridBagLayout layout = new GridBagLayout();
	  GridBagConstraints c = new GridBagConstraints();
	  setLayout(layout);
	  Insets gridBorders = new Insets(gridGap, gridGap, gridGap, gridGap );
	    
	  c.insets = gridBorders;
	  // Weights of 1 let the single cell take all extra space when the dialog grows; with zero
	  // weights the pane would sit at its preferred size in the centre.
	  c.weightx = 1;
	  c.weighty = 1;

	  // REMAINDER in both directions makes the scroll pane the only cell of the grid.
	  c.gridwidth = GridBagConstraints.REMAINDER;
	  c.gridheight = GridBagConstraints.REMAINDER;
	    
	  // BOTH stretches the scroll pane over its whole cell instead of leaving it at its preferred
	  // size.
	  c.fill = GridBagConstraints.BOTH;	  
	
	  // The text is only displayed, never parsed: it describes the config file and its settings,
	  // the three-level Feeds, Group and Feed XML layout with an escaped example, and the output
	  // path <output directory>/<group>/<feed name>.
	  String contentsText= "This application manages downloads of (audio) feeds. "
		   + "The graphical frontend is mainly there to show the progress of the parallel streams. "
		   + "In the config file you can set the number of downloads and it will try to download the most recent episodes. "
		   + "E.g. if you define number is 3, then it will try and download the 3 most recent podcasts. "
		   + "The application works with 4 files. the config file (brariVex.cfg) is created if it is not available. " 
		   + "This file contains several parameters that can be set in the settings window: "
           +"\n\n"
		   + " -History file which keeps track of the downloaded files (to prevent duplicate downloads)\n" 
           + " -Log file which shows log messages of the last download session\n"
		   + " -Feeds file which contains the urls from which you want to download\n"
		   + " -A directory that specifies the output directory for the downloaded feeds\n"
		   + " -A number that specifies the number of parallel downloads " 
		   + "\n"			    
		   + " -A checkbox to activate the torrent link\n"
		   + " -A reference that points to the torrent client, used when activated\n"
		   +"\n"
		   + "In order to use the torrent link, a torrent client needs to be installed "
		   + "and accepting torrent feeds in command line mode. "
		   + "If the torrent client is set up, the BrariVex client will delegate " 
		   + "torrent urls that it identifies in the rss feed " 
		   + "to this client for distributed downloads"
		   + "\n\n"
		   + "The reason for working with text files that you that it enables you to migrate your feeds to another application if necessary "
	       + "and makes it easy to share them with friends. "  
	       + "It also makes it easier to import feeds from another application by using your favorite editor " 
	       + "(e.g. VI, Emacs, ...) without clicking your way through an elaborate user interface."
	       +"\n\n"
		   + "The xml to format the feeds is kept simple for editing purposes. There are 3 levels in the hierarchy: "
		   + "main tag, group tag, and feed tag. The group tag enables you to group feeds together in a logical group (e.g.) 'science' or 'documentary'. "
		   + "The feed tag contains the actual feed url and a number that specifies how many downloads you want as some programs are cut into multiple mp3 snippets. " 
		   + "The files are written to the directory <output directory>/<group>/<feed name>. "
		   + "Below an example of how such a file looks like. If you make a typo the application will show  a dialog with the error. "
		   + "Included in the distribution is also an example file with my feeds. "
		   + "Make sure that you escape characteres where needed e.g. & becomes &amp; "
		   +"\n\n"
	       + "\n"
		   +"<Feeds>\n"
		   +"   <Group name=\"science\">\n"
	       +"       <Feed name=\"quirks_and_quarks\" number=\"4\" url=\"http://some.where...\"/>\n"
	       +"       <Feed name=\"science_friday\" number=\"1\" url=\"http://some.where.else..\"/>\n"
	       +"   ......\n"
	       +"   </Group>\n"
	       +"   <Group name=\"technology\">\n"
	       +" .........\n"
	       +"</Feeds>\n"
	       +"\n\n"
              + "The buttons in the menu bar are self explanatory, "
	       + "except maybe for 'download size'.'download size' will estimate the amount being downloaded. "
	       + "During downloading, color coding shows the progress, success and failures of the various feeds."
	       + "\n\n"
	       + "Jordan Sample 2010\n"
	       + "http://author.example";
		//wrap the text to the view width
		JTextArea contentsArea = new JTextArea(contentsText,40, 50);	
		// A font family missing on the system falls back to a default logical font, so the text
		// still shows.
		Font font = new Font("Verdana",Font.BOLD,12);
		contentsArea.setFont(font);
		contentsArea.setEditable(false);		
		// Line wrap is what the NEVER horizontal policy below relies on; since word wrapping is
		// not switched on, lines break at any character, even inside a word.
		contentsArea.setLineWrap(true);

		// The 40 rows and 50 columns given above only set the area's preferred size; the dialog's
		// own size decides what is visible, and the vertical bar scrolls the rest.
		JScrollPane contentsScrollPane = new JScrollPane(contentsArea, 
					       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		layout.setConstraints(contentsScrollPane, c);
		add(contentsScrollPane);

	
	}  //ContentsView

}
