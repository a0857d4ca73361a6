/*
 * Robolectric tests for the sticker picker. Each test opens AddStickerActivity, idles so both
 * lists lay out, and then reads the picker's stickers, menuView and stickerView. Categories are
 * told apart by the colour at a sticker's centre. The selected category is the menu row whose
 * ColorDrawable background is not transparent. A tapped sticker comes back through the static
 * selectedSticker rather than through the result intent.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static galdetor.software.photo.frame.CelebrityPhotoEditor.activity.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerPickerTest {
    AddStickerActivity picker;

    @Before
    public void open() {
        picker = Robolectric.buildActivity(AddStickerActivity.class).setup().get();
        // Without this idle the RecyclerView rows don't exist yet, and
        // findViewHolderForAdapterPosition gives null.
        idle();
    }

    private int stickerColour(int position) {
        Bitmap sticker = picker.stickers.get(position);
        // The colour of the single centre pixel stands for the sticker's category.
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    private boolean marked(int category) {
        // The cast expects every menu row's background to be a ColorDrawable: opaque on the marked
        // row, transparent on the others.
        ColorDrawable background = (ColorDrawable) picker.menuView.findViewHolderForAdapterPosition(category).itemView.getBackground();
        return background.getColor() != Color.TRANSPARENT;
    }

    @Test
    public void opensOnTheFirstCategory() {
        // The first category is open with its three stickers, and there are five categories in
        // all.
        assertEquals(5, picker.menuView.getAdapter().getItemCount());
        assertEquals(3, picker.stickerView.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#fdd835"), stickerColour(0));
        assertTrue(marked(0));
        // The banner container gets an AdView even though the stub never loads an ad.
        assertTrue(((ViewGroup) picker.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void categoryTapShowsItsFolder() {
        tapItem(picker.menuView, 1, View.NO_ID);
        assertEquals(3, picker.stickerView.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#8d6e63"), stickerColour(0));
        assertTrue(marked(1));
        assertFalse(marked(0));
    }

    @Test
    public void stickerTapReturnsIt() {
        tapItem(picker.stickerView, 2, View.NO_ID);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // assertSame checks that the very bitmap at position 2 was wrapped.
        assertSame(picker.stickers.get(2), ((BitmapDrawable) AddStickerActivity.selectedSticker).getBitmap());
    }

    @Test
    public void backReturnsNothing() {
        // Cleared first, because the static field can carry a sticker over from an earlier test.
        AddStickerActivity.selectedSticker = null;
        picker.findViewById(R.id.backPress).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(AddStickerActivity.selectedSticker);
    }
}
