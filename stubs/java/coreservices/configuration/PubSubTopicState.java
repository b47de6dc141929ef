// Stand-in for the unit's configuration service topic state ("VTTL"): whether a topic is
// switched on for this vehicle.
package coreservices.configuration;

public enum PubSubTopicState {
    ENABLED(true),
    DISABLED(false);

    private final boolean mEnabled;

    PubSubTopicState(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
