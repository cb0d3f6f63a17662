/*
 * Lets the user pick a photo for one of four tools and opens the screen for that tool. Each button
 * starts the system image picker with its own request code. When the picker returns,
 * onActivityResult maps that code to a screen and passes the picked image's URI along as the
 * string extra "resultUri". Codes 3 and 4 both lead to DrawCropActivity and differ only in the
 * static isCLickedBackgrounds flag, which is set before that screen starts.
 */
package com.fentato.photoeditfilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.startapp.sdk.adsbase.StartAppSDK;

public class MainActivity extends Activity {
    // true opens ImageEditor after the cut-out, false opens Blend_Backgrounds
    public static boolean isCLickedBackgrounds;

    public static final int FILTERS_REQUEST = 1;
    public static final int BLEND_REQUEST = 2;
    public static final int BACKGROUNDS_REQUEST = 3;
    public static final int BLEND_BACKGROUNDS_REQUEST = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);

        // the buttons in the order of their request codes, 1 to 4
        int[] buttons = {R.id.filters_button, R.id.blend_button, R.id.backgrounds_button, R.id.blend_backgrounds_button};
        for (int i = 0; i < buttons.length; i++) {
            // A new final local is made on each pass, so each listener keeps its own code: the
            // button at index 2 passes 3 (BACKGROUNDS_REQUEST).
            final int requestCode = i + 1;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage(requestCode);
                }
            });
        }
    }

    // system picker for one image
    public void pickImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled picker starts nothing
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Class<?> screen;
        if (requestCode == FILTERS_REQUEST) {
            screen = ImageFilters.class;
        } else if (requestCode == BLEND_REQUEST) {
            screen = BlendEffects.class;
        } else if (requestCode == BACKGROUNDS_REQUEST) {
            // The flag is set before startActivity, so DrawCropActivity reads the value that
            // matches this pick when it starts.
            isCLickedBackgrounds = true;
            screen = DrawCropActivity.class;
        } else if (requestCode == BLEND_BACKGROUNDS_REQUEST) {
            isCLickedBackgrounds = false;
            screen = DrawCropActivity.class;
        } else {
            return;
        }
        Intent intent = new Intent(this, screen);
        // The URI travels as a string, so the receiving screen must parse it back with Uri.parse.
        intent.putExtra("resultUri", data.getData().toString());
        startActivity(intent);
    }
}
