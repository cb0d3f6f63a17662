/*
 * Lets the user trace a free-hand outline over a picture and sends the area inside it to the next
 * editing screen. onCreate decodes the image named by the "resultUri" extra, scales it to the
 * screen and hands it to DrawCropView. Reset and Back clear the outline. Done saves the crop
 * result to a private file and opens either ImageEditor or Blend_Backgrounds, chosen by
 * MainActivity.isCLickedBackgrounds. A seek bar sets the view's opacity and refreshes the preview
 * image.
 */
package com.fentato.photoeditfilter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentato.photoeditfilter.DrawCrop.DrawCropView;
import com.startapp.sdk.adsbase.StartAppSDK;

import util.BitmapResizer;
import base.BaseActivity;
import crop.CropListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DrawCropActivity extends BaseActivity {
    /**
     * Shared by onCreate and the Done handler to scale the loaded image and the crop result.
     */
    public BitmapResizer bitmapResizer = new BitmapResizer();
    /**
     * Both set from the display metrics in onCreate before any bitmap is loaded, so every resize
     * call sees real values.
     */
    public int screenWidth;
    public int screenHeight;
    public DrawCropView cropView;
    public ImageView outputImageView;
    /**
     * Created during construction on the main thread, so the delayed runnables below also run on
     * that thread and may touch views.
     */
    public Handler handler = new Handler();
    public TextView resetButton, doneButton;
    public RelativeLayout outputLayout;
    // source bitmap
    public Bitmap sourceBitmap, pendingBitmap;
    // opacity seek bar
    public SeekBar opacitySeekBar;
    public RelativeLayout helpLayout;
    public ImageView helpImageView;
    public TextView helpTextView;
    /**
     * Shown by Done and dismissed either after 500 ms or in onRestart when the user comes back
     * from the next screen.
     */
    public ProgressDialog progressDialog;


    /**
     * Writes the bitmap as PNG at quality 100 into the app's private "photoeditfilter" directory,
     * always as profile.png, so each call overwrites the previous result. It returns the directory
     * path, not the file path, and still returns it if writing failed, because errors are only
     * printed.
     */
    public static String saveBitmap(DrawCropActivity context, Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("photoeditfilter", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profile.png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    /**
     * Deletes depth first: every child goes before its directory, and the walk stops with false at
     * the first child that cannot be deleted. It also returns false for null or for a path that is
     * neither a file nor a directory.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            return fileOrDirectory.delete();
        }

        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The outline is cleared on every Back press, even when the press only hides the output
        // layout.
        cropView.reset();
        if (outputLayout.getVisibility() == View.VISIBLE) {
            outputLayout.setVisibility(View.INVISIBLE);
        } else {
            backPressedDispatcher.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before setContentView so the SDK is ready before any layout appears.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_draw_crop);
        progressDialog = new ProgressDialog(this);
        helpLayout = (RelativeLayout) findViewById(R.id.help_crop);
        // The help overlay appears on every launch and is hidden by a tap on either its image or
        // its text.
        helpLayout.setVisibility(View.VISIBLE);
        helpImageView = (ImageView) findViewById(R.id.help_crop_imageView);
        helpTextView = (TextView) findViewById(R.id.help_crop_textView);
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.INVISIBLE);
            }
        });
        helpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.INVISIBLE);
            }
        });
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // widgets
        outputLayout = (RelativeLayout) findViewById(R.id.out_put_layout);
        cropView = (DrawCropView) findViewById(R.id.draw_crop);
        outputImageView = (ImageView) findViewById(R.id.outPut_imageView);
        resetButton = (TextView) findViewById(R.id.reset);
        doneButton = (TextView) findViewById(R.id.done);
        // hide output
        outputLayout.setVisibility(View.INVISIBLE);

        // get bitmap
        String croppedUri = getIntent().getStringExtra("resultUri");
        // If the URI cannot be opened, the exception is printed and the stream stays null, so
        // decoding and closing below run with a null stream.
        InputStream croppedImgStream = null;
        try {
            croppedImgStream = getContentResolver().openInputStream(Uri.parse(croppedUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sourceBitmap = BitmapFactory.decodeStream(croppedImgStream);
        try {
            if (croppedImgStream != null) {
                croppedImgStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Screen width is passed as both bounds, so the loaded image is fitted to a square as wide
        // as the screen.
        sourceBitmap = bitmapResizer.resize(sourceBitmap, screenWidth, screenWidth);
        outputImageView.setImageBitmap(sourceBitmap);
        outputImageView.setVisibility(View.VISIBLE);
        // set image bitmap
        cropView.setImageBitmap(sourceBitmap);

        // set listeners
        cropView.setOnCropListener(new CropListener(this));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Briefly highlights the button: light blue now, gray again 500 ms later on the
                // shared handler.
                resetButton.setTextColor(getResources().getColor(R.color.light_blue));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetButton.setTextColor(getResources().getColor(R.color.gray));
                    }
                }, 500);
                cropView.reset();
                outputLayout.setVisibility(View.INVISIBLE);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final TextView done = (TextView) findViewById(R.id.done);
                // The dialog is dismissed at 500 ms, while the crop work below is posted at 150
                // ms, so saving runs while the dialog still shows.
                done.setTextColor(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is process...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        done.setTextColor(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The crop result is built only while a loop is closed; otherwise (none
                        // yet, or after Reset or Back) a tap on Done shows the dialog and does
                        // nothing else.
                        if (cropView.getCroppedBitmap() != null) {
                            // The static flag picks the next screen. Both branches resize the crop
                            // to the full screen size and pass the saved directory under the
                            // "image" extra.
                            if (MainActivity.isCLickedBackgrounds) {
                                System.out.println("##### isCLickedBackgrounds true " + MainActivity.isCLickedBackgrounds);
                                Bitmap croppedBitmap = cropView.getCroppedBitmap();
                                Bitmap resizedBitmap = bitmapResizer.resize(croppedBitmap, screenWidth, screenHeight);
                                // REORDER_TO_FRONT brings an ImageEditor already in the task to
                                // the front instead of starting a second copy.
                                Intent intent = new Intent(getApplicationContext(), ImageEditor.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                                        putExtra("image", saveBitmap(DrawCropActivity.this, resizedBitmap));
                                startActivity(intent);
                            } else {
                                System.out.println("##### isCLickedBackgrounds false " + MainActivity.isCLickedBackgrounds);
                                Bitmap croppedBitmap = cropView.getCroppedBitmap();
                                Bitmap resizedBitmap = bitmapResizer.resize(croppedBitmap, screenWidth, screenHeight);
                                Intent intent = new Intent(getApplicationContext(), Blend_Backgrounds.class)
                                        .putExtra("image", saveBitmap(DrawCropActivity.this, resizedBitmap));
                                startActivity(intent);
                            }
                        }
                    }
                }, 150);
            }
        });
        // opacity seekbar
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_seekbar);
        opacitySeekBar.setProgress(1);
        // Progress runs from 0 to 49 and is shifted by one in the listener, so opacity ranges from
        // 1 to 50.
        opacitySeekBar.setMax(49);
        opacitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color),
                PorterDuff.Mode.SRC_IN);
        opacitySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color),
                PorterDuff.Mode.SRC_IN);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // For example, dragging to 0 gives opacity 1, and dragging to 49 gives 50.
                cropView.opacity = i + 1;
                // update canvas
                outputImageView.setImageBitmap(cropView.getCroppedBitmap());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // custom stuff
        cropView.setMaginfierEnabled(true);
        // These view settings are applied after the bitmap and crop listener are set, and before
        // the user can draw.
        cropView.setMinimumPositions(12);
        cropView.setMagnifierSize(200);
        cropView.setMagnifyPartSize(40);
        cropView.setDistanceCloser(100);
        cropView.getLinePaint();
        cropView.getLineWithDashPaint();
        cropView.opacity = 1; // default opacity
    }

    @Override
    public void onDestroy() {
        //destroyCache
        try {
            // Clears only the cache directory. saveBitmap writes to the private "photoeditfilter"
            // directory instead, so the file the next screen reads is not removed here.
            deleteRecursive(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning from the next screen hides any dialog still left from the Done tap.
        progressDialog.dismiss();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
