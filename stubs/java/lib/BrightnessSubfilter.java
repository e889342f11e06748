/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: adds a fixed amount to each colour channel.
 */
package lib;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int[] table = new int[256];

    // The app passes small values (2.3, 4.3): each unit adds 10 to every channel (2.3 -> +23).
    public BrightnessSubfilter(float brightness) {
        int amount = Math.round(brightness * 10f);
        for (int v = 0; v < 256; v++) {
            table[v] = Math.max(0, Math.min(255, v + amount));
        }
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return ToneCurveSubfilter.applyTables(inputImage, table, table, table);
    }
}
