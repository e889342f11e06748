/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: adds a colour overlay of (red, green, blue) * depth to each pixel.
 */
package lib;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {
    private final int[] redTable;
    private final int[] greenTable;
    private final int[] blueTable;

    // red, green and blue are 0..1 weights; depth is the amount (0..255) added at weight 1.
    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        redTable = addTable(Math.round(depth * red));
        greenTable = addTable(Math.round(depth * green));
        blueTable = addTable(Math.round(depth * blue));
    }

    private static int[] addTable(int amount) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = Math.max(0, Math.min(255, v + amount));
        }
        return table;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return ToneCurveSubfilter.applyTables(inputImage, redTable, greenTable, blueTable);
    }
}
