/*
 * Lets the user type text, optionally prefilled from the "text" extra, and on Done turns it into
 * an outlined bitmap on a transparent background. The bitmap goes into the shared AdSettings
 * instance, not into the result intent, so the caller reads it from there after RESULT_OK.
 */
package com.norronix.navyphotosuit.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.R;

/**
 * Renders the typed text into AdSettings.getInstance().textBitmap; EffectsAndStickers adds it as
 * a sticker (request 111).
 */
public class ActivityTextEditor extends AppCompatActivity {
    EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        textInput = (EditText) findViewById(R.id.text_input);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            textInput.setText(text);
        }
        findViewById(R.id.done_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so text made only of spaces counts as empty and the screen stays
                // open with a toast.
                String typed = textInput.getText().toString().trim();
                if (typed.isEmpty()) {
                    Toast.makeText(ActivityTextEditor.this, "Please enter text", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stored before setResult and finish, so the bitmap is already in place when the
                // caller handles the result.
                AdSettings.getInstance().textBitmap = renderText(typed);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Draws the text in white with a black outline on a transparent bitmap just big enough for it.
     */
    public Bitmap renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The size is 48 scaled by screen density, so at density 2 the text is 96 px tall.
        paint.setTextSize(48 * getResources().getDisplayMetrics().density);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int pad = 8;
        Bitmap bitmap = Bitmap.createBitmap(bounds.width() + 2 * pad, bounds.height() + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // getTextBounds measures from the baseline origin, so top is negative. Shifting by pad
        // minus left and pad minus top puts the text box exactly pad pixels in from each edge of
        // the bitmap.
        float x = pad - bounds.left, y = pad - bounds.top;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x, y, paint);
        // The fill is drawn after the stroke, so white covers the stroke's inner half and leaves a
        // black rim. The 2 px outer half of the stroke fits inside the 8 px pad.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }
}
