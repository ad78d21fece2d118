package com.garterel.exuno.logging;

/**
 * Stand-in for the Exuno platform SDK: the platform's logger, writing to standard error. The level comes from
 * the EXUNO_LOG_LEVEL environment variable (TRACE, DEBUG, INFO, WARN or ERROR; INFO by default). A message may be
 * any object: its text is built only when the line is printed.
 */
public final class ExUnoLogger {
    private enum Level { TRACE, DEBUG, INFO, WARN, ERROR }

    private static final Level THRESHOLD = Level.valueOf(
            System.getenv().getOrDefault("EXUNO_LOG_LEVEL", "INFO").trim().toUpperCase());

    private ExUnoLogger() {
    }

    public static void trace(Object message) { log(Level.TRACE, message, null); }

    public static void trace(Object message, Throwable throwable) { log(Level.TRACE, message, throwable); }

    public static void debug(Object message) { log(Level.DEBUG, message, null); }

    public static void info(Object message) { log(Level.INFO, message, null); }

    public static void warn(Object message) { log(Level.WARN, message, null); }

    public static void error(Object message) { log(Level.ERROR, message, null); }

    public static void error(Object message, Throwable throwable) { log(Level.ERROR, message, throwable); }

    private static void log(Level level, Object message, Throwable throwable) {
        if (level.compareTo(THRESHOLD) < 0) {
            return;
        }
        System.err.println("[" + level + "] " + message + (throwable == null ? "" : " (" + throwable + ")"));
    }
}
