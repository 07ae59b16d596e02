package brarivex.controller.feedreader;

import brarivex.controller.FeedDownloader;

/**
 * Base class for a library that handles feeds. 
 * Subclasses are abstraction layers over existing feed libraries (e.g. ROME, RssLib4J ...)
 */
public class FeedReader {
	protected FeedDownloader feedDownloader = null;  //handle to callback
	protected int formatErrors = 0;
	protected int maxFormatErrors = 20;    //if the number of format errors reaches this threshold, we will try another feedreader
	
	public FeedReader(FeedDownloader feedDownloader){
		this.feedDownloader = feedDownloader;
		System.out.println("FeedReader base");
	}
	
	/**
	 * The base version reads nothing and returns an empty array, never null. Subclasses parse the
	 * feed file and return up to number enclosure URLs.
	 */
	public String[] extractPodCasts(String feedName, int number) throws Exception{
		return new String[]{};
	}
	
	/**
	 * A URL passes only if it is non-null, starts with "http" and ends in mp3, mp4, mov or
	 * torrent. matches() needs the whole string to match, so "x.mp3?id=1" is rejected. Every
	 * rejection adds one to formatErrors.
	 */
	public boolean rightFormat(String urlString) throws Exception{
		if ((urlString != null) && (urlString.startsWith("http")) && (urlString.matches(".*(mp3|mp4|mov|torrent)")) ){
			return true;
	    }
		else{
			formatErrors++;
			return false;
		}
	}
	
	
	/**
	 * Throws once formatErrors reaches maxFormatErrors (20 by default) so the caller can switch to
	 * another reader. The message is logged before the throw.
	 */
	protected void reachedMaxErrors() throws Exception{
		if (formatErrors >= maxFormatErrors){
			String message = "Too many format errors with this feedreader, trying to switch reader";
			feedDownloader.log(message +"\n\n");
			throw new Exception(message);
		}
	}
}
