/*
 * Shows a saved picture and lets the user share it. The picture's URI arrives as the string extra
 * "shareImage" and is kept in imageUri, so the share button sends the same URI that the preview
 * loaded.
 */
package com.fentato.photoeditfilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ShareScreen extends Activity {
    // the saved picture
    public Uri imageUri;
    public ImageView shareImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_share_screen);

        imageUri = Uri.parse(getIntent().getStringExtra("shareImage"));
        shareImageView = (ImageView) findViewById(R.id.share_image);
        // read through the ContentResolver, which serves content://media URIs
        try {
            // If the stream cannot be opened or read, the error is printed and the image view
            // stays empty, but the share button still works.
            InputStream stream = getContentResolver().openInputStream(imageUri);
            shareImageView.setImageBitmap(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                // This lets the app that receives the share read the content URI for this one
                // intent.
                share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Photo Edit Filter App"));
            }
        });
    }
}
