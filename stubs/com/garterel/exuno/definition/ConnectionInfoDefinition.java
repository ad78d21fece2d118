package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ExUnoTestConnectionResult;
import com.garterel.exuno.result.ExUnoTestResult;
import com.garterel.exuno.result.ITestConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: a connection form of parameters and groups of parameters, which checks
 * connection settings against it (one result per parameter).
 */
public class ConnectionInfoDefinition implements IConnectionInfoDefinition {
    private final List<Object> items = new ArrayList<>();

    public ConnectionInfoDefinition with(ParameterDefinition parameter) {
        items.add(parameter);
        return this;
    }

    public ConnectionInfoDefinition with(GroupDefinition group) {
        items.add(group);
        return this;
    }

    @Override
    public ITestConnectionResult validate(ConnectionInfo connectionInfo) {
        ExUnoTestConnectionResult result = new ExUnoTestConnectionResult();
        List<ParameterDefinition> parameters = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof GroupDefinition) parameters.addAll(((GroupDefinition) item).getParameters());
            else parameters.add((ParameterDefinition) item);
        }
        for (ParameterDefinition parameter : parameters) {
            String failure = parameter.check(connectionInfo.get(parameter.getKey()));
            result.addCriticalResult(new ExUnoTestResult(parameter.getKey(), parameter.getLabel(), failure == null, failure));
        }
        return result;
    }

    @Override
    public String toString(int spaces) {
        StringBuilder text = new StringBuilder(ExUnoIndenter.getIndent(spaces)).append("Connection Info");
        items.forEach(item -> text.append('\n').append(item instanceof GroupDefinition
                ? ((GroupDefinition) item).toString(spaces + 2)
                : ((ParameterDefinition) item).toString(spaces + 2)));
        return text.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
