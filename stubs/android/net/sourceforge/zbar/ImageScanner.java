/*
 * Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (the real one decodes in native code
 * shipped only inside an Android AAR). It decodes the Y800 frame for real with ZXing
 * (com.google.zxing:core): luminance plane -> HybridBinarizer -> MultiFormatReader, trying harder.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // The symbologies ZBar reads. UPC_A is left out so that, as with ZBar, a UPC-A code is
        // reported as EAN-13 with its leading 0.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODABAR,
                BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128));
    }

    /**
     * Accepted like ZBar's; ZXing reads the whole frame, so the values are not used.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /**
     * Decodes the image's first width * height bytes as luminance. Returns the number of symbols
     * found (0 or 1), which getResults then holds.
     */
    public int scanImage(Image image) {
        // At most one symbol is kept per frame, while ZBar reports every barcode it finds in the
        // image.
        List<Symbol> found = new ArrayList<Symbol>();

        LuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(), image.getHeight(),
                0, 0, image.getWidth(), image.getHeight(), false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            // Only the decoded text is carried over; ZXing's format, points and metadata are
            // dropped.
            found.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }

        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
