package brarivex.controller.protocol;

/**
 * Placeholder for the http protocol handler.
 */

public class Http {	
	


}
