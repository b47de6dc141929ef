// Stand-in for the Mindroid framework's Handler: sends messages to a Looper's queue and handles
// them on that looper's thread.
package mindroid.os;

public class Handler {

    private final Looper mLooper;

    /** Binds to the calling thread's looper. */
    public Handler() {
        this(currentLooper());
    }

    public Handler(Looper looper) {
        if (looper == null) {
            throw new IllegalStateException("Handler needs a Looper");
        }
        mLooper = looper;
    }

    private static Looper currentLooper() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException(
                    "Can't create handler inside thread that has not called Looper.prepare()");
        }
        return looper;
    }

    /** Subclasses receive their messages here; the default does nothing with them. */
    public void handleMessage(Message msg) {
        // No default handling.
    }

    void dispatchMessage(Message msg) {
        if (msg.callback != null) {
            msg.callback.run();
        } else {
            handleMessage(msg);
        }
    }

    public Message obtainMessage() {
        Message message = new Message();
        message.target = this;
        return message;
    }

    public Message obtainMessage(int what, Object obj) {
        Message message = obtainMessage();
        message.what = what;
        message.obj = obj;
        return message;
    }

    public boolean sendMessage(Message msg) {
        return sendMessageDelayed(msg, 0);
    }

    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        msg.target = this;
        return mLooper.enqueue(msg, delayMillis);
    }

    /** Queues the message ahead of every message that is pending now. */
    public boolean sendMessageAtFrontOfQueue(Message msg) {
        msg.target = this;
        return mLooper.enqueueAtFront(msg);
    }

    /** Drops the pending messages with this what that were sent through this handler. */
    public void removeMessages(int what) {
        mLooper.remove(this, what);
    }

    /** Runs the runnable on the looper's thread. */
    public boolean post(Runnable r) {
        Message message = obtainMessage();
        message.callback = r;
        return sendMessage(message);
    }
}
