package com.garterel.exuno.definition;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: what a collection can hand back, by resource type and relationship.
 */
public interface ICollectionResultDefinition {
    List<IResourceDefinition> getResourceDefinitions();

    List<RelationshipDefinition> getRelationshipDefinitions();

    String toString(int spaces);
}
