/*
 * Stand-in for ZBar's net.sourceforge.zbar.Image (the real one ships only inside an Android AAR
 * with native code). It only holds a frame for the stand-in ImageScanner: width, height and the
 * bytes, read as the format "Y800" (8-bit luminance, one byte a pixel, row after row).
 */
package net.sourceforge.zbar;

public class Image {

    private int width;
    private int height;
    private byte[] data;

    /**
     * The format is ignored, so data is always read as Y800, whereas ZBar's Image keeps the format
     * it is given.
     */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    /**
     * Only the first width * height bytes are read, so a camera's NV21 buffer can be given as is.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
