/*
 * Stand-in for ZBar's net.sourceforge.zbar.Config: the configuration keys the app passes to
 * ImageScanner.setConfig, with ZBar's values. The stand-in scanner does not use them.
 */
package net.sourceforge.zbar;

public class Config {

    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

}
