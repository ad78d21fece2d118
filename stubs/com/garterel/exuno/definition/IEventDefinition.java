package com.garterel.exuno.definition;

/**
 * Stand-in for the Exuno platform SDK: the definition of one event of a resource type.
 */
public interface IEventDefinition {
    String toString(int spaces);
}
