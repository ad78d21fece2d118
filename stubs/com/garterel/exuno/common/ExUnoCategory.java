package com.garterel.exuno.common;

/**
 * Stand-in for the Exuno platform SDK: the category a metric is grouped under, shown by its label.
 */
public class ExUnoCategory {
    public static final ExUnoCategory DETAILS = new ExUnoCategory("Details");
    public static final ExUnoCategory MEMORY = new ExUnoCategory("Memory");
    public static final ExUnoCategory PERFORMANCE = new ExUnoCategory("Performance");
    public static final ExUnoCategory STATUS = new ExUnoCategory("Status");
    public static final ExUnoCategory USER_CONFIGURATION = new ExUnoCategory("User Configuration");

    private final String label;

    public ExUnoCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
