package com.garterel.exuno.result;

/**
 * Stand-in for the Exuno platform SDK: an event raised on a resource.
 */
public interface IResourceEvent {
    enum Severity { FATAL, CRITICAL, SERIOUS, WARNING, INFO, DEBUG }

    String getType();

    String getTypeLabel();

    Severity getSeverity();

    String getMessage();
}
