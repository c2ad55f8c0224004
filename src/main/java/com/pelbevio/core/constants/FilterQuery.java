/*
 * Key names for one filter entry: its display title, field, value and relation.
 */
package com.pelbevio.core.constants;

public class FilterQuery {
    public static String DISPLAY_TITLE = "title";
    public static String FILTER_FIELD = "field";
    public static String FILTER_VALUE = "value";
    public static String FILTER_RELATION = "relation";
}
