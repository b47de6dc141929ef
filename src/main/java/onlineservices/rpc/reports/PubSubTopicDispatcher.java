/*
 * Maps the job currently recorded in the state data to the backend topic for each report type. The
 * report senders call it before generating an acknowledgement id for that topic. Each method
 * checks the job flags in a fixed order and returns on the first match.
 */
package onlineservices.rpc.reports;

import onlineservices.rpc.data.ClimatizationStateData;

import pubsub.PubSubTopic;

/**
 * Chooses the topic of each report from the job currently processed. With no matching job the
 * report goes to its plain topic.
 */
public final class PubSubTopicDispatcher {

    /**
     * Private constructor; all members are static.
     */
    private PubSubTopicDispatcher() {
    }

    /**
     * The temperature report has one topic regardless of the job, so this method takes no state
     * data.
     */
    public static PubSubTopic getTopicForTemperatureReport() {
        return PubSubTopic.RemotePreTripClimatisation.Cloud.TEMPERATURE_REPORT;
    }

    public static PubSubTopic getTopicForWindowReport(final ClimatizationStateData stateData) {
        // Start is checked before stop, so if both flags were true the start topic would win.
        if (stateData.isProcessingStartWindowHeatingJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_START_WINDOW_HEATING_JOB;
        } else if (stateData.isProcessingStopWindowHeatingJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT_FOR_STOP_WINDOW_HEATING_JOB;
        }
        return PubSubTopic.RemotePreTripClimatisation.Cloud.WINDOW_HEATING_STATE_REPORT;
    }

    /**
     * The settings report only distinguishes a set settings job from no job.
     */
    public static PubSubTopic getTopicForSettingsReport(final ClimatizationStateData stateData) {
        if (stateData.isProcessingSetSettingsJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB;
        }
        return PubSubTopic.RemotePreTripClimatisation.Cloud.SETTINGS_REPORT;
    }

    public static PubSubTopic getTopicForStateReport(final ClimatizationStateData stateData) {
        if (stateData.isProcessingStartClimaJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_START_CLIMA_JOB;
        } else if (stateData.isProcessingStopClimaJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT_FOR_STOP_CLIMA_JOB;
        }
        return PubSubTopic.RemotePreTripClimatisation.Cloud.STATE_REPORT;
    }

    /**
     * Clima jobs are checked first, then window heating jobs, then the set settings job. For
     * example, with both a start clima job and a set settings job flagged, the error goes to the
     * start clima job topic.
     */
    public static PubSubTopic getTopicForErrorReport(final ClimatizationStateData stateData) {
        if (stateData.isProcessingStartClimaJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_FOR_START_CLIMA_JOB;
        } else if (stateData.isProcessingStopClimaJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_FOR_STOP_CLIMA_JOB;
        } else if (stateData.isProcessingStartWindowHeatingJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_FOR_START_WINDOW_HEATING_JOB;
        } else if (stateData.isProcessingStopWindowHeatingJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_FOR_STOP_WINDOW_HEATING_JOB;
        } else if (stateData.isProcessingSetSettingsJob()) {
            return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT_FOR_SETTINGS_JOB;
        }
        return PubSubTopic.RemotePreTripClimatisation.Cloud.ERROR_REPORT;
    }
}
