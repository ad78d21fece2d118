package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;

/**
 * Stand-in for the Exuno platform SDK: the definition of one metric of a resource type.
 */
public interface IMetricDefinition {
    String getType();

    String getTypeLabel();

    ExUnoDataType getDataType();

    boolean isKey();

    IMetric toMetric(boolean value);

    IMetric toMetric(long value);

    IMetric toMetric(double value);

    IMetric toMetric(String value);

    String toString(int spaces);
}
