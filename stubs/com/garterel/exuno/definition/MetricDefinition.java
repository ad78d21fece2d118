package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoCategory;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoIndenter;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.result.IMetric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Exuno platform SDK: a metric definition built by chained calls (data type, units, category,
 * key or property, tags, metadata, external identifier flags) that turns values into metrics.
 */
public class MetricDefinition implements IMetricDefinition {
    private final String type;
    private final String typeLabel;
    private ExUnoDataType dataType;
    private final Set<String> validValues = new LinkedHashSet<>();
    private ExUnoUnit units;
    private ExUnoCategory category;
    private boolean key;
    private boolean property;
    private boolean externalIdentifier;
    private boolean externalReferenceToCompanion;
    private String description;
    private final List<String> tags = new ArrayList<>();
    private final Map<String, String> metadata = new LinkedHashMap<>();

    public MetricDefinition(String type, String typeLabel) {
        this.type = type;
        this.typeLabel = typeLabel;
    }

    @Override
    public String getType() { return type; }

    @Override
    public String getTypeLabel() { return typeLabel; }

    @Override
    public ExUnoDataType getDataType() { return dataType; }

    @Override
    public boolean isKey() { return key; }

    public MetricDefinition asKey() { key = true; return this; }

    public MetricDefinition asProperty() { property = true; return this; }

    public MetricDefinition asBoolean() { dataType = ExUnoDataType.BOOLEAN; return this; }

    public MetricDefinition asCounter() { dataType = ExUnoDataType.COUNTER; return this; }

    public MetricDefinition asFloat() { dataType = ExUnoDataType.FLOAT; return this; }

    public MetricDefinition asInteger() { dataType = ExUnoDataType.INTEGER; return this; }

    public MetricDefinition asString() { dataType = ExUnoDataType.STRING; return this; }

    public MetricDefinition asEnum(Set<String> values) {
        dataType = ExUnoDataType.ENUM;
        validValues.addAll(values);
        return this;
    }

    public MetricDefinition withUnits(ExUnoUnit units) { this.units = units; return this; }

    public MetricDefinition withCategory(ExUnoCategory category) { this.category = category; return this; }

    public MetricDefinition withDescription(String description) { this.description = description; return this; }

    public MetricDefinition withTag(String tag) { tags.add(tag); return this; }

    public MetricDefinition withMetadata(String name, String value) { metadata.put(name, value); return this; }

    public MetricDefinition asExternalIdentifier() { externalIdentifier = true; return this; }

    public MetricDefinition asExternalReferenceToCompanion() { externalReferenceToCompanion = true; return this; }

    @Override
    public IMetric toMetric(boolean value) { return metric(value); }

    @Override
    public IMetric toMetric(long value) { return metric(value); }

    @Override
    public IMetric toMetric(double value) { return metric(value); }

    @Override
    public IMetric toMetric(String value) { return metric(value); }

    private IMetric metric(Object value) {
        return new IMetric() {
            @Override
            public String getType() { return type; }

            @Override
            public String getTypeLabel() { return typeLabel; }

            @Override
            public Object getValue() { return value; }

            @Override
            public String toString() { return type + " = " + value; }
        };
    }

    @Override
    public String toString(int spaces) {
        StringBuilder text = new StringBuilder(ExUnoIndenter.getIndent(spaces))
                .append("Metric ").append(type).append(" (").append(typeLabel).append("): ").append(dataType)
                .append(key ? ", key" : property ? ", property" : ", metric");
        if (!validValues.isEmpty()) text.append(", values ").append(validValues);
        if (units != null) text.append(", unit ").append(units);
        if (category != null) text.append(", category ").append(category);
        if (!tags.isEmpty()) text.append(", tags ").append(tags);
        if (!metadata.isEmpty()) text.append(", metadata ").append(metadata);
        if (externalIdentifier) text.append(", external identifier");
        if (externalReferenceToCompanion) text.append(", external reference to companion");
        return text.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
