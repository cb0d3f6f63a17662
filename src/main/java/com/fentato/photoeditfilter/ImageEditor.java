/*
 * Runs a full-screen editor that lays a user photo over a chosen background and lets the user
 * move, resize, rotate, mirror and fade it before saving or sharing the result. onCreate loads the
 * bitmaps, sizes the layouts and wires the buttons. Once the parent layout is measured, it centres
 * the photo and creates the four gesture detectors. The gesture listeners only update the shared
 * scale, rotation, offset and alpha fields, and onTouch passes each event to the detectors and
 * then rebuilds the photo's matrix from those fields. Save and share draw the parent layout into a
 * bitmap and pass it to saveBitmap, which stores a PNG in the media store and returns its URI as a
 * string.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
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
 * Serves as the touch listener for the photo view itself, so onTouch receives only touches on the
 * photo.
 */
public class ImageEditor extends BaseActivity implements View.OnTouchListener {

    public RelativeLayout parentLayout;
    public ImageView selectedBgImageView, blendBgImageView;

    /**
     * profileBitmap is the user's photo shown in selectedBgImageView. blendBitmap and
     * backgroundBitmap feed blendBgImageView, and each background tap replaces backgroundBitmap.
     */
    public Bitmap profileBitmap, blendBitmap, backgroundBitmap;
    /**
     * Rebuilt from scratch on every touch event and shared with the photo view through
     * setImageMatrix.
     */
    public Matrix imageMatrix = new Matrix();

    /**
     * Current zoom of the photo, starting at 0.6 and held within 0.5 to 5.0 by ScaleListener.
     */
    public float scale = 0.6f;

    /**
     * Accumulated rotation, which onTouch passes to postRotate and so applies as degrees.
     */
    public float rotation = 0.0f;
    /**
     * offsetX and offsetY are where the centre of the scaled photo is placed inside the parent
     * layout. They are set to the layout centre after the first layout pass and are moved by
     * MoveListener.
     */
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    /**
     * Opacity passed to the photo view, written both by the seek bar and by two-finger drags.
     */
    public int alpha = 255;
    public BitmapResizer bitmapResizer = new BitmapResizer();

    public RelativeLayout adLayout;

    public ImageButton backgroundsButton, opacityButton, flipButton;
    public HorizontalScrollView backgroundScrollView;
    public SeekBar opacitySeekBar;
    /**
     * Taken from the background bitmap, not the photo, so the pivot used for centring and rotation
     * is half the scaled background size.
     */
    public int bitmapWidth, bitmapHeight;
    /**
     * Sized 16, but the loop in onCreate fills only indices 1 to 15, so slot 0 stays null.
     */
    public ImageButton[] backgroundButtons = null;

    public ProgressDialog progressDialog;
    public Handler handler = new Handler();

    public int screenWidth, screenHeight, thumbWidth, thumbHeight;

    // ###### gesture detectors
    public ScaleGestureDetector scaleDetector;
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    public TwoFingerGestureDetector twoFingerDetector;


    /**
     * Tracks only the flip button's look. The bitmap itself is mirrored again on every tap.
     */
    public boolean flipped = false;

    @Override
    public void onBackPressed() {
        // Gives the ad SDK its back-press hook first, then passes the press to the dispatcher
        // inherited from BaseActivity.
        StartAppAd.onBackPressed(this);
        backPressedDispatcher.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.showAd(this);
        // The no-title feature has to be requested before setContentView, or Android throws when
        // it is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_editor);

        progressDialog = new ProgressDialog(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Thumbnail size is 60 by 90 dp turned into pixels. For example, at density 2.0 a
        // thumbnail is 120 by 180 pixels.
        thumbWidth = (int) (60 * metrics.density);
        thumbHeight = (int) (90 * metrics.density);

        parentLayout = (RelativeLayout) findViewById(R.id.parent_bg_layout);
        selectedBgImageView = (ImageView) findViewById(R.id.selected_blend_bg_image_imageView);
        blendBgImageView = (ImageView) findViewById(R.id.blend_background_imageView);
        backgroundsButton = (ImageButton) findViewById(R.id.backhrounds);
        backgroundScrollView = (HorizontalScrollView) findViewById(R.id.blend_background_image_scrollview);
        opacityButton = (ImageButton) findViewById(R.id.opacity_blend_bg);
        flipButton = (ImageButton) findViewById(R.id.flip_blend_bg);
        opacitySeekBar = (SeekBar) findViewById(R.id.opacity_blend_bg_seekBar);
        adLayout = (RelativeLayout) findViewById(R.id.admob_nativead_layout);
        adLayout.setVisibility(View.INVISIBLE);

        blendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blend_bg_1);
        blendBitmap = bitmapResizer.resize(blendBitmap, screenWidth, screenHeight);
        blendBgImageView.setImageBitmap(blendBitmap);
        // A blank 600 by 900 bitmap, resized to the screen, only sets the size that the parent
        // layout and both image views take below.
        backgroundBitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        backgroundBitmap = bitmapResizer.resize(backgroundBitmap, screenWidth, screenHeight);

        parentLayout.getLayoutParams().width = backgroundBitmap.getWidth();
        parentLayout.getLayoutParams().height = backgroundBitmap.getHeight();

        blendBgImageView.getLayoutParams().width = backgroundBitmap.getWidth();
        blendBgImageView.getLayoutParams().height = backgroundBitmap.getHeight();

        selectedBgImageView.getLayoutParams().width = backgroundBitmap.getWidth();
        selectedBgImageView.getLayoutParams().height = backgroundBitmap.getHeight();

        String path = getIntent().getStringExtra("image");
        try {
            // The intent extra "image" names a directory that must hold profile.png. If opening or
            // reading the file fails, the exception is only printed and profileBitmap is still
            // passed to the resizer.
            File f = new File(path, "profile.png");
            FileInputStream in = new FileInputStream(f);
            profileBitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        profileBitmap = bitmapResizer.resize(profileBitmap, screenWidth, screenHeight);
        selectedBgImageView.setImageBitmap(profileBitmap);

        //Get the dimensions of the image
        bitmapWidth = backgroundBitmap.getWidth();
        bitmapHeight = backgroundBitmap.getHeight();

        // The measured size is known only after layout, so centring waits for this callback. It
        // removes itself first so it runs once.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int w = parentLayout.getMeasuredWidth();
                        int h = parentLayout.getMeasuredHeight();

                        // The centre of the measured layout becomes the first placement point. For
                        // example, a 1000 by 1500 layout gives offsets 500 and 750.
                        offsetX = (w / 2.0f);
                        offsetY = (h / 2.0f);
                        // register as a touch listener
                        selectedBgImageView.setOnTouchListener(ImageEditor.this);
                        //Calculate middle
                        float pivotX = (bitmapWidth * scale / 2);
                        // With bitmapWidth 1000 and scale 0.6, pivotX is 300, so with offsetX 500
                        // the photo is shifted by 200 and its scaled centre lands on the layout
                        // centre.
                        float pivotY = (bitmapHeight * scale / 2);
                        //Scale and translate the image to be in the center
                        imageMatrix.postScale(scale, scale);
                        imageMatrix.postTranslate(offsetX - pivotX, offsetY - pivotY);
                        //Set the imageview to display the image with the updated matrix
                        selectedBgImageView.setImageMatrix(imageMatrix);

                        scaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
                        rotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
                        moveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
                        twoFingerDetector = new TwoFingerGestureDetector(getApplicationContext(), new AlphaListener());
                    }
                });

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, thumbHeight);
        linearLayoutParams.setMargins(2, 2, 2, 2);
        linearLayout.setLayoutParams(linearLayoutParams);
        backgroundButtons = new ImageButton[16];

        // Builds one thumbnail button for each drawable named bg1 to bg15. Each tag keeps its
        // index for backgroundClickListener.
        for (int i = 1; i < 16; i++) {
            // getIdentifier returns 0 when no drawable has that name, and setImageResource is then
            // given 0.
            int id = getResources().getIdentifier("bg" + i, "drawable", getPackageName());
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
            imageLayoutParams.setMargins(2, 2, 2, 2);
            backgroundButtons[i] = new ImageButton(getApplicationContext());
            backgroundButtons[i].setLayoutParams(imageLayoutParams);
            backgroundButtons[i].setImageResource(id);
            backgroundButtons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundButtons[i].setId(i);
            backgroundButtons[i].setTag(i);
            backgroundButtons[i].setBackgroundColor(Color.WHITE);
            backgroundButtons[i].setOnClickListener(backgroundClickListener);
            linearLayout.addView(backgroundButtons[i]);
        }
        backgroundScrollView.addView(linearLayout);
        // The background strip starts visible with its button highlighted, while the opacity bar
        // starts hidden.
        backgroundScrollView.setVisibility(View.VISIBLE);

        backgroundsButton.setColorFilter(getResources().getColor(R.color.light_blue));

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!flipped) {
                    flipped = true;
                    flipButton.setRotation(180);
                } else {
                    flipped = false;
                    flipButton.setRotation(0);
                }
                // Mirrors the current photo bitmap horizontally with a -1 x scale, so two taps
                // bring back the first orientation. Each tap makes a new bitmap and drops the
                // reference to the old one.
                Bitmap bitmap = profileBitmap;
                Matrix matrix = new Matrix();
                matrix.preScale(-1.0f, 1.0f);
                profileBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                selectedBgImageView.setImageBitmap(profileBitmap);
            }
        });

        opacityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opacity and background buttons act as a pair of exclusive toggles. Opening
                // one panel always hides the other and greys its button.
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
        opacitySeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        opacitySeekBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        opacitySeekBar.setMax(255);
        // The bar starts at its maximum of 255, but onProgressChanged only changes alpha once the
        // progress actually changes.
        opacitySeekBar.setProgress(255);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 255 onto alpha 127 to 254, so the photo never fades below
                // about half opacity. For example, progress 100 gives 50 + 127 = 177.
                alpha = progress / 2;
                alpha = alpha + 127;
                selectedBgImageView.setAlpha(alpha);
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                // While the ad layout is showing, the first tap only hides it, and a later tap
                // goes back.
                if (adLayout.getVisibility() == View.VISIBLE) {
                    adLayout.setVisibility(View.INVISIBLE);
                } else
                    backPressedDispatcher.onBackPressed();
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final ImageButton saveButton = (ImageButton) findViewById(R.id.save);
                saveButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                // Two tasks are posted on the main thread. The capture runs at 150 ms, while the
                // dialog is still up, and the dismissal runs at 500 ms.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        saveButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        String path = null;
                        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.parent_bg_layout);
                        relativeLayout.setDrawingCacheEnabled(true);
                        relativeLayout.buildDrawingCache(true);
                        // The drawing cache belongs to the view, so a copy is taken before the
                        // cache is turned off. The layout is then drawn once more onto that copy.
                        Bitmap cacheBitmap = relativeLayout.getDrawingCache();
                        Bitmap copyBitmap = Bitmap.createBitmap(cacheBitmap);
                        Canvas canvas = new Canvas(copyBitmap);
                        relativeLayout.setDrawingCacheEnabled(false);
                        relativeLayout.draw(canvas);
                        try {
                            // The timestamp in the name keeps each save distinct. An IOException, or
                            // the NullPointerException of a save that got no URI, leaves path null,
                            // and the failure snackbar is shown instead.
                            path = saveBitmap(ImageEditor.this, copyBitmap, "photo_visual" + System.currentTimeMillis());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        System.out.println("###### path " + path);

                        // saveBitmap returns the content URI as a string, so a non-empty path
                        // means the image was stored. That URI is passed to ShareScreen under the
                        // extra "shareImage".
                        if (!TextUtils.isEmpty(path)) {
                            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                    "Image saved to gallery!", Snackbar.LENGTH_LONG);
                            Intent intent = new Intent(ImageEditor.this, ShareScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("shareImage", path);
                            startActivity(intent);
                            snackbar.show();
                        } else {
                            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                    "Unable to save image!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                }, 150);
            }
        });

        // Share works like save, but captures and saves at once inside the click rather than after
        // a delay. It passes the stored image to a system chooser and shows no snackbar.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final ImageButton shareButton = (ImageButton) findViewById(R.id.share);
                shareButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        shareButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                }, 500);

                // If saving fails, path stays null and nothing is shared, and the dialog still
                // closes at 500 ms.
                String path = null;
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.parent_bg_layout);
                relativeLayout.setDrawingCacheEnabled(true);
                relativeLayout.buildDrawingCache(true);
                Bitmap cacheBitmap = relativeLayout.getDrawingCache();
                Bitmap copyBitmap = Bitmap.createBitmap(cacheBitmap);
                Canvas canvas = new Canvas(copyBitmap);
                relativeLayout.setDrawingCacheEnabled(false);
                relativeLayout.draw(canvas);
                try {
                    path = saveBitmap(ImageEditor.this, copyBitmap, "photo_visual" + System.currentTimeMillis());
                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                System.out.println("###### path " + path);

                if (!TextUtils.isEmpty(path)) {
                    final Uri uri = Uri.parse(path);
                    shareImageInfo(ImageEditor.this, uri);
                }
            }
        });
    }

    /**
     * Builds an ACTION_SEND intent that carries the stored image's content URI as its stream, with
     * read permission granted to the receiving app. It opens through a chooser.
     */
    private void shareImageInfo(Activity context, Uri uri) {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.putExtra(Intent.EXTRA_TEXT, "Photo Edit Filter App");
        i.putExtra(Intent.EXTRA_SUBJECT, "Created by Photo Edit Filter App");
        i.putExtra(Intent.EXTRA_TEXT, "Use this link to install 'Photo Visual' App http://play.google.com/store/apps/details?id="
                + context.getApplicationContext().getPackageName());
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(i, "Photo Edit Filter App"));
    }

    // saveBitmap method work with All sdk versions...
    public static String saveBitmap(ImageEditor context, Bitmap mBitmap, String title) throws IOException {
        // Both branches end with a media-store content URI. Any null URI becomes a
        // NullPointerException from requireNonNull, which both callers catch.
        OutputStream stream;
        Uri imageUri = null;
        // On Android 10 and later, the media store creates the entry under Pictures/PhotoVisual
        // and gives an output stream. No direct file path is used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            final String relativePath = Environment.DIRECTORY_PICTURES + File.separator + "PhotoVisual" + File.separator;
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // insert can return null, and requireNonNull then throws before any bytes are written.
            imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            stream = contentResolver.openOutputStream(Objects.requireNonNull(imageUri));
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Quality 100 has no effect for PNG, since the format is lossless.
            Objects.requireNonNull(stream).close();
        } else {
            // Before Android 10, the PNG is written straight into the public Pictures/PhotoVisual
            // folder. An existing file of the same name is deleted and recreated.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/PhotoVisual/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            OutputStream fOut = null;
            File file = new File(dir, title + ".png");
            if (file.exists())
                file.delete();
            file.createNewFile();
            // Write errors here are only printed. The written file is entered in MediaStore, whose
            // content URI, unlike a file URI, can be shared; if the write fails, imageUri stays
            // null and the final return throws.
            try {
                fOut = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();// do not forget to close the stream
                ContentValues fileValues = new ContentValues();
                fileValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return Objects.requireNonNull(imageUri).toString();
    }

    /**
     * Loads the drawable named bg_ followed by the tapped button's tag, for example bg_3 for the
     * third thumbnail. It resizes the bitmap and shows it behind the photo.
     */
    public View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was stored as an Integer in onCreate, so this round trip through a string
            // gives back the index 1 to 15.
            int value = Integer.parseInt(String.valueOf(v.getTag()));
            System.out.println("#### value " + value);
            int bgId = getResources().getIdentifier("bg_" + value, "drawable", getPackageName());
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), bgId);
            backgroundBitmap = bitmapResizer.resize(backgroundBitmap, screenWidth, screenWidth);
            blendBgImageView.setImageBitmap(backgroundBitmap);
        }
    };

    @Override
    public void onDestroy() {
        // Recycles the bitmaps held by this activity and nulls the fields, so a later null check
        // sees them as freed.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (blendBitmap != null) {
            blendBitmap.recycle();
            blendBitmap = null;
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        try {
            //Delete the cache directory and everything inside of it.
            deleteRecursive(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Deletes depth first: every child must be removed before the directory itself. It stops at
     * the first failure and returns false. A null argument, or a path that is neither a file nor a
     * directory, also gives false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return false;

        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(fileOrDirectory, children[i])))
                    return false;
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the zoom by each gesture step and clamps it. For example, 0.6 times 1.5
            // gives 0.9, while 4.0 times 1.5 gives 6.0, which is held at 5.0.
            scale *= detector.getScaleFactor();
            scale = Math.max(0.5f, Math.min(scale, 5.0f));
            return true;
        }
    }

    public class RotateListener extends RotateGestureDetector.RotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracts the detector's delta, so the photo turns the opposite way to the delta's
            // sign.
            rotation -= detector.getRotationDelta();
            return true;
        }
    }

    public class MoveListener extends MoveGestureDetector.MoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds the finger movement in pixels to the placement point. For example, offsetX 10
            // with a delta of -25 gives -15, which is clamped to 0.
            PointF d = detector.focusDelta;
            offsetX += d.x;
            offsetY += d.y;
            // Keep the image centre inside the parent layout
            if (offsetX < 0)
                offsetX = 0.0f;
            if (offsetY < 0)
                offsetY = 0.0f;

            if (offsetX > parentLayout.getWidth())
                offsetX = parentLayout.getWidth();
            if (offsetY > parentLayout.getHeight())
                offsetY = parentLayout.getHeight();
            return true;
        }
    }

    public class AlphaListener extends TwoFingerGestureDetector.TwoFingerGestureListener {

        @Override
        public boolean onTwoFingerGesture(TwoFingerGestureDetector detector) {
            // Two-finger drags add to alpha, held within 0 to 255. onTouch later passes the value
            // to setAlpha.
            alpha += detector.getDelta();
            // For example, alpha 250 with a delta of 20 gives 270, which is clamped to 255.
            alpha = Math.max(0, Math.min(alpha, 255));
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // let scale detector take a look at it first
        scaleDetector.onTouchEvent(event);
        // pass it to rotateDector
        rotateDetector.onTouchEvent(event);
        // pass it to moveDetector
        moveDetector.onTouchEvent(event);
        // All four detectors see every event, so a single touch can update scale, rotation, offset
        // and alpha together before the matrix is rebuilt.
        twoFingerDetector.onTouchEvent(event);

        // Calculate middle
        float pivotX = (bitmapWidth * scale / 2);
        // The pivot uses the current scale, so rotation turns about the centre of the scaled
        // image, not the bitmap's origin.
        float pivotY = (bitmapHeight * scale / 2);
        // Reset Matrix
        imageMatrix.reset();
        // Setup scale
        imageMatrix.postScale(scale, scale);
        // Setup rotation
        imageMatrix.postRotate(rotation, pivotX, pivotY);
        // Setup translation
        imageMatrix.postTranslate(offsetX - pivotX, offsetY - pivotY);
        // Update matrix
        ImageView view = (ImageView) v;
        // Reset, scale, rotate about the scaled centre, then translate: this order makes the pivot
        // and the translation line up. Scaling after the rotation would move the centre away from
        // the offset point.
        view.setImageMatrix(imageMatrix);
        // Applies whichever alpha was written last, whether by the seek bar or by a two-finger
        // drag.
        view.setAlpha(alpha);

        // Returning true consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
