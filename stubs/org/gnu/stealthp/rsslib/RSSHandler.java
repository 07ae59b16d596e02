/*
 * Stand-in for the RSSLib4J library, which no package registry serves.
 * Only the members that BrariVexJ calls are here.
 */
package org.gnu.stealthp.rsslib;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the items of an RSS file into a channel.
 * Items read before a parse error stay in the channel.
 */
public class RSSHandler extends DefaultHandler {

	private final RSSChannel channel = new RSSChannel();
	private RSSItem item = null;
	private StringBuilder text = null;

	public RSSChannel getRSSChannel() {
		return channel;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.compareTo("item") == 0) {
			item = new RSSItem();
		} else if (item != null && qName.compareTo("enclosure") == 0 && attributes.getValue("url") != null
				&& item.enclosure.compareTo("not_set") == 0) {
			item.enclosure = attributes.getValue("url");
		} else if (item != null && qName.compareTo("pubDate") == 0) {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (item == null) return;
		if (qName.compareTo("pubDate") == 0 && text != null) {
			item.date = text.toString().trim();
			text = null;
		} else if (qName.compareTo("item") == 0) {
			channel.getItems().add(item);
			item = null;
		}
	}
}
