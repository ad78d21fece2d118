package com.garterel.exuno.definition;

import com.garterel.exuno.common.ExUnoIndenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the resource definitions and relationship definitions of a collector.
 */
public class CollectionResultDefinition implements ICollectionResultDefinition {
    private final List<IResourceDefinition> resourceDefinitions = new ArrayList<>();
    private final List<RelationshipDefinition> relationshipDefinitions = new ArrayList<>();

    public CollectionResultDefinition withResourceDefinitions(List<? extends IResourceDefinition> definitions) {
        resourceDefinitions.addAll(definitions);
        return this;
    }

    public CollectionResultDefinition withRelationshipDefinitions(RelationshipDefinition... definitions) {
        relationshipDefinitions.addAll(Arrays.asList(definitions));
        return this;
    }

    @Override
    public List<IResourceDefinition> getResourceDefinitions() { return resourceDefinitions; }

    @Override
    public List<RelationshipDefinition> getRelationshipDefinitions() { return relationshipDefinitions; }

    @Override
    public String toString(int spaces) {
        String indent = ExUnoIndenter.getIndent(spaces);
        StringBuilder text = new StringBuilder(indent).append("Collection Result");
        resourceDefinitions.forEach(d -> text.append('\n').append(d.toString(spaces + 2)));
        text.append('\n').append(indent).append("  Relationships");
        relationshipDefinitions.forEach(d -> text.append('\n').append(indent).append("    ").append(d));
        return text.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
