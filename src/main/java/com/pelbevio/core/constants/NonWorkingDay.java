/*
 * Single key name for the day field of a non-working day record.
 */
package com.pelbevio.core.constants;

public class NonWorkingDay {
    public static String DAY = "jour_ferie";
}
