/*
 * Shows a photo passed in by URI on top of a full-screen blend background and lets the user pick
 * other backgrounds from a horizontal strip of thumbnails. Touches on the photo go to four gesture
 * detectors, whose listeners update the shared fields scale, rotation, centerX, centerY and alpha.
 * After each touch, onTouch rebuilds the photo's matrix from those fields. The layout listener
 * must run first: it fixes the starting center and creates the detectors before any touch can
 * arrive. Save and share capture the composed parent layout as a PNG and store it through
 * MediaStore; save then opens ShareScreen, and share opens a system chooser.
 */
package com.fentato.photoeditfilter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import base.BaseActivity;
import util.BitmapResizer;
import gestures.MoveGestureDetector;
import gestures.RotateGestureDetector;
import gestures.TwoFingerGestureDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BlendEffects extends BaseActivity implements View.OnTouchListener {

    /**
     * Display size in pixels; every bitmap in the editor is resized against these values.
     */
    public int screenWidth;
    public int screenHeight;
    public Bitmap originalBitmap;// to delete bitmap
    /**
     * Sets the editor's size in onCreate, and is later replaced by whichever background the user
     * picks from the strip.
     */
    public Bitmap blendBitmap;// to delete bitmap

    /**
     * Editor size copied from blendBitmap in onCreate, not the photo's size; onTouch uses it to
     * find the half-size offsets of the scaled editor.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * Thumbnail button size in pixels, converted from 60 by 90 density-independent units.
     */
    public int buttonWidth;
    public int buttonHeight;

    public RelativeLayout parentLayout;
    public ImageView selectedImageView;
    public ImageView blendImageView;

    public ProgressDialog progressDialog;

    // touch gesture detectors
    public ScaleGestureDetector scaleDetector;
    /**
     * Created inside the layout callback, so they are null until the first layout pass has run.
     */
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    public TwoFingerGestureDetector twoFingerDetector;

    /**
     * Rebuilt from the gesture fields on every touch event and applied to selectedImageView.
     */
    public Matrix matrix = new Matrix();
    /**
     * Starting zoom of the photo; ScaleListener keeps it between 0.5 and 5.0.
     */
    public float scale = 1.1f;
    public float rotation = 0.0f;
    /**
     * Point in the parent layout where the photo's scaled center sits; MoveListener keeps it
     * inside the parent's bounds.
     */
    public float centerX = 0.0f, centerY = 0.0f;
    public int alpha = 255;//transparency

    //toggles the blend scroll view
    public ImageButton framesButton;

    // Horizontal scroll view
    public HorizontalScrollView blendScrollView;

    /**
     * Shared resizer used for the background, the photo and each picked blend image.
     */
    public BitmapResizer bitmapResizer = new BitmapResizer();

    /**
     * Holds the thumbnail buttons at indices 1 to 10, matching the tags they carry.
     */
    public ImageButton blendButtons[] = null;

    /**
     * Hidden at start; the back button hides it again if it is visible instead of leaving.
     */
    public RelativeLayout nativeAdLayout;

    /**
     * Main-thread handler that runs the delayed dialog dismissal and the delayed save capture.
     */
    public Handler handler = new Handler();

    /**
     * Hands the back press to the ad SDK first, then to the dispatcher inherited from
     * BaseActivity.
     */
    @Override
    public void onBackPressed() {
        StartAppAd.onBackPressed(this);
        backPressedDispatcher.onBackPressed();
    }

    /**
     * Builds the whole editor: ads, full-screen window, background, photo, thumbnail strip and
     * button handlers. Gesture setup waits for the first layout pass.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ads start before the content view is set.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showAd(BlendEffects.this);

        // The title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blend_effects);

        progressDialog = new ProgressDialog(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Converts dp to pixels with the display density; for example, at density 2.0 this gives
        // 120 by 180 pixels.
        buttonWidth = (int) (60 * dm.density);
        buttonHeight = (int) (90 * dm.density);

        parentLayout = findViewById(R.id.parent_layout);
        selectedImageView = findViewById(R.id.selected_image_imageView);
        blendImageView = findViewById(R.id.blend_imageView);

        framesButton = findViewById(R.id.frames);

        blendScrollView = (HorizontalScrollView) findViewById(R.id.blend_image_scrollview);

        nativeAdLayout = findViewById(R.id.admob_nativead_layout);
        nativeAdLayout.setVisibility(View.INVISIBLE);

        //get current screen size image
        originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blend_1);

        //get current screen size image
        Bitmap scaledBackgroundImage = bitmapResizer.resize(originalBitmap, screenWidth, screenHeight);
        // The resized copy replaces the decoded resource, so onDestroy recycles the bitmap that is
        // actually shown.
        originalBitmap = scaledBackgroundImage;

        //set image to image view
        blendImageView.setImageBitmap(scaledBackgroundImage);

        //blendBitmap : sets the editor size
        blendBitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        // A blank 600 by 900 bitmap is resized to the screen only so that its resulting width and
        // height can size the parent and both image views.
        blendBitmap = bitmapResizer.resize(blendBitmap, screenWidth, screenHeight);

        //set width/height
        parentLayout.getLayoutParams().width = blendBitmap.getWidth();
        parentLayout.getLayoutParams().height = blendBitmap.getHeight();

        blendImageView.getLayoutParams().width = blendBitmap.getWidth();
        blendImageView.getLayoutParams().height = blendBitmap.getHeight();

        selectedImageView.getLayoutParams().width = blendBitmap.getWidth();
        selectedImageView.getLayoutParams().height = blendBitmap.getHeight();

        //selected image from photo select screen
        String uriPath = getIntent().getStringExtra("resultUri");

        // The photo arrives as a URI string in the "resultUri" extra. If the stream cannot be
        // opened, the error is only logged.
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(Uri.parse(uriPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Decodes before closing, because the stream is only read during decoding.
        Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The photo is resized against the same screen bounds as the background.
        Bitmap scaledSelectedImage = bitmapResizer.resize(selectedBitmap, screenWidth, screenHeight);

        //add image to editor
        selectedImageView.setImageBitmap(scaledSelectedImage);

        // Taken from blendBitmap, so the matrix math uses the editor size set a few lines above.
        imageWidth = blendBitmap.getWidth();
        imageHeight = blendBitmap.getHeight();

        //Register a callback to be invoked when the global layout state or the visibility of views within the view tree changes
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //Callback method to be invoked when the global layout state or the visibility of views within the view tree changes
            @Override
            public void onGlobalLayout() {
                // Removes itself so the setup below runs once; measured sizes are only valid after
                // layout, which is why it is done here and not directly in onCreate.
                parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                //selected image position
                centerX = parentLayout.getMeasuredWidth() / 2.0f;
                // The photo starts at the middle of the parent layout.
                centerY = parentLayout.getMeasuredHeight() / 2.0f;

                //Register a callback to be invoked when a touch event is sent to this view
                selectedImageView.setOnTouchListener(BlendEffects.this);

                // Half of the scaled editor size. For example, with a 1080 pixel wide editor and
                // scale 1.1, dx is 594, so a parent 1080 wide gets a translate of 540 minus 594,
                // which is minus 54, centering the scaled image.
                float dx = imageWidth * scale / 2;
                float dy = imageHeight * scale / 2;
                // The first matrix is built without rotation, since rotation is still 0 at this
                // point.
                matrix.postScale(scale, scale);
                matrix.postTranslate(centerX - dx, centerY - dy);
                selectedImageView.setImageMatrix(matrix);

                //Detector for scaling gestures
                scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
                //Detector for rotation gestures
                rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
                //Detector for move gestures
                moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
                //Detector for transparency gestures
                twoFingerDetector = new TwoFingerGestureDetector(getApplicationContext(), new AlphaListener());
            }
        });

        // Horizontal scroll view
        LinearLayout linearlayout = new LinearLayout(getApplicationContext());
        // Row that holds the thumbnails. Buttons get a 2 pixel margin on each side and the strip's
        // button height.
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        linearlayoutParams.setMargins(2, 2, 2, 2);
        linearlayout.setLayoutParams(linearlayoutParams);
        blendButtons = new ImageButton[11];
        // Creates 10 buttons, numbered 1 to 10.
        for (int i = 1; i < 11; i++) {
            // Thumbnails are looked up by the drawable name "blend" plus the number; getIdentifier
            // returns 0 when no such drawable exists.
            int resId = getResources().getIdentifier("blend" + i, "drawable", getPackageName());
            LinearLayout.LayoutParams linearLayoutParamsForScrollBarButtons = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            linearLayoutParamsForScrollBarButtons.setMargins(2, 2, 2, 2);
            blendButtons[i] = new ImageButton(getApplicationContext());
            blendButtons[i].setLayoutParams(linearLayoutParamsForScrollBarButtons);
            blendButtons[i].setImageResource(resId);
            blendButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            blendButtons[i].setId(i);
            // The tag carries the number that blendClickListener parses to pick the full-size
            // image.
            blendButtons[i].setTag(i);
            blendButtons[i].setBackgroundColor(Color.WHITE);
            blendButtons[i].setOnClickListener(blendClickListener);
            linearlayout.addView(blendButtons[i]);
        }
        // The strip starts visible, which matches the light blue tint given to framesButton below.
        blendScrollView.addView(linearlayout);
        // Horizontal scroll view
        blendScrollView.setVisibility(View.VISIBLE);

        framesButton.setColorFilter(getResources().getColor(R.color.light_blue));
        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only INVISIBLE counts as hidden; any other state hides the strip and greys the
                // button.
                int isVisible = blendScrollView.getVisibility();
                if (isVisible == View.INVISIBLE) {
                    blendScrollView.setVisibility(View.VISIBLE);
                    framesButton.setColorFilter(getResources().getColor(R.color.light_blue));
                } else {
                    blendScrollView.setVisibility(View.INVISIBLE);
                    framesButton.setColorFilter(getResources().getColor(R.color.gray));
                }
            }
        });

        // The first tap closes the native ad panel if it is showing; otherwise it behaves like the
        // system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (nativeAdLayout.getVisibility() == View.VISIBLE) {
                    nativeAdLayout.setVisibility(View.INVISIBLE);
                } else {
                    backPressedDispatcher.onBackPressed();
                }
            }
        });

        // Save tints the button and shows a non-cancelable spinner. It captures after 150 ms and
        // clears the tint and dialog at 500 ms, so the capture runs while the dialog is still up.
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Declared final so that the delayed runnable can reset its tint.
                final ImageButton saveButton = (ImageButton) findViewById(R.id.save);
                saveButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Renders the parent layout into its drawing cache. It copies the cache
                        // before disabling it, because disabling the cache releases the cached
                        // bitmap.
                        RelativeLayout content = (RelativeLayout) findViewById(R.id.parent_layout);
                        content.setDrawingCacheEnabled(true);
                        content.buildDrawingCache(true);
                        Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
                        content.setDrawingCacheEnabled(false);
                        content.draw(new Canvas(bitmap));
                        String filePath = null;
                        try {
                            // The current time in milliseconds gives each save a distinct file
                            // name. I/O and null errors are caught, leaving filePath null.
                            filePath = saveBitmap(BlendEffects.this, bitmap, "photo_visual" + System.currentTimeMillis());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        System.out.println("###### path " + filePath);
                        // A null or empty path means nothing was stored, so the user sees the
                        // failure message instead.
                        if (!TextUtils.isEmpty(filePath)) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Image saved to gallery!", Snackbar.LENGTH_LONG);

                            Intent intent = new Intent(BlendEffects.this, ShareScreen.class);
                            intent.putExtra("shareImage", filePath.toString());
                            // REORDER_TO_FRONT brings an existing ShareScreen forward instead of
                            // stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);

                            snackbar.show();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Unable to save image!", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, 150);
            }
        });

        // Share uses the same capture and save as the save button, but runs them right away on the
        // click. It opens the chooser only when a path came back.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final ImageButton shareButton = (ImageButton) findViewById(R.id.share);
                shareButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);

                RelativeLayout content = (RelativeLayout) findViewById(R.id.parent_layout);
                content.setDrawingCacheEnabled(true);
                content.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(content.getDrawingCache());
                content.setDrawingCacheEnabled(false);
                content.draw(new Canvas(bitmap));
                String filePath = null;
                try {
                    filePath = saveBitmap(BlendEffects.this, bitmap, "photo_visual" + System.currentTimeMillis());
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                System.out.println("###### path " + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    shareItem(BlendEffects.this, Uri.parse(filePath));
                }
            }
        });
    }

    /**
     * Stores the bitmap as a full-quality PNG named fileName.png in a PhotoVisual folder under
     * Pictures. It returns the resulting MediaStore content URI as a string.
     */
    public static String saveBitmap(BlendEffects v,Bitmap bm, String fileName) throws IOException {
        Uri imgUri = null;
        // From Android Q onward, the file is created through MediaStore with a relative path, and
        // the bytes are written to the URI that insert returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = v.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // The trailing separator puts the file inside the PhotoVisual subfolder of Pictures.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "PhotoVisual" + File.separator);

            imgUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream fos = resolver.openOutputStream(imgUri);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } else {
            // Before Q, the PNG is written straight into the public Pictures directory, creating
            // PhotoVisual if needed.
            String imagesDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).toString();

            File file = new File(imagesDir + "/PhotoVisual/");

            if (!file.exists()) {
                file.mkdirs();
            }

            File image = new File(file, fileName + ".png");

            // An existing file with the same name is deleted and recreated, so it is overwritten
            // and not appended to.
            if (image.exists()) {
                image.delete();
            }
            image.createNewFile();

            try {
                FileOutputStream fos = new FileOutputStream(image);

                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                // The written file is entered in MediaStore, whose content URI, unlike a file URI,
                // can be shared.
                ContentValues fileValues = new ContentValues();
                // The absolute path goes in the DATA column, which is how this row is tied to the
                // file just written.
                fileValues.put(MediaStore.MediaColumns.DATA, image.getAbsolutePath());
                fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                imgUri = v.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // If the pre-Q write throws, imgUri is null here.
        return imgUri.toString();
    }


    /**
     * Releases the editor bitmaps and empties the cache directory before the activity is torn
     * down. Cache cleanup errors are only logged.
     */
    @Override
    public void onDestroy() {
        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        try {
            deleteRecursively(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Clears any save or share spinner left open when the user returns from ShareScreen or the
     * chooser.
     */
    @Override
    public void onRestart() {
        progressDialog.dismiss();

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onRestart();
    }

    /**
     * Deletes depth-first: children go before their directory, and the first failed child stops
     * the walk with false. A null path, or one that is neither file nor directory, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
            // The directory can only be removed once its children are gone, which is why this
            // comes after the loop.
            return file.delete();

        } else if (file != null && file.isFile()) {
            return file.delete();

        } else {
            return false;
        }
    }

    /**
     * Swaps the background for the picked thumbnail's image, using the number stored in the
     * button's tag.
     */
    public View.OnClickListener blendClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            int value = Integer.parseInt(String.valueOf(v.getTag()));
            System.out.println("#### value " + value);

            // Full-size images use the drawable name "blend_" plus the tag number.
            int resId = getResources().getIdentifier("blend_" + value, "drawable", getPackageName());

            // Resized with the screen width for both bounds.
            blendBitmap = BitmapFactory.decodeResource(getResources(), resId);

            //resize image to the screen width
            blendBitmap = bitmapResizer.resize(blendBitmap, screenWidth, screenWidth);

            blendImageView.setImageBitmap(blendBitmap);
        }
    };

    /**
     * Passes the event to every detector, so one touch can scale, rotate, move and fade at once.
     * It then rebuilds the matrix from scratch and returns true to keep receiving the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //Delegate the touch event to the appropriate gesture detectors
        scaleDetector.onTouchEvent(event);
        // The detectors run before the matrix is rebuilt, so each event's updates show up in the
        // same frame.
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        twoFingerDetector.onTouchEvent(event);
        float dx = imageWidth * scale / 2;
        float dy = imageHeight * scale / 2;
        // Reset first so that transforms do not pile up across events; the matrix always reflects
        // only the current fields.
        matrix.reset();
        matrix.postScale(scale, scale);
        // Rotates about the point that the next translate moves to centerX and centerY, so the
        // photo turns around its on-screen center.
        matrix.postRotate(rotation, dx, dy);
        matrix.postTranslate(centerX - dx, centerY - dy);
        ImageView view = (ImageView) v;
        view.setImageMatrix(matrix);
        // Passed as an int, so this uses the ImageView overload that takes 0 to 255.
        view.setAlpha(alpha);
        return true;
    }

    //Listener for scale gestures
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the running scale by the pinch factor, then clamps it. For example, 4.5 times
         * 1.2 gives 5.4, which is cut to 5.0.
         */
        @Override
        //Responds to scaling events for a gesture in progress.
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            float maxScale = 5.0f;
            float minScale = 0.5f;
            // The clamp keeps the photo between half size and five times size, whatever the pinch
            // factor.
            scale = Math.max(minScale, Math.min(scale, maxScale));
            return true;
        }
    }

    //Listener for rotation gestures
    private class RotateListener extends RotateGestureDetector.RotateGestureListener{
        /**
         * Builds up the rotation angle from each gesture step, subtracting the detector's delta.
         */
        @Override
        //Called when a rotate gesture has been detected
        public boolean onRotate(RotateGestureDetector detector) {
            rotation -= detector.getRotationDelta();
            return true;
        }
    }

    //Listener for move gestures
    private class MoveListener extends MoveGestureDetector.MoveGestureListener{
        @Override
        //Responds to move gesture events.
        public boolean onMove(MoveGestureDetector detector) {
            // Shifts the center by the focus movement since the last event, then clamps it to the
            // parent's current width and height.
            PointF d = detector.focusDelta;
            centerX += d.x;
            centerY += d.y;
            // For example, a center at 10 moved by minus 30 would reach minus 20, so it is set to
            // 0, keeping the center on the layout's edge.
            if (centerX < 0) {
                centerX = 0;
            }
            if (centerY < 0) {
                centerY = 0;
            }
            if (centerX > parentLayout.getWidth()) {
                centerX = parentLayout.getWidth();
            }
            if (centerY > parentLayout.getHeight()) {
                centerY = parentLayout.getHeight();
            }
            return true;
        }
    }

    //Listener for two finger gestures
    private class AlphaListener extends TwoFingerGestureDetector.TwoFingerGestureListener{
        /**
         * Adds the detector's delta to alpha, so the two-finger gesture fades the photo in or out;
         * 250 plus 10 gives 260, which is clamped to 255.
         */
        @Override
        //Responds to alpha gesture event
        public boolean onTwoFingerGesture(TwoFingerGestureDetector detector) {
            // Alpha is held within the 0–255 range that setAlpha in onTouch receives.
            alpha += detector.getDelta();
            alpha = Math.max(0, Math.min(alpha, 255));
            return true;
        }
    }

    /**
     * Sends the saved image's URI to a system chooser as an image stream, along with a subject and
     * text line.
     */
    private void shareItem(Activity activity, Uri imageUri) {

        Intent share = new Intent(Intent.ACTION_SEND);

        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.setType("image/*");

        // The content URI from saveBitmap goes in EXTRA_STREAM.
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, "Photo Edit Filter App");
        share.putExtra(Intent.EXTRA_SUBJECT, "Created by Photo Edit Filter App");
        share.putExtra(Intent.EXTRA_TEXT, "Use this link to install 'Photo Visual' App "+"http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName());

        // Read and write grants give the receiving app access to the content URI.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The chooser lets the user pick the target app each time instead of using a default.
        activity.startActivity(Intent.createChooser(share, "Photo Edit Filter App"));

    }
}
