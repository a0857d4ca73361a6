/*
 * Shows the images saved in the app-named folder on external storage as a two-column grid, and
 * lets the user open, share or delete each one or delete them all. A background task lists the
 * folder's entries into imagePaths. The grid adapter holds that same list object, so a removal on
 * either side shows after a notify call. Deleting everything removes the folder itself, and when
 * that stops part way the folder is listed again. The placeholder, the delete-all button and the
 * grid are switched by whether the list is empty. A banner ad appears only when a connection check
 * passes.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.ConnectionUtils;

public class CreationActivity extends AppCompatActivity {

    /**
     * Absolute paths of the saved files. The same list object is handed to the grid adapter, so it
     * is cleared and refilled in place rather than replaced.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    RecyclerView galleryView;
    LinearLayout noImageLayout, deleteLayout;
    /**
     * Set to the app-named folder under external storage, both by the scan and by delete-all.
     */
    String savePath;
    ImageAdapter galleryAdapter;
    private AdView adView;   // Banner Ad

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_creation );

        setupBannerAd();    // load banner ad

        galleryView = findViewById( R.id.recyclerView );
        noImageLayout = findViewById( R.id.noImage );
        deleteLayout = findViewById( R.id.layDelete );

        // Passes no files; the task scans the fixed save folder and ignores its arguments.
        new LoadImagesTask().execute();

        deleteLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                savePath = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString( R.string.app_name );
                                File dir = new File( savePath );
                                // Stays false when deletion throws, and that case also leads to a
                                // rescan below.
                                boolean deleted = false;
                                try {
                                    // Stops at the first child that cannot be deleted; what is
                                    // left is then listed again.
                                    deleted = deleteRecursively( dir );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Cleared in place so the adapter's list is empty before it is
                                // notified.
                                imagePaths.clear();
                                galleryAdapter.notifyDataSetChanged();
                                updateEmptyState();
                                if (!deleted) {
                                    new LoadImagesTask().execute();
                                }
                                dialog.dismiss();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder( CreationActivity.this );
                builder.setMessage( "Are you sure to delete all saved image?" ).setPositiveButton( "Yes", dialogClickListener ).setNegativeButton( "No", dialogClickListener ).show();
            }
        } );

        findViewById( R.id.layBack ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        } );
    }

    /**
     * Scans the save folder off the UI thread behind a progress dialog that cannot be cancelled,
     * then builds a new grid adapter. Its File arguments and File result carry nothing; the work
     * flows through the shared imagePaths list.
     */
    class LoadImagesTask extends AsyncTask<File, String, File> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog( CreationActivity.this );
            progressDialog.setTitle( "Please wait..." );
            progressDialog.setCancelable( false );
            progressDialog.show();
            // Runs on the UI thread before the scan starts adding, so a rescan does not duplicate
            // paths.
            imagePaths.clear();
        }

        @Override
        protected File doInBackground(File... files) {
            // Runs on the worker thread; everything it finds goes into imagePaths.
            return scanImages( files );
        }

        @Override
        protected void onPostExecute(File file) {
            // scanImages returns null, and showImages does not use the value.
            showImages( file );
        }

        protected void showImages(File file) {
            progressDialog.dismiss();
            // Built on each load, even though the list object stays the same.
            galleryAdapter = new ImageAdapter( CreationActivity.this, imagePaths );
            galleryView.setLayoutManager( new GridLayoutManager( getApplicationContext(), 2 ) );
            galleryView.setAdapter( galleryAdapter );

            // Same rule as updateEmptyState: an empty list shows the placeholder, makes the
            // delete-all button invisible while it keeps its space, and removes the grid from the
            // layout.
            if (imagePaths.size() == 0) {
                noImageLayout.setVisibility( View.VISIBLE );
                deleteLayout.setVisibility( View.INVISIBLE );
                galleryView.setVisibility( View.GONE );
            } else {
                noImageLayout.setVisibility( View.GONE );
                deleteLayout.setVisibility( View.VISIBLE );
                galleryView.setVisibility( View.VISIBLE );
            }
        }

        protected File scanImages(File... params) {

            // get path of saved directory
            savePath = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString( R.string.app_name );
            File dir = new File( savePath );
            if (dir.exists()) {
                // Every entry is added without filtering, subfolders included, in whatever order
                // the file system lists them.
                File flist[] = dir.listFiles();
                // null when the folder cannot be listed, which leaves the list empty too
                for (int i = 0; flist != null && i < flist.length; i++) {
                    imagePaths.add( flist[i].getAbsolutePath() );
                }
            }
            return null;
        }
    }

    // delete saved files and recursively directory
    public static boolean deleteRecursively(File dir) {

        // Goes depth first, because a directory cannot be deleted while it still holds children;
        // for a plain file the result is just that file's delete. Example: a folder holding a.jpg
        // and b.jpg deletes a.jpg, then b.jpg, then the folder, and returns true. If a.jpg cannot
        // be deleted, it returns false at once, and b.jpg and the folder stay.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively( new File( dir, children[i] ) );
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    private String getPathFromUri(Uri contentUri) {
        // Turns a URI into a file path. A null cursor falls back to the URI's own path; otherwise
        // the image data column of the first row is read.
        Cursor cursor = getContentResolver().query( contentUri, null, null, null, null );
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // Only the first row is used, and the cursor is closed before the path is returned.
            cursor.moveToFirst();
            int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
            String path = cursor.getString( index );
            cursor.close();
            return path;
        }
    }

    /**
     * Called after removals made outside the load task, so that the placeholder, the delete-all
     * button and the grid match the list size again.
     */
    public void updateEmptyState() {
        if (imagePaths.size() == 0) {
            noImageLayout.setVisibility( View.VISIBLE );
            deleteLayout.setVisibility( View.INVISIBLE );
            galleryView.setVisibility( View.GONE );
        } else {
            noImageLayout.setVisibility( View.GONE );
            deleteLayout.setVisibility( View.VISIBLE );
            galleryView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Grid adapter over the shared path list. Each cell shows its image and wires open, share and
     * delete actions to that cell's path.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        Activity context;
        ArrayList<String> imagePaths;

        public ImageAdapter(Activity activity, ArrayList<String> imagePaths) {
            this.context = activity;
            this.imagePaths = imagePaths;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder( LayoutInflater.from( parent.getContext() ).inflate( R.layout.adapter_album, parent, false ) );
        }

        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            // A plain path parses to a URI without a scheme, so the same value feeds setImageURI
            // and, through String.valueOf, turns back into the file path that deleteImage
            // receives.
            final Uri imageUri = Uri.parse( this.imagePaths.get( position ) );

            holder.photoView.setImageURI( imageUri );

            // open saved image in FullImageActivity
            holder.photoView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-screen activity gets the image through this static field rather
                    // than through an intent extra.
                    AppState.imageUri = imageUri;
                    startActivity( new Intent( getApplicationContext(), FullImageActivity.class ) );
                }
            } );

            // share saved image
            holder.shareButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage( imageUri );
                }
            } );

            // delete saved image
            holder.deleteButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // position was captured when the cell was bound; each
                                    // successful delete notifies the whole data set, so the
                                    // remaining cells are bound again with current positions.
                                    deleteImage( String.valueOf( imageUri ), position );
                                    dialog.dismiss();
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder( context );
                    builder.setMessage( "Are you sure to delete?" ).setPositiveButton( "Yes", dialogClickListener ).setNegativeButton( "No", dialogClickListener ).show();
                }
            } );
        }

        /**
         * Resolves the image to a file, wraps it in a content URI from the app's file provider
         * with a read grant, and sends it along with a text naming the app and its store page.
         */
        private void shareImage(Uri imageUri) {
            Intent sharingIntent = new Intent( Intent.ACTION_SEND );
            final File photoFile = new File( getPathFromUri( imageUri ) );

            String shareBody = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            // The authority must match a file provider that is declared for this package, or
            // getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile( context, context.getPackageName() + ".my.package.name.provider", photoFile );
            // The wildcard type lets any app that handles ACTION_SEND be offered as a target.
            sharingIntent.setType( "*/*" );
            sharingIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            sharingIntent.putExtra( Intent.EXTRA_STREAM, contentUri );
            sharingIntent.putExtra( Intent.EXTRA_TEXT, "Created by :- " + context.getResources().getString( R.string.app_name ) + "\n" + shareBody );
            context.startActivity( sharingIntent );
        }

        public int getItemCount() {
            return this.imagePaths.size();
        }

        // delete saved image
        public void deleteImage(String path, int position) {
            File imgFile = new File( path );
            // The entry leaves the list only when the file is really gone, so a failed delete
            // leaves the grid as it was.
            if (imgFile.exists() && imgFile.delete()) {
                // Removes by index; the full refresh after each delete keeps the bound positions
                // in step with the list.
                imagePaths.remove( position );
                notifyDataSetChanged();
                updateEmptyState();
            }
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView photoView;
            LinearLayout deleteButton;
            LinearLayout shareButton;

            public ImageViewHolder(View layout) {
                super( layout );
                photoView = layout.findViewById( R.id.imageView );
                deleteButton = layout.findViewById( R.id.imgDelete );
                shareButton = layout.findViewById( R.id.imgShare );
            }
        }
    }

    /**
     * Same setup as the sticker screen: offline, the banner row is hidden and no ad view is made;
     * otherwise a height-90 banner is added to its container and loaded.
     */
    private void setupBannerAd() {

        LinearLayout linearLayout = findViewById( R.id.bannerLayout );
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
    public void onDestroy() {
        // Null when the screen was created without a connection.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
