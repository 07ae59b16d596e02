package brarivex.model;

public class Feed {

    public String group = null;
    public String name = null;
    public String url = null; 
    /**
     * Defaults to 1, and the constructor leaves it unchanged.
     */
    public int number = 1; 
    
    public Feed(String fg, String fn, String fu)
    {
    	this.group = fg;
    	this.name = fn;
    	this.url = fu; 
    } 
}
