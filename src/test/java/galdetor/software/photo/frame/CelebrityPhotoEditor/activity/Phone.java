/*
 * Helpers that drive Robolectric's simulated phone for the activity tests. They mount external
 * storage, run the main looper's queued work, poll for background results, tap or touch views, and
 * make and save small two-colour PNG pictures. The storage and picture helpers run before an
 * activity is built, so the screen finds the files when it starts. A RecyclerView row is only
 * looked up after an idle, so that queued layout has already made it.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

// What the tests do as a phone and its user would.
final class Phone {

    // Each test has its own external storage folder, but FileProvider keeps the first one it saw.
    static void mountStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Reflection reaches the support library's private static cache. Clearing it makes the
        // next share rebuild its roots from this test's storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // Runs what the main thread has queued: layout, posted work, finished background tasks.
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits for work on a background thread, such as an AsyncTask, and what it posts back.
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 250 times at 20 ms, about five seconds, then returns quietly even if done
        // is still false, so the caller's assertions report the timeout. Each round idles the main
        // looper, so results posted back by background work get run.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    // Taps the view viewId in the row at position, or the row itself for View.NO_ID.
    static void tapItem(RecyclerView list, int position, int viewId) {
        idle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here. The idle above lets pending layout run first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
        // Runs what the click queued, such as a started activity or an adapter refresh.
        idle();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one event at (x, y) in the view's own coordinates, with down time and event time
        // both set to now. The result is whether the view handled it.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // A picture of width by height, its left half in left and its right half in right.
    static Bitmap picture(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole picture is filled with right first, then the left columns are painted over. An
        // odd width gives the extra column to right: width 5 paints x 0 and 1 left, and 2 to 4
        // right.
        bitmap.eraseColor(right);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, left);
            }
        }
        return bitmap;
    }

    static File savePng(Bitmap bitmap, File file) throws Exception {
        // mkdirs makes the app folder on first use. PNG ignores the quality value, so the picture
        // is written without loss.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
