/*
 * Stand-in for the RSSLib4J library, which no package registry serves.
 * Only the members that BrariVexJ calls are here.
 */
package org.gnu.stealthp.rsslib;

import java.util.LinkedList;

/**
 * The items of an RSS channel, in file order.
 */
public class RSSChannel {

	private final LinkedList<RSSItem> items = new LinkedList<RSSItem>();

	public LinkedList<RSSItem> getItems() {
		return items;
	}
}
