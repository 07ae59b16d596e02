package brarivex.view;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SettingsView extends Dialog
{
  	private static final long serialVersionUID = 2L;

  	/**
     * Creates a new settings dialog.
     *
     * @param frame a frame that will be the container parent for this dialog
     */
    public SettingsView(Frame frame)
    {
        super(frame, "Settings", true);

        this.setSize(200, 100);
        
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                e.getWindow().setVisible(false);
            }
        });
    }

    public void showCentered()
    {
        
        // The parent must be a Frame that is showing on screen, or getLocationOnScreen throws.
        Frame frame = (Frame)getParent();
        Dimension s = frame.getSize();
        Point p  = frame.getLocationOnScreen();
        Dimension d = getSize();

        // Center the window in its parent
        p.x += (s.width - d.width) / 2;
        // Example: a parent of 800x600 at (100,50) and a dialog of 200x100 give (400,300).
        p.y += (s.height - d.height) / 2;
        
        // If the center lands us on a negative coordinate, fix that
        if (p.x < 0) p.x = 0;
        if (p.y < 0) p.y = 0;
        
        // If we're now off the screen, adjust
        Dimension screenSize = getToolkit().getScreenSize();
        // The size is cut to the screen first, so the shifts below can never go negative.
        if (d.width > screenSize.width)
            d.width = screenSize.width;
        if (d.height > screenSize.height)
            d.height = screenSize.height;
        if (p.x + d.width > screenSize.width)
            p.x = screenSize.width - d.width;
        if (p.y + d.height > screenSize.height)
            p.y = screenSize.height - d.height;
        
        setBounds(p.x, p.y, d.width, d.height);
        // Blocks until hidden, because the dialog is modal.
        setVisible(true);
    }
         
}
