/*
 * Stand-in for the PDF renderer com.joanzapata.pdfview.PDFView (the library is not served). It
 * renders nothing: fromFile refuses a missing file with the library's FileNotFoundException, and
 * load() keeps the file, which getFile() returns.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.exception.FileNotFoundException;

import java.io.File;

public class PDFView extends View {

    private File file;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath() + " does not exist.");
        }
        return new Configurator(file);
    }

    /**
     * The file given to the last load(), or null.
     */
    public File getFile() {
        return file;
    }

    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public void load() {
            PDFView.this.file = file;
            // Only schedules a redraw of this blank view; the library's load() opens the document
            // and draws its pages.
            invalidate();
        }
    }
}
