/*
 * Displays the image whose file Uri string arrives in the "imageToShare-uri" extra. Share converts
 * that Uri's path back to a File, wraps it in a FileProvider content Uri under the package name
 * plus ".fileprovider", and sends it as a PNG through a chooser.
 */
package com.norronix.navyphotosuit.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.norronix.navyphotosuit.R;

import java.io.File;

/**
 * Shows the picture saved by EffectsAndStickers ("imageToShare-uri", a file Uri) and shares it.
 */
public class ShareImage extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        // The extra is required. Its path, not the Uri itself, is what the share step turns into a
        // File.
        final Uri imageUri = Uri.parse(getIntent().getStringExtra("imageToShare-uri"));
        ((ImageView) findViewById(R.id.share_image)).setImageURI(imageUri);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other apps get a content Uri for the file, with read permission.
                Uri contentUri = FileProvider.getUriForFile(ShareImage.this, getPackageName() + ".fileprovider", new File(imageUri.getPath()));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Without this flag the receiving app could not open the content Uri, because the
                // provider grants access only through it.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser makes the user pick the target app each time instead of reusing a
                // default.
                startActivity(Intent.createChooser(share, "Share image"));
            }
        });
    }
}
