/*
 * Request codes and intent extra keys shared between code that starts a barcode scan and code that
 * reads its result.
 */
package com.quaberex.zbar;

public interface ZBarConstants {
    /**
     * The two request codes differ, so their results can be told apart.
     */
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;
    
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
    public static final String SCAN_MODES = "SCAN_MODES";
    public static final String ERROR_INFO = "ERROR_INFO";
}
