/*
 * Shows logged failures and errors in a modal dialog laid out like the help dialog: a read-only,
 * wrapping text area in a vertical scroll pane filling the window. The text area sits in a public
 * static field, so code outside the dialog can write to it; each new LogView replaces that field
 * with a fresh area holding only HEADER.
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
 * View that shows all the logged errors failures
 */

public class LogView  extends JDialog{
	
	private static final long serialVersionUID = -8351768253997601743L;
	
	/**
	 * Null until the first LogView is built; MainView builds one at its first menu action, before
	 * any download starts.
	 */
	public static JTextArea textArea = null;

	/**
	 * The first lines of the log text, put back when a new download session empties the log.
	 */
	public static final String HEADER = "Logged failures and errors\n\n";

	public LogView (JFrame frame) {
	  super(frame, "Log", true);
	  System.out.println("Starting Log Viewer");
	  setMinimumSize(new Dimension(400, 200));
	  setResizable(true);
	  setSize(500, 400);

	  this.addWindowListener(new WindowAdapter() {
	      @Override
		public void windowClosing(WindowEvent e) {
	        // Only hidden, so the text area and the log text it has gathered survive for the next
	        // viewing.
	        e.getWindow().setVisible(false);
	      }
	    }); // WindowListener()

  	  int gridGap = 2;
	  GridBagLayout layout = new GridBagLayout();
	  GridBagConstraints c = new GridBagConstraints();
	  setLayout(layout);
	  Insets gridBorders = new Insets(gridGap, gridGap, gridGap, gridGap );
	    
	  c.insets = gridBorders;
	  c.weightx = 1;
	  c.weighty = 1;

	  c.gridwidth = GridBagConstraints.REMAINDER;
	  c.gridheight = GridBagConstraints.REMAINDER;
	    
	  c.fill = GridBagConstraints.BOTH;	  
	  
     
	//wrap the text to the view width
	textArea = new JTextArea(HEADER,40, 50);	
	Font font = new Font("Verdana",Font.BOLD,12);
	textArea.setFont(font);
	textArea.setEditable(false);		
	textArea.setEnabled(true);
	textArea.setLineWrap(true);

	JScrollPane areaScrollPane = new JScrollPane(textArea, 
					       ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					       ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	
	layout.setConstraints(areaScrollPane, c);
	add(areaScrollPane);
	 
	}

	
	

}
