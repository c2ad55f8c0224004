/*
 * Key names for a discount record's name, description and two value fields.
 */
package com.pelbevio.core.constants;

public class Discount {
    public static String NAME = "name";
    public static String DESCRIPTION = "description";
    public static String VALUE_REAL = "value_real";
    public static String VALUE_TAX_EXC = "value_tax_exc";
}
