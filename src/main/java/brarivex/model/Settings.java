package brarivex.model;

/**
 * Application wide settings and the current download status
 */
public class Settings 
{
    public static String downloadDir = null;
    public static String feeds = null;
    public static String history = null;
    public static String logs = null;
    public static int threads = 1;
    /**
     * Holds the text "true" or "false" rather than a boolean.
     */
    public static String torrentLink = "false";   
    public static String torrentExe = "not set";
    
    public enum status{begin, start, stop, pause, delayed_stop};
    
    /**
     * Every run starts in the begin state.
     */
    public static status currentStatus = status.begin;
    
    /**
     * The constructor for the settings class
     */
	public Settings()
	{
		System.out.println("Instantiating Model Interface");
	}
}
