package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: the resources and relationships of one collection.
 */
public class ExUnoCollectionResult implements ICollectionResult {
    private final List<IResource> resources;
    private final List<IRelationship> relationships;

    public ExUnoCollectionResult(List<? extends IResource> resources, List<? extends IRelationship> relationships) {
        this.resources = new ArrayList<>(resources);
        this.relationships = new ArrayList<>(relationships);
    }

    @Override
    public List<IResource> getResources() { return resources; }

    @Override
    public List<IRelationship> getRelationships() { return relationships; }
}
