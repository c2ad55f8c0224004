/*
 * Key names for a past-order record's id, add date, total paid, current state and invoice number.
 */
package com.pelbevio.core.constants;

public class HistoryOrder {
    public static String ID = "id";
    public static String DATE_ADD = "date_add";
    public static String TOTAL_PAID_TAX_INCL = "total_paid_tax_incl";
    public static String CURRENT_STATE = "current_state";
    public static String INVOICE_NUMBER = "invoice_number";
}
