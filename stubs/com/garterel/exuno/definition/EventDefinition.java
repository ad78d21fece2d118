package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.IResourceEvent.Severity;

/**
 * Stand-in for the Exuno platform SDK: an event definition with its severity and recommendation, which turns a
 * message into an event.
 */
public class EventDefinition implements IEventDefinition {
    private final String type;
    private final String typeLabel;
    private Severity severity = Severity.INFO;
    private String recommendation;

    public EventDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    public EventDefinition asFatal() { severity = Severity.FATAL; return this; }

    public EventDefinition asCritical() { severity = Severity.CRITICAL; return this; }

    public EventDefinition asSerious() { severity = Severity.SERIOUS; return this; }

    public EventDefinition asWarning() { severity = Severity.WARNING; return this; }

    public EventDefinition asInfo() { severity = Severity.INFO; return this; }

    public EventDefinition asDebug() { severity = Severity.DEBUG; return this; }

    public EventDefinition withRecommendation(String recommendation) {
        this.recommendation = recommendation;
        return this;
    }

    public IResourceEvent toEvent(String message) {
        Severity eventSeverity = severity;
        return new IResourceEvent() {
            @Override
            public String getType() { return type; }

            @Override
            public String getTypeLabel() { return typeLabel; }

            @Override
            public Severity getSeverity() { return eventSeverity; }

            @Override
            public String getMessage() { return message; }
        };
    }

    @Override
    public String toString(int spaces) {
        String indent = ExUnoIndenter.getIndent(spaces);
        return indent + "Event " + type + " (" + typeLabel + "): " + severity
                + (recommendation == null ? "" : "\n" + indent + "  Recommendation: " + recommendation);
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
