/*
 * Builds and runs the main window: a menu bar whose items all report to this frame's
 * actionPerformed, which picks a branch by comparing the item's label text, and a scrollable panel
 * that each Start or Download Size run empties and hands to FeedManager.downloadFeeds. During
 * construction readSettings copies the config file in the working directory into the static
 * Settings fields, first creating it with defaults if it is absent. The Log, Contents and Settings
 * dialogs are built on first use, reused afterwards and shown centred over the frame, while
 * closing the frame or choosing Exit quits only after a yes/no confirmation.
 */
package brarivex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import brarivex.controller.FeedManager;
import brarivex.model.Settings;

/**
 * Main GUI class. Frontend to the rest of the components. The user interface acts as a queue viewer plus options for starting stopping a feed
 * This gui is based on the java swing environment. 
 */

public class MainView 
	extends 
		JFrame 
	implements 
		ActionListener {

	private static final long serialVersionUID = 1L;	
	//variables
	private ContentsView contentsView = null;
	/**
	 * Static and public; actionPerformed creates it before handling any command, so
	 * LogView.textArea is set by the time downloadFeeds runs.
	 */
	public static  LogView logView = null;
	private FeedManager feedManager = null;
	/**
	 * Passed to downloadFeeds and emptied before every Start or Download Size run.
	 */
	private JPanel jPanel       = null;  //must be here otherwise it won't be accessible in actionPerformed
	private SettingsView settingsView = null;

	/**
	 * Returns an ImageIcon loaded from a path relative to the working directory. 
	 * This will not work when you create a jar. For that use getClass.getResource in stead of System.getProperty
	 * @param path Path to the icon (images)
	 * @return An ImageIcon instance based on the image found at the path
	 * 
	 */
	protected static ImageIcon createImageIcon(String path) {
		// The path is simply appended to the working directory. Callers pass a path starting with
		// File.separator, e.g. "/images/playS.gif" becomes "<user.dir>/images/playS.gif".
		path = System.getProperty("user.dir").concat(path);
		System.out.println("Loading image: "+path);
		// A missing image file does not throw here; the menu item simply gets an icon without a
		// picture.
		return new ImageIcon(path);
	}
	
	public MainView() {
	  super("BrariVexJ");
	  System.out.println("Starting Main Viewer");
	  setMinimumSize(new Dimension(450, 450));
	  setResizable(true);
	  setSize(650,550);
	  this.feedManager = new FeedManager();
	  // With closing set to do nothing, the listener below is the only way the close button acts:
	  // yes ends the program, anything else leaves the frame open.
	  setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	  addWindowListener(new WindowAdapter() {
	      @Override
		public void windowClosing(WindowEvent e) {
	    	if (exitConfirmed(e.getComponent(), "exit")){
	    		System.exit(0);
	    	}
	    	else{
	    		e.getWindow().setVisible(true);
	    	}
	      }

		
	    }); // WindowListener()
	  // Runs before any menu exists, so Settings is filled before a menu action can use it;
	  // failures here only show a message.
	  readSettings();
      
	  JMenuBar menuBar = new JMenuBar();
	  this.setJMenuBar(menuBar);
	  JMenu file = new JMenu("File");
	  JMenuItem exitEntry = null;
	  file.add(exitEntry = new JMenuItem("Exit"));
	  // Each item's action command defaults to its label, which is the text actionPerformed
	  // matches, so renaming an item needs the same change there.
	  exitEntry.addActionListener(this);
	  menuBar.add(file);
	  
	  // Tools Menu
	  JMenu tools   = new JMenu("Tools");
	  tools.addActionListener(this);
	  //Start menu item with icon
	  ImageIcon startIcon = MainView.createImageIcon(File.separator + "images" + File.separator + "playS.gif");
	  JMenuItem startEntry = null;
	  tools.add(startEntry = new JMenuItem("Start", startIcon));
	  startEntry.addActionListener(this);
	  //Stop menu item with icon
	  ImageIcon stopIcon = MainView.createImageIcon(File.separator + "images" + File.separator + "stopS.gif");
	  JMenuItem stopEntry = null;
	  tools.add(stopEntry = new JMenuItem("Stop", stopIcon));
	  stopEntry.addActionListener(this);
	  //Download Size Menu
	  JMenuItem sizeEntry = null; 
	  tools.add(sizeEntry = new JMenuItem("Download Size"));
	  sizeEntry.addActionListener(this);
	  //Setup dialog
	  tools.addSeparator();
	  JMenuItem settingsEntry = null;
	  tools.add(settingsEntry =new JMenuItem("Settings"));
	  settingsEntry.addActionListener(this);
	  
	  JMenuItem logEntry = null;
	  tools.add(logEntry = new JMenuItem("Log"));
	  logEntry.addActionListener(this);
	  menuBar.add(tools);
	  
	  //help
	  JMenu help   = new JMenu("Help");
	  JMenuItem aboutEntry = null;
	  help.add(aboutEntry =new JMenuItem("About"));
	  aboutEntry.addActionListener(this);
	  menuBar.add(help);
	  
      JMenuItem contentsEntry = null; 
      help.add(contentsEntry = new JMenuItem("Contents"));
      contentsEntry.addActionListener(this);
      menuBar.add(help);
      
      JMenuItem donateEntry = null;
      help.add(donateEntry = new JMenuItem("Donate"));
      donateEntry.addActionListener(this);
      menuBar.add(help);
      
	  GridBagLayout grid = new GridBagLayout();
	  jPanel = new JPanel();
	  jPanel.setLayout(grid);
	  // The panel sits in a scroll pane, so contents larger than the window can be scrolled both
	  // ways.
	  add(new JScrollPane(jPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
	} // constructor
	
	
	@Override
	public void actionPerformed(ActionEvent event) { 	  
	  System.out.println("Event " + event.getActionCommand() );
	  // Built once, on the first event of any kind, and then reused by the Log branch below.
	  if (logView == null) logView = new LogView(this);
	  String source = event.getActionCommand();

	  if (source.compareTo("Exit") == 0){
		  if (exitConfirmed(this, "exit")) System.exit(0);
		  return;
	  }
	  else if (source.compareTo("Stop") == 0){
		  if (exitConfirmed(this, "stop feed downloads immediately")) feedManager.stop();
		  return;
	  }
	  else if (source.compareTo("Download Size") == 0){
		  // Runs only from the begin state; the status is set to start before downloadFeeds, so
		  // another Start or Download Size is refused until something sets it back to begin.
		  if (Settings.currentStatus != Settings.status.begin){
		      JOptionPane.showMessageDialog(this,"Please stop or pause current downloads first");
		      return;
		   }
		   jPanel.removeAll();
		   jPanel.validate();
		   Settings.currentStatus = Settings.status.start;
		   String result;
		   // Any result other than the string 0 is shown as an error message; the false argument
		   // is the only difference from the Start branch below.
		   if ((result = this.feedManager.downloadFeeds(this.jPanel, false)).compareTo("0") != 0){
			  JOptionPane.showMessageDialog(this, "Error parsing feed file: "+result);
		   }
	       return;
	  }
	  else if (source.compareTo("About") == 0){
		  JOptionPane.showMessageDialog(this,	              
	               "BrariVex 2010. Version 1.7. \n\n"
	               +"This product includes software developed by:\n\n" 
                   +"ROME project - https://rome.dev.java.net/\n"
	               +"RSSLib4J project - http://freshmeat.net/projects/rsslib4j/\n"
	               +"\n"
	               +"Jordan Sample\n"
	               +"http://author.example");
		  return;
	  }
	  else if (source.compareTo("Donate") == 0){
		  JOptionPane.showMessageDialog(this,
		  "This program is freeware, if you want to donate, \n"
		  +"please donate to some of my favourite radio programs\n (or their associated stations):\n\n"
		  +"-This American Life (http://www.thislife.org/)\n"
		  +"-RadioLab (http://radiolab.org) \n"
		  +"-Way with Words (http://www.waywordradio.org/)");
		  return;
	  }
	  else if (source.compareTo("Settings") == 0){
		  // Built on first use; the same instance is reused on every later opening.
		  if (settingsView == null) settingsView = new SettingsView(this);  
		  showCentered(settingsView);
		  return;
	  }
	  else if (source.compareTo("Log") == 0){
		  showCentered(logView );  
		  return;
	  }
	  else if (source.compareTo("Contents") == 0){
		  if (contentsView == null)contentsView = new ContentsView(this);  
		  showCentered(contentsView);
		  return;
	  }
	  else if (source.compareTo("Start") == 0){
		   if (Settings.currentStatus != Settings.status.begin){
			   JOptionPane.showMessageDialog(this,"Please stop or pause current downloads first");
		       return;
		   }
		   jPanel.removeAll();
		   jPanel.validate();
		   Settings.currentStatus = Settings.status.start;
		   String result;
		   if ((result = this.feedManager.downloadFeeds(this.jPanel, true)).compareTo("0") != 0){
			  JOptionPane.showMessageDialog(this, "Error parsing feed file. Perhaps problem with settings?: "+result);
		   }
	   	   return;
	   }  
	}
	
	//make sure we exit when desired
    private boolean exitConfirmed(Component owner, String message) {
        // Closing the confirm dialog without choosing returns CLOSED_OPTION, which counts as no,
        // like the No button.
        int opt =
            JOptionPane.showConfirmDialog(owner,
                "Do you really want to  " + message + "?",
                "make a choice",
                JOptionPane.YES_NO_OPTION);
        return opt == JOptionPane.YES_OPTION;
    }
	
    /**
     * Read the settings, if the settings are not there, create it.
     */
    public void readSettings(){
    	String path =  System.getProperty("user.dir");
    	// The config file lives in the working directory, joined with File.separator.
    	String filePath = path.concat(File.separator + "BrariVex.cfg");
		File configFile = new File(filePath);
		Properties configProps = null;
		
		//create it if it is not available
		if (!configFile.exists()){
			try {
				configFile.createNewFile();
				System.out.print("File does not exist. Creating it\n");
				// create our config
			    configProps = new Properties();
		    	configProps.setProperty("download_dir",path + File.separator + "Downloads");
		    	configProps.setProperty("history", path.concat(File.separator + "BrariVex.repo"));
		    	configProps.setProperty("logs", path.concat(File.separator + "BrariVex.log"));
		    	configProps.setProperty("feeds", path.concat(File.separator + "BrariVex.xml"));
		    	configProps.setProperty("threads", "2"); 
		    	configProps.setProperty("torrentLink", "false"); 
		    	configProps.setProperty("torrentExe", "put the location of the torrent client here"); 
		    	// The try-with-resources closes the stream even if store fails; the outer catch
		    	// then reports the failure.
		    	try (FileOutputStream out = new FileOutputStream(configFile)) {
		    		configProps.store(out, "Parameters");
		    	}
				JOptionPane.showMessageDialog(this, "No config file found. Created " + filePath);
				
			}catch (Exception e) {
				JOptionPane.showMessageDialog(this, "Unable to create "+filePath +": "+e.getMessage());
			}
		}
		System.out.println("Reading settings from: "+filePath+"\n");		
		//OK load the file
		try {
			FileInputStream in = new FileInputStream(filePath);
	    	Properties props = new Properties();
	    	props.load(in);
	    	in.close();
	    	Settings.downloadDir = props.getProperty("download_dir");
	    	Settings.feeds = props.getProperty("feeds");
	    	Settings.history = props.getProperty("history");
	    	Settings.logs = props.getProperty("logs");
	    	// Fields are assigned in order, and a missing or non-numeric threads value throws here
	    	// and is caught below: the four paths above are already set, while torrentLink and
	    	// torrentExe keep their earlier values.
	    	Settings.threads = Integer.parseInt(props.getProperty("threads"));
	    	Settings.torrentLink =  props.getProperty("torrentLink"); 
	        Settings.torrentExe =  props.getProperty("torrentExe"); 			
		}catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Unable to create "+filePath +": "+e.getMessage());		
		}		
    }
    
    
	/**
	 * Starts the program: the main window, centered on the screen.
	 */
	public static void main(String[] args) {
		// The frame is built before it is centred, since showCentered uses its size of 650 by 550.
		new MainView().showCentered();
	}

	/* Centers this frame on the screen and shows it.
	 */
	public void showCentered() {
		 Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		 Dimension frameSize = this.getSize();
		 // Halving both sizes gives a top-left corner that centres the frame, e.g. a 1920 by 1080
		 // screen and the 650 by 550 frame give x = 960 - 325 = 635 and y = 540 - 275 = 265.
		 screenSize.height = screenSize.height/2;         
		 screenSize.width  = screenSize.width/2;
		 frameSize.height   = frameSize.height/2;
		 frameSize.width    = frameSize.width/2;
		 int y = screenSize.height - frameSize.height;
	     int x = screenSize.width  - frameSize.width;
	     this.setLocation(x, y);
	     this.setVisible(true); 
	}

	/**
	 * Show a window centered in its parent, kept within the screen bounds.
	 * @param w The window to show
	 */
	protected void showCentered(Window w) {
	    
	    // The parent is the frame the dialog was built with; getLocationOnScreen needs that frame
	    // to be showing, which it is whenever a menu item is chosen.
	    Window parent = (Window) w.getParent();
	    Dimension parSize = parent.getSize();
	    Point parLoc = parent.getLocationOnScreen();
	    Dimension mySize = w.getSize();
	    // Centres over the parent, e.g. a 500 by 400 dialog over the 650 by 550 frame at (100, 50)
	    // lands at (175, 125).
	    parLoc.x += (parSize.width - mySize.width) / 2;
	    parLoc.y += (parSize.height - mySize.height) / 2;
	    // A dialog larger than its parent would start left of or above it, so the origin is kept
	    // at no less than 0; then the size is capped at the screen, and any overflow past the
	    // right or bottom edge is pulled back, which cannot go negative once the size is capped.
	    if (parLoc.x < 0) parLoc.x = 0;
	    if (parLoc.y < 0) parLoc.y = 0;
	    Dimension scrSize = getToolkit().getScreenSize();
	    if (mySize.width > scrSize.width)  mySize.width = scrSize.width;
	    if (mySize.height > scrSize.height)  mySize.height = scrSize.height;
	    if ((parLoc.x + mySize.width) > scrSize.width ) parLoc.x = scrSize.width - mySize.width;
	    if ((parLoc.y + mySize.height) > scrSize.height) parLoc.y = scrSize.height - mySize.height;
	    w.setBounds(parLoc.x, parLoc.y, mySize.width, mySize.height);
	    // For modal dialogs such as Log and Contents, this call returns only once the dialog is
	    // hidden.
	    w.setVisible(true); 
	    
}
	
	
}
