// Stand-in for the analytics core's CustomEvent (net.renrira.dc.analytics.acquisition.event).
package net.renrira.dc.analytics.acquisition.event;

import net.renrira.dc.analytics.Config;

import java.util.Map;

public class CustomEvent {
    public String label;
    public Config.DataLevel dataLevel = Config.DataLevel.L5;
    public Config.SamplingType samplingType = Config.SamplingType.A;
    public Config.AbTest abTest;

    private final String eventId;
    private final Map<String, String> attributes;
    private final String eventValue;

    public CustomEvent(String eventId, Map<String, String> attributes, String eventValue) {
        this.eventId = eventId;
        this.attributes = attributes;
        this.eventValue = eventValue;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventValue() {
        return eventValue;
    }
}
