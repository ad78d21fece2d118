package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;
import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a resource type that keeps its metric and event definitions exactly as
 * they were handed in and builds resources from metrics.
 */
public class ResourceDefinition implements IResourceDefinition {
    private final String type;
    private final String typeLabel;
    private final List<IMetricDefinition> metricDefinitions = new ArrayList<>();
    private final List<IEventDefinition> eventDefinitions = new ArrayList<>();

    public ResourceDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    @Override
    public String getType() { return type; }

    @Override
    public List<IEventDefinition> getEventDefinitions() { return eventDefinitions; }

    public ResourceDefinition withMetricDefinitions(List<? extends IMetricDefinition> definitions) {
        metricDefinitions.addAll(definitions);
        return this;
    }

    public ResourceDefinition withEventDefinitions(List<? extends IEventDefinition> definitions) {
        eventDefinitions.addAll(definitions);
        return this;
    }

    /**
     * Builds a resource of this type; every key metric must have a value among the metrics.
     */
    @Override
    public ExUnoResource toResource(String name, List<IMetric> metrics) throws KeyNotSpecifiedException {
        for (IMetricDefinition definition : metricDefinitions) {
            boolean present = metrics.stream()
                    .anyMatch(m -> m.getType().equals(definition.getType()) && m.getValue() != null);
            if (definition.isKey() && !present) {
                throw new KeyNotSpecifiedException("The key metric '" + definition.getType()
                        + "' has no value for the " + typeLabel + " named '" + name + "'");
            }
        }
        return new ExUnoResource(type, name, metrics);
    }

    /**
     * Builds a metric of the given type of this resource type.
     */
    @Override
    public IMetric toMetric(String metricType, double value) {
        return metricDefinitions.stream().filter(d -> d.getType().equals(metricType)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No metric " + metricType + " on " + type))
                .toMetric(value);
    }

    @Override
    public String toString(int spaces) {
        StringBuilder text = new StringBuilder(ExUnoIndenter.getIndent(spaces))
                .append("Resource ").append(type).append(" (").append(typeLabel).append(")");
        metricDefinitions.forEach(d -> text.append('\n').append(d.toString(spaces + 2)));
        eventDefinitions.forEach(d -> text.append('\n').append(d.toString(spaces + 2)));
        return text.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
