/*
 * Stand-in for ZBar's net.sourceforge.zbar.Symbol: one decoded barcode, made from a ZXing result
 * by the stand-in ImageScanner. The type constants are ZBar's values.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

public class Symbol {

    public static final int NONE = 0;
    public static final int EAN8 = 8;
    public static final int UPCE = 9;
    public static final int EAN13 = 13;
    public static final int I25 = 25;
    public static final int DATABAR = 34;
    public static final int DATABAR_EXP = 35;
    public static final int CODABAR = 38;
    public static final int CODE39 = 39;
    public static final int QRCODE = 64;
    public static final int CODE93 = 93;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;

    Symbol(BarcodeFormat format, String data) {
        this.type = typeOf(format);
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    private static int typeOf(BarcodeFormat format) {
        switch (format) {
            case EAN_8: return EAN8;
            case UPC_E: return UPCE;
            case EAN_13: return EAN13;
            case ITF: return I25;
            case RSS_14: return DATABAR;
            case RSS_EXPANDED: return DATABAR_EXP;
            case CODABAR: return CODABAR;
            case CODE_39: return CODE39;
            case QR_CODE: return QRCODE;
            case CODE_93: return CODE93;
            case CODE_128: return CODE128;
            default: return NONE;
        }
    }
}
