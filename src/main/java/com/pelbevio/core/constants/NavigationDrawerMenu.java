/*
 * Final key names for a drawer menu entry's icon and title.
 */
package com.pelbevio.core.constants;

public class NavigationDrawerMenu {
    public static final String ICON = "icon";
    public static final String TITRE = "title";
}
