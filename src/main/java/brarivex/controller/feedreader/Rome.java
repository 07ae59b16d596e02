package brarivex.controller.feedreader;

import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEnclosureImpl;
import com.sun.syndication.feed.synd.SyndEntryImpl;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import brarivex.controller.FeedDownloader;

/**
 * Class acts as an interface to the ROME feedreader library.
 */
public class Rome extends FeedReader{
	
	public Rome (FeedDownloader feedDownloader) {
		super(feedDownloader);
		System.out.println("Creating Rome feedreader");
	}

	/**
	 * Method gets the podcasts associated with a feed
	 * @param feedName The feed file
     * @param number   Number of podcasts to retrieve
	 * @return A list of podcasts (strings)
	 */
	@Override
	public String[] extractPodCasts(String feedName, int number) throws Exception{
		
	
		// The counter is reset on every call, so rejections from an earlier feed never push this
		// feed over the limit.
		formatErrors = 0;  //reset format errors
		String[] linklist = new String[0];
		SyndFeedInput input = new SyndFeedInput();
		// Lets ROME repair common XML problems before parsing.
		input.setXmlHealerOn(true); 
		// feedName is a local file path, not a URL. It is turned into a file: URL for XmlReader.
		File urlFile = new File(feedName);
		SyndFeed feed = input.build(new XmlReader(urlFile.toURI().toURL()));
		List<?>  entries = feed.getEntries();
		System.out.println("Found " + entries.size() + " entries");
		if (entries.size() == 0) return linklist;

		//sort entries
		System.out.println("Trying to sort entries found");
		// Sorts the entry list in place, newest first, so the entries read below are the most
		// recent ones.
		Collections.sort(entries, new RomeComparator());
		System.out.println("Entries have been sorted");

		SyndEntryImpl entry = null;
		Iterator<?> iterator = entries.iterator();

		//we need to fetch the correct number of downloads, sometimes we have more then 1 mp3 on 1 feed
		int req = Math.min(number, entries.size());
		int found = 0;
		// linklist has req slots. With number 4 and 3 entries, req is 3. One entry may carry
		// several matching enclosures that fill several slots, so found, not i, decides when to
		// stop. Slots that are never filled stay null.
		linklist = new String[req];
		
		for (int i =0; i < req; i++){
			entry = (SyndEntryImpl)iterator.next();
			
			//ROME can have multiple enclosure per <item> but problem is that we get also some other stuff like jpg's, htm, etc.
			List<?> enclosures = entry.getEnclosures();
			int foundBefore = found;
			for (Iterator<?> it = enclosures.iterator(); it.hasNext();) {
				String urlString  = ((SyndEnclosure)it.next()).getUrl();
			    // A matching enclosure takes the next slot. The break stops before found could
			    // reach past the last index.
			    if (rightFormat(urlString)) {
			    	linklist[found++] = urlString;
			    	if (found >= req) break;
			    }
			    else{
 				    // For a rejected enclosure the entry link is tried, then the first enclosure,
 				    // and the first that passes takes the next slot unless it is already there. If
 				    // neither passes, the next enclosure is tried; after the last one, an entry that
 				    // gave nothing ends the whole extraction with an exception. Each failed check
 				    // adds one to the format error count.
 				    String note = " URL not right format or not encoded in right field";
					feedDownloader.log("ROME: "+feedName+ "--->"+urlString + note + " Trying something else (attempt 2)\n\n");
					//check the entry link
					urlString = entry.getLink();
					if (!rightFormat(urlString)){
						feedDownloader.log("ROME: "+feedName+ "--->"+urlString + note + " Trying something else (attempt 3)\n\n");
						//try the first enclosure before throwing an exception
						urlString = ((SyndEnclosureImpl)entry.getEnclosures().iterator().next()).getUrl();
						if (!rightFormat(urlString)){
							feedDownloader.log("ROME: "+feedName+ "--->"+urlString + note +"\n\n");
							if (!it.hasNext() && found == foundBefore) throw new Exception("url not encoded in right field");
							urlString = null;
						}
					}
					if (urlString != null && !Arrays.asList(linklist).contains(urlString)){
						linklist[found++] = urlString;
						if (found >= req) break;
					}
				}
				// Checked after every enclosure, so a feed full of images or pages aborts after 20
				// rejections even when no exception is thrown above.
				reachedMaxErrors();
			}

			// stop once enough podcasts have been found
			if (found >= req) break;
		}
		return linklist; 
	} //extractPodCasts
	
	
	
} // Rome
