/*
 * Exercises MainActivity, the editor, end to end under Robolectric. Each test starts from a
 * freshly launched editor with mounted storage and feeds it clicks, touches and results from the
 * screens it opens. Results come back the way those screens return them: a static field is set,
 * then onActivityResult or receiveResult is called. The checks read the editor's package-visible
 * fields directly, so renaming or hiding those fields breaks these tests. Saving completes after
 * the click, so the save tests wait with waitFor.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import galdetor.software.photo.frame.CelebrityPhotoEditor.StartApp;
import unnamed.AppState;
import unnamed.StickerView;

import static galdetor.software.photo.frame.CelebrityPhotoEditor.activity.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTest {
    /**
     * A new editor for each test, built by StartApp.launch in openEditor.
     */
    MainActivity editor;

    @Before
    public void openEditor() throws Exception {
        // Storage is mounted before the launch, as in StartApp.
        mountStorage();
        editor = StartApp.launch();
        idle();
    }

    // A photo comes back from the crop screen.
    private void cropReturns(Bitmap photo) {
        // The photo travels in the static croppedResult, so it is set before the result with
        // request code 4 and a null Intent is delivered.
        CutImageActivity.croppedResult = photo;
        editor.onActivityResult(4, Activity.RESULT_OK, null);
        idle();
    }

    private int frameColour(int x, int y) {
        // Pixels are read from the bitmap shown in photoView, not from the screen.
        return ((BitmapDrawable) editor.photoView.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void opensWithDefaultFrameListsAndBanner() {
        // The frame colour is at the edge pixel (2, 300), and the middle is transparent.
        assertEquals(Color.parseColor("#e53935"), frameColour(2, 300));
        assertEquals(Color.TRANSPARENT, frameColour(180, 320));
        // These are the sizes of the frame and filter lists as the editor builds them.
        assertEquals(12, editor.frameList.getAdapter().getItemCount());
        assertEquals(18, editor.filterList.getAdapter().getItemCount());
        assertTrue(((android.view.ViewGroup) editor.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    private Intent chooseInPickDialog(int button) {
        // btnImage opens a dialog with gallery and camera buttons, and a choice must dismiss it as
        // well as start the picker.
        editor.findViewById(R.id.btnImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        // Returns the intent the choice started for a result, so the test can answer it.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private void assertCropScreenOpened() {
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CutImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the editor's tempFile path as the "uri" extra.
        assertEquals(editor.tempFile.getPath(), crop.getStringExtra("uri"));
    }

    @Test
    public void galleryPhotoIsCopiedAndCropped() throws Exception {
        Intent pick = chooseInPickDialog(R.id.imgGallery);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = savePng(picture(60, 40, Color.RED, Color.BLUE), new File(editor.getCacheDir(), "picked.png"));

        // Answers the pick with a file Uri, which the editor must copy into tempFile before it
        // opens the crop screen.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The files must be equal byte for byte, so the picked file is copied as it is, not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(editor.tempFile.toPath()));
        // tempFile sits directly in the root of external storage.
        assertEquals(Environment.getExternalStorageDirectory(), editor.tempFile.getParentFile());
        assertCropScreenOpened();
    }

    @Test
    public void cameraWritesTheTempFileThroughTheProvider() {
        Intent capture = chooseInPickDialog(R.id.imgCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is given a content Uri from the same provider authority that sharing uses,
        // pointing at tempFile, so the camera writes the photo there itself.
        assertEquals("content", output.getScheme());
        assertEquals(editor.getPackageName() + ".my.package.name.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/" + editor.tempFile.getName()));

        // The camera sends back no data Intent, so the editor crops the file it named.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

        assertCropScreenOpened();
    }

    @Test
    public void withoutPhotoOnlyFramesOpen() {
        // With no photo yet, each of these buttons only shows the toast. ShadowToast is reset each
        // time, so every button's own toast is the one checked.
        for (int button : new int[]{R.id.btnSave, R.id.btnSticker, R.id.btnText, R.id.btnFilter}) {
            ShadowToast.reset();
            editor.findViewById(button).performClick();
            assertEquals("Pick Image First", ShadowToast.getTextOfLatestToast());
        }
        // Nothing was started, and the filter list stayed hidden.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(android.view.View.GONE, editor.filterList.getVisibility());
    }

    @Test
    public void tappedFrameIsShownAndMarked() {
        // btnFrame toggles the frame list: this click shows it and the click below hides it.
        editor.findViewById(R.id.btnFrame).performClick();
        assertEquals(android.view.View.VISIBLE, editor.frameList.getVisibility());

        tapItem(editor.frameList, 3, R.id.imageView);

        assertEquals(Color.parseColor("#43a047"), frameColour(2, 300));
        // Only the tapped row shows its imageViewSelected mark, and row 0, marked before, is now
        // hidden.
        assertEquals(android.view.View.VISIBLE, editor.frameList.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imageViewSelected).getVisibility());
        assertEquals(android.view.View.GONE, editor.frameList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewSelected).getVisibility());
        editor.findViewById(R.id.btnFrame).performClick();
        assertEquals(android.view.View.GONE, editor.frameList.getVisibility());
    }

    @Test
    public void filterChangesThePreview() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A flat colour, so after greying, all three channels of any pixel should match.
        photo.eraseColor(Color.rgb(200, 60, 40));
        cropReturns(photo);
        ImageView preview = editor.filterPreview;
        // The preview sits first in imageContainer and at first shows the very bitmap returned
        // from the crop.
        assertSame(preview, editor.imageContainer.getChildAt(0));
        assertSame(photo, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        editor.findViewById(R.id.btnFilter).performClick();
        tapItem(editor.filterList, 1, R.id.img);

        // The preview's bitmap itself is replaced, so the grey is in its own pixels, not only in a
        // colour filter.
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The tolerance of 2 allows for rounding; grey means red, green and blue are nearly equal.
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.green(pixel), Color.blue(pixel), 2);
        assertEquals(android.view.View.VISIBLE, editor.filterList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewSelected).getVisibility());
    }

    @Test
    public void stickersAreSelectedMovedScaledAndDeleted() {
        cropReturns(picture(300, 200, Color.RED, Color.BLUE));
        editor.findViewById(R.id.btnSticker).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(AddStickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns its sticker through the static selectedSticker, so both results below
        // add the same drawable.
        AddStickerActivity.selectedSticker = new BitmapDrawable(editor.getResources(), picture(100, 100, Color.GREEN, Color.GREEN));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, null);
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, null);
        idle();
        // stickers holds the views in stacking order, with the later one above.
        StickerView lower = (StickerView) editor.stickers.get(0);
        StickerView upper = (StickerView) editor.stickers.get(1);
        // The newest sticker is the selected one.
        assertSame(upper, editor.currentSticker);
        // Both 100-pixel stickers start centred at scale 1, since 100 is less than half of
        // contentRoot's width, so the centre point is on both.
        float cx = editor.contentRoot.getWidth() / 2f;
        float cy = editor.contentRoot.getHeight() / 2f;

        // The upper sticker is dragged away; a tap where both were then reaches the lower one.
        touch(editor.contentRoot, MotionEvent.ACTION_DOWN, cx, cy);
        touch(editor.contentRoot, MotionEvent.ACTION_MOVE, cx, cy + 200);
        touch(editor.contentRoot, MotionEvent.ACTION_UP, cx, cy + 200);
        // This down misses the moved upper sticker, which returns false, so it falls through to
        // the lower one. The lower sticker is then selected and brought to the front, becoming
        // stickers index 1.
        touch(editor.contentRoot, MotionEvent.ACTION_DOWN, cx, cy);
        touch(editor.contentRoot, MotionEvent.ACTION_UP, cx, cy);
        assertSame(lower, editor.currentSticker);
        assertSame(lower, editor.stickers.get(1));

        // Its rotate/scale control dragged twice as far from the centre doubles it.
        assertFalse(touch(lower, MotionEvent.ACTION_DOWN, cx + 80, cy));
        // (cx + 50, cy + 50) hits the bottom-right control. Moving to (cx + 100, cy + 100) takes
        // the distance from the centre from 70.7 to 141.4, which gives scale 2 and no turn.
        touch(lower, MotionEvent.ACTION_DOWN, cx + 50, cy + 50);
        touch(lower, MotionEvent.ACTION_MOVE, cx + 100, cy + 100);
        touch(lower, MotionEvent.ACTION_UP, cx + 100, cy + 100);
        // The sticker now reaches 100 pixels each way, so the same point is inside it.
        assertTrue(touch(lower, MotionEvent.ACTION_DOWN, cx + 80, cy));

        // Its delete control, now on the top-left corner, removes it; a touch on empty space passes.
        touch(lower, MotionEvent.ACTION_DOWN, cx - 100, cy - 100);
        assertEquals(1, editor.stickers.size());
        // The editor removes the view from contentRoot as well as from stickers.
        assertEquals(-1, editor.contentRoot.indexOfChild(lower));
        // (5, 5) is far from the upper sticker, so that sticker does not consume the touch.
        assertFalse(touch(upper, MotionEvent.ACTION_DOWN, 5, 5));
    }

    @Test
    public void typedTextIsPlacedAsSticker() {
        cropReturns(picture(300, 200, Color.RED, Color.BLUE));
        editor.findViewById(R.id.btnText).performClick();
        Intent textScreen = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The text screen is built from the intent the editor started, as the system would build
        // it.
        EditTextActivity typing = Robolectric.buildActivity(EditTextActivity.class, textScreen).setup().get();
        ((EditText) typing.findViewById(R.id.editText)).setText("Hello");
        typing.findViewById(R.id.buttonDone).performClick();
        assertTrue(typing.isFinishing());

        // The finished text screen's result code is forwarded, while the drawable itself waits in
        // EditTextActivity.textDrawable.
        shadowOf(editor).receiveResult(textScreen, shadowOf(typing).getResultCode(), null);

        assertEquals(1, editor.stickers.size());
        // The text sticker is the current one and the last, topmost child of contentRoot.
        assertSame(editor.currentSticker, editor.contentRoot.getChildAt(editor.contentRoot.getChildCount() - 1));
    }

    @Test
    public void savesPictureAndOpensShareScreen() throws Exception {
        cropReturns(picture(300, 200, Color.YELLOW, Color.BLUE));
        AddStickerActivity.selectedSticker = new BitmapDrawable(editor.getResources(), picture(100, 100, Color.GREEN, Color.GREEN));
        // With selectedSticker set, a result with request code 5 adds a sticker without going
        // through the picker.
        editor.onActivityResult(5, Activity.RESULT_OK, null);
        idle();
        editor.findViewById(R.id.btnSave).performClick();
        final ShadowActivity shadow = shadowOf(editor);
        // The test waits until the share screen has been started.
        waitFor(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(ShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        File saved = new File(AppState.savedImagePath);
        // The picture goes into a folder named after the app, under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture is exactly as wide as contentRoot.
        assertEquals(editor.contentRoot.getWidth(), picture.getWidth());
        assertEquals(Color.parseColor("#e53935"), picture.getPixel(2, picture.getHeight() / 2));
        int cx = picture.getWidth() / 2;
        int cy = picture.getHeight() / 2;
        // A quarter of the way across is in the photo's yellow half, and the centre is under the
        // green sticker.
        assertEquals(Color.YELLOW, picture.getPixel(cx / 2, cy));
        assertEquals(Color.GREEN, picture.getPixel(cx, cy));
        // The sticker's controls are left out.
        assertEquals(Color.YELLOW, picture.getPixel(cx - 55, cy - 55));
    }

    @Test
    public void failedSaveOpensNoShareScreen() throws Exception {
        cropReturns(picture(300, 200, Color.YELLOW, Color.BLUE));
        // Cleared first, so a path left by another test cannot pass for this save's.
        AppState.savedImagePath = null;
        // A file stands where the pictures' folder goes.
        new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)).createNewFile();
        editor.findViewById(R.id.btnSave).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Could not save image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A failed save leaves savedImagePath unset.
        assertNull(AppState.savedImagePath);
    }

    @Test
    public void backClosesFramesThenFiltersThenLeaves() {
        cropReturns(picture(300, 200, Color.RED, Color.BLUE));
        editor.findViewById(R.id.btnFrame).performClick();
        // The first back only closes the open frame list.
        editor.onBackPressed();
        assertEquals(android.view.View.GONE, editor.frameList.getVisibility());
        editor.findViewById(R.id.btnFilter).performClick();
        editor.onBackPressed();
        assertEquals(android.view.View.GONE, editor.filterList.getVisibility());
        assertFalse(editor.isFinishing());
        // Back finishes the editor only once both lists are closed.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
