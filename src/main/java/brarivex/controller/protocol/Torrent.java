package brarivex.controller.protocol;

/**
 * Placeholder for the torrent protocol handler.
 */
public class Torrent {	
		
}
