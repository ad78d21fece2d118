package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a collected resource with its type, name, metrics and events.
 */
public class ExUnoResource implements IResource {
    private final String type;
    private final String name;
    private final List<IMetric> metrics;
    private final List<IResourceEvent> events = new ArrayList<>();

    public ExUnoResource(String type, String name, List<IMetric> metrics) {
        this.type = type;
        this.name = name;
        this.metrics = new ArrayList<>(metrics);
    }

    @Override
    public String getType() { return type; }

    @Override
    public String getName() { return name; }

    @Override
    public List<IMetric> getMetrics() { return metrics; }

    @Override
    public List<IResourceEvent> getEvents() { return events; }

    /** The first metric of the given type, or null. */
    public IMetric getMetric(String metricType) {
        return metrics.stream().filter(m -> m.getType().equals(metricType)).findFirst().orElse(null);
    }

    /** The string value of the first metric of the given type, or null. */
    public String getMetricStringValue(String metricType) {
        IMetric metric = getMetric(metricType);
        return metric == null ? null : metric.getStringValue();
    }

    public void addMetric(IMetric metric) { metrics.add(metric); }

    public void addEvent(IResourceEvent event) { events.add(event); }
}
