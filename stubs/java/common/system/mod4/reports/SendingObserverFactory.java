// Stand-in for the unit's shared service framework (common.system.mod4): makes the observers
// that record what report senders publish.
package common.system.mod4.reports;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import common.system.mod4.acknowledgement.UnacknowledgedReport;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;

import mindroid.os.Handler;

import pubsub.broker.MessageBroker;

/**
 * Each observer records a sent report as the topic's last sent input and, under the report's
 * "message_id", as unacknowledged.
 */
public class SendingObserverFactory {

    private static final Logger LOG = Logger.getLogger(SendingObserverFactory.class, "MOD4");

    private final UnacknowledgedReportCache mUnacknowledgedReportCache;
    private final LastSentReports mLastSentReports;

    /**
     * The observers record on the thread that sends, which is the service's looper thread, so
     * the bus and the handler are not needed here; they are taken for the service's call.
     */
    public SendingObserverFactory(UnacknowledgedReportCache unacknowledgedReportCache,
                                  LastSentReports lastSentReports,
                                  MessageBroker messageBroker,
                                  Handler handler) {
        mUnacknowledgedReportCache = unacknowledgedReportCache;
        mLastSentReports = lastSentReports;
    }

    public SendingObserver create() {
        return (topic, input, report) -> {
            mLastSentReports.put(topic, input);
            String messageId = messageIdOf(report);
            if (messageId == null || messageId.isEmpty()) {
                LOG.warn("Report on " + topic + " has no message id, it is not awaited for acknowledgement.");
                return;
            }
            mUnacknowledgedReportCache.add(new UnacknowledgedReport(messageId, topic, report));
        };
    }

    private static String messageIdOf(Object report) {
        if (!(report instanceof Message)) {
            return null;
        }
        Message message = (Message) report;
        Descriptors.FieldDescriptor field = message.getDescriptorForType().findFieldByName("message_id");
        return field == null ? null : (String) message.getField(field);
    }
}
