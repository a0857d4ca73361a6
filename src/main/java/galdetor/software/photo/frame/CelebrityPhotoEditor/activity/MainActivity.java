/*
 * Runs the main editing screen: a photo picked from the gallery or camera is written to a temp
 * file and passed to CutImageActivity, whose cropped bitmap becomes sourceBitmap and is shown
 * through a FilterPreviewView. Two side lists pick a frame drawn in photoView and a filter applied
 * through ImageFilters, and the sticker and text screens return drawables in static fields that
 * are added as StickerViews over contentRoot. Save, sticker, text and filter actions refuse to run
 * until sourceBitmap is set. Saving builds contentRoot's drawing cache on the UI thread, writes it
 * as a PNG in a background task, then opens ShareActivity.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppState;
import unnamed.ConnectionUtils;
import unnamed.FilterPreviewView;
import unnamed.FrameItem;
import unnamed.ImageFilters;
import unnamed.StickerView;
import unnamed.TempLocations;

public class MainActivity extends AppCompatActivity {
    /**
     * Created only when loadBanner finds a network, so it stays null otherwise and onDestroy must
     * check it.
     */
    private AdView adView;
    /**
     * Parent of every StickerView; its drawing cache is the image that SaveTask writes to disk.
     */
    RelativeLayout contentRoot;
    /**
     * Shared target for the gallery copy and the camera output; openCutScreen hands its path to
     * the cut screen.
     */
    File tempFile;
    /**
     * Shows the chosen frame drawable; touching it takes the current sticker out of edit mode.
     */
    ImageView photoView;
    /**
     * Stickers in the order they were added, with onBringToFront moving an entry to the end.
     */
    ArrayList<View> stickers;
    /**
     * The sticker in edit mode; null until the first sticker is added.
     */
    StickerView currentSticker;
    RecyclerView frameList;
    /**
     * Twelve thumbnail and frame resource pairs, filled in onCreate and read by FrameAdapter by
     * position.
     */
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    RecyclerView filterList;
    Animation slideAnimation;
    /**
     * Only its size is read, by FilterAdapter.getItemCount, so it sets how many filter rows
     * appear.
     */
    ArrayList<Integer> filterIcons = new ArrayList<>();
    /**
     * Null until the cut screen returns a crop; the click handlers check it to gate editing.
     */
    Bitmap sourceBitmap = null;
    /**
     * Holds the single FilterPreviewView, which is replaced each time a new crop arrives.
     */
    RelativeLayout imageContainer;
    /**
     * Created with the crop in onActivityResult and given each filtered bitmap by FilterAdapter
     * clicks.
     */
    FilterPreviewView filterPreview;
    /**
     * Holds the unfiltered crop; a filter is applied to it and its drawing cache becomes the
     * preview bitmap.
     */
    ImageView filteredImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // Runs after setContentView because loadBanner looks up the banner views in the inflated
        // layout.
        this.loadBanner();
        this.stickers = new ArrayList();
        this.contentRoot = this.findViewById(R.id.rl_content_root);
        this.photoView = this.findViewById(R.id.imageView);
        this.filteredImage = this.findViewById(R.id.filterImg);
        this.imageContainer = this.findViewById(R.id.relImage);
        this.frameList = this.findViewById(R.id.recyclerViewFrame);
        this.filterList = this.findViewById(R.id.recyclerViewFilter);
        // Both lists are vertical and not reversed.
        this.frameList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.filterList.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        this.frameItems.clear();

        // Resource names are built from the counter, so i = 3 looks up thumb3 and bg3;
        // getIdentifier returns 0 when a name has no drawable.
        for (int i = 1; i <= 12; ++i) {
            int icon = this.getResources().getIdentifier("thumb" + i, "drawable", this.getPackageName());
            int frame = this.getResources().getIdentifier("bg" + i, "drawable", this.getPackageName());
            this.frameItems.add(new FrameItem(icon, frame));
        }

        // The adapter starts with the row at AppState.selectedFrame marked; -1 or any index past
        // 11 marks none.
        this.frameList.setAdapter(new MainActivity.FrameAdapter(AppState.selectedFrame));
        this.filterIcons.clear();

        // Adds 18 entries, giving 18 filter rows at positions 0 to 17; the icon values are not
        // read by FilterAdapter.
        for (int i = 0; i < 18; ++i) {
            this.filterIcons.add(R.mipmap.ic_launcher);
        }

        this.filterList.setAdapter(new MainActivity.FilterAdapter());
        // Uses the external storage root when it is mounted, else the app's private files
        // directory, and the same check picks the camera URI later.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            this.tempFile = new File(this.getFilesDir(), "temp_photo.jpg");
        }
        // Shows the default frame before any frame row is clicked.
        this.photoView.setImageResource(AppState.defaultFrame);
        // Returning false leaves the touch unconsumed, so the view's own handling still runs after
        // the sticker is deselected.
        this.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MainActivity.this.currentSticker != null) {
                    MainActivity.this.currentSticker.setInEdit(false);
                }

                return false;
            }
        });
    }

    /**
     * Both lists are hidden before the background save starts. SaveTask ignores its empty File
     * array, because saveDrawing reads the drawing cache.
     */
    public void clickSave(View view) {
        if (this.sourceBitmap == null) {
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        } else {
            this.filterList.setVisibility(View.GONE);
            this.frameList.setVisibility(View.GONE);
            (new MainActivity.SaveTask()).execute(new File[0]);
        }

    }

    public void clickSticker(View view) {
        if (this.sourceBitmap == null) {
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        } else {
            this.filterList.setVisibility(View.GONE);
            this.frameList.setVisibility(View.GONE);
            Intent intent = new Intent(this.getApplicationContext(), AddStickerActivity.class);
            // Request code 5 is handled by the sticker case in onActivityResult.
            this.startActivityForResult(intent, 5);
        }

    }

    public void clickText(View view) {
        if (this.sourceBitmap == null) {
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        } else {
            this.filterList.setVisibility(View.GONE);
            this.frameList.setVisibility(View.GONE);
            Intent intent = new Intent(this.getApplicationContext(), EditTextActivity.class);
            // Request code 6 is handled by the text case in onActivityResult.
            this.startActivityForResult(intent, 6);
        }

    }

    /**
     * Toggles the frame list and plays the slide animation only when showing it. It works without
     * a picked image, and it always hides the filter list so at most one list is open.
     */
    public void clickFrame(View view) {
        if (this.frameList.getVisibility() == View.GONE) {
            this.slideAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.right_to_left);
            this.frameList.setVisibility(View.VISIBLE);
            this.frameList.startAnimation(this.slideAnimation);
        } else {
            this.frameList.setVisibility(View.GONE);
        }

        this.filterList.setVisibility(View.GONE);
    }

    /**
     * Same toggle as clickFrame for the filter list. It is the only place the filter list is made
     * visible, so filter clicks can happen only after a crop has set sourceBitmap and
     * filterPreview.
     */
    public void clickFilter(View view) {
        if (this.sourceBitmap == null) {
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        } else {
            if (this.filterList.getVisibility() == View.GONE) {
                this.slideAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.right_to_left);
                this.filterList.setVisibility(View.VISIBLE);
                this.filterList.startAnimation(this.slideAnimation);
            } else {
                this.filterList.setVisibility(View.GONE);
            }

            this.frameList.setVisibility(View.GONE);
        }

    }

    public void clickImage(View view) {
        this.filterList.setVisibility(View.GONE);
        this.frameList.setVisibility(View.GONE);
        this.showPickDialog();
    }

    /**
     * Opens a full-screen translucent chooser sized to the display metrics. Because it is not
     * cancelable, back or an outside touch won't close it; only the cancel, gallery and camera
     * buttons do.
     */
    public void showPickDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        double heightPixels = displaymetrics.heightPixels;
        double widthPixels = displaymetrics.widthPixels;
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        dialog.getWindow().setLayout((int) (1.0D * widthPixels), (int) (1.0D * heightPixels));
        dialog.setContentView(R.layout.dialog_image);
        // From Lollipop on, the dialog draws behind a transparent status bar and keeps a stable
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        }
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is launched first and the dialog dismissed after; the result arrives
                // later in onActivityResult.
                pickFromGallery();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureFromCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void pickFromGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // Request code 2 makes onActivityResult copy the returned content into tempFile.
        this.startActivityForResult(photoPickerIntent, 2);
    }

    /**
     * Asks a camera app to write its photo to a FileProvider URI. The authority string must match
     * a provider declared for the app, or getUriForFile throws IllegalArgumentException.
     */
    private void captureFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri fileUri;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".my.package.name.provider", this.tempFile);
            } else {
                // When storage is not mounted, the file is the path that getFilePath resolves for
                // TempLocations.cameraUri.
                fileUri = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".my.package.name.provider", new File(this.getFilePath(TempLocations.cameraUri)));
            }

            // The camera app writes the full-size photo to this URI instead of returning a
            // thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Request code 3 makes onActivityResult go straight to the cut screen, since the photo
            // is already in the file.
            this.startActivityForResult(cameraIntent, 3);
        } catch (ActivityNotFoundException e) {

        }

    }

    /**
     * Shared by the gallery and camera paths: the temp file path goes both into AppState.imagePath
     * and the "uri" extra, and request code 4 returns the crop.
     */
    private void openCutScreen() {
        AppState.imagePath = this.tempFile.getPath();
        Intent intent = new Intent(this.getApplicationContext(), CutImageActivity.class);
        intent.putExtra("uri", AppState.imagePath);
        this.startActivityForResult(intent, 4);
    }

    /**
     * Wraps a bitmap in a StickerView filling contentRoot, records it in stickers and makes it the
     * one in edit mode.
     */
    private void addSticker(Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(bitmap);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removes the sticker from both the list and the layout so the two stay in step.
                MainActivity.this.stickers.remove(sticker);
                MainActivity.this.contentRoot.removeView(sticker);
            }

            @Override
            public void onSelect(StickerView sticker) {
                // Deselects the previous sticker first, so only one sticker is in edit mode at a
                // time.
                MainActivity.this.currentSticker.setInEdit(false);
                MainActivity.this.currentSticker = sticker;
                MainActivity.this.currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of the list; for [A, B, C] bringing A forward
                // removes index 0 and appends it, giving [B, C, A]. Only the list order changes
                // here.
                int currentIndex = MainActivity.this.stickers.indexOf(stickerView);
                // The last sticker is already at the front, so the method returns without changes.
                if (currentIndex == MainActivity.this.stickers.size() - 1) {
                    return;
                }

                StickerView temp = (StickerView) MainActivity.this.stickers.remove(currentIndex);
                MainActivity.this.stickers.add(MainActivity.this.stickers.size(), temp);
            }
        });
        // Each sticker view fills the content root.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.contentRoot.addView(sticker, params);
        this.stickers.add(sticker);
        this.selectSticker(sticker);
    }

    /**
     * A null currentSticker means none is in edit mode yet, so there is nothing to deselect.
     */
    private void selectSticker(StickerView sticker) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }

        this.currentSticker = sticker;
        sticker.setInEdit(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. Request codes are 2 gallery, 3
        // camera, 4 cut screen, 5 sticker picker and 6 text editor.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 2:
                    try {
                        // Both streams are closed by try-with-resources before openCutScreen runs,
                        // so the cut screen reads a complete file. A null data or URI throws and
                        // lands in the catch below.
                        try (InputStream inputStream = this.getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(this.tempFile)) {
                            this.copyStream(inputStream, fileOutputStream);
                        }
                        // Reached only when the copy finished without an exception; any exception
                        // leaves the user on this screen with a message.
                        this.openCutScreen();
                    } catch (Exception e) {
                        Toast.makeText(this, "Could not open image", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    // The camera result carries no data to read; the photo is already in the file
                    // given as EXTRA_OUTPUT.
                    this.openCutScreen();
                    break;
                case 4:
                    // Reads the crop from CutImageActivity's static field; a null value leaves the
                    // current image in place.
                    if (CutImageActivity.croppedResult != null) {
                        this.sourceBitmap = CutImageActivity.croppedResult;
                        this.filteredImage.setImageBitmap(this.sourceBitmap);
                        // Clears the container before adding the new preview, so only one
                        // FilterPreviewView is ever inside it.
                        this.imageContainer.removeAllViews();
                        this.filterPreview = new FilterPreviewView(this, this.sourceBitmap);
                        this.imageContainer.addView(this.filterPreview);
                    }
                    break;
                case 5:
                    if (AddStickerActivity.selectedSticker != null) {
                        // The returned drawable must be a BitmapDrawable; any other Drawable type
                        // fails this cast with ClassCastException.
                        this.addSticker(((BitmapDrawable) AddStickerActivity.selectedSticker).getBitmap());
                    }

                    break;
                case 6:
                    if (EditTextActivity.textDrawable != null) {
                        // Same cast rule as the sticker case, applied to the text rendered by
                        // EditTextActivity.
                        this.addSticker(((BitmapDrawable) EditTextActivity.textDrawable).getBitmap());
                    }
            }
        }

    }

    /**
     * Reads the DATA file path column from the first row, and returns null when the resolver
     * gives no cursor; a missing column throws IllegalArgumentException.
     */
    public String getFilePath(Uri contentUri) {
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = this.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, so 2500 bytes go as 1024, 1024 and 452.
     * Callers own both streams and must close them.
     */
    public void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            // Only bytesRead bytes are written, so the shorter final chunk is not padded with
            // stale buffer bytes.
            output.write(buffer, 0, bytesRead);
        }

    }

    // Applies the filter at the given list position to the image view.
    private void applyFilter(int position, ImageView filterImg) {
        // The same call serves the thumbnail rows and filteredImage, so a row's thumbnail shows
        // the effect its click applies.
        switch(position) {
            case 0:
                ImageFilters.applyFilter0(filterImg);
                break;
            case 1:
                ImageFilters.applyFilter1(filterImg);
                break;
            case 2:
                ImageFilters.applyFilter2(filterImg);
                break;
            case 3:
                ImageFilters.applyFilter3(filterImg);
                break;
            case 4:
                ImageFilters.applyFilter4(filterImg);
                break;
            case 5:
                ImageFilters.applyFilter5(filterImg);
                break;
            case 6:
                ImageFilters.applyFilter6(filterImg);
                break;
            case 7:
                ImageFilters.applyFilter7(filterImg);
                break;
            case 8:
                ImageFilters.applyFilter8(filterImg);
                break;
            case 9:
                ImageFilters.applyFilter9(filterImg);
                break;
            case 10:
                ImageFilters.applyFilter10(filterImg);
                break;
            case 11:
                ImageFilters.applyFilter11(filterImg);
                break;
            case 12:
                ImageFilters.applyFilter12(filterImg);
                break;
            case 13:
                ImageFilters.applyFilter13(filterImg);
                break;
            case 14:
                ImageFilters.applyFilter14(filterImg);
                break;
            case 15:
                ImageFilters.applyFilter15(filterImg);
                break;
            case 16:
                ImageFilters.applyFilter16(filterImg);
                break;
            case 17:
                ImageFilters.applyFilter17(filterImg);
                break;
            case 18:
                ImageFilters.applyFilter18(filterImg);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open list first; the activity handles back normally only when both lists
        // are hidden.
        if (this.frameList.getVisibility() == View.VISIBLE) {
            this.frameList.setVisibility(View.GONE);
        } else if (this.filterList.getVisibility() == View.VISIBLE) {
            this.filterList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Shows a banner only when ConnectionUtils reports a network; otherwise the banner layout is
     * hidden and adView stays null.
     */
    private void loadBanner() {
        LinearLayout adBanner = findViewById(R.id.bannerLayout);
        if (ConnectionUtils.isNetworkAvailable(this)) {
            adBanner.setVisibility(View.VISIBLE);
            // The placement ID comes from the banner_fb string resource, and the ad is 50 dp high.
            adView = new AdView(this.getApplicationContext(), this.getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = this.findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Load errors are only logged; the empty banner area stays visible.
                    Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
            });
            // The listener is attached before loading so it receives the load callbacks.
            adView.loadAd();
        } else {
            adBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Lists one row per filterIcons entry, each a thumbnail with its filter applied; a click
     * filters the crop and sends the result to the preview.
     */
    public class FilterAdapter extends RecyclerView.Adapter<MainActivity.FilterAdapter.FilterHolder> {
        /**
         * -1 marks no row until a filter is clicked.
         */
        int selected = -1;

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            this.bindFilterHolder(holder, position);
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int position) {
            return this.createFilterHolder(parent, position);
        }

        public MainActivity.FilterAdapter.FilterHolder createFilterHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_filter, parent, false);
            return new FilterHolder(view);
        }

        public void bindFilterHolder(MainActivity.FilterAdapter.FilterHolder holder, final int position) {
            // Turning off recycling gives each row a fresh holder, so a thumbnail never shows
            // another row's filter.
            holder.setIsRecyclable(false);
            // Resets the thumbnail to the base drawable before filtering, so filters do not pile
            // up on it when a row is rebound.
            holder.thumb.setImageResource(R.drawable.filter);
            MainActivity.this.applyFilter(position, holder.thumb);
            if (this.selected == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds all rows to move the selection mark, which runs every thumbnail
                    // filter again.
                    MainActivity.FilterAdapter.this.setSelected(position);
                    MainActivity.this.applyFilter(position, MainActivity.this.filteredImage);
                    // The filtered view is rendered to a bitmap through its drawing cache, and
                    // that bitmap goes to the preview.
                    MainActivity.this.filteredImage.buildDrawingCache(true);
                    Bitmap bitmap = MainActivity.this.filteredImage.getDrawingCache(true);
                    MainActivity.this.filterPreview.setFilteredBitmap(bitmap);
                }
            });
        }

        /**
         * notifyDataSetChanged rebinds every row, so the old mark is cleared and the new one
         * shown.
         */
        public void setSelected(int index) {
            this.selected = index;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return MainActivity.this.filterIcons.size();
        }

        public class FilterHolder extends RecyclerView.ViewHolder {
            ImageView selectedMark;
            ImageView thumb;

            public FilterHolder(View itemView) {
                super(itemView);
                this.thumb = itemView.findViewById(R.id.img);
                this.selectedMark = itemView.findViewById(R.id.imageViewSelected);
            }
        }
    }

    /**
     * Lists the twelve frame thumbnails; a click marks the row and puts its frame drawable into
     * photoView.
     */
    public class FrameAdapter extends RecyclerView.Adapter<MainActivity.FrameAdapter.FrameHolder> {
        int selected = -1;

        /**
         * The starting selection comes from the caller; onCreate passes AppState.selectedFrame.
         */
        public FrameAdapter(int currentSelected) {
            this.selected = currentSelected;
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            this.bindFrameHolder(holder, position);
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int position) {
            return this.createFrameHolder(parent, position);
        }

        public MainActivity.FrameAdapter.FrameHolder createFrameHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_frame, parent, false);
            return new FrameHolder(view);
        }

        public void bindFrameHolder(MainActivity.FrameAdapter.FrameHolder holder, final int position) {
            // As in FilterAdapter, rows are not recycled, so each bind works on its own holder.
            holder.setIsRecyclable(false);
            holder.thumb.setImageResource(MainActivity.this.frameItems.get(position).getThumbRes());
            if (this.selected == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.FrameAdapter.this.setSelected(position);
                    // Only photoView changes; the frame chosen here is not written back to
                    // AppState.
                    MainActivity.this.photoView.setImageResource(MainActivity.this.frameItems.get(position).getFrameRes());
                }
            });
        }

        /**
         * notifyDataSetChanged rebinds every row so only the chosen frame keeps its mark.
         */
        public void setSelected(int index) {
            this.selected = index;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return MainActivity.this.frameItems.size();
        }

        public class FrameHolder extends RecyclerView.ViewHolder {
            ImageView thumb;
            ImageView selectedMark;

            public FrameHolder(View itemView) {
                super(itemView);
                this.thumb = itemView.findViewById(R.id.imageView);
                this.selectedMark = itemView.findViewById(R.id.imageViewSelected);
            }
        }
    }

    // Renders the content view to a PNG on external storage, then opens the share screen, or
    // tells the user when the PNG could not be written.
    class SaveTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in showResult. It cannot be cancelled, so it
         * blocks the screen for the whole save.
         */
        ProgressDialog progressDialog;

        private SaveTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread and returns the saved file, or null when writing failed.
            return this.saveDrawing((File[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread once the write finishes, with the File or null.
            this.showResult((File) result);
        }

        protected void showResult(File savedFile) {
            this.progressDialog.dismiss();
            // Turns off and frees the drawing cache built in onPreExecute, on success and failure
            // alike.
            MainActivity.this.contentRoot.setDrawingCacheEnabled(false);
            MainActivity.this.contentRoot.destroyDrawingCache();
            if (savedFile == null) {
                Toast.makeText(MainActivity.this, "Could not save image", Toast.LENGTH_SHORT).show();
                return;
            }
            // Asks the media scanner to index the new PNG so gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(MainActivity.this.getApplicationContext(), new String[]{savedFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            Intent intent = new Intent(MainActivity.this.getApplicationContext(), ShareActivity.class);
            MainActivity.this.startActivity(intent);
        }

        /**
         * Writes into a folder named after the app_name string under the external storage root.
         * The yyyyMMdd_HHmmss pattern gives a 15-character name plus .png, so two saves within the
         * same second share a name.
         */
        protected File saveDrawing(File... params) {
            Bitmap bitmap = MainActivity.this.contentRoot.getDrawingCache();
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + MainActivity.this.getResources().getString(R.string.app_name) + File.separator;
            File file = new File(root, (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date()) + ".png");
            File folder = new File(root);
            if (!folder.exists()) {
                // mkdir makes only the last folder level, which is enough because the storage root
                // exists.
                folder.mkdir();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 is ignored by compress. A write that
                // fails, such as on a full disk, makes it return false.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("PNG not written");
                }
                out.flush();
            } catch (Exception e) {
                // Nothing is recorded and the broken file goes; showResult then tells the user.
                file.delete();
                return null;
            }

            // The path is recorded only after a successful write, so a failed save leaves the
            // previous value.
            AppState.savedImagePath = file.getAbsolutePath();
            return file;
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(MainActivity.this);
            this.progressDialog.setTitle("Please wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // Takes the current sticker out of edit mode before the cache is built, so the capture
            // shows it in that state.
            if (MainActivity.this.currentSticker != null) {
                MainActivity.this.currentSticker.setInEdit(false);
            }

            // Built on the UI thread before doInBackground runs, because saveDrawing only reads
            // the cache that exists by then.
            MainActivity.this.contentRoot.buildDrawingCache();
        }
    }
}
