package com.garterel.exuno.definition;

import com.garterel.exuno.result.IRelationship;
import com.garterel.exuno.result.IResource;

/**
 * Stand-in for the Exuno platform SDK: a parent-child relationship between two resource types.
 */
public class RelationshipDefinition {
    private final String resourceOneType;
    private final String resourceTwoType;

    public RelationshipDefinition(String resourceOneType, String resourceTwoType) {
        this.resourceOneType = resourceOneType;
        this.resourceTwoType = resourceTwoType;
    }

    public String getResourceOneType() { return resourceOneType; }

    public String getResourceTwoType() { return resourceTwoType; }

    public IRelationship toRelationship(IResource resourceOne, IResource resourceTwo) {
        return new IRelationship() {
            @Override
            public IResource getResourceOne() { return resourceOne; }

            @Override
            public IResource getResourceTwo() { return resourceTwo; }
        };
    }

    @Override
    public String toString() {
        return resourceOneType + " -> " + resourceTwoType;
    }
}
