/*
 * Loads the image file named by the "uri" extra and scales it to the screen. The user can then
 * crop it freely, with one of several fixed ratios or to the image's own shape, and rotate it in
 * quarter turns. Done stores the crop in a static bitmap, sets an OK result with no data and
 * closes. When an interstitial ad has loaded, Done first shows a loading dialog for three seconds
 * and shows the ad after finishing. Cancel and back close without setting a result. A banner
 * appears when a connection check passes, and the interstitial is loaded again after each
 * dismissal.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.isseiaoki.simplecropview.CropImageView;

import lal.adhish.gifprogressbar.GifView;

import unnamed.ConnectionUtils;

public class CutImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static because the result intent carries no image; the caller reads it after an OK result.
     */
    public static Bitmap croppedResult;

    /**
     * The decoded file after scaleToScreen; the crop view starts from this bitmap.
     */
    Bitmap sourceBitmap;
    CropImageView cropView;
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;
    private LinearLayout doneButton;
    private LinearLayout freeButton;
    private LinearLayout originalButton;
    private LinearLayout ratio1x1Button;
    private LinearLayout ratio3x4Button;
    private LinearLayout ratio4x3Button;
    private LinearLayout ratio9x16Button;
    private LinearLayout ratio16x9Button;
    private LinearLayout ratio4x6Button;
    private LinearLayout ratio6x4Button;
    private LinearLayout cancelButton;
    private InterstitialAd interstitialAd;   // Interstitial Ad
    private AdView bannerAdView;     // Banner Ad
    AlertDialog loadingDialog;
    // Holds the delayed Done task, which onDestroy cancels.
    private final Handler delayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_cut_image );

        setupBannerAd();    // load banner ad
        // The interstitial is requested without the connection check that the banner uses; Done
        // checks isAdLoaded before using it.
        setupInterstitialAd();    // load interstitial ad

        // Any failure while loading, an Error included, closes the screen with a message and no
        // result.
        try {
            bindViews();
            String imagePath = getIntent().getStringExtra( "uri" );
            // decodeFile returns null for a missing or undecodable path; scaleToScreen then throws
            // on it, which lands in the catch below.
            sourceBitmap = BitmapFactory.decodeFile( imagePath );
            sourceBitmap = scaleToScreen( sourceBitmap );

            // If the crop view already holds a bitmap, the newly scaled one is not applied.
            if (cropView.getImageBitmap() == null) {
                cropView.setImageBitmap( sourceBitmap );
            }
        } catch (Exception | Error e) {
            Toast.makeText( this, "Could not open image", Toast.LENGTH_SHORT ).show();
            finish();
        }
    }

    /**
     * Fits the bitmap to the screen while keeping its aspect ratio. An image wider than the screen
     * is fitted to the screen width; otherwise one taller than the screen is fitted to the screen
     * height. A smaller image is stretched to the screen width, or to the screen height when it is
     * more than 1.5 times as tall as it is wide. Sizes are cut down to whole pixels. Example on a
     * 1080x1920 screen: 2000x1000 becomes 1080x540, 800x600 (ratio 1.33, above 0.75) becomes
     * 1080x810, and 500x3000 becomes 320x1920.
     */
    Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        float scrWidth = metrics.widthPixels;
        float scrHeight = metrics.heightPixels;

        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();

        float imgRatio = imgWidth / imgHeight;
        float imgRatioR = imgHeight / imgWidth;

        if (imgWidth > scrWidth) {
            imgWidth = scrWidth;
            imgHeight = imgRatioR * imgWidth;
        } else if (imgHeight > scrHeight) {
            imgHeight = scrHeight;
            imgWidth = imgRatio * imgHeight;
        } else {
            if (imgRatio > 0.75f) {
                imgWidth = scrWidth;
                imgHeight = imgRatioR * imgWidth;
            } else if (imgRatioR > 1.5f) {
                imgHeight = scrHeight;
                imgWidth = imgRatio * imgHeight;
            } else {
                imgWidth = scrWidth;
                imgHeight = imgRatioR * imgWidth;
            }
        }
        // filter is false, so the pixels are scaled without bilinear smoothing.
        return Bitmap.createScaledBitmap( bitmap, (int) imgWidth, (int) imgHeight, false );
    }

    /**
     * Routes every crop control to this activity's onClick and starts the crop view in free mode.
     */
    private void bindViews() {
        cropView = findViewById( R.id.cropImageView );
        freeButton = findViewById( R.id.lll_free );
        freeButton.setOnClickListener( this );
        originalButton = findViewById( R.id.lll_Original );
        originalButton.setOnClickListener( this );
        ratio1x1Button = findViewById( R.id.lll_1_1 );
        ratio1x1Button.setOnClickListener( this );
        ratio3x4Button = findViewById( R.id.lll_3_4 );
        ratio3x4Button.setOnClickListener( this );
        ratio4x3Button = findViewById( R.id.lll_4_3 );
        ratio4x3Button.setOnClickListener( this );
        ratio4x6Button = findViewById( R.id.lll_4_6 );
        ratio4x6Button.setOnClickListener( this );
        ratio6x4Button = findViewById( R.id.lll_6_4 );
        ratio6x4Button.setOnClickListener( this );
        ratio9x16Button = findViewById( R.id.lll_9_16 );
        ratio9x16Button.setOnClickListener( this );
        ratio16x9Button = findViewById( R.id.lll_16_9 );
        ratio16x9Button.setOnClickListener( this );
        cropView.setCropMode( CropImageView.CropMode.FREE );
        doneButton = findViewById( R.id.buttonDone );
        doneButton.setOnClickListener( this );
        cancelButton = findViewById( R.id.buttonCancel );
        cancelButton.setOnClickListener( this );
        rotateLeftButton = findViewById( R.id.buttonRotateLeft );
        rotateLeftButton.setOnClickListener( this );
        rotateRightButton = findViewById( R.id.buttonRotateRight );
        rotateRightButton.setOnClickListener( this );

    }

    /**
     * Defers to the default, which finishes the screen without a result having been set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Any exception or Error from the crop view is only told to the user, and the click does
        // nothing more.
        try {
            switch (view.getId()) {
                case R.id.buttonDone:
                    // return the cropped photo to the caller
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        // Reached only when an interstitial has loaded. The crop waits 3000 ms
                        // behind a loading dialog that cannot be cancelled; then the result is
                        // set, the screen finishes and the ad is shown.
                        showLoadingDialog();
                        delayHandler.postDelayed( new Runnable() {
                            public void run() {
                                loadingDialog.dismiss();
                                // The crop is taken when the delay ends, so it reflects the crop
                                // view at that moment, not at the click.
                                croppedResult = cropView.getCroppedBitmap();
                                setResult( RESULT_OK );
                                finish();
                                // Shown last, after the result is set and finish has been
                                // requested.
                                interstitialAd.show();
                            }
                        }, 3000 );
                    } else {
                        // No ad ready, so the crop goes back at once with no dialog.
                        croppedResult = cropView.getCroppedBitmap();
                        setResult( RESULT_OK );
                        finish();
                    }

                    break;
                case R.id.buttonCancel:
                    // No setResult here, so the caller gets the default cancelled result.
                    finish();
                    break;
                case R.id.buttonRotateLeft:
                    // The two rotate buttons turn the image a quarter turn in opposite directions.
                    cropView.rotateImage( CropImageView.RotateDegrees.ROTATE_M90D );
                    break;
                case R.id.buttonRotateRight:
                    cropView.rotateImage( CropImageView.RotateDegrees.ROTATE_90D );
                    break;
                case R.id.lll_16_9:
                    cropView.setCropMode( CropImageView.CropMode.RATIO_16_9 );
                    break;
                case R.id.lll_1_1:
                    cropView.setCropMode( CropImageView.CropMode.SQUARE );
                    break;
                case R.id.lll_3_4:
                    cropView.setCropMode( CropImageView.CropMode.RATIO_3_4 );
                    break;
                case R.id.lll_4_3:
                    cropView.setCropMode( CropImageView.CropMode.RATIO_4_3 );
                    break;
                case R.id.lll_4_6:
                    // 4:6 and 6:4 have no preset mode, so they are set as custom width-to-height
                    // ratios.
                    cropView.setCustomRatio( 4, 6 );
                    break;
                case R.id.lll_6_4:
                    cropView.setCustomRatio( 6, 4 );
                    break;
                case R.id.lll_9_16:
                    cropView.setCropMode( CropImageView.CropMode.RATIO_9_16 );
                    break;
                case R.id.lll_Original:
                    // FIT_IMAGE sizes the frame to the image's own aspect ratio.
                    cropView.setCropMode( CropImageView.CropMode.FIT_IMAGE );
                    break;
                case R.id.lll_free:
                    cropView.setCropMode( CropImageView.CropMode.FREE );
                    break;
            }
        } catch (Exception | Error e) {
            Toast.makeText( this, "Could not crop image", Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, with an animated image on a transparent window
     * background. It replaces loadingDialog, which the delayed Done task later dismisses.
     */
    public void showLoadingDialog() {
        AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder( this );
        View loadingDialogLayout = getLayoutInflater().inflate( R.layout.dialog_ad, null );
        loadingDialogBuilder.setView( loadingDialogLayout );
        loadingDialogBuilder.setCancelable( false );

        GifView gifView = loadingDialogLayout.findViewById( R.id.gifView );
        gifView.setImageResource( R.mipmap.ad );

        loadingDialog = loadingDialogBuilder.create();
        loadingDialog.getWindow().setBackgroundDrawableResource( android.R.color.transparent );
        loadingDialog.show();
    }

    // load interstitial ad
    private void setupInterstitialAd() {
        // Created and loaded on each onCreate whether or not a connection is present.
        interstitialAd = new InterstitialAd( getApplicationContext(), getResources().getString( R.string.interstitial_fb ) );
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener( new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Starts loading the next ad as soon as the shown one is closed.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e( "Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode() );
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        } );

        // Load the interstitial ad
        interstitialAd.loadAd();
    }

    // load banner ad
    private void setupBannerAd() {
        // Offline, the banner row is hidden and bannerAdView stays null, which onDestroy checks.
        LinearLayout linearLayout = findViewById( R.id.bannerLayout );
        if (ConnectionUtils.isConnected( this )) {
            linearLayout.setVisibility( View.VISIBLE );

            // Instantiate an AdView view
            bannerAdView = new AdView( getApplicationContext(), getResources().getString( R.string.banner_fb ), AdSize.BANNER_HEIGHT_90 );
            LinearLayout adContainer = findViewById( R.id.banner_container );

            // Add the ad view to your activity layout
            adContainer.addView( bannerAdView );

            bannerAdView.setAdListener( new AdListener() {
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
            bannerAdView.loadAd();
        } else {
            linearLayout.setVisibility( View.GONE );
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending Done task before the interstitial it would show is destroyed below.
        delayHandler.removeCallbacksAndMessages( null );
        // Destroy the ads and clean up resources
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();

    }

}
