/*
 * Each public applyFilterN sets one ColorMatrixColorFilter on the view, replacing any earlier one,
 * so filters never stack; applyFilter0 removes it. The private helpers build three shapes of
 * matrix: a saturation change, a per-channel multiply with a shared offset, and grey followed by a
 * per-channel multiply. Only the way the view draws changes, not its bitmap.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour filters, each set on an image view as a colour matrix. Filter 0 shows the
 * photo as it is.
 */
public class ImageFilters {

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * The 20 values are read as four rows, one for each output channel R, G, B and A. Each row
     * holds weights for input R, G, B and A and then an added offset on the 0-255 scale.
     */
    private static void apply(ImageView view, float[] matrix) {
        apply(view, new ColorMatrix(matrix));
    }

    private static void saturation(ImageView view, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 gives grey, 1 leaves colours as they are, and values above 1 push
        // colours further from grey.
        matrix.setSaturation(saturation);
        apply(view, matrix);
    }

    // Multiplies each channel and adds offset to it.
    private static void scale(ImageView view, float red, float green, float blue, float offset) {
        // The alpha row is the identity, so transparency is never changed.
        apply(view, new float[]{
                red, 0, 0, 0, offset,
                0, green, 0, 0, offset,
                0, 0, blue, 0, offset,
                0, 0, 0, 1, 0});
    }

    // Grey first, then each channel multiplied.
    private static void tintedGrey(ImageView view, float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // postConcat applies the tint after the greying, so each pixel becomes one grey level that
        // the channels then scale. For example, grey 100 under sepia becomes 107, 74, 43.
        matrix.setSaturation(0f);
        matrix.postConcat(new ColorMatrix(new float[]{
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, 1, 0}));
        apply(view, matrix);
    }

    public static void applyFilter0(ImageView view) {
        view.clearColorFilter();
    }

    // black and white
    public static void applyFilter1(ImageView view) {
        saturation(view, 0f);
    }

    // sepia
    public static void applyFilter2(ImageView view) {
        tintedGrey(view, 1.07f, 0.74f, 0.43f);
    }

    // negative
    public static void applyFilter3(ImageView view) {
        // Each channel becomes 255 minus itself, so 200, 60, 40 turns into 55, 195, 215.
        apply(view, new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
    }

    // brighter
    public static void applyFilter4(ImageView view) {
        // Adds 60 to every channel, so 220 becomes 280 and is clamped to 255.
        scale(view, 1f, 1f, 1f, 60f);
    }

    // darker
    public static void applyFilter5(ImageView view) {
        scale(view, 0.6f, 0.6f, 0.6f, 0f);
    }

    // more contrast
    public static void applyFilter6(ImageView view) {
        // For example, 200 becomes 200 x 1.6 - 75 = 245, while 220 becomes 277 and is clamped to
        // 255.
        scale(view, 1.6f, 1.6f, 1.6f, -75f);
    }

    // vivid
    public static void applyFilter7(ImageView view) {
        saturation(view, 2f);
    }

    // faded
    public static void applyFilter8(ImageView view) {
        saturation(view, 0.35f);
    }

    // red
    public static void applyFilter9(ImageView view) {
        scale(view, 1.4f, 0.8f, 0.8f, 0f);
    }

    // green
    public static void applyFilter10(ImageView view) {
        scale(view, 0.8f, 1.4f, 0.8f, 0f);
    }

    // blue
    public static void applyFilter11(ImageView view) {
        scale(view, 0.8f, 0.8f, 1.4f, 0f);
    }

    // warm
    public static void applyFilter12(ImageView view) {
        scale(view, 1.2f, 1.05f, 0.7f, 10f);
    }

    // cool
    public static void applyFilter13(ImageView view) {
        scale(view, 0.75f, 1f, 1.25f, 10f);
    }

    // red and blue swapped
    public static void applyFilter14(ImageView view) {
        apply(view, new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    // hue turned a third: red from green, green from blue, blue from red
    public static void applyFilter15(ImageView view) {
        apply(view, new float[]{
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0});
    }

    // cyanotype
    public static void applyFilter16(ImageView view) {
        tintedGrey(view, 0.5f, 0.9f, 1.3f);
    }

    // washed out
    public static void applyFilter17(ImageView view) {
        // The range is squeezed toward the top: 0 becomes 80 and 255 becomes 258.5, which is
        // clamped.
        scale(view, 0.7f, 0.7f, 0.7f, 80f);
    }

    // purple
    public static void applyFilter18(ImageView view) {
        tintedGrey(view, 1.2f, 0.6f, 1.3f);
    }
}
