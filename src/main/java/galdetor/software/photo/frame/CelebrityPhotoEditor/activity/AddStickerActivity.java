/*
 * Lets the user pick a sticker from image folders bundled as assets and hands it back to the
 * screen that opened this one. A horizontal row of five categories sits above a three-column grid.
 * Picking a category decodes every file of its asset folder into a new list and a new grid
 * adapter. Picking a sticker stores it in a static drawable, sets an OK result and closes. The
 * result intent carries no data, so the chosen sticker is only reachable through that static
 * field. A banner ad is shown only when a connection check passes.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.CategoryAdapter;
import unnamed.ConnectionUtils;
import unnamed.StickerAdapter;
import unnamed.StickerCategory;

public class AddStickerActivity extends Activity implements CategoryAdapter.StickerMenuListener, StickerAdapter.StickerClickListener {
    /**
     * Static so the caller can read the pick after this activity has finished; it keeps the last
     * sticker until the next pick overwrites it.
     */
    public static Drawable selectedSticker;
    RecyclerView stickerView, menuView;
    StickerAdapter stickerAdapter;
    CategoryAdapter categoryAdapter;
    /**
     * Decoded bitmaps of the current category, in asset listing order; grid positions index
     * straight into this list.
     */
    ArrayList<Bitmap> stickers = new ArrayList<>();
    private AdView adView;   // Banner Ad

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_add_sticker );

        setupBannerAd();    // load banner ad

        menuView = findViewById( R.id.recyclerViewStickerMenu );
        menuView.setLayoutManager( new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false ) );

        categoryAdapter = new CategoryAdapter( this, getCategories() );
        menuView.setAdapter( categoryAdapter );

        stickerView = findViewById( R.id.recyclerViewSticker );
        stickerView.setLayoutManager( new GridLayoutManager( this, 3 ) );

        stickers.clear();
        // Category 0, the first folder, is loaded up front so the grid is filled before any
        // category click.
        stickers = loadStickers( this, getCategories().get( 0 ).getFolder() );
        stickerAdapter = new StickerAdapter( this, stickers );
        stickerView.setAdapter( stickerAdapter );

        findViewById( R.id.backPress ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );
    }

    @Override
    public void onStickerClick(int position) {
        applySticker( position );
    }

    private void applySticker(int pos) {
        // pos comes from the adapter built over this same list, so it names the bitmap shown in
        // that cell.
        Bitmap b = stickers.get( pos );
        selectedSticker = new BitmapDrawable( getResources(), b );
        setResult( RESULT_OK );
        finish();
    }

    @Override
    public void onCategoryClick(int position) {
        changeCategory( position );
    }

    private void changeCategory(int pos) {
        // getCategories builds a fresh list on each call, so positions from the category row match
        // only because its entries are always added in the same order.
        String folder = getCategories().get( pos ).getFolder();
        stickers.clear();
        stickers = loadStickers( this, folder );
        // A new adapter is built because the field now points at a new list object.
        stickerAdapter = new StickerAdapter( this, stickers );
        stickerView.setAdapter( stickerAdapter );
        // Highlights the chosen tab only after the grid has been swapped.
        categoryAdapter.setSelectedPosition( pos );
    }

    /**
     * Each entry pairs an asset folder name with the drawable used for its tab. The order of the
     * adds defines the positions that both click handlers rely on.
     */
    public ArrayList<StickerCategory> getCategories() {
        final ArrayList<StickerCategory> values = new ArrayList<StickerCategory>();
        values.add( new StickerCategory( "emoji", R.drawable.s_1 ) );
        values.add( new StickerCategory( "animal", R.drawable.s_2 ) );
        values.add( new StickerCategory( "boom", R.drawable.s_3 ) );
        values.add( new StickerCategory( "heart", R.drawable.s_4 ) );
        values.add( new StickerCategory( "glass", R.drawable.s_5 ) );
        return values;
    }

    public ArrayList<Bitmap> loadStickers(Activity activity, String category) {
        ArrayList<Bitmap> stickers = new ArrayList<Bitmap>();
        try {
            // File names inside the asset folder; a folder with no files gives an empty array, and
            // the grid is then empty.
            String[] list = activity.getAssets().list( category );
            for (int i = 0; i < list.length; i++) {
                try (InputStream stream = activity.getAssets().open( category + File.separator + list[i] )) {
                    // try-with-resources closes each stream even when decoding throws. A file that
                    // does not decode as an image adds null to the list.
                    stickers.add( BitmapFactory.decodeStream( stream ) );
                }
            }
        } catch (Exception e) {
            // unreadable assets leave the list as loaded so far
        }
        return stickers;
    }

    private void setupBannerAd() {

        LinearLayout linearLayout = findViewById( R.id.bannerLayout );
        // Offline, the banner row is hidden and no ad view is created, so adView stays null.
        if (ConnectionUtils.isConnected( this )) {
            linearLayout.setVisibility( View.VISIBLE );

            adView = new AdView( getApplicationContext(), getResources().getString( R.string.banner_fb ), AdSize.BANNER_HEIGHT_90 );
            LinearLayout adContainer = findViewById( R.id.banner_container );

            // Add the ad view to your activity layout
            adContainer.addView( adView );

            adView.setAdListener( new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e( "Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode() );
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            } );
            adView.loadAd();
        } else {
            linearLayout.setVisibility( View.GONE );
        }
    }

    @Override
    protected void onDestroy() {
        // adView is null when the screen was created without a connection.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
