package com.garterel.exuno.common;

/**
 * Stand-in for the Exuno platform SDK: the indentation used when definitions print themselves.
 */
public final class ExUnoIndenter {
    private ExUnoIndenter() {
    }

    public static String getIndent(int spaces) {
        return " ".repeat(Math.max(0, spaces));
    }
}
