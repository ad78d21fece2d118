package com.garterel.exuno.result;

/**
 * Stand-in for the Exuno platform SDK: a parent-child relationship between two collected resources.
 */
public interface IRelationship {
    IResource getResourceOne();

    IResource getResourceTwo();
}
