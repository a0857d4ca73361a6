/*
 * An ImageView built in code that fills its parent and starts with the unfiltered photo.
 * setFilteredBitmap later replaces that photo with an immutable ARGB_8888 copy of a filtered
 * bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

// Shows the photo in the editor's photo area, then the filtered photo.
public class FilterPreviewView extends ImageView {

    public FilterPreviewView(Context context, Bitmap bitmap) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setImageBitmap(bitmap);
    }

    // The bitmap is a view's drawing cache, which is redrawn or recycled later, so a copy is shown.
    public void setFilteredBitmap(Bitmap filtered) {
        setImageBitmap(filtered.copy(Bitmap.Config.ARGB_8888, false));
    }
}
