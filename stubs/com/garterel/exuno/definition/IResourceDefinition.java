package com.garterel.exuno.definition;

import com.garterel.exuno.common.KeyNotSpecifiedException;
import com.garterel.exuno.result.ExUnoResource;
import com.garterel.exuno.result.IMetric;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the definition of one resource type with its metrics and events.
 */
public interface IResourceDefinition {
    String getType();

    List<IEventDefinition> getEventDefinitions();

    ExUnoResource toResource(String name, List<IMetric> metrics) throws KeyNotSpecifiedException;

    IMetric toMetric(String metricType, double value);

    String toString(int spaces);
}
