// Stand-in for the unit's shared service framework (common.system.mod4): a SelfSender that
// posts through a Mindroid Handler.
package common.system.mod4.mindroid;

import common.system.mod4.handler.SelfSender;

import java.time.Duration;

import mindroid.os.Handler;
import mindroid.os.Message;

/**
 * Every event becomes a message with the event as its obj. Plain events use what = 0; a
 * removable event uses what = its id's ordinal + 1, so removeMessages can take it back.
 */
public class HandlerSelfSender implements SelfSender {

    private static final int PLAIN_EVENT = 0;

    private final Handler mHandler;

    public HandlerSelfSender(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void send(Object event) {
        mHandler.sendMessage(mHandler.obtainMessage(PLAIN_EVENT, event));
    }

    @Override
    public void sendFirst(Object event) {
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(PLAIN_EVENT, event));
    }

    @Override
    public void sendDelayed(Object event, Duration delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(PLAIN_EVENT, event), delay.toMillis());
    }

    @Override
    public void sendRemovableEvent(RemovableEvent event, Duration delay) {
        Message message = mHandler.obtainMessage(whatOf(event), event);
        mHandler.sendMessageDelayed(message, delay.toMillis());
    }

    @Override
    public void sendDebounced(RemovableEvent event, Duration delay) {
        removeEvent(event);
        sendRemovableEvent(event, delay);
    }

    @Override
    public void removeEvent(RemovableEvent event) {
        mHandler.removeMessages(whatOf(event));
    }

    private static int whatOf(RemovableEvent event) {
        return event.getId().ordinal() + 1;
    }
}
