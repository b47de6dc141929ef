// Stand-in for the Mindroid framework's Message: what a Handler queues on its Looper.
package mindroid.os;

public class Message {

    /** User-defined code that tells messages of one handler apart. */
    public int what;

    /** The object the message carries. */
    public Object obj;

    /** The handler that sent the message and runs it; set when it is sent. */
    Handler target;

    /** The runnable a post(Runnable) message runs instead of handleMessage. */
    Runnable callback;

    @Override
    public String toString() {
        return "Message{what=" + what + ", obj=" + obj + (callback != null ? ", callback=" + callback : "") + "}";
    }
}
