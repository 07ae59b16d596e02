package brarivex.controller.feedreader;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.gnu.stealthp.rsslib.RSSItem;

/**
 * Orders RSSItems newest first by parsing their string dates.
 */
public class RssLib4JComparator implements  Comparator {
	
	/**
	 * Constructor
	 */
	 public RssLib4JComparator() {
		
	} //Constructor

	@Override
	public int compare(Object o1, Object o2) {
		//we get a string date, make sure we convert it into a date so we can compare it
		Date date1 = convertDate (((RSSItem)o1).getDate());
		Date date2 = convertDate (((RSSItem)o2).getDate()); 		
		// An item whose date fails to parse goes after the ones whose dates parse.
		if (date1 != null && date2 != null){
			if (date1.after(date2)){		
				return -1;
			}
			else if	(date1.before (date2)){		
				return 1;
			}
			else{
				return 0; 
			}
		}
		else{
			System.out.println("Problem with finding date format");
			if (date1 == null) return (date2 == null) ? 0 : 1;
			return -1;
		}		
	}

	/**
	 * Converts a string representation of a date into a java.util.Date
	 * @param dateString String with date to be converted
	 * @return java.util.Date
	 */
	public Date convertDate(String dateString){
		
		// The patterns are tried in order and the first that parses wins. The first has no seconds
		// and the second has seconds. The last two have no weekday. A null string fails all four
		// and yields null.
		boolean error = true;
		// Feed dates name their days and months in English, whatever the default locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm zzz", Locale.ENGLISH);
		SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
		SimpleDateFormat sdf3 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH); //sometimes we do not get a day
		SimpleDateFormat sdf4 = new SimpleDateFormat("dd MMM yyyy K:mm:ss zzz", Locale.ENGLISH); //K is 12 hours following jdk java doc
		Date myDate = null;
		if (error){		
			try {
				myDate = sdf.parse(dateString);
				error = false;
			} catch (Exception e) {
			}
		}
		if (error){		
			try {
				myDate = sdf2.parse(dateString);
				error = false;
			} catch (Exception e) {
			}
		}		
		if (error){		
			try {
				myDate = sdf3.parse(dateString);
				error = false;
			} catch (Exception e) {
			}
		}
		if (error){		
			try {
				myDate = sdf4.parse(dateString);
				error = false;
			} catch (Exception e) {
				// Only the last failed attempt prints a stack trace. The earlier ones fail
				// silently.
				e.printStackTrace();
				myDate = null;
			}
		}
		return myDate; // can be null
	}	
}
