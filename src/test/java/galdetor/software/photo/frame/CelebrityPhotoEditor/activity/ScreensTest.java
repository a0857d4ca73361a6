/*
 * Robolectric tests for the text-entry, share and saved-creations screens, on a fixed 360 by 640
 * dp xhdpi configuration. Before each test, storage is mounted and folder is set to the app-name
 * folder in external storage. The tests put small PNGs there through saved before they build a
 * screen. The screens pass a picture path or URI through static AppState fields, which the tests
 * set or read. Dialogs are answered through the latest AlertDialog, and the looper is then idled
 * so the chosen action runs.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppState;

import static galdetor.software.photo.frame.CelebrityPhotoEditor.activity.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {
    File folder;

    @Before
    public void mount() throws Exception {
        mountStorage();
        // Only a path. The folder itself is made by savePng on the first saved picture, so a test
        // that saves nothing has no folder.
        folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private File saved(String name) throws Exception {
        // The picture is 40 by 60, red on the left and green on the right, so a screen's loaded
        // width of 40 identifies it.
        return savePng(picture(40, 60, Color.RED, Color.GREEN), new File(folder, name));
    }

    private void assertShares(Intent sent, File file) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content scheme shows the file went out through FileProvider. Only the file name at
        // the end of the path is checked, because the rest of the path depends on the provider's
        // root setup.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(file.getName()));
    }

    @Test
    public void emptyTextIsRefused() {
        EditTextActivity screen = Robolectric.buildActivity(EditTextActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText("  ");
        // Text of only spaces must count as empty: the screen stays open and shows the toast.
        screen.findViewById(R.id.buttonDone).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Enter Text First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenShowsAndSendsTheSavedPicture() throws Exception {
        File picture = saved("20261215_101010.png");
        // The share screen reads the path from this static field, so it must be set before the
        // activity is built.
        AppState.savedImagePath = picture.getPath();
        ShareActivity screen = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // A width of 40 matches the saved picture, which shows the screen loaded that file.
        assertEquals(40, ((ImageView) screen.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());

        screen.findViewById(R.id.imgShare).performClick();

        assertShares(shadowOf(screen).getNextStartedActivity(), picture);
    }

    private CreationActivity openCreations() throws Exception {
        final CreationActivity screen = Robolectric.buildActivity(CreationActivity.class).setup().get();
        // galleryAdapter is polled until it is set, because the list is built by background work
        // that posts back.
        waitFor(() -> screen.galleryAdapter != null);
        return screen;
    }

    private void answer(View button, int which) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The idle runs the button's action, such as deleting a file and refreshing the list.
        idle();
    }

    @Test
    public void creationsOpenShareAndDeleteOne() throws Exception {
        File first = saved("20261215_101010.png");
        saved("20261215_101011.png");
        CreationActivity screen = openCreations();
        assertEquals(2, screen.galleryView.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.noImageLayout.getVisibility());
        // The row is looked up by path, because the test does not fix the order in which the
        // screen lists files.
        int row = screen.imagePaths.indexOf(first.getPath());

        tapItem(screen.galleryView, row, R.id.imageView);
        Intent full = shadowOf(screen).getNextStartedActivity();
        // The tap leaves the tapped path in AppState.imageUri, whose string form is the bare path,
        // before the viewer starts.
        assertEquals(first.getPath(), AppState.imageUri.toString());
        // The viewer is built from the intent the tap started. Its first content child must show a
        // drawable.
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertNotNull(((ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());

        tapItem(screen.galleryView, row, R.id.imgShare);
        assertShares(shadowOf(screen).getNextStartedActivity(), first);

        // The same delete view is clicked twice, so a cancelled dialog must leave the row in
        // place.
        View delete = screen.galleryView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgDelete);
        answer(delete, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        answer(delete, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        // After a confirmed delete, only the other saved picture is left.
        assertEquals(1, screen.galleryView.getAdapter().getItemCount());
    }

    @Test
    public void noSavedPicturesShowsTheEmptyState() throws Exception {
        CreationActivity screen = openCreations();
        assertEquals(View.VISIBLE, screen.noImageLayout.getVisibility());
        assertEquals(View.INVISIBLE, screen.deleteLayout.getVisibility());
        // A file where the folder goes cannot be listed: still the empty state.
        folder.createNewFile();
        // A fresh screen is built so that it meets the file that now sits where the folder goes.
        assertEquals(View.VISIBLE, openCreations().noImageLayout.getVisibility());
    }

    @Test
    public void deleteAllEmptiesTheFolder() throws Exception {
        saved("20261215_101010.png");
        CreationActivity screen = openCreations();
        answer(screen.deleteLayout, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves the single path in the list.
        assertEquals(1, screen.imagePaths.size());
        answer(screen.deleteLayout, DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the folder itself, not only its files. The screen then switches to
        // the empty state and hides the list.
        assertFalse(folder.exists());
        assertEquals(View.VISIBLE, screen.noImageLayout.getVisibility());
        assertEquals(View.GONE, screen.galleryView.getVisibility());
    }
}
