package com.garterel.exuno.result;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a collected resource.
 */
public interface IResource {
    String getType();

    String getName();

    List<IMetric> getMetrics();

    List<IResourceEvent> getEvents();
}
