package com.garterel.exuno.result;

import java.util.List;

/**
 * Stand-in for the Exuno platform SDK: what a collection hands back to the platform.
 */
public interface ICollectionResult {
    List<IResource> getResources();

    List<IRelationship> getRelationships();
}
