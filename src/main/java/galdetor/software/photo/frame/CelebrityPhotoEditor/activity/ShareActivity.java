/*
 * Decodes the file at AppState.savedImagePath and shows it. The share button hands that same file
 * to another app. The file is turned into a content URI through a FileProvider, so the receiving
 * app gets read access through the granted flag rather than a raw file path.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import unnamed.AppState;

/**
 * Shows the picture the editor has just saved, and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_share );
        // savedImagePath must be set before this screen starts, because new File with a null path
        // throws.
        final File savedFile = new File( AppState.savedImagePath );
        ((ImageView) findViewById( R.id.imageView )).setImageBitmap( BitmapFactory.decodeFile( savedFile.getPath() ) );

        findViewById( R.id.imgShare ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same provider that CreationActivity shares through.
                Uri contentUri = FileProvider.getUriForFile( ShareActivity.this, getPackageName() + ".my.package.name.provider", savedFile );
                Intent sharingIntent = new Intent( Intent.ACTION_SEND );
                sharingIntent.setType( "image/png" );
                // Without this flag the receiving app could not open the content URI.
                sharingIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                sharingIntent.putExtra( Intent.EXTRA_STREAM, contentUri );
                startActivity( sharingIntent );
            }
        } );
    }
}
