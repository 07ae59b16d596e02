/*
 * Adapts the RssLib4J parser to FeedReader: the feed file becomes a channel whose items are sorted
 * newest first by RssLib4JComparator, and the enclosure URLs of the leading items are checked with
 * the inherited rightFormat before going into the result. The inherited error count is reset on
 * each call and checked after each item by reachedMaxErrors.
 */
package brarivex.controller.feedreader;

import java.util.Collections;
import java.util.LinkedList;

import org.gnu.stealthp.rsslib.RSSHandler;
import org.gnu.stealthp.rsslib.RSSItem;
import org.gnu.stealthp.rsslib.RSSParser;

import brarivex.controller.FeedDownloader;

public class RssLib4J extends FeedReader{

	public RssLib4J(FeedDownloader feedDownloader) {
		super(feedDownloader);
		System.out.println("Creating RssLib4J feedreader");
	}
	
	@Override
	public String[] extractPodCasts(String feedName, int number) throws Exception{
		System.out.println("Checking url for RssLib4j: " + feedName);
		formatErrors = 0; //reset format errors
		RSSItem item = null;
		RSSHandler handler = new RSSHandler();
		try{
			// A parse failure is only printed, and whatever the handler holds is still read below.
			RSSParser.parseXmlFile(feedName, handler, false);
		}catch (Exception e){
		    System.out.println("ERROR Parsing file: "+ e.toString());
		    System.out.println("Pretending I did not see this error and continue.");
		}
		LinkedList<?> items = handler.getRSSChannel().getItems();
		//sort entries
		Collections.sort(items, new RssLib4JComparator());
		int req = Math.min(number, items.size());
		// The array keeps this first length while req grows: each rejected item raises req by one
		// but fills no slot, so found never passes the length. E.g. number 3, ten items, item 1
		// rejected: items 0 to 3 are read and three links kept; slots stay null when the items run
		// out.
		String[] linklist = new String[req];
		for (int i =0, found=0; i < req; i++){
			item =(RSSItem)items.get(i);
			String urlString  = item.getEnclosure();
			System.out.println("Retrieved following URL: "+urlString+ " "+item.getDate());
			if (rightFormat(urlString)) {
				linklist[found++] = urlString;
			}
			else {
				System.out.println("format problem");
				if (urlString.compareTo("not_set") == 0){
					feedDownloader.log("RSSLib4J " + feedName +" URL is not set. Trying to handle\n\n");
					//just add one iteration to fetch the next feed
					req = Math.min(req+1, items.size());
				}else{
					feedDownloader.log("RSSLib4J "+feedName+ "--->"+urlString + " URL not right format or not encoded in right field \n\n");
					req = Math.min(req+1, items.size());
				}		
			}
			reachedMaxErrors();			
		}//for(i)
		return linklist; 
	} //extractPodCasts
	
}
