package statediagram.messaging;

/**
 * The message one state chart sends to another over the multicast group: the name of the
 * receiving chart and the event it is to fire (read by MulticastPeer.sendMessage).
 */
public class MessageContext {

    /**
     * Static: one pending message is shared by every chart in the process, and each assignment
     * replaces the last.
     */
    public static String to;

    public static String message;

    private MessageContext() {
    }
}
