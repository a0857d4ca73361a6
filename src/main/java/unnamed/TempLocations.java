/*
 * A static holder, so the value lives as long as the app process does.
 */
package unnamed;

import android.net.Uri;

public class TempLocations {
    // Where the camera writes when external storage is not mounted.
    public static Uri cameraUri;
}
