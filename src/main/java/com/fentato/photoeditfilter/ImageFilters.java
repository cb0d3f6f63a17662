/*
 * Runs a photo-editing screen. onCreate loads the image named by the "resultUri" intent extra into
 * originalBitmap, sizes it with BitmapResizer and shows it in previewImage. It also builds three
 * tappable thumbnail strips (overlays, NativeProcessor filters, and PresetPack effects, the last
 * built by ThumbnailBuildTask in the background) plus brightness, contrast and saturation sliders.
 * Four tabs toggle which strip or slider panel is visible. Every edit path starts again from a
 * copy of originalBitmap, so the preview shows a single edit rather than a stack of them. Save and
 * share capture the root layout as a bitmap, write it as a PNG through saveBitmap into
 * MediaStore's images, and pass the returned content URI to ShareScreen or a share chooser.
 */
package com.fentato.photoeditfilter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import presets.PresetPack;

import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.SaturationFilter;

import base.BaseActivity;

import filter.BitmapFilter;

import nativefilter.NativeProcessor;

import render.OverlayRenderer;

import util.BitmapResizer;

import thumbnail.FilterEffect;
import thumbnail.ThumbnailItem;
import thumbnail.ThumbnailManager;

import util.PathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also serves as the one listener for brightnessBar, contrastBar and saturationBar;
 * onProgressChanged tells them apart by view id, while fadeBar has its own anonymous listener.
 */
public class ImageFilters extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    public ImageView previewImage;
    /**
     * originalBitmap is the screen-sized source that every edit copies from, so nothing here
     * changes it in place. baseBitmap is a blank bitmap kept only for its resized dimensions.
     * overlayBitmap keeps the last chosen overlay so the fade bar can reapply it at a new alpha.
     */
    public Bitmap baseBitmap, originalBitmap, overlayBitmap;
    public List<ThumbnailItem> thumbnailItems;
    public TextView filtersTab, editTab, effectsTab, overlaysTab;
    public HorizontalScrollView overlayScroll, filtersScroll, effectsScroll;
    public LinearLayout seekbarLayout;
    public RelativeLayout adLayout ,rootLayout;
    /**
     * screenWidth and screenHeight are the display size that originalBitmap, baseBitmap and each
     * overlay are resized to; thumbWidth and thumbHeight are pixel sizes derived from density in
     * onCreate.
     */
    public int screenWidth, screenHeight, thumbWidth, thumbHeight;
    public float density;
    static{
        System.loadLibrary("NativeImageProcessor");
    }
    public BitmapResizer imageScaler = new BitmapResizer();
    /**
     * Reassigned for each thumbnail strip (29, then 20, then 18 slots), so these fields only
     * reference the most recently built strip; the earlier views stay in their layouts.
     */
    public ImageButton buttons[] = null;
    public TextView labels[] = null;
    /**
     * Filled in onCreate with 20 labels whose positions line up with the filterType cases of
     * applyFilter.
     */
    public List<String> filterNames = new ArrayList();
    public SeekBar brightnessBar, saturationBar, contrastBar, fadeBar;
    /**
     * Alpha used to draw the overlay, from 100 to 255; starts at 255 to match the fade bar's
     * initial full progress.
     */
    public int overlayAlpha;

    /**
     * Shared by FilterApplyTask and the save and share handlers, so a dismiss from one path can
     * close a dialog shown by another.
     */
    public ProgressDialog progressDialog;
    /**
     * Created during activity construction on the main thread, so its delayed runnables run on the
     * UI thread and may touch views.
     */
    public Handler handler = new Handler();

    /**
     * Writes bitmap as a PNG and returns the MediaStore content URI as a string. Both save and
     * share handlers call it and catch IOException and NullPointerException, treating either as a
     * failed save.
     */
    public static String saveBitmap(ImageFilters activity, Bitmap bitmap, String filename) throws IOException {
        Uri uri = null;
        // On API 29 and later, the MediaStore insert creates the entry and hands back a stream, so
        // no file path or storage permission is handled here.
        if (Build.VERSION.SDK_INT >= 29) {
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, filename + ".png");
            cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // Places the image in a PhotoVisual folder under the shared Pictures directory.
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "PhotoVisual" + File.separator);
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            // A null uri (insert refused) throws NullPointerException here before any write is
            // attempted.
            Objects.requireNonNull(uri);
            OutputStream out = contentResolver.openOutputStream(uri);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Objects.requireNonNull(out);
            out.close();
        } else {
            // Before API 29 the file is written directly under the public Pictures directory and
            // then registered with MediaStore.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File file = new File(PathUtil.join(path,"/PhotoVisual/"));
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(file,PathUtil.join(filename,".png"));
            // Deleting first means createNewFile always starts from an empty file; the millisecond
            // timestamp in the names passed by callers makes a clash rare anyway.
            if (file2.exists()) {
                file2.delete();
            }
            file2.createNewFile();
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The written file is entered in MediaStore, whose content URI, unlike a file URI,
                // can be shared.
                ContentValues fileValues = new ContentValues();
                fileValues.put(MediaStore.MediaColumns.DATA, file2.getAbsolutePath());
                fileValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With uri still null, this toString throws NullPointerException, which the callers catch
        // as an unsuccessful save.
        return uri.toString();
    }

    /**
     * Deletes a file, or a directory after everything inside it, depth first, and reports whether
     * the final delete succeeded.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            // Stops at the first child that cannot be deleted and returns false, leaving the
            // remaining siblings and the directory in place. For a directory holding a/b.txt,
            // b.txt goes first, then a, then the directory itself; an empty directory skips the
            // loop and is deleted directly.
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        // A null argument, or a path that is neither a directory nor a file (for example one that
        // does not exist), deletes nothing and returns false.
        return false;
    }

    /**
     * Each overlay thumbnail's tag (1 to 28) selects a full-size drawable named "overlay_" plus
     * that number, a different name from the "overlay" plus number drawables used for the
     * thumbnails themselves.
     */
    public View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int value = Integer.parseInt(String.valueOf(v.getTag()));
            System.out.println("#### value " + value);
            int id_icon = getResources().getIdentifier("overlay_" + value, "drawable", getPackageName());
            overlayBitmap = BitmapFactory.decodeResource(getResources(), id_icon);
            // Resized with the same call and target size as originalBitmap, because applyOverlay
            // draws it unscaled at the origin on top of that image.
            overlayBitmap = imageScaler.resize(overlayBitmap, screenWidth, screenHeight);
            applyOverlay(overlayBitmap, overlayAlpha);
        }
    };

    /**
     * Tags 0 to 19 come from the NativeProcessor strip; the filter is run through FilterApplyTask
     * so the work happens off the UI thread behind the progress dialog.
     */
    public View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int value = Integer.parseInt(String.valueOf(v.getTag()));
            System.out.println("#### value " + value);
            new FilterApplyTask().execute(value);
        }
    };


    /**
     * Tags 0 to 16 come from the PresetPack strip built in ThumbnailBuildTask.onPostExecute; each
     * case calls the preset at the same position in that task's list, so thumbnail i previews what
     * tapping it applies.
     */
    public View.OnClickListener effectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int value = Integer.parseInt(String.valueOf(v.getTag()));
            System.out.println("#### value " + value);
            // Works on a fresh mutable ARGB_8888 copy so originalBitmap stays untouched for the
            // next edit.
            Bitmap effectBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            switch (value) {
                case 0:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.bright(getApplicationContext()), previewImage);

                    return;
                case 1:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.dim(getApplicationContext()), previewImage);
                    return;

                case 2:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.vivid(getApplicationContext()), previewImage);
                    return;
                case 3:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.muted(getApplicationContext()), previewImage);
                    return;
                case 4:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.mono(getApplicationContext()), previewImage);
                    return;
                case 5:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.punch(getApplicationContext()), previewImage);
                    return;
                case 6:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.faded(getApplicationContext()), previewImage);
                    return;
                case 7:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.noir(getApplicationContext()), previewImage);
                    return;
                case 8:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.pastel(getApplicationContext()), previewImage);
                    return;
                case 9:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.bold(getApplicationContext()), previewImage);
                    return;
                case 10:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.matte(getApplicationContext()), previewImage);
                    return;
                case 11:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.crisp(getApplicationContext()), previewImage);
                    return;
                case 12:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.deep(getApplicationContext()), previewImage);
                    return;
                case 13:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.stark(getApplicationContext()), previewImage);
                    return;
                case 14:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.silver(getApplicationContext()), previewImage);
                    return;
                case 15:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.rich(getApplicationContext()), previewImage);
                    return;
                case 16:
                    OverlayRenderer.render(effectBitmap, true, PresetPack.pop(getApplicationContext()), previewImage);
                    return;
                // Any other tag leaves the preview unchanged.
                default:
                    return;
            }
        }
    };

    @Override
    public void onBackPressed () {
        // Gives the StartApp SDK its chance to act on the back press before the press is handed to
        // backPressedDispatcher.
        StartAppAd.onBackPressed(ImageFilters.this);
        backPressedDispatcher.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before showAd is called, since the ad call depends on it.
        StartAppSDK.init(this,"YOUR_STARTAPP_APP_ID",true);
        StartAppAd.showAd(this);
        // The feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the available screen matches the full display size read from
        // DisplayMetrics below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_filters);
        this.progressDialog = new ProgressDialog(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.density = metrics.density;
        this.filtersTab = (TextView) findViewById(R.id.filters);
        this.editTab = (TextView) findViewById(R.id.edit);
        this.effectsTab = (TextView) findViewById(R.id.effects);
        this.overlaysTab = (TextView) findViewById(R.id.overlays);
        this.saturationBar = (SeekBar) findViewById(R.id.saturation_seekbar);
        this.contrastBar = (SeekBar) findViewById(R.id.contrast_seekbar);
        this.brightnessBar = (SeekBar) findViewById(R.id.brightness_seekbar);
        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        this.adLayout = (RelativeLayout) findViewById(R.id.admob_nativead_layout);
        // A blank 600 by 900 bitmap is resized to the screen only so its resulting width and
        // height can size the root layout.
        this.baseBitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        this.baseBitmap = this.imageScaler.resize(this.baseBitmap, this.screenWidth, this.screenHeight);
        // The root layout's size fixes the size of the bitmap captured on save and share, because
        // both capture this layout's drawing cache.
        this.rootLayout.getLayoutParams().width = this.baseBitmap.getWidth();
        this.rootLayout.getLayoutParams().height = this.baseBitmap.getHeight();
        // Kept invisible here; the back button hides it again if it has become visible.
        this.adLayout.setVisibility(View.INVISIBLE);
        this.overlayScroll = (HorizontalScrollView) findViewById(R.id.overlay_image_scrollview);
        this.filtersScroll = (HorizontalScrollView) findViewById(R.id.filters_image_scrollview);
        this.effectsScroll = (HorizontalScrollView) findViewById(R.id.imageFilters_image_scrollview);
        this.previewImage = (ImageView) findViewById(R.id.overlay_imageView);
        this.fadeBar = (SeekBar) findViewById(R.id.fade_bar);
        this.seekbarLayout = findViewById(R.id.seekbar_layout);
        // The screen opens with the slider panel shown and all strips hidden, which matches the
        // edit tab being highlighted further down.
        this.seekbarLayout.setVisibility(View.VISIBLE);
        this.overlayScroll.setVisibility(View.INVISIBLE);
        this.filtersScroll.setVisibility(View.INVISIBLE);
        this.effectsScroll.setVisibility(View.INVISIBLE);
        // The image to edit arrives as a URI string in the "resultUri" extra; an open failure is
        // only logged, leaving inputStream null.
        String resultUri = getIntent().getStringExtra("resultUri");
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(Uri.parse(resultUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The stream is closed right after decoding, since the decoded bitmap no longer needs it.
        this.originalBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every later edit copies this screen-sized version, not the decoded full-size image.
        this.originalBitmap = this.imageScaler.resize(this.originalBitmap, this.screenWidth, this.screenHeight);
        this.previewImage.setImageBitmap(this.originalBitmap);
        // On a density of 2.0 this gives cells of 120 by 220 pixels; 220 is exactly the 180-pixel
        // image plus the 40-pixel label set below.
        this.thumbWidth = (int) (this.density * 60.0f);
        this.thumbHeight = (int) (110.0f * this.density);
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        // Each cell stacks a 90 dp image above a 20 dp label.
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Slot 0 is never filled because the loop starts at 1, giving 28 overlay cells tagged 1 to
        // 28.
        this.buttons = new ImageButton[29];
        this.labels = new TextView[29];
        for (int j = 1; j < 29; j++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight);
            layoutParams.setMargins(1, 1, 1, 1);
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setLayoutParams(layoutParams);
            // getIdentifier looks up the drawable by name at run time, so each name "overlay1" to
            // "overlay28" must exist in the drawable resources.
            int drawableId = getResources().getIdentifier("overlay" + j, "drawable", getPackageName());
            this.buttons[j] = new ImageButton(getApplicationContext());
            this.buttons[j].setBackgroundColor(Color.TRANSPARENT);
            this.buttons[j].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (this.density * 90.0f)));
            this.buttons[j].setImageResource(drawableId);
            this.buttons[j].setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.buttons[j].setId(j);
            // The tag, not the id, is what overlayClickListener parses to pick the overlay.
            this.buttons[j].setTag(j);
            this.buttons[j].setOnClickListener(this.overlayClickListener);
            this.labels[j] = new TextView(getApplicationContext());
            this.labels[j].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (this.density * 20.0f)));
            this.labels[j].setText("Overlay" + j);
            this.labels[j].setGravity(Gravity.CENTER);
            this.labels[j].setTextSize(12.0f);
            this.labels[j].setTextColor(Color.GRAY);
            layout.addView(this.buttons[j]);
            layout.addView(this.labels[j]);
            linearLayout.addView(layout);
        }
        this.overlayScroll.addView(linearLayout);
        // Position k in filterNames labels the thumbnail produced by applyFilter(k) in the next
        // loop, so these two lists must stay in the same order.
        for (int j = 0; j < 20; j++) {
            switch (j) {
                case 0:
                    this.filterNames.add("Original");
                    continue;
                case 1:
                    this.filterNames.add("Old");
                    continue;
                case 2:
                    this.filterNames.add("HDR");
                    continue;
                case 3:
                    this.filterNames.add("Tv");
                    continue;
                case 4:
                    this.filterNames.add("Soft Glow");
                    continue;
                case 5:
                    this.filterNames.add("Gray");
                    continue;
                case 6:
                    this.filterNames.add("Gotham");
                    continue;
                case 7:
                    this.filterNames.add("Motion Blur");
                    continue;
                case 8:
                    this.filterNames.add("Sketch");
                    continue;
                case 9:
                    this.filterNames.add("Blur");
                    continue;
                case 10:
                    this.filterNames.add("Light");
                    continue;
                case 11:
                    this.filterNames.add("Sharpen");
                    continue;
                case 12:
                    this.filterNames.add("Block");
                    continue;
                case 13:
                    this.filterNames.add("Invert");
                    continue;
                case 14:
                    this.filterNames.add("Pixelate");
                    continue;
                case 15:
                    this.filterNames.add("Neon");
                    continue;
                case 16:
                    this.filterNames.add("Oil");
                    continue;
                case 17:
                    this.filterNames.add("Relief");
                    continue;
                case 18:
                    this.filterNames.add("Avg Blur");
                    continue;
                case 19:
                    this.filterNames.add("Lomo");
                    continue;

            }
        }
        LinearLayout main = new LinearLayout(getApplicationContext());
        main.setOrientation(LinearLayout.HORIZONTAL);
        main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The overlay strip's arrays are dropped from these fields here; its views remain in
        // overlayScroll.
        this.buttons = new ImageButton[20];
        this.labels = new TextView[20];
        // One 180 by 270 copy of the image is made once and every filter thumbnail is computed
        // from it, keeping the 20 native calls small.
        Bitmap bitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
        Bitmap scaledThumbBitmap = Bitmap.createScaledBitmap(bitmap, 180, 270, false);
        for (int k = 0; k < 20; k++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.thumbWidth, this.thumbHeight);
            params.setMargins(1, 1, 1, 1);
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setLayoutParams(params);
            this.buttons[k] = new ImageButton(getApplicationContext());
            this.buttons[k].setBackgroundColor(Color.TRANSPARENT);
            this.buttons[k].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (this.density * 90.0f)));
            // Position 0 falls to applyFilter's default and shows the scaled image unchanged,
            // matching its "Original" label.
            this.buttons[k].setImageBitmap(applyFilter(scaledThumbBitmap, k));
            this.buttons[k].setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.buttons[k].setId(k);
            this.buttons[k].setTag(k);
            this.buttons[k].setOnClickListener(this.filterClickListener);
            this.labels[k] = new TextView(getApplicationContext());
            this.labels[k].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (this.density * 20.0f)));
            this.labels[k].setText("" + this.filterNames.get(k));
            this.labels[k].setGravity(Gravity.CENTER);
            this.labels[k].setTextSize(12.0f);
            this.labels[k].setTextColor(Color.GRAY);
            layout.addView(this.buttons[k]);
            layout.addView(this.labels[k]);
            main.addView(layout);
        }
        this.effectsScroll.addView(main);
        // The fade bar's range and starting value are set before its listener is attached, so this
        // setup does not trigger an overlay redraw.
        this.overlayAlpha = 255;
        this.fadeBar.setMax(155);
        this.fadeBar.setProgress(155);
        this.fadeBar.setVisibility(View.INVISIBLE);
        this.fadeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0 to 155 onto alpha 100 to 255; for example, progress 55 gives
                // alpha 155, about 61 percent opacity.
                ImageFilters.this.overlayAlpha = progress + 100;
                // Before any overlay has been picked, moving the fade bar does nothing.
                if (ImageFilters.this.overlayBitmap != null) {
                    ImageFilters.this.applyOverlay(ImageFilters.this.overlayBitmap, ImageFilters.this.overlayAlpha);
                }
            }
        });
        // Clears all tab colors, then marks the edit tab, since the slider panel is what starts
        // out visible.
        resetTabColors();
        this.editTab.setTextColor(getResources().getColor(R.color.light_blue));
        // The filters tab toggles filtersScroll, which holds the PresetPack thumbnails built by
        // ThumbnailBuildTask. A second tap on the same tab hides the strip and leaves no tab
        // highlighted.
        this.filtersTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the sliders fires onProgressChanged for any slider that was moved,
                // which redraws the preview from originalBitmap.
                ImageFilters.this.resetSeekBars();
                ImageFilters.this.fadeBar.setVisibility(View.INVISIBLE);
                ImageFilters.this.seekbarLayout.setVisibility(View.INVISIBLE);
                ImageFilters.this.overlayScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.effectsScroll.setVisibility(View.INVISIBLE);
                if (ImageFilters.this.filtersScroll.getVisibility() == View.INVISIBLE) {
                    ImageFilters.this.filtersScroll.setVisibility(View.VISIBLE);
                    ImageFilters.this.resetTabColors();
                    ImageFilters.this.filtersTab.setTextColor(ImageFilters.this.getResources().getColor(R.color.light_blue));
                    return;
                }
                ImageFilters.this.filtersScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.resetTabColors();
            }
        });
        // Unlike the other tabs, the edit tab keeps the current slider values.
        this.editTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFilters.this.fadeBar.setVisibility(View.INVISIBLE);
                ImageFilters.this.filtersScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.overlayScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.effectsScroll.setVisibility(View.INVISIBLE);
                if (ImageFilters.this.seekbarLayout.getVisibility() == View.INVISIBLE) {
                    ImageFilters.this.seekbarLayout.setVisibility(View.VISIBLE);
                    ImageFilters.this.resetTabColors();
                    ImageFilters.this.editTab.setTextColor(ImageFilters.this.getResources().getColor(R.color.light_blue));
                    return;
                }
                ImageFilters.this.seekbarLayout.setVisibility(View.INVISIBLE);
                ImageFilters.this.resetTabColors();
            }
        });
        // The effects tab toggles effectsScroll, which holds the NativeProcessor thumbnails built
        // in onCreate.
        this.effectsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFilters.this.resetSeekBars();
                ImageFilters.this.fadeBar.setVisibility(View.INVISIBLE);
                ImageFilters.this.filtersScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.overlayScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.seekbarLayout.setVisibility(View.INVISIBLE);
                if (ImageFilters.this.effectsScroll.getVisibility() == View.INVISIBLE) {
                    ImageFilters.this.effectsScroll.setVisibility(View.VISIBLE);
                    ImageFilters.this.resetTabColors();
                    ImageFilters.this.effectsTab.setTextColor(ImageFilters.this.getResources().getColor(R.color.light_blue));
                    return;
                }
                ImageFilters.this.effectsScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.resetTabColors();
            }
        });
        // The overlay strip and the fade bar are shown and hidden together, because the fade bar
        // only acts on a chosen overlay.
        this.overlaysTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageFilters.this.resetSeekBars();
                ImageFilters.this.seekbarLayout.setVisibility(View.INVISIBLE);
                ImageFilters.this.filtersScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.effectsScroll.setVisibility(View.INVISIBLE);
                if (ImageFilters.this.overlayScroll.getVisibility() == View.INVISIBLE) {
                    ImageFilters.this.overlayScroll.setVisibility(View.VISIBLE);
                    ImageFilters.this.fadeBar.setVisibility(View.VISIBLE);
                    ImageFilters.this.resetTabColors();
                    ImageFilters.this.overlaysTab.setTextColor(ImageFilters.this.getResources().getColor(R.color.light_blue));
                    return;
                }
                ImageFilters.this.overlayScroll.setVisibility(View.INVISIBLE);
                ImageFilters.this.fadeBar.setVisibility(View.INVISIBLE);
                ImageFilters.this.resetTabColors();
            }
        });
        // Thumbnails for the filters strip come from a separate 180 by 270 scale of
        // originalBitmap.
        this.thumbnailItems = new ArrayList();
        Bitmap thumbnail = Bitmap.createScaledBitmap(this.originalBitmap, 180, 270, false);
        if (thumbnail != null) {
            // The static ThumbnailManager lists are replaced before the task starts, so a new
            // instance of this screen fills empty lists instead of appending after earlier items.
            ThumbnailManager.allItems = new ArrayList<>();
            ThumbnailManager.items = new ArrayList<>();
            this.thumbnailItems.clear();
            // Build the filter thumbnails in the background.
            new ThumbnailBuildTask().execute(thumbnail);
        }
        // Ranges and defaults are set before the listeners are attached, so startup does not
        // render the preview. Each default maps to a neutral value: brightness 100 gives offset 0,
        // contrast 0 gives 1.0 and saturation 10 gives 1.0.
        this.brightnessBar.setMax(200);
        this.brightnessBar.setProgress(100);
        this.contrastBar.setMax(20);
        this.contrastBar.setProgress(0);
        this.saturationBar.setMax(30);
        this.saturationBar.setProgress(10);
        this.brightnessBar.setOnSeekBarChangeListener(this);
        this.contrastBar.setOnSeekBarChangeListener(this);
        this.saturationBar.setOnSeekBarChangeListener(this);
        // Tints the track and thumb of all four sliders with the same color.
        this.brightnessBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.brightnessBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.contrastBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.contrastBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.saturationBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.saturationBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.fadeBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        this.fadeBar.getThumb().setColorFilter(getResources().getColor(R.color.seekbar_color), PorterDuff.Mode.SRC_IN);
        // Each press closes one open panel, checked in the order overlay strip (with its fade
        // bar), sliders, effects, filters, then the ad layout; only when all are hidden does it
        // pass the press on.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImageFilters.this.overlayScroll.getVisibility() == View.VISIBLE) {
                    ImageFilters.this.overlayScroll.setVisibility(View.INVISIBLE);
                    ImageFilters.this.fadeBar.setVisibility(View.INVISIBLE);
                } else if (ImageFilters.this.seekbarLayout.getVisibility() == View.VISIBLE) {
                    ImageFilters.this.seekbarLayout.setVisibility(View.INVISIBLE);
                } else if (ImageFilters.this.effectsScroll.getVisibility() == View.VISIBLE) {
                    ImageFilters.this.effectsScroll.setVisibility(View.INVISIBLE);
                } else if (ImageFilters.this.filtersScroll.getVisibility() == View.VISIBLE) {
                    ImageFilters.this.filtersScroll.setVisibility(View.INVISIBLE);
                } else if (ImageFilters.this.adLayout.getVisibility() == View.VISIBLE) {
                    ImageFilters.this.adLayout.setVisibility(View.INVISIBLE);
                } else {
                    ImageFilters.this.backPressedDispatcher.onBackPressed();
                }
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save buttons
                ImageButton imageButton = findViewById(R.id.save);
                // The button is highlighted at once and turned back to gray by the 500 ms runnable
                // below.
                imageButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                //add delay to show color light
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                },500);

                // The capture runs after 150 ms, while the dialog is still up; the dialog lives in
                // its own window, so it does not appear in the root layout's drawing cache.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout relativeLayout = findViewById(R.id.root_layout);
                        relativeLayout.setDrawingCacheEnabled(true);
                        relativeLayout.buildDrawingCache(true);
                        // createBitmap copies the cache, which is needed because disabling the
                        // cache on the next line releases it.
                        Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
                        relativeLayout.setDrawingCacheEnabled(false);
                        // Draws the layout again onto the copy to refresh its contents.
                        relativeLayout.draw(new Canvas(bitmap));

                        String imageSavedUri = null;
                        try {
                            imageSavedUri = saveBitmap(ImageFilters.this, bitmap, "photo_visual" + System.currentTimeMillis());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }

                        System.out.println("###### path " + imageSavedUri);
                        // isEmpty is true for null, which covers both a caught exception and a
                        // failed insert.
                        if (!TextUtils.isEmpty(imageSavedUri)) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Image saved to gallery!", Snackbar.LENGTH_LONG);
                            Intent intent = new Intent(ImageFilters.this, ShareScreen.class);
                            // REORDER_TO_FRONT reuses an existing ShareScreen instead of stacking
                            // a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("shareImage", imageSavedUri);
                            ImageFilters.this.startActivity(intent);
                            snackbar.show();
                            return;
                        }
                        Snackbar.make(findViewById(android.R.id.content), "Unable to save image!", Snackbar.LENGTH_LONG).show();
                    }
                },150);
            }
        });
        // Same capture and save as the save button, but done right away in the click handler
        // rather than after a delay.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Share button
                ImageButton imageButton = findViewById(R.id.share);
                // The button is highlighted at once and turned back to gray by the 500 ms runnable
                // below.
                imageButton.setColorFilter(getResources().getColor(R.color.light_blue));
                progressDialog.setMessage("Please wait image is saving...");
                progressDialog.setTitle("ProgressDialog");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                progressDialog.setCancelable(false);
                //add delay to show color light
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageButton.setColorFilter(getResources().getColor(R.color.gray));
                        progressDialog.dismiss();
                    }
                },500);

                RelativeLayout relativeLayout = findViewById(R.id.root_layout);
                relativeLayout.setDrawingCacheEnabled(true);
                relativeLayout.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(relativeLayout.getDrawingCache());
                relativeLayout.setDrawingCacheEnabled(false);
                relativeLayout.draw(new Canvas(bitmap));
                String imageSavedUri = null;
                try {
                    imageSavedUri = saveBitmap(ImageFilters.this, bitmap, "photo_visual" + System.currentTimeMillis());

                } catch (IOException | NullPointerException e) {
                    e.printStackTrace();
                }
                System.out.println("###### path " + imageSavedUri);
                if (!TextUtils.isEmpty(imageSavedUri)) {
                    // The share intent is only built when saveBitmap produced a URI; on failure
                    // nothing is shown to the user.
                    Activity activity = ImageFilters.this;
                    Uri photoFile = Uri.parse(imageSavedUri);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, photoFile);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Photo Edit Filter App");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Created by Photo Edit Filter App");
                    // Putting EXTRA_TEXT a second time replaces the first value, so receivers get
                    // only this install message.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Use this link to install 'Photo Visual' App http://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName());
                    // The two flags grant the receiving app read and write access to the shared
                    // URI. setFlags replaces any flags set before it.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Wraps the intent in a chooser so the user always picks the target app.
                    activity.startActivity(Intent.createChooser(shareIntent, "Photo Edit Filter App"));
                }
            }
        });
    }

    /**
     * Sets every tab label to gray; callers then color the one active tab.
     */
    public void resetTabColors() {
        this.editTab.setTextColor(getResources().getColor(R.color.gray));
        this.filtersTab.setTextColor(getResources().getColor(R.color.gray));
        this.effectsTab.setTextColor(getResources().getColor(R.color.gray));
        this.overlaysTab.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * setProgress fires onProgressChanged only when the value actually changes, so this redraws
     * the preview only for sliders that were moved.
     */
    public void resetSeekBars() {
        this.brightnessBar.setProgress(100);
        this.contrastBar.setProgress(0);
        this.saturationBar.setProgress(10);
    }

    /**
     * Composites overlay onto a copy of originalBitmap and shows the result, leaving
     * originalBitmap unchanged.
     */
    public void applyOverlay(Bitmap overlay, int alpha) {
        Bitmap mutableBitmap = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
        // A new bitmap with the source's size and config receives both layers, so the overlay is
        // clipped to the image bounds.
        Bitmap finalBitmap = Bitmap.createBitmap(mutableBitmap.getWidth(), mutableBitmap.getHeight(), mutableBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // The alpha and the OVERLAY blend mode apply only to the overlay layer; the base image is
        // drawn with no paint.
        paint.setAlpha(alpha);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(mutableBitmap, new Matrix(), null);
        // The overlay is drawn unscaled at the top-left corner, relying on it having been resized
        // to the same target as originalBitmap.
        canvas.drawBitmap(overlay, 0.0f, 0.0f, paint);
        this.previewImage.setImageBitmap(finalBitmap);
    }

    /**
     * Maps the strip position (0 to 19) to a NativeProcessor.process call with fixed arguments;
     * some cases derive their arguments from the bitmap's size.
     */
    public final Bitmap applyFilter(Bitmap source, int filterType) {
        switch (filterType) {
            case 1:
                return NativeProcessor.process(source, 10);
            case 2:
                return NativeProcessor.process(source, 14);
            case 3:
                return NativeProcessor.process(source, 7);
            case 4:
                return NativeProcessor.process(source, 16, 0.6);
            case 5:
                return NativeProcessor.process(source, 1);
            case 6:
                return NativeProcessor.process(source, 19);
            case 7:
                return NativeProcessor.process(source, 18, 5, 1);
            case 8:
                return NativeProcessor.process(source, 17);
            case 9:
                return NativeProcessor.process(source, 15, 1.2);
            case 10:
                // Uses the image center and the shorter half-side; for a 180 by 270 thumbnail that
                // is (90, 135) with 90.
                return NativeProcessor.process(source, 12, source.getWidth() / 2, source.getHeight() / 2, Math.min(source.getWidth() / 2, source.getHeight() / 2));
            case 11:
                return NativeProcessor.process(source, 11);
            case 12:
                return NativeProcessor.process(source, 9);
            case 13:
                return NativeProcessor.process(source, 8);
            case 14:
                return NativeProcessor.process(source, 6, 9);
            case 15:
                return NativeProcessor.process(source, 5, 200, 50, 100);
            case 16:
                return NativeProcessor.process(source, 4, 10);
            case 17:
                return NativeProcessor.process(source, 2);
            case 18:
                return NativeProcessor.process(source, 3, 9);
            case 19:
                // Integer math before the double cast: for width 180, 180 / 2 = 90, times 95 =
                // 8550, divided by 100 = 85, passed as 85.0.
                return NativeProcessor.process(source, 13, (double) (source.getWidth() / 2 * 95 / 100));
            default:
                // Position 0 and any unknown value return the input bitmap itself, not a copy.
                return source;
        }
    }

    /**
     * Recycles the held bitmaps and nulls the fields before the superclass teardown, then deletes
     * the app cache directory and everything in it.
     */
    @Override
    public void onDestroy() {
        if (this.baseBitmap != null) {
            this.baseBitmap.recycle();
            this.baseBitmap = null;
        }
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
            this.originalBitmap = null;
        }
        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
            this.overlayBitmap = null;
        }
        try {
            // A failure while deleting is only logged, so teardown always reaches super.onDestroy.
            deleteRecursive(getCacheDir());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each slider rebuilds the preview from a fresh copy of originalBitmap, so only the latest
     * slider's setting shows, not a combination of all three.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.brightness_seekbar) {
            List<BitmapFilter> filters = new ArrayList<>();
            // Progress 0 to 200 becomes an offset of -100 to 100; for example, progress 150 gives
            // 50.
            filters.add(new BrightnessFilter(progress - 100));
            Bitmap mutableBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (mutableBitmap != null) {
                for (BitmapFilter filter : filters) {
                    try {
                        mutableBitmap = filter.apply(mutableBitmap);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError the filter is retried once after a
                        // garbage-collection request. If the retry also fails, the assignment
                        // never happens and the unfiltered copy is shown.
                        System.gc();
                        try {
                            mutableBitmap = filter.apply(mutableBitmap);
                        } catch (OutOfMemoryError e2) {
                        }
                    }
                }
            }
            this.previewImage.setImageBitmap(mutableBitmap);
        }
        if (seekBar.getId() == R.id.contrast_seekbar) {
            List<BitmapFilter> filters = new ArrayList<>();
            // Progress 0 to 20 gives 1.0 to 3.0; for example, progress 5 gives (5 + 10) * 0.1 =
            // 1.5.
            filters.add(new ContrastFilter((progress + 10) * 0.1f));
            Bitmap mutableBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (mutableBitmap != null) {
                for (BitmapFilter filter : filters) {
                    try {
                        mutableBitmap = filter.apply(mutableBitmap);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        try {
                            mutableBitmap = filter.apply(mutableBitmap);
                        } catch (OutOfMemoryError e2) {
                        }
                    }
                }
            }
            this.previewImage.setImageBitmap(mutableBitmap);
        }
        if (seekBar.getId() == R.id.saturation_seekbar) {
            List<BitmapFilter> filters = new ArrayList<>();
            // Progress 0 to 30 gives 0.0 to 3.0; the default 10 gives 1.0.
            filters.add(new SaturationFilter(progress * 0.1f));
            Bitmap mutableBitmap = this.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (mutableBitmap != null) {
                for (BitmapFilter filter : filters) {
                    try {
                        mutableBitmap = filter.apply(mutableBitmap);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        try {
                            mutableBitmap = filter.apply(mutableBitmap);
                        } catch (OutOfMemoryError e2) {
                        }
                    }
                }
            }
            this.previewImage.setImageBitmap(mutableBitmap);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Shows the progress dialog, runs applyFilter on a copy of originalBitmap on a background
     * thread, then puts the result in the preview and closes the dialog on the UI thread.
     */
    public class FilterApplyTask  extends AsyncTask<Integer, Void, Bitmap> {
        private FilterApplyTask() {
        }

        @Override
        public Bitmap doInBackground(Integer... value) {
            // value[0] is the tapped thumbnail's tag; the copy keeps originalBitmap unchanged even
            // when a filter works in place.
            return applyFilter(ImageFilters.this.originalBitmap.copy(originalBitmap.getConfig(), true), value[0]);
        }

        @Override
        public void onPostExecute(Bitmap filteredImage) {
            previewImage.setImageBitmap(filteredImage);
            // Dismisses only when the dialog exists and is showing, since the save handler's
            // delayed runnable may already have closed the shared dialog.
            if (!(progressDialog == null || !progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            super.onPostExecute(filteredImage);
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the
            // filtering starts.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Effect applying...");
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Builds one filtered 180 by 270 thumbnail per PresetPack effect in the background, then fills
     * filtersScroll with them on the UI thread.
     */
    public class ThumbnailBuildTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        public Void doInBackground(Bitmap... params) {
            List<FilterEffect> filterEffects = new ArrayList<>();
            // params[0] is the 180 by 270 thumbnail passed in from onCreate.
            Bitmap temp = params[0];
            getString(R.string.filter_normal);
            Context context = getApplicationContext();

            // These 17 positions must match the case numbers in effectClickListener, because a
            // button's tag is its position here.
            filterEffects.add(0, PresetPack.bright(context));
            filterEffects.add(1, PresetPack.dim(context));
            filterEffects.add(2, PresetPack.vivid(context));
            filterEffects.add(3, PresetPack.muted(context));
            filterEffects.add(4, PresetPack.mono(context));
            filterEffects.add(5, PresetPack.punch(context));
            filterEffects.add(6, PresetPack.faded(context));
            filterEffects.add(7, PresetPack.noir(context));
            filterEffects.add(8, PresetPack.pastel(context));
            filterEffects.add(9, PresetPack.bold(context));
            filterEffects.add(10, PresetPack.matte(context));
            filterEffects.add(11, PresetPack.crisp(context));
            filterEffects.add(12, PresetPack.deep(context));
            filterEffects.add(13, PresetPack.stark(context));
            filterEffects.add(14, PresetPack.silver(context));
            filterEffects.add(15, PresetPack.rich(context));
            filterEffects.add(16, PresetPack.pop(context));

            int count = 0;

            // Every item starts out sharing the same source bitmap and gets its own filtered image
            // in the next loop.
            for (FilterEffect effect : filterEffects) {
                ThumbnailItem item = new ThumbnailItem();

                item.image = temp;
                item.filter = effect;
                item.name = effect.name;

                ThumbnailManager.allItems.add(item);

                System.out.println("#### filterThumbs " + ThumbnailManager.allItems.size());
                System.out.println("## filter name " + item.name);
                System.out.println("## filter image " + item.image);

                count++ ;
                System.out.println("## filter count " + count +" ThumbnailsManager ");

            }

            int count_new = 0;
            for (ThumbnailItem thumbnailItem : ThumbnailManager.allItems) {
                context.getResources().getDimension(R.dimen.thumbnail_size);
                // Scales to the same 180 by 270 size and applies the item's preset, storing the
                // result back on the item.
                thumbnailItem.image = Bitmap.createScaledBitmap(thumbnailItem.image, 180, 270, false);
                thumbnailItem.image = thumbnailItem.filter.apply(thumbnailItem.image);
                ThumbnailManager.items.add(thumbnailItem);
                count_new++;

                System.out.println("#### count_new " + count_new);

            }
            // Written on the background thread; AsyncTask makes the list visible to onPostExecute,
            // which runs after this method returns.
            thumbnailItems.addAll(ThumbnailManager.items);

            System.out.println("## thumbnailItemList " + thumbnailItems.size());


            return null;
        }


        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            LinearLayout main = new LinearLayout(getApplicationContext());

            // Set orientation for this main layout.
            main.setOrientation(LinearLayout.HORIZONTAL);

            // Set LayoutParams for this main layout.
            main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Arrays have 18 slots but only positions 0 to 16 are filled, one per preset.
            buttons = new ImageButton[18];
            labels = new TextView[18];
            for (int i = 0; i < 17 ; i++) {
                System.out.println("#### thumbnailItemList " + thumbnailItems);
                // Relies on doInBackground having added exactly the 17 presets, so indices 0 to 16
                // always exist here.
                ThumbnailItem tI = thumbnailItems.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
                params.setMargins(1, 1, 1, 1);
                LinearLayout layout = new LinearLayout(getApplicationContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);
                buttons[i] = new ImageButton(getApplicationContext());
                buttons[i].setBackgroundColor(Color.TRANSPARENT);
                buttons[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (90 * density)));

                buttons[i].setImageBitmap(tI.image);
                buttons[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                buttons[i].setId(i);
                buttons[i].setTag(i);
                // Tapping applies the preset at this position to a fresh copy of originalBitmap
                // through effectClickListener.
                buttons[i].setOnClickListener(effectClickListener);

                labels[i] = new TextView(getApplicationContext());
                labels[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * density))
                );
                labels[i].setText(tI.name);
                labels[i].setGravity(Gravity.CENTER);
                labels[i].setTextSize(12);
                labels[i].setTextColor(Color.GRAY);
                layout.addView(buttons[i]);
                layout.addView(labels[i]);
                main.addView(layout);
            }
            // Fills the strip behind the filters tab; until this runs, that tab shows an empty
            // scroll view.
            filtersScroll.addView(main);
        }


    }
}
