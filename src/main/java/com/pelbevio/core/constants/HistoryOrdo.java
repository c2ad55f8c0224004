/*
 * Key names for an ordo history record, plus ORDO_PATH, a path prefix ending in client_.
 */
package com.pelbevio.core.constants;

public class HistoryOrdo {
    public static String DATE_RECUP = "date_recup";
    public static String CURRENT_STATE = "orders_status";
    public static String ORDO_PATH = "/ordonnances/client_";
    public static String IMAGE = "image";
}
