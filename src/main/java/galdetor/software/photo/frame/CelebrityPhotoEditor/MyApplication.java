/*
 * Initialises the blur library once with the application context when the process starts.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor;

import android.app.Application;

import com.wonderkiln.blurkit.BlurKit;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        BlurKit.init( this );
    }
}
