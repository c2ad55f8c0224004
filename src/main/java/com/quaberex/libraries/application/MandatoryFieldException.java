/*
 * Checked exception that carries only a caller-supplied message string.
 */
package com.quaberex.libraries.application;

public class MandatoryFieldException extends Exception {

    public MandatoryFieldException(String msg) {
        super(msg);
    }

}
