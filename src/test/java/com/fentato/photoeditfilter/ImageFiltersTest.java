/*
 * Drives the photo editing screen and its filters under Robolectric and checks the pixels that
 * come out. Screen tests write a toned four-colour PNG to the app's files and start ImageFilters
 * with its URI in the "resultUri" extra. They press thumbnails, bars and tabs, then read the
 * bitmap held by the overlay ImageView at fixed points. Other tests call applyFilter,
 * NativeProcessor, the adjust filters and every PresetPack method directly on small bitmaps.
 * Background work runs inline, so a test only has to idle the main looper before it reads a result
 * that is posted.
 */
package com.fentato.photoeditfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import presets.PresetPack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import adjust.BrightnessFilter;
import adjust.ContrastFilter;
import adjust.SaturationFilter;
import nativefilter.NativeProcessor;
import thumbnail.FilterEffect;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    /**
     * The Robolectric application, used for the files directory of the test PNG and as the
     * argument of each preset method.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Installed before every test, so no test has to wait on another thread; only the main-looper
     * step is left for idle().
     */
    @Before
    public void tasksRunInPlace() {
        // doInBackground runs at execute(); onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The quarters half-faded to grey: mid-tones, no channel at 0 or 255. */
    private static Bitmap toned(int w, int h) {
        Bitmap bitmap = TestSupport.quarters(w, h);
        // The half-transparent grey is blended over each pixel, pulling every channel about
        // halfway to 128: red 255 becomes about 191 and green 0 about 64. The top-left quarter is
        // then roughly (191, 64, 64), so no filter result is hidden by clipping at 0 or 255.
        new Canvas(bitmap).drawColor(0x80808080);
        return bitmap;
    }

    /** ImageFilters opened on toned(64, 94), which fits the 320x470 screen exactly. */
    private ImageFilters open() throws Exception {
        // Fixed name, so each call overwrites the same file in the app's files directory.
        File file = new File(context.getFilesDir(), "toned.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            toned(64, 94).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, ImageFilters.class).putExtra("resultUri", Uri.fromFile(file).toString());
        // setup() takes the activity through create, start and resume before idle() runs what
        // those steps posted to the main looper.
        ImageFilters screen = Robolectric.buildActivity(ImageFilters.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap shown(ImageFilters screen) {
        // The casts assume the view holds a BitmapDrawable; any other drawable ends the test with
        // a ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.overlay_imageView)).getDrawable()).getBitmap();
    }

    /** Cell i (image above label) of a thumbnail row. */
    private static ViewGroup cell(ImageFilters screen, int rowId, int i) {
        // The row is found by id, its first child holds the cells in display order, and in a cell
        // child 0 is the image and child 1 the label.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(rowId)).getChildAt(0)).getChildAt(i);
    }

    private static int[] rgb(int c) {
        return new int[]{Color.red(c), Color.green(c), Color.blue(c)};
    }

    @Test
    public void aStyleThumbnailTapShowsTheFilteredPhoto() throws Exception {
        ImageFilters screen = open();
        // The source is scaled by exactly 5 (64 to 320, 94 to 470), so point (80, 100) is source
        // pixel (16, 20), inside the red top-left quarter.
        int before = shown(screen).getPixel(80, 100);
        // Index 13 of the style row is expected to be Invert; the label check makes a reordering
        // fail here rather than at the pixel check.
        ViewGroup invert = cell(screen, R.id.imageFilters_image_scrollview, 13);
        assertEquals("Invert", ((TextView) invert.getChildAt(1)).getText().toString());
        invert.getChildAt(0).performClick();
        // Lets the result posted to the main looper reach the view before it is read.
        idle();
        Bitmap after = shown(screen);
        // The width staying 320 keeps (80, 100) on the same point of the photo as before.
        assertEquals(320, after.getWidth());
        assertEquals(Color.rgb(255 - Color.red(before), 255 - Color.green(before), 255 - Color.blue(before)),
                after.getPixel(80, 100));
    }

    @Test
    public void thePresetsAppearNamedAndEachTapShowsItsPreset() throws Exception {
        ImageFilters screen = open();
        Bitmap original = shown(screen);
        String[] names = ("Bright Dim Vivid Muted Mono Punch Faded Noir Pastel Bold Matte Crisp Deep Stark"
                + " Silver Rich Pop").split(" ");
        // The row must hold exactly 17 cells, one per name above.
        assertEquals(17, ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.filters_image_scrollview)).getChildAt(0)).getChildCount());
        for (int i = 0; i < 17; i++) {
            ViewGroup cell = cell(screen, R.id.filters_image_scrollview, i);
            assertEquals(names[i], ((TextView) cell.getChildAt(1)).getText().toString());
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell.getChildAt(0)).getDrawable()).getBitmap();
            cell.getChildAt(0).performClick();
            // Read without idling, so each preset tap must update the photo before performClick
            // returns.
            Bitmap after = shown(screen);
            // Compared with the original, not with the previous preset, so every preset on its own
            // must change the photo.
            assertFalse(names[i], after.sameAs(original));
            // the photo shows what the thumbnail shows, in every quarter
            assertEquals(names[i], thumbnail.getPixel(45, 67), after.getPixel(80, 117));
            // Exact equality works because the quarters are flat colours, so an inner point keeps
            // its colour at either scale; (240, 352) lies in the photo's white bottom-right
            // quarter.
            assertEquals(names[i], thumbnail.getPixel(135, 202), after.getPixel(240, 352));
        }
    }

    @Test
    public void eachAdjustBarRedrawsTheOriginalAsMapped() throws Exception {
        ImageFilters screen = open();
        int[] o = rgb(shown(screen).getPixel(80, 100)); // about (191, 64, 64)
        ((SeekBar) screen.findViewById(R.id.brightness_seekbar)).setProgress(150); // +50
        // Progress 150 adds 50 to each channel: about (191, 64, 64) becomes (241, 114, 114); the
        // min only matters for a red above 205.
        assertArrayEquals(new int[]{Math.min(255, o[0] + 50), o[1] + 50, o[2] + 50}, rgb(shown(screen).getPixel(80, 100)));
        ((SeekBar) screen.findViewById(R.id.contrast_seekbar)).setProgress(5); // x1.5, brightness dropped
        int[] contrast = new int[3];
        for (int k = 0; k < 3; k++) {
            // (191 - 128) * 1.5 = 94.5 rounds to 95, giving 223, and (64 - 128) * 1.5 = -96 gives
            // 32, so about (223, 32, 32); the base is o, not the brightened pixel, because each
            // bar redraws from the original.
            contrast[k] = Math.round((o[k] - 128) * 1.5f) + 128;
        }
        assertArrayEquals(contrast, rgb(shown(screen).getPixel(80, 100)));
        ((SeekBar) screen.findViewById(R.id.saturation_seekbar)).setProgress(0); // grey
        // Luma weights on about (191, 64, 64): 57.1 + 37.6 + 7.3 = 102.0, so every channel becomes
        // about 102; the contrast is dropped here just as the brightness was before.
        int grey = Math.round(0.299f * o[0] + 0.587f * o[1] + 0.114f * o[2]);
        assertArrayEquals(new int[]{grey, grey, grey}, rgb(shown(screen).getPixel(80, 100)));
    }

    @Test
    public void anOverlayTapChangesThePhotoAndTheFadeBarLowersIt() throws Exception {
        ImageFilters screen = open();
        int[] o = rgb(shown(screen).getPixel(80, 100));
        // Index 0 is the first overlay; its result is read without idling, so the tap must redraw
        // at once.
        cell(screen, R.id.overlay_image_scrollview, 0).getChildAt(0).performClick(); // overlay 1
        int full = distance(o, rgb(shown(screen).getPixel(80, 100)));
        ((SeekBar) screen.findViewById(R.id.fade_bar)).setProgress(0); // alpha 100 of 255
        int faded = distance(o, rgb(shown(screen).getPixel(80, 100)));
        // Strictly between: some overlay must remain at the lower alpha, yet less of it than at
        // full strength.
        assertTrue(full + " then " + faded, 0 < faded && faded < full);
        assertEquals(320, shown(screen).getWidth());
    }

    private static int distance(int[] a, int[] b) {
        return Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2]);
    }

    @Test
    public void tabsToggleTheirPanelsAndBackClosesThemThenLeaves() throws Exception {
        ImageFilters screen = open();
        View edit = screen.findViewById(R.id.seekbar_layout), effects = screen.findViewById(R.id.imageFilters_image_scrollview);
        View overlays = screen.findViewById(R.id.overlay_image_scrollview), fade = screen.findViewById(R.id.fade_bar);
        View back = screen.findViewById(R.id.back);
        screen.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(View.INVISIBLE, edit.getVisibility());
        screen.findViewById(R.id.effects).performClick();
        assertEquals(View.INVISIBLE, effects.getVisibility());
        screen.findViewById(R.id.overlays).performClick();
        assertEquals(View.VISIBLE, fade.getVisibility());
        back.performClick();
        assertEquals(View.INVISIBLE, overlays.getVisibility());
        assertEquals(View.INVISIBLE, fade.getVisibility());
        screen.findViewById(R.id.filters).performClick();
        // With the filter row open, back only closes that row and keeps the screen.
        back.performClick();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.filters_image_scrollview).getVisibility());
        assertFalse(screen.isFinishing());
        // No panel is open now, so back finishes the activity.
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void everyStyleMakesANewChangedBitmapOfTheSourceSize() {
        // Built but never set up, so no layout or picture is loaded; applyFilter is called as a
        // plain method.
        ImageFilters screen = Robolectric.buildActivity(ImageFilters.class).get();
        Bitmap source = toned(40, 60);
        source.setPixel(5, 5, Color.BLACK); // a speck: oil paint keeps straight edges, not this
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, false);
        for (int k = 1; k < 20; k++) { // styles 1 to 19 with the app's options
            Bitmap result = screen.applyFilter(source, k);
            assertNotSame("" + k, source, result);
            assertEquals("" + k, 40, result.getWidth());
            assertEquals("" + k, 60, result.getHeight());
            // The untouched copy proves the style left its input unchanged.
            assertTrue("" + k, source.sameAs(copy));
            assertFalse("" + k, result.sameAs(source));
        }
        // Style 0 and native style 20 return the source object itself, not a copy.
        assertSame(source, screen.applyFilter(source, 0));
        assertSame(source, NativeProcessor.process(source, 20));
    }

    @Test
    public void grayInvertBlockAndSepiaGiveExactValues() {
        Bitmap source = Bitmap.createBitmap(new int[]{Color.rgb(200, 100, 50), Color.rgb(220, 200, 90)}, 2, 1,
                Bitmap.Config.ARGB_8888);
        // Grey: 0.299*200 + 0.587*100 + 0.114*50 = 124.2 gives 124. Invert is 255 minus each
        // channel. Style 9 gives black for the darker pixel and white for the lighter. Sepia
        // matches the common weights, truncated and capped: red 0.393*200 + 0.769*100 + 0.189*50 =
        // 164.95 gives 164, while the second pixel's 257.3 caps at 255.
        int[][] expected = {
                {1, Color.rgb(124, 124, 124), Color.rgb(193, 193, 193)},
                {8, Color.rgb(55, 155, 205), Color.rgb(35, 55, 165)},
                {9, Color.BLACK, Color.WHITE},
                {10, Color.rgb(164, 146, 114), Color.rgb(255, 229, 178)}};
        for (int[] style : expected) {
            Bitmap result = NativeProcessor.process(source, style[0]);
            assertEquals("style " + style[0], style[1], result.getPixel(0, 0));
            assertEquals("style " + style[0], style[2], result.getPixel(1, 0));
        }
    }

    @Test
    public void adjustFiltersAreNeutralAtTheBarsDefaultsAndClamp() {
        Bitmap source = toned(8, 8);
        // Each filter gets a mutable copy, leaving source unchanged as the reference; brightness
        // 0, contrast 1 and saturation 1 must change no pixel.
        assertTrue(new BrightnessFilter(0).apply(source.copy(Bitmap.Config.ARGB_8888, true)).sameAs(source));
        assertTrue(new ContrastFilter(1f).apply(source.copy(Bitmap.Config.ARGB_8888, true)).sameAs(source));
        assertTrue(new SaturationFilter(1f).apply(source.copy(Bitmap.Config.ARGB_8888, true)).sameAs(source));
        int c = Color.rgb(200, 100, 50);
        // On (200, 100, 50): +100 takes red to 300, capped at 255; -100 takes blue from 50 to -50,
        // floored at 0.
        assertEquals(Color.rgb(255, 200, 150), one(new BrightnessFilter(100), c));
        assertEquals(Color.rgb(100, 0, 0), one(new BrightnessFilter(-100), c));
        // Contrast 3 about 128: (200-128)*3+128 = 344 caps at 255, (100-128)*3+128 = 44, and blue
        // drops below 0. Saturation 3 moves each channel three times as far from the grey 124.2:
        // green 124.2 - 3*24.2 = 51.6 rounds to 52.
        assertEquals(Color.rgb(255, 44, 0), one(new ContrastFilter(3f), c));
        assertEquals(Color.rgb(255, 52, 0), one(new SaturationFilter(3f), c));
    }

    private static int one(filter.BitmapFilter filter, int color) {
        // Mutable, so a filter that writes in place can do so; the pixel is read from the returned
        // bitmap, whether or not it is the same object.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pixel.setPixel(0, 0, color);
        return filter.apply(pixel).getPixel(0, 0);
    }

    @Test
    public void theSeventeenPresetsAllLookDifferent() throws Exception {
        Bitmap source = toned(8, 8);
        List<Bitmap> looks = new ArrayList<>();
        looks.add(source);
        // Every declared method returning FilterEffect counts as a preset and is invoked with a
        // null receiver, so each must be static; getDeclaredMethods has no fixed order, so the
        // indices in the messages can change between runs.
        for (Method preset : PresetPack.class.getDeclaredMethods()) {
            if (preset.getReturnType() == FilterEffect.class) {
                looks.add(((FilterEffect) preset.invoke(null, context)).apply(source.copy(Bitmap.Config.ARGB_8888, true)));
            }
        }
        // The source plus 17 presets.
        assertEquals(18, looks.size());
        for (int i = 0; i < looks.size(); i++) {
            // Each pair is compared once, with j below i, which also checks every preset against
            // the source at index 0.
            for (int j = 0; j < i; j++) {
                assertFalse(i + " looks like " + j, looks.get(i).sameAs(looks.get(j)));
            }
        }
    }
}
