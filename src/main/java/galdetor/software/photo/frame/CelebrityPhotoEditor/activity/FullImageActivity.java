/*
 * Fills the screen with a single ImageView built in code, without a layout, showing the image at
 * AppState.imageUri, which must be set before this activity starts.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import unnamed.AppState;

/**
 * Shows one saved picture, the one at AppState.imageUri.
 */
public class FullImageActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        ImageView imageView = new ImageView( this );
        imageView.setImageURI( AppState.imageUri );
        setContentView( imageView );
    }
}
