/*
 * Stand-in for the RSSLib4J library, which no package registry serves.
 * Only the members that BrariVexJ calls are here.
 */
package org.gnu.stealthp.rsslib;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

public class RSSParser {

	/**
	 * Parses a local RSS file with SAX into the handler.
	 * @param file path of the RSS file
	 * @param handler collects the channel and its items
	 * @param validate whether the parser validates against the DTD
	 */
	public static void parseXmlFile(String file, RSSHandler handler, boolean validate) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validate);
		factory.newSAXParser().parse(new File(file), handler);
	}
}
