package com.garterel.exuno.common;

/**
 * Stand-in for the Exuno platform SDK: thrown when a resource is built without a value for one of its key metrics.
 */
public class KeyNotSpecifiedException extends RuntimeException {
    public KeyNotSpecifiedException(String message) {
        super(message);
    }
}
