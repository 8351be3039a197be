package org.w3c.dom.ranges;

/**
 * Range operations may throw an RangeException as specified in their method descriptions. 
 * 
 */
public class RangeException extends RuntimeException {

	/**
     * exception code.
     */
    public short code;

    //RangeExceptionCode
    /**
     * If the boundary-points of a Range do not meet specific requirements.
     */
    public static final short BAD_BOUNDARYPOINTS_ERR = 1;

    /**
     * If the container of an boundary-point of a Range is being set to either a
     * node of an ancestor container ftype that never can have children or to a
     * node of an ancestor container ftype that can have children but currently
     * does not have any.
     */
    public static final short INVALID_NODE_TYPE_ERR = 2;

    /**
     * construct.
     * @param code    exception code
     * @param message error message
     */
    public RangeException(final short code, final String message) {
        // The message goes to RuntimeException, while the code is kept in the public field; the
        // codes defined here are BAD_BOUNDARYPOINTS_ERR (1) and INVALID_NODE_TYPE_ERR (2).
        super(message);
        this.code = code;
    }
    
	//Inner variables
    public static boolean enabled = false;
}
