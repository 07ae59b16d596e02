package brarivex.controller.protocol;

/**
 * Placeholder for the protocol handlers.
 */

public class Protocol {	
	


}
