package unnamed;

import android.net.Uri;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

/**
 * Values handed between the screens through static fields.
 */
public class AppState {
    // The saved picture that FullImageActivity shows.
    public static Uri imageUri;
    // The frame marked in the editor's frame list when it opens.
    public static int selectedFrame = 0;
    // The frame drawable shown when the editor opens: the frame of item selectedFrame.
    public static int defaultFrame = R.drawable.bg1;
    // The photo file that the crop screen reads.
    public static String imagePath;
    // The last picture the editor saved, shown and shared by ShareActivity.
    public static String savedImagePath;
}
