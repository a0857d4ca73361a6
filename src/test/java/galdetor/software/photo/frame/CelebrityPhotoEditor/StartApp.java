/*
 * A Robolectric entry point for looking at the started app. launch builds MainActivity with the
 * launcher's MAIN/LAUNCHER intent and brings it to resumed and visible. screenshot then draws the
 * decor view into a PNG. The test mounts external storage first and runs the main looper's pending
 * work before taking the picture. Both helpers are public and static, so EditorTest reuses them.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import galdetor.software.photo.frame.CelebrityPhotoEditor.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, as a phone would start it from the launcher, and writes
 * a picture of its window: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before launch, so the activity sees mounted storage from its first lifecycle call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = launch();
        // Runs the tasks posted during start-up, so the picture shows the window after they have
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // A relative path, resolved against the working directory of the test run.
        File picture = new File("target/start.png");
        screenshot(activity, picture);
        System.out.println("The started app's window: " + picture.getAbsolutePath());
    }

    // Builds the launcher entry's activity, the editor, as the launcher starts it.
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, postCreate, resume and visible, so the window has a laid-out
        // size.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
