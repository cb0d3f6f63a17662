/*
 * Lets the user lay a faded foreground image over a chosen background, then move, scale, rotate,
 * mirror and fade it, and save or share the result. onCreate loads a default background and reads
 * "profile.png" from the directory given in the "image" extra. After a delay it masks that image's
 * lower edge, and once the parent layout is measured it centers the image with a Matrix and
 * creates the gesture detectors. Touches on the foreground feed four detectors whose listeners
 * update the shared scale, rotation, translateX/translateY and alpha fields, and onTouch rebuilds
 * the matrix from those fields on every event. Save and share capture the parent layout as a
 * bitmap and write it as PNG through saveBitmap, which returns a MediaStore content URI string.
 */
package com.fentato.photoeditfilter;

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
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import android.widget.SeekBar;

import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import util.BitmapResizer;

import base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import gestures.MoveGestureDetector;
import gestures.RotateGestureDetector;
import gestures.TwoFingerGestureDetector;

/**
 * Serves as the touch listener of the foreground ImageView; the listener is only attached inside
 * the first global-layout callback, so touches before that never reach onTouch.
 */
public class Blend_Backgrounds extends BaseActivity implements View.OnTouchListener {

    public ImageView backgroundImageView;
    public ImageView selectedImageView;
    /**
     * originalBitmap holds the default background, and blendBitmap is first a blank bitmap used
     * only for sizing, later the picked background. sourceBitmap is the foreground, replaced after
     * masking and again on every flip.
     */
    public Bitmap originalBitmap, blendBitmap, sourceBitmap;
    /**
     * Shared by the first-layout centering and by onTouch; onTouch resets it on each event, so
     * transforms never pile up.
     */
    public Matrix matrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    public TwoFingerGestureDetector alphaDetector;
    /**
     * Starts the foreground at 60 percent size, inside the 0.5 to 5.0 range that
     * ScaleGestureListener clamps to.
     */
    public float scale = .6f;
    public float rotation = 0.0f;
    /**
     * translateX/translateY is the point, in parent layout pixels, where the centre of the scaled
     * foreground is placed; it starts at the layout centre and MoveGestureListener keeps it within
     * the layout bounds.
     */
    public float translateX = 0f;
    public float translateY = 0f;
    /**
     * Value passed to ImageView.setAlpha(int), 0 to 255; both the seek bar and the two-finger
     * gesture write it.
     */
    public int alpha = 255;
    /**
     * Taken from blendBitmap rather than sourceBitmap, so all centering math uses the layout-sized
     * dimensions.
     */
    public int bitmapWidth, bitmapHeight;
    public HorizontalScrollView backgroundScrollView;
    public SeekBar opacitySeekBar;
    public BitmapResizer bitmapResizer = new BitmapResizer();
    /**
     * Indexed 1 to 15 so each index matches the drawable number, view id and tag; slot 0 is never
     * filled.
     */
    public ImageButton[] thumbnailButtons = null;
    public int screenWidth, screenHeight;
    public int thumbnailWidth, thumbnailHeight;
    public ImageButton backgroundsButton, opacityButton, flipButton;
    public ProgressDialog progressDialog;
    public Handler handler = new Handler();
    /**
     * Only tracks the flip button's rotation; the bitmap is mirrored on every click whatever this
     * holds.
     */
    public boolean flipped = false;
    public RelativeLayout parentLayout;
    public RelativeLayout adLayout;

    @Override
    public void onBackPressed() {
        // The ad SDK sees the press first, then it is passed on to backPressedDispatcher.
        StartAppAd.onBackPressed(this);
        backPressedDispatcher.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showAd(this);

        // requestWindowFeature has to run before setContentView, so these window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_blend_backgrounds);
        // The extra is a directory path; the foreground is the file "profile.png" inside it.
        String imagePath = getIntent().getStringExtra("image");
        progressDialog = new ProgressDialog(this);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        // Converts dp to pixels, e.g. density 2.0 gives 120 by 180 px thumbnails.
        thumbnailWidth = (int) (60 * density);
        thumbnailHeight = (int) (90 * density);
        parentLayout = findViewById(R.id.parent_blend_bg_layout);
        selectedImageView = findViewById(R.id.selected_blend_bg_image_imageView);
        backgroundImageView = findViewById(R.id.blend_background_imageView);
        backgroundsButton = findViewById(R.id.backhrounds);
        backgroundScrollView = findViewById(R.id.blend_background_image_scrollview);
        opacityButton = findViewById(R.id.opacity_blend_bg);
        flipButton = findViewById(R.id.flip_blend_bg);
        opacitySeekBar = findViewById(R.id.opacity_blend_bg_seekBar);
        adLayout = findViewById(R.id.admob_nativead_layout);
        adLayout.setVisibility(View.INVISIBLE);
        originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blend_bg_1);
        originalBitmap = bitmapResizer.resize(originalBitmap, screenWidth, screenHeight);
        backgroundImageView.setImageBitmap(originalBitmap);
        // This blank 600 by 900 bitmap only supplies dimensions: after resizing, the parent and
        // both image views are sized to it and bitmapWidth/bitmapHeight are read from it.
        blendBitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        blendBitmap = bitmapResizer.resize(blendBitmap, screenWidth, screenHeight);
        parentLayout.getLayoutParams().width = blendBitmap.getWidth();
        parentLayout.getLayoutParams().height = blendBitmap.getHeight();
        backgroundImageView.getLayoutParams().width = blendBitmap.getWidth();
        backgroundImageView.getLayoutParams().height = blendBitmap.getHeight();
        selectedImageView.getLayoutParams().width = blendBitmap.getWidth();
        selectedImageView.getLayoutParams().height = blendBitmap.getHeight();

        Bitmap b = null;
        try {
            File file = new File(imagePath, "profile.png");
            FileInputStream in = new FileInputStream(file);
            b = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On IOException the trace is printed and b stays null, which is what reaches the resizer.
        sourceBitmap = b;
        sourceBitmap = bitmapResizer.resize(sourceBitmap, screenWidth, screenHeight);
        // Masking runs 2000 ms later on the main-thread handler; selectedImageView gets its first
        // bitmap only when this runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mask the selected image with the bottom fade mask
                Canvas canvas = new Canvas();
                Bitmap mask = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.bottom_mask_image4);

                // The output takes the mask's size, so the masked foreground is cut or padded to
                // the mask's dimensions.
                Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas1 = new Canvas(output);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // DST_IN keeps the already drawn foreground only where the mask has alpha,
                // multiplying its alpha by the mask's, so transparent parts of the mask fade the
                // foreground out.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                canvas1.drawBitmap(sourceBitmap, 0, 0, null);

                canvas1.drawBitmap(mask, 0, 0, paint);

                paint.setXfermode(null);
                Paint paint2 = new Paint();
                canvas.drawBitmap(output, 0, 0, paint2);
                // Later flips mirror this masked bitmap, not the file as read.
                sourceBitmap = output;
                selectedImageView.setImageBitmap(sourceBitmap);
            }
        }, 2000);
        bitmapWidth = blendBitmap.getWidth();
        bitmapHeight = blendBitmap.getHeight();

        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the centering below runs once; on a second layout pass
                // postScale and postTranslate would stack onto the matrix again.
                parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int viewWidth = parentLayout.getMeasuredWidth();
                int viewHeight = parentLayout.getMeasuredHeight();

                // Example: a 1080 by 1920 parent puts the foreground's centre at 540, 960.
                translateX = viewWidth / 2f;
                translateY = viewHeight / 2f;

                // The listener and the detectors it uses are set up in the same main-thread
                // callback, so onTouch can't run before the detectors exist.
                selectedImageView.setOnTouchListener(Blend_Backgrounds.this);
                // Example: a 1080 by 1620 bitmap at scale 0.6 is 648 by 972, half of that is 324
                // by 486, so with the centre above the translation becomes 216, 474.
                float centerX = (bitmapWidth * scale) / 2;
                float centerY = (bitmapHeight * scale) / 2;

                // Scales about the origin, then shifts so the scaled image's centre lands on
                // translateX/translateY, the same order onTouch uses minus rotation.
                matrix.postScale(scale, scale);
                matrix.postTranslate(translateX - centerX, translateY - centerY);
                selectedImageView.setImageMatrix(matrix);

                // Gesture detectors that receive the touch events in onTouch
                scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleGestureListener());
                rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateGestureListener());
                moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveGestureListener());
                alphaDetector = new TwoFingerGestureDetector(getApplicationContext(), new AlphaGestureListener());
            }
        });
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, thumbnailHeight);
        lp.setMargins(2, 2, 2, 2);
        linearLayout.setLayoutParams(lp);
        thumbnailButtons = new ImageButton[16];
        for (int i = 1; i < 16; i++) {
            // Thumbnails use drawables named "blend_bg" plus the index, e.g. blend_bg3 for i = 3.
            int resID = getResources().getIdentifier("blend_bg" + i, "drawable", getPackageName());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
            layoutParams.setMargins(2, 2, 2, 2);
            thumbnailButtons[i] = new ImageButton(getApplicationContext());
            thumbnailButtons[i].setLayoutParams(layoutParams);
            thumbnailButtons[i].setImageResource(resID);
            thumbnailButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnailButtons[i].setId(i);
            // thumbnailClickListener reads this tag back to choose the background.
            thumbnailButtons[i].setTag(i);
            thumbnailButtons[i].setBackgroundColor(Color.WHITE);
            thumbnailButtons[i].setOnClickListener(thumbnailClickListener);
            linearLayout.addView(thumbnailButtons[i]);
        }
        backgroundScrollView.addView(linearLayout);
        // The background strip starts open with its button highlighted, while the seek bar starts
        // hidden.
        backgroundScrollView.setVisibility(View.VISIBLE);
        backgroundsButton.setColorFilter(getResources().getColor(R.color.light_blue));
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and button rotation toggle on each click.
                if (!flipped) {
                    flipped = true;
                    flipButton.setRotation(180f);
                } else {
                    flipped = false;
                    flipButton.setRotation(0f);
                }

                Bitmap bitmap = sourceBitmap;
                Matrix matrix = new Matrix();
                // preScale(-1, 1) mirrors horizontally; createBitmap returns a new mirrored,
                // filtered copy, so two clicks restore the original orientation.
                matrix.preScale(-1, 1);
                sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                selectedImageView.setImageBitmap(sourceBitmap);

            }
        });
        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opacity and background panels are exclusive: opening one hides the other and
                // greys its button.
                backgroundScrollView.setVisibility(View.INVISIBLE);
                backgroundsButton.setColorFilter(getResources().getColor(R.color.gray));
                if (opacitySeekBar.getVisibility() == View.INVISIBLE) {
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    opacityButton.setColorFilter(getResources().getColor(R.color.light_blue));
                } else {
                    opacitySeekBar.setVisibility(View.INVISIBLE);
                    opacityButton.setColorFilter(getResources().getColor(R.color.gray));
                }
            }
        });
        opacitySeekBar.setVisibility(View.INVISIBLE);
        opacityButton.setColorFilter(getResources().getColor(R.color.gray));

        opacitySeekBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.seekbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

        opacitySeekBar.getThumb().setColorFilter
                (getResources().getColor(R.color.seekbar_color), android.graphics.PorterDuff.Mode.SRC_IN);

        // The seek bar runs 0 to 255 and starts full.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Integer halving then adding 127 maps progress 255 to 254 and 0 to 127, so the
                // seek bar only sets alpha within 127 to 254.
                i /= 2;
                alpha = 127 + i;
                selectedImageView.setAlpha(alpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backgroundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                opacitySeekBar.setVisibility(View.INVISIBLE);
                opacityButton.setColorFilter(getResources().getColor(R.color.gray));
                if (backgroundScrollView.getVisibility() == View.INVISIBLE) {
                    backgroundScrollView.setVisibility(View.VISIBLE);
                    backgroundsButton.setColorFilter(getResources().getColor(R.color.light_blue));
                } else {
                    backgroundScrollView.setVisibility(View.INVISIBLE);
                    backgroundsButton.setColorFilter(getResources().getColor(R.color.gray));
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first back tap closes a visible ad layout; only when it is hidden does back
                // navigation happen.
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.INVISIBLE);
                } else {
                    backPressedDispatcher.onBackPressed();
                }
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights the button and shows a non-cancelable spinner; the 500 ms runnable
                // below clears both whether or not saving has finished.
                final ImageButton button = findViewById(R.id.save);
                button.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        button.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);
                // Capture and save run 150 ms later on the main thread, before the 500 ms
                // dismissal.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        final RelativeLayout layout = findViewById(R.id.parent_blend_bg_layout);
                        layout.setDrawingCacheEnabled(true);
                        layout.buildDrawingCache(true);

                        // The drawing cache is copied before setDrawingCacheEnabled(false)
                        // releases it, then the layout is drawn again onto the copy.
                        Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
                        layout.setDrawingCacheEnabled(false);
                        Canvas canvas = new Canvas(b);
                        layout.draw(canvas);


                        String result = null;
                        try {
                            // The millisecond timestamp suffix gives each save its own display
                            // name.
                            result = saveBitmap(Blend_Backgrounds.this, b, "photo_visual" + System.currentTimeMillis());

                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        System.out.println("###### path " + result);
                        // A null or empty result means saving failed, and only the error snackbar
                        // is shown.
                        if (!TextUtils.isEmpty(result)) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Image saved to gallery!", Snackbar.LENGTH_LONG);

                            Intent viewIntent = new Intent(Blend_Backgrounds.this, ShareScreen.class);
                            // REORDER_TO_FRONT brings an existing ShareScreen forward instead of
                            // stacking a new one; it gets the URI string under "shareImage".
                            viewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            viewIntent.putExtra("shareImage", result);
                            startActivity(viewIntent);

                            snackbar.show();

                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Unable to save image!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                    }
                }, 150);

            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ImageButton button = findViewById(R.id.share);
                button.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        button.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);

                // Unlike save, sharing captures and writes synchronously inside the click, without
                // a delay.
                final RelativeLayout layout = findViewById(R.id.parent_blend_bg_layout);
                layout.setDrawingCacheEnabled(true);
                layout.buildDrawingCache(true);

                Bitmap b = Bitmap.createBitmap(layout.getDrawingCache());
                layout.setDrawingCacheEnabled(false);
                Canvas canvas = new Canvas(b);
                layout.draw(canvas);


                String result = null;
                try {
                    result = saveBitmap(Blend_Backgrounds.this, b, "photo_visual" + System.currentTimeMillis());

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                System.out.println("###### path " + result);

                if (!TextUtils.isEmpty(result)) {
                    Activity activity = Blend_Backgrounds.this;
                    // result is the content URI string from saveBitmap, parsed back for
                    // EXTRA_STREAM.
                    Uri uri = Uri.parse(result);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo Edit Filter App");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Photo Edit Filter App");
                    // Extras are keyed, so this EXTRA_TEXT replaces the one put above.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Use this link to install 'Photo Visual' App http://play.google.com/store/apps/details?id="
                                    + activity.getApplicationContext().getPackageName());
                    // setFlags overwrites the flags set earlier, so after the next line the intent
                    // carries the two URI grant flags.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(shareIntent, "Photo Edit Filter App"));
                }
            }
        });
    }


    /**
     * Writes bitmap as a PNG named imageName.png under Pictures/PhotoVisual and returns its
     * MediaStore content URI as a string. On API 29 and up it inserts a row with a relative path
     * and streams into it. Below that it writes a real file and registers the path through the
     * DATA column.
     */
    public static String saveBitmap(Blend_Backgrounds context, Bitmap bitmap, String imageName) throws IOException {

        Uri uri = null;

        //check if build API is at least 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();

            //setting the Display name
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName + ".png");

            //setting the MIME type
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

            //adding the relative path of image file
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator +
                    "PhotoVisual" + File.separator);

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // requireNonNull throws NullPointerException when the insert returns null, which both
            // callers catch.
            Objects.requireNonNull(uri);
            OutputStream outputStream = resolver.openOutputStream(uri);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

            Objects.requireNonNull(outputStream);
            outputStream.close();

        } else {

            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File dir = new File(imagesDir + "/" + "PhotoVisual" + "/");
            // mkdirs also creates missing parent directories; an existing file with the same name
            // is deleted and created again.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, imageName + ".png");
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // If opening or writing the file fails, the exception is only logged and uri
                // stays null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                // The written file is entered in MediaStore, whose content URI, unlike a file URI,
                // can be shared.
                ContentValues fileValues = new ContentValues();
                fileValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When uri stayed null, toString throws NullPointerException, which the callers catch
        // together with IOException.
        return uri.toString();
    }


    @Override
    public void onDestroy() {
        // Frees the bitmaps' pixel memory, then deletes the app's cache directory, including the
        // directory itself.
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
            deleteRecursive(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Deletes depth-first and stops at the first child that can't be deleted, returning false and
     * leaving the rest. It also returns false for null or for a path that is neither file nor
     * directory.
     */
    static public boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    @Override
    public void onRestart() {

        // The first dismiss is unconditional; the guarded one runs only if the dialog still shows.
        progressDialog.dismiss();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onRestart();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);
        alphaDetector.onTouchEvent(event);
        // The pivot is the centre of the scaled image before translation, e.g. a 1080 by 1620
        // bitmap at scale 1 rotates about 540, 810 and is then moved so that centre sits at
        // translateX, translateY.
        float centerX = (bitmapWidth * scale) / 2;
        float centerY = (bitmapHeight * scale) / 2;

        // Each event rebuilds the matrix from the fields, so detector changes stay the only source
        // of state.
        matrix.reset();

        matrix.postScale(scale, scale);
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postTranslate(translateX - centerX, translateY - centerY);

        ((ImageView) view).setImageMatrix(matrix);
        ((ImageView) view).setAlpha(alpha);

        // Returning true keeps the view receiving the rest of the gesture's events.
        return true;
    }

    public View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is one of the integers 1 to 15 set when the thumbnails were built.
            int value = Integer.parseInt(String.valueOf(view.getTag()));
            System.out.println("#### value " + value);
            // Looks up "blend_bg_" plus the tag, e.g. blend_bg_3 for tag 3, a different name
            // pattern from the thumbnails' blend_bg3.
            int resID = getResources().getIdentifier("blend_bg_" + value, "drawable", getPackageName());

            blendBitmap = BitmapFactory.decodeResource(getResources(), resID);
            // Both resize bounds here are screenWidth.
            blendBitmap = bitmapResizer.resize(blendBitmap, screenWidth, screenWidth);
            backgroundImageView.setImageBitmap(blendBitmap);
        }
    };

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale by the factor indicated by the change in scale
            scale *= detector.getScaleFactor();
            // Clamp to the min and max scale
            scale = Math.max(0.5f, Math.min(scale, 5.0f));
            return true;
        }
    }

    public class RotateGestureListener extends RotateGestureDetector.RotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtract the change in degrees from this event from the overall rotation
            rotation -= detector.getRotationDelta();

            return true;
        }
    }

    public class AlphaGestureListener extends TwoFingerGestureDetector.TwoFingerGestureListener {
        @Override
        public boolean onTwoFingerGesture(TwoFingerGestureDetector detector) {
            // The two-finger delta is added onto alpha, held within 0 to 255, and onTouch applies
            // the new value on the same event.
            alpha += detector.getDelta();
            // Example: alpha 250 plus a delta of 20 gives 270, clamped to 255.
            alpha = Math.max(0, Math.min(alpha, 255));

            return true;
        }
    }

    public class MoveGestureListener extends MoveGestureDetector.MoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // focusDelta is how far the gesture's focal point moved since the previous event,
            // added to the stored centre.
            PointF d = detector.focusDelta;
            translateX += d.x;
            translateY += d.y;

            // Only the centre is clamped to the layout, so up to half the image can leave an edge;
            // e.g. width 1080, translateX 1070 plus 30 becomes 1080.
            if (translateX < 0) {
                translateX = 0;
            }
            if (translateY < 0) {
                translateY = 0;
            }
            if (translateX > parentLayout.getWidth())
                translateX = parentLayout.getWidth();

            if (translateY > parentLayout.getHeight())
                translateY = parentLayout.getHeight();

            return true;
        }
    }


}
