/*
 * Turns typed text into a picture for the caller. Done trims the input and refuses an empty result
 * with a toast. Otherwise drawText renders the text into a bitmap, which is wrapped in a
 * BitmapDrawable and stored in the static textDrawable, and the activity finishes with RESULT_OK.
 * The field is static, so it outlives this activity.
 */
package galdetor.software.photo.frame.CelebrityPhotoEditor.activity;

import galdetor.software.photo.frame.CelebrityPhotoEditor.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Text screen. The typed text goes back to the caller as a picture through the static
 * textDrawable, together with RESULT_OK.
 */
public class EditTextActivity extends AppCompatActivity {
    /**
     * Set just before finish(), so the caller reads it when it sees RESULT_OK.
     */
    public static Drawable textDrawable;

    EditText textInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_edit_text );
        textInput = findViewById( R.id.editText );

        findViewById( R.id.buttonDone ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() makes input of only spaces count as empty, and it also drops spaces at
                // either end from the picture.
                String text = textInput.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText( EditTextActivity.this, "Enter Text First", Toast.LENGTH_SHORT ).show();
                    return;
                }
                // The result Intent carries no data, so the caller can only get the text through
                // this static field.
                textDrawable = new BitmapDrawable( getResources(), drawText( text ) );
                setResult( RESULT_OK );
                finish();
            }
        } );
    }

    // The text on a clear bitmap just large enough to hold it.
    Bitmap drawText(String text) {
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        paint.setColor( Color.WHITE );
        // The size is 40 density-independent pixels, so on an xhdpi screen (density 2) it is 80
        // pixels.
        paint.setTextSize( 40 * getResources().getDisplayMetrics().density );
        paint.setShadowLayer( 4, 2, 2, Color.BLACK );
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = 8;
        // The width is the measured advance rounded up, plus padding on both sides. For example, a
        // 200.3-pixel text gives 201 + 16 = 217.
        int width = (int) Math.ceil( paint.measureText( text ) ) + 2 * padding;
        // ascent is negative, so descent - ascent is the full line height.
        int height = (int) Math.ceil( metrics.descent - metrics.ascent ) + 2 * padding;
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        // The baseline sits padding - ascent from the top, so the tallest glyph starts just below
        // the top padding.
        new Canvas( bitmap ).drawText( text, padding, padding - metrics.ascent, paint );
        return bitmap;
    }
}
