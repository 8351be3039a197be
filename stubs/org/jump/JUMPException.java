package org.jump;

import com.galnovex.uap.sns.protocol.packet.stream.ErrorPacket;

/**
 * Stand-in for the IM transport library org.jump, which no registry serves: a small working
 * replacement with only what the IM code calls (see README, "Stand-ins").
 * <p>A failure of the connection or of a request; the nested kinds tell which.
 */
public class JUMPException extends Exception {
  private static final long serialVersionUID = -6079394585736429553L;

  public JUMPException(String message) {
    super(message);
  }

  public JUMPException(Throwable cause) {
    super(cause);
  }

  /** No reply within the reply timeout. */
  public static class NoResponseException extends JUMPException {
    private static final long serialVersionUID = 4614329487453838617L;

    public NoResponseException() {
      super("No response received within reply timeout");
    }
  }

  /** The connection is not, or no longer, open. */
  public static class NotConnectedException extends JUMPException {
    private static final long serialVersionUID = 8123564367254108112L;

    public NotConnectedException() {
      super("Client is not, or no longer, connected");
    }
  }

  /** login on a connection that is logged in. */
  public static class AlreadyLoggedInException extends JUMPException {
    private static final long serialVersionUID = 2617462153025498264L;

    public AlreadyLoggedInException() {
      super("Client is already logged in");
    }
  }

  /** The server answered the request with an error; the message begins with its code. */
  public static class JUMPErrorException extends JUMPException {
    private static final long serialVersionUID = -4385417541302934557L;

    public JUMPErrorException(ErrorPacket error) {
      super(error.getCode() + " " + error.getMessage());
    }
  }
}
