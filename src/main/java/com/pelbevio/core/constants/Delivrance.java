/*
 * Holds the key names for a delivrance record's day, status, start, end and pause bounds. The
 * fields are not final, so any code can reassign them.
 */
package com.pelbevio.core.constants;

public class Delivrance {
    public static String DAY = "delivrance_jour";
    public static String STATUS = "delivrance_status";
    public static String START = "delivrance_start";
    public static String END = "delivrance_end";
    public static String PAUSE_START = "pause_start";
    public static String PAUSE_END = "pause_end";
}
