package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a named group of parameters on a connection form.
 */
public class GroupDefinition {
    private final String key;
    private final String label;
    private final List<ParameterDefinition> parameters = new ArrayList<>();
    private String kind = "group";

    public GroupDefinition(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public GroupDefinition asCredentialSet() { kind = "credential set"; return this; }

    public GroupDefinition asAdvanced() { kind = "advanced group"; return this; }

    public GroupDefinition with(ParameterDefinition parameter) {
        parameters.add(parameter);
        return this;
    }

    public List<ParameterDefinition> getParameters() { return parameters; }

    public String toString(int spaces) {
        StringBuilder text = new StringBuilder(ExUnoIndenter.getIndent(spaces))
                .append(key).append(" (").append(label).append("): ").append(kind);
        parameters.forEach(p -> text.append('\n').append(p.toString(spaces + 2)));
        return text.toString();
    }
}
