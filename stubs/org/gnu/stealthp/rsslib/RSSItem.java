/*
 * Stand-in for the RSSLib4J library, which no package registry serves.
 * Only the members that BrariVexJ calls are here.
 */
package org.gnu.stealthp.rsslib;

/**
 * One <item> of an RSS channel.
 */
public class RSSItem {

	String enclosure = "not_set";
	String date = null;

	/**
	 * @return the url of the item's first <enclosure>, or "not_set" when it has none
	 */
	public String getEnclosure() {
		return enclosure;
	}

	/**
	 * @return the text of the item's <pubDate>, or null when it has none
	 */
	public String getDate() {
		return date;
	}
}
