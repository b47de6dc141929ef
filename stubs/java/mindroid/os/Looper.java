// Stand-in for the Mindroid framework's Looper: runs the messages of one thread's queue in
// due-time order until quit() is called.
package mindroid.os;

import java.util.Iterator;
import java.util.PriorityQueue;

public final class Looper {

    private static final ThreadLocal<Looper> sThreadLooper = new ThreadLocal<>();

    /** One queued message with the time it is due and its place among equal due times. */
    private static final class Entry implements Comparable<Entry> {
        final long mDueTime;
        final long mSequence;
        final Message mMessage;

        Entry(long dueTime, long sequence, Message message) {
            mDueTime = dueTime;
            mSequence = sequence;
            mMessage = message;
        }

        @Override
        public int compareTo(Entry other) {
            int byTime = Long.compare(mDueTime, other.mDueTime);
            return byTime != 0 ? byTime : Long.compare(mSequence, other.mSequence);
        }
    }

    private final Object mLock = new Object();
    private final PriorityQueue<Entry> mQueue = new PriorityQueue<>();
    private long mNextSequence = 0;
    /** Counts down, so the latest front-of-queue message goes before earlier ones. */
    private long mNextFrontSequence = -1;
    private boolean mQuitting = false;

    private Looper() {
        // Created only through prepare(), for the calling thread.
    }

    /** Gives the calling thread a looper; a thread can have only one. */
    public static void prepare() {
        if (sThreadLooper.get() != null) {
            throw new IllegalStateException("Only one Looper may be created per thread");
        }
        sThreadLooper.set(new Looper());
    }

    /** The calling thread's looper, or null when it has none. */
    public static Looper myLooper() {
        return sThreadLooper.get();
    }

    /** Runs the calling thread's queue; returns once quit() has been called. */
    public static void loop() {
        Looper looper = myLooper();
        if (looper == null) {
            throw new IllegalStateException("No Looper; Looper.prepare() wasn't called on this thread");
        }
        while (true) {
            Message message = looper.next();
            if (message == null) {
                return;
            }
            message.target.dispatchMessage(message);
        }
    }

    /** Stops the loop; messages still pending are dropped and later sends are refused. */
    public void quit() {
        synchronized (mLock) {
            mQuitting = true;
            mQueue.clear();
            mLock.notifyAll();
        }
    }

    /** Blocks until a message is due; null once the looper quits. */
    private Message next() {
        synchronized (mLock) {
            while (true) {
                if (mQuitting) {
                    return null;
                }
                Entry head = mQueue.peek();
                if (head == null) {
                    waitOnLock(0);
                    continue;
                }
                long now = now();
                // Compared before subtracting: front-of-queue entries are due at Long.MIN_VALUE.
                if (head.mDueTime <= now) {
                    mQueue.poll();
                    return head.mMessage;
                }
                waitOnLock(head.mDueTime - now);
            }
        }
    }

    private void waitOnLock(long millis) {
        try {
            mLock.wait(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the loop as quit() would.
            Thread.currentThread().interrupt();
            mQuitting = true;
        }
    }

    boolean enqueue(Message message, long delayMillis) {
        synchronized (mLock) {
            if (mQuitting) {
                return false;
            }
            long dueTime = now() + Math.max(0, delayMillis);
            mQueue.add(new Entry(dueTime, mNextSequence++, message));
            mLock.notifyAll();
            return true;
        }
    }

    boolean enqueueAtFront(Message message) {
        synchronized (mLock) {
            if (mQuitting) {
                return false;
            }
            mQueue.add(new Entry(Long.MIN_VALUE, mNextFrontSequence--, message));
            mLock.notifyAll();
            return true;
        }
    }

    void remove(Handler handler, int what) {
        synchronized (mLock) {
            Iterator<Entry> it = mQueue.iterator();
            while (it.hasNext()) {
                Message message = it.next().mMessage;
                if (message.target == handler && message.what == what && message.callback == null) {
                    it.remove();
                }
            }
        }
    }

    private static long now() {
        return System.nanoTime() / 1_000_000L;
    }
}
