// App utilities: dp to px, version name, log, opening and page extraction of PDFs, image bytes of a PDF image.
package xmp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import app.browser.AppState;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.lowagie.text.Document;
import com.lowagie.text.exceptions.UnsupportedPdfException;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PdfUtils {

    /**
     * Multiplies by the system density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 10 dp at density 2.625 gives 26.25 + 0.5, which becomes 26.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Returns null if the package lookup throws.
     */
    public static String getVersionName() {
        try {
            return AppState.instance.getPackageManager().getPackageInfo(AppState.instance.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static void log(String message) {
        Log.d("PDF", message);
    }

    /**
     * The ContiguousSet turns open bounds into whole pages, so Range.open(1, 5) gives 2 here and 4
     * from lastPage. An empty range makes first() and last() throw NoSuchElementException.
     */
    public static int firstPage(Range<Integer> range) {
        return ContiguousSet.create(range, DiscreteDomain.integers()).first();
    }

    public static int lastPage(Range<Integer> range) {
        return ContiguousSet.create(range, DiscreteDomain.integers()).last();
    }

    /**
     * When writeCopy is set, the source is first re-saved unchanged through PdfStamper to outPath.
     * A second reader on the source is then returned. Both readers may modify without the owner
     * password. A null password opens with none, and password bytes use the platform default
     * charset.
     */
    public static PdfReader openReader(File src, String password, String outPath, boolean writeCopy) throws Exception {
        byte[] pw = password == null ? null : password.getBytes();
        if (writeCopy) {
            PdfReader copy = new PdfReader(src.getAbsolutePath(), pw);
            copy.setModificationAllowedWithoutOwnerPassword(true);
            // The copy is written to outPath when the stamper is closed.
            new PdfStamper(copy, new FileOutputStream(outPath)).close();
            copy.close();
        }
        PdfReader reader = new PdfReader(src.getAbsolutePath(), pw);
        reader.setModificationAllowedWithoutOwnerPassword(true);
        return reader;
    }

    /**
     * Copies pages in the order asRanges returns them, which is ascending for a Guava RangeSet.
     * Page numbers are 1-based, as PdfReader uses. For example, {[1..2], [5..5]} writes pages 1, 2
     * and 5. The document must be open before addPage, and closing it finishes the file.
     */
    public static void extractPages(PdfReader reader, String outPath, RangeSet<Integer> pages) throws Exception {
        Document document = new Document();
        PdfCopy copy = new PdfCopy(document, new FileOutputStream(outPath));
        document.open();
        for (Range<Integer> range : pages.asRanges())
            for (int page : ContiguousSet.create(range, DiscreteDomain.integers()))
                copy.addPage(copy.getImportedPage(reader, page));
        document.close();
    }

    /**
     * JPEG (DCTDecode) streams are returned as their raw bytes. Other images are decoded into
     * pixels and encoded as PNG. Any exception while decoding falls back to the raw stream bytes.
     */
    public static byte[] getImageBytes(PRStream stream) throws Exception {
        PdfObject filter = PdfReader.getPdfObject(stream.get(PdfName.FILTER));
        // Matching on the text of the object handles both a single filter name and an array of
        // filters.
        if (filter != null && filter.toString().contains("/DCTDecode"))
            return PdfReader.getStreamBytesRaw(stream);
        try {
            byte[] data = PdfReader.getStreamBytes(stream);
            int w = stream.getAsNumber(PdfName.WIDTH).intValue(), h = stream.getAsNumber(PdfName.HEIGHT).intValue();
            PdfNumber bits = stream.getAsNumber(PdfName.BITSPERCOMPONENT);
            // A missing BitsPerComponent counts as 1. max is the largest sample value for up to 8
            // bits: 4 bits give 15, and 16 bits are capped at 255.
            int bpc = bits == null ? 1 : bits.intValue(), max = (1 << Math.min(bpc, 8)) - 1;
            PdfObject cs = PdfReader.getPdfObject(stream.get(PdfName.COLORSPACE));
            byte[] lookup = null;
            // An Indexed space is an array [/Indexed base hival table]. The table at index 3 is a
            // stream or a string. cs is then replaced by the base, so n counts the base
            // components.
            if (cs instanceof PdfArray && PdfName.INDEXED.equals(((PdfArray) cs).getPdfObject(0))) {
                PdfObject table = PdfReader.getPdfObject(((PdfArray) cs).getPdfObject(3));
                lookup = table.isStream() ? PdfReader.getStreamBytes((PRStream) table) : ((PdfString) table).getBytes();
                cs = PdfReader.getPdfObject(((PdfArray) cs).getPdfObject(1));
            }
            // With a palette each pixel is one index sample. rowBytes rounds each row up to whole
            // bytes: width 10 in RGB at 8 bits gives 30, and width 10 in gray at 1 bit gives (10 +
            // 7) / 8 = 2.
            int n = components(cs), samples = lookup == null ? n : 1, rowBytes = (w * samples * bpc + 7) / 8;
            int[] pixels = new int[w * h], c = new int[4];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    for (int k = 0; k < samples; k++) {
                        int bit = (x * samples + k) * bpc;
                        // For 16 bits only the high byte of each sample is kept. Smaller samples
                        // are shifted down from their bit offset and masked: with bpc 2 and bit 2
                        // the shift is 8 - 2 - 2 = 4 and the mask is 3.
                        int v = bpc == 16 ? data[y * rowBytes + bit / 8] & 0xFF : (data[y * rowBytes + bit / 8] >> (8 - bpc - bit % 8)) & max;
                        // Samples below 8 bits are scaled to 0..255 unless they are palette
                        // indices. A 1-bit 1 becomes 255, and a 4-bit 7 becomes 7 * 255 / 15 =
                        // 119.
                        c[k] = lookup == null && bpc < 8 ? v * 255 / max : v;
                    }
                    if (lookup != null) {
                        int index = c[0];
                        // Palette entries are n bytes each, so index 3 with an RGB base reads
                        // bytes 9, 10 and 11.
                        for (int k = 0; k < n; k++) c[k] = lookup[index * n + k] & 0xFF;
                    }
                    // With one component the gray value is copied into r, g and b.
                    int r = c[0], g = c[n == 1 ? 0 : 1], b = c[n == 1 ? 0 : 2];
                    if (n == 4) {
                        // CMYK is folded into RGB through K. For example, C = 0 and K = 128 give r
                        // = 255 * 127 / 255 = 127.
                        r = (255 - c[0]) * (255 - c[3]) / 255;
                        g = (255 - c[1]) * (255 - c[3]) / 255;
                        b = (255 - c[2]) * (255 - c[3]) / 255;
                    }
                    // Alpha is set fully opaque.
                    pixels[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The bitmap is recycled right after the PNG is written, freeing its pixel memory.
            bitmap.recycle();
            return out.toByteArray();
        } catch (Exception e) {
            return PdfReader.getStreamBytesRaw(stream);
        }
    }

    /**
     * ICCBased takes N from its stream dictionary. Other arrays are judged by their family name,
     * and null counts as gray. An unsupported space throws, which makes getImageBytes return the
     * raw bytes.
     */
    static int components(PdfObject cs) throws UnsupportedPdfException {
        if (cs instanceof PdfArray) {
            PdfObject name = ((PdfArray) cs).getPdfObject(0);
            if (PdfName.ICCBASED.equals(name))
                return ((PdfDictionary) PdfReader.getPdfObject(((PdfArray) cs).getPdfObject(1))).getAsNumber(PdfName.N).intValue();
            cs = name;
        }
        if (cs == null || PdfName.DEVICEGRAY.equals(cs) || PdfName.CALGRAY.equals(cs)) return 1;
        if (PdfName.DEVICERGB.equals(cs) || PdfName.CALRGB.equals(cs)) return 3;
        if (PdfName.DEVICECMYK.equals(cs)) return 4;
        throw new UnsupportedPdfException("The color space " + cs + " is not supported.");
    }
}
