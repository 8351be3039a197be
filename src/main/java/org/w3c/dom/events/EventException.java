package org.w3c.dom.events;

/**
 * Event operations may throw an EventException as specified in their method descriptions.
 * 
 */
public class EventException extends RuntimeException {

    /**
     * exception code.
     */
    public short code;

    //EventExceptionCode

    /**
     * If the Event FType is not initialized when an Event is being
     * dispatched.
     */
    public static final short UNSPECIFIED_EVENT_TYPE_ERR = 0;

    /**
     * construct.
     * @param code    exception code
     * @param message error message
     */
    public EventException(final short code, final String message) {
        // The message goes to RuntimeException, while the code is kept in the public field so
        // handlers can branch on it.
        super(message);
        this.code = code;
    }

	//Inner variables
    public static boolean enabled = false;
}
