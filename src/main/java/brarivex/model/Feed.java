/*
 * Holds one feed's group, name and URL, plus a number that starts at 1.
 */
package brarivex.model;

public class Feed {

    public String group = null;
    public String name = null;
    public String url = null; 
    public int number = 1; 
    
    public Feed(String group, String name, String url)
    {
    	this.group = group;
    	this.name = name;
    	this.url = url; 
    } 
}
