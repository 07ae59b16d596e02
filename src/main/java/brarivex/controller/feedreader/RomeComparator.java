package brarivex.controller.feedreader;

import com.sun.syndication.feed.synd.SyndEntryImpl;

import java.util.Comparator;

/**
 * Orders SyndEntryImpl entries by published date, newest first, and the undated ones last. Equal
 * dates compare as 0.
 */
public class RomeComparator implements  Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		SyndEntryImpl entry1 = null;
		SyndEntryImpl entry2 = null;
		//entries are expected to be SyndEntryImpl
		try{
			entry1 = (SyndEntryImpl)o1;
			entry2 = (SyndEntryImpl)o2;
		}catch (Exception e) {
			e.printStackTrace();			
		}
		// An entry without a published date goes after the dated ones.
		if (entry1.getPublishedDate() == null){
			return (entry2.getPublishedDate() == null) ? 0 : 1;
		}
		if (entry2.getPublishedDate() == null){
			return -1;
		}
		//descending order (latest date first)
		if (entry1.getPublishedDate().after(entry2.getPublishedDate())){		
			return -1;
		}
		else if	(entry1.getPublishedDate().before(entry2.getPublishedDate())){		
			return 1;
		}
		else{
			return 0; 
		}
	}

} // RomeComparator
