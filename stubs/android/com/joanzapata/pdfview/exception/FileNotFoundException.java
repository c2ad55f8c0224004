/*
 * Stand-in for the PDF renderer's com.joanzapata.pdfview.exception.FileNotFoundException (the
 * library is not served): what PDFView.fromFile throws for a file that does not exist.
 */
package com.joanzapata.pdfview.exception;

public class FileNotFoundException extends RuntimeException {

    public FileNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
