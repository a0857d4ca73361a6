/*
 * Drives CutImageActivity the way the editor opens it. A PNG is written to the cache, its path is
 * passed as the "uri" extra, and the screen is built and resumed. Tests then click the ratio,
 * rotate, Done and Cancel buttons and check the finishing state, the result code and the bitmap
 * left in the static CutImageActivity.croppedResult. The qualifiers fix the screen at 360 dp wide
 * at xhdpi, which is 720 pixels, and every expected size depends on that.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static galdetor.software.photo.frame.CelebrityPhotoEditor.activity.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropTest {

    // The crop screen as the editor opens it, on a 600x400 photo: red left half, blue right half.
    private CutImageActivity open() throws Exception {
        File photo = savePng(picture(600, 400, Color.RED, Color.BLUE), new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "temp_photo.jpg"));
        // The path goes in a plain string extra named "uri", not as a Uri.
        Intent intent = new Intent().putExtra("uri", photo.getPath());
        return Robolectric.buildActivity(CutImageActivity.class, intent).setup().get();
    }

    /**
     * Under Robolectric, finish() only marks the activity as finishing, so the same screen keeps
     * taking clicks after each Done. That lets several ratios be tried in a row.
     */
    private Bitmap done(CutImageActivity screen, int ratioButton) {
        screen.findViewById(ratioButton).performClick();
        screen.findViewById(R.id.buttonDone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The crop comes back through this static field, not through the result Intent.
        return CutImageActivity.croppedResult;
    }

    @Test
    public void photoIsScaledToTheScreenWidth() throws Exception {
        CutImageActivity screen = open();
        // 720 pixels wide screen: 600x400 is widened to 720x480.
        Bitmap shown = screen.cropView.getImageBitmap();
        // 360 dp at density 2 is 720 pixels, so 600x400 is multiplied by 1.2 to give 720x480.
        assertEquals(720, shown.getWidth());
        assertEquals(480, shown.getHeight());
        // The ad view must be the first child of the banner container.
        assertTrue(((ViewGroup) screen.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void eachRatioCropsTheCentre() throws Exception {
        CutImageActivity screen = open();
        // Each row holds a button, the expected width and the expected height. Each size is the
        // largest box of that ratio that fits in 720x480. For example, 3:4 keeps the height 480
        // and takes 480 x 3 / 4 = 360 for the width, while 16:9 keeps the width 720 and takes 720
        // x 9 / 16 = 405 for the height.
        int[][] expected = {
                {R.id.lll_free, 720, 480}, {R.id.lll_Original, 720, 480}, {R.id.lll_1_1, 480, 480},
                {R.id.lll_3_4, 360, 480}, {R.id.lll_4_3, 640, 480}, {R.id.lll_4_6, 320, 480},
                {R.id.lll_6_4, 720, 480}, {R.id.lll_9_16, 270, 480}, {R.id.lll_16_9, 720, 405}};
        for (int[] ratio : expected) {
            Bitmap crop = done(screen, ratio[0]);
            assertEquals(ratio[1], crop.getWidth());
            assertEquals(ratio[2], crop.getHeight());
        }
        // The square is centred and spans x 120..600 of the photo. So its x 100 is photo x 220, in
        // the red half, and its x 380 is photo x 500, in the blue half.
        Bitmap square = done(screen, R.id.lll_1_1);
        assertEquals(Color.RED, square.getPixel(100, 240));
        assertEquals(Color.BLUE, square.getPixel(380, 240));
    }

    @Test
    public void rotateTurnsThePhoto() throws Exception {
        CutImageActivity screen = open();
        // One right turn makes 720x480 into 480x720 and moves the red left half to the top, so
        // (240, 100) is red.
        screen.findViewById(R.id.buttonRotateRight).performClick();
        Bitmap right = done(screen, R.id.lll_free);
        assertEquals(480, right.getWidth());
        assertEquals(Color.RED, right.getPixel(240, 100));
        // Two left turns after one right leave a single left turn, which puts red at the bottom,
        // for example at (240, 620).
        screen.findViewById(R.id.buttonRotateLeft).performClick();
        screen.findViewById(R.id.buttonRotateLeft).performClick();
        Bitmap left = done(screen, R.id.lll_free);
        assertEquals(Color.RED, left.getPixel(240, 620));
    }

    @Test
    public void cancelOrUnreadablePhotoReturnsNothing() throws Exception {
        CutImageActivity screen = open();
        screen.findViewById(R.id.buttonCancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // A path to a file that does not exist must make the screen finish during setup with
        // RESULT_CANCELED and the toast.
        Intent missing = new Intent().putExtra("uri", new File(screen.getCacheDir(), "missing.jpg").getPath());
        screen = Robolectric.buildActivity(CutImageActivity.class, missing).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("Could not open image", ShadowToast.getTextOfLatestToast());
    }
}
