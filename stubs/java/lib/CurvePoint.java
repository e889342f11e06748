/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: a point of a tone curve, x (input) and y (output) in 0..255.
 */
package lib;

public class CurvePoint {
    public final float x;
    public final float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
