/*
 * Robolectric tests for the three photo editors and two helpers. open writes a 40x60 quarters PNG
 * to profile.png in the files folder, passes it as both a URI and its folder, and idles the main
 * looper two seconds. Each test then taps views or feeds synthetic MotionEvents and checks the
 * image matrix, image alpha, shown bitmaps, toasts and started intents. fingers, corner and
 * scaleAndTurn turn two-finger gestures into points and read back what the matrix did. The last
 * two tests call BitmapResizer and RotateGestureDetector directly, with no activity.
 */
package com.fentato.photoeditfilter;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import gestures.RotateGestureDetector;
import util.BitmapResizer;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {

    /**
     * ACTION_POINTER_DOWN with pointer index 1 packed into the index bits, 5 | (1 << 8) = 261: the
     * event a second finger touching down sends.
     */
    private static final int SECOND_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);
    private static final int PHOTO = R.id.selected_blend_bg_image_imageView;
    /** The editors that move, turn, pinch and fade the photo with the same gestures. */
    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] PHOTO_EDITORS =
            new Class[] {BlendEffects.class, ImageEditor.class, Blend_Backgrounds.class};
    private final Context context = RuntimeEnvironment.getApplication();

    /** An editor opened as the app does with a 40x60 quarters picture, laid out, two seconds on. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        File file = new File(context.getFilesDir(), "profile.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.quarters(40, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // BlendEffects takes the picture's URI, the others its folder
        Intent intent = new Intent(context, type).putExtra("resultUri", Uri.fromFile(file).toString())
                .putExtra("image", file.getParent());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Two seconds of main-looper time lets delayed loading or layout work posted during setup
        // run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static ImageView photo(Activity a) {
        // BlendEffects shows the photo in a different view from the other two editors, which share
        // PHOTO.
        return a.findViewById(a instanceof BlendEffects ? R.id.selected_image_imageView : PHOTO);
    }

    private static Bitmap bitmap(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(TestSupport.touch(action, xy));
    }

    /** Two fingers span apart about (x, y), the second at the angle from the first. */
    private static void fingers(View view, int action, float x, float y, float span, double degrees) {
        // dx and dy are half the span along the angle: span 300 at 30 degrees gives dx 129.9 and
        // dy 75, putting the fingers at (x - 129.9, y - 75) and (x + 129.9, y + 75).
        float dx = (float) Math.cos(Math.toRadians(degrees)) * span / 2;
        float dy = (float) Math.sin(Math.toRadians(degrees)) * span / 2;
        // A real second finger arrives after a one-finger down, so ACTION_DOWN is sent with the
        // first point alone and then replaced by SECOND_DOWN for the two-point event.
        if (action == ACTION_DOWN) {
            touch(view, ACTION_DOWN, x - dx, y - dy);
            action = SECOND_DOWN;
        }
        touch(view, action, x - dx, y - dy, x + dx, y + dy);
    }

    private static float[] corner(ImageView view) {
        float[] point = {0, 0};
        // Mapping (0, 0) through the image matrix gives where the picture's top-left corner is
        // drawn, so a move shows up as a change in this point.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /** The matrix's scale and clockwise turn in degrees. */
    private static float[] scaleAndTurn(ImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // For a matrix of scale s turned by t, MSCALE_X is s cos t and MSKEW_Y is s sin t, so
        // hypot gives s and atan2 gives t; with y pointing down, a positive t turns clockwise on
        // screen.
        return new float[] {(float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]),
                (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]))};
    }

    private static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    private static int middle(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private int colour(int drawable) {
        return middle(BitmapFactory.decodeResource(context.getResources(), drawable));
    }

    /** The view shows the first picture; tapping thumbnail 7 in the row, the seventh. */
    private void tapSeventh(Activity a, int row, int view, int count, int first, int seventh) {
        assertEquals(colour(first), middle(bitmap(a, view)));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) a.findViewById(row)).getChildAt(0);
        assertEquals(count, buttons.getChildCount());
        buttons.findViewWithTag(7).performClick();
        assertEquals(colour(seventh), middle(bitmap(a, view)));
    }

    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/png", options.outMimeType);
            return bitmap;
        }
    }

    @Test
    public void blendEffectsShowsTheTappedFrameAndFramesTogglesTheRow() throws Exception {
        BlendEffects a = open(BlendEffects.class);
        tapSeventh(a, R.id.blend_image_scrollview, R.id.blend_imageView, 10, R.drawable.blend_1, R.drawable.blend_7);
        View row = a.findViewById(R.id.blend_image_scrollview);
        a.findViewById(R.id.frames).performClick();
        assertEquals(View.INVISIBLE, row.getVisibility());
        a.findViewById(R.id.frames).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void oneFingerMovesThePhotoAndAnAddedOrLiftedFingerGivesNoJump() throws Exception {
        for (Class<? extends Activity> type : PHOTO_EDITORS) {
            ImageView photo = photo(open(type));
            float[] start = corner(photo);
            touch(photo, ACTION_DOWN, 100, 100);
            touch(photo, ACTION_MOVE, 120, 130);
            // The expected +30, +30 is 20, 30 from the first move, 5, 0 from the first finger's
            // move while two are down, and 5, 0 from the last move; the 100 px between the fingers
            // must never be added when a finger comes or goes.
            touch(photo, SECOND_DOWN, 120, 130, 220, 170);
            touch(photo, ACTION_MOVE, 125, 130, 225, 170);
            touch(photo, ACTION_POINTER_UP, 125, 130, 225, 170); // the first finger lifts
            touch(photo, ACTION_MOVE, 230, 170);
            assertArrayEquals(type.getName(), new float[] {start[0] + 30, start[1] + 30}, corner(photo), 0.01f);
        }
    }

    @Test
    public void twoFingersTurnClockwisePinchWithinHalfToFiveTimesAndFadeWithin0To255() throws Exception {
        ImageView photo = photo(open(BlendEffects.class));
        fingers(photo, ACTION_DOWN, 150, 200, 300, 0);
        // The span stays 300 while the angle goes 0, 15, 30, so only the turn changes; 1.1 is the
        // scale the photo starts with, which the save test also relies on.
        fingers(photo, ACTION_MOVE, 150, 200, 300, 15);
        fingers(photo, ACTION_MOVE, 150, 200, 300, 30);
        assertArrayEquals(new float[] {1.1f, 30}, scaleAndTurn(photo), 0.01f);
        fingers(photo, ACTION_MOVE, 150, 200, 400, 30); // the pinch starts
        // The 300 to 400 step is not applied; from 400 to 800 the span doubles, so 1.1 becomes
        // 2.2.
        fingers(photo, ACTION_MOVE, 150, 200, 800, 30);
        assertEquals(2.2f, scaleAndTurn(photo)[0], 0.001f);
        // Span 4000 would be ten times 400, scale 11, and is held at the upper bound 5.
        fingers(photo, ACTION_MOVE, 150, 200, 4000, 30);
        assertEquals(5, scaleAndTurn(photo)[0], 0.001f);
        fingers(photo, ACTION_MOVE, 150, 200, 300, 30);
        assertArrayEquals(new float[] {0.5f, 30}, scaleAndTurn(photo), 0.01f);
        fingers(photo, ACTION_MOVE, 150, 240, 300, 30); // down 40 from 255
        assertEquals(215, photo.getImageAlpha());
        // The alpha follows the pair's vertical shift one to one: moving back up 20, to y 220,
        // gives 235.
        fingers(photo, ACTION_MOVE, 150, 220, 300, 30);
        assertEquals(235, photo.getImageAlpha());
        for (Class<? extends Activity> type : PHOTO_EDITORS) {
            photo = photo(open(type));
            fingers(photo, ACTION_DOWN, 150, 200, 300, 0);
            // Upward from 255 the alpha is held at 255; the following 300 px down would give 255 -
            // 300 = -45 and is held at 0.
            fingers(photo, ACTION_MOVE, 150, 150, 300, 0); // up 50 from 255
            assertEquals(type.getName(), 255, photo.getImageAlpha());
            fingers(photo, ACTION_MOVE, 150, 450, 300, 0); // down 300
            assertEquals(type.getName(), 0, photo.getImageAlpha());
        }
    }

    @Test
    public void imageEditorShowsTheTappedBackgroundFlipsAndMapsTheOpacityBar() throws Exception {
        ImageEditor a = open(ImageEditor.class);
        int row = R.id.blend_background_image_scrollview;
        tapSeventh(a, row, R.id.blend_background_imageView, 15, R.drawable.blend_bg_1, R.drawable.bg_7);
        a.findViewById(R.id.flip_blend_bg).performClick();
        Bitmap flipped = bitmap(a, PHOTO);
        assertEquals(Color.GREEN, flipped.getPixel(0, 0));
        // The flip mirrors left and right: the quarters picture's red top-left now sits at the
        // right end of row 0, and green at x 0.
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 1, 0));
        SeekBar bar = a.findViewById(R.id.opacity_blend_bg_seekBar);
        a.findViewById(R.id.opacity_blend_bg).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(row).getVisibility());
        // The pairs fit 127 plus half the progress, rounded down: 100 gives 127 + 50 = 177 and 255
        // gives 127 + 127 = 254.
        for (int[] pair : new int[][] {{0, 127}, {100, 177}, {255, 254}}) {
            bar.setProgress(pair[0]);
            assertEquals(pair[1], photo(a).getImageAlpha());
        }
        a.findViewById(R.id.backhrounds).performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(row).getVisibility());
    }

    @Test
    public void blendBackgroundsMasksTheCutOutAndShowsTheTappedBackground() throws Exception {
        Blend_Backgrounds a = open(Blend_Backgrounds.class);
        Bitmap masked = bitmap(a, PHOTO);
        assertEquals(Color.RED, masked.getPixel(10, 10));
        // the 313x470 cut-out, kept above the mask's clear rows from 400 on
        assertEquals(Color.WHITE, masked.getPixel(300, 390));
        assertEquals(0, Color.alpha(masked.getPixel(300, 410)));
        tapSeventh(a, R.id.blend_background_image_scrollview, R.id.blend_background_imageView, 15,
                R.drawable.blend_bg_1, R.drawable.blend_bg_7);
    }

    @Test
    public void saveWritesTheEditingAreaAsPngAndOpensTheShareScreen() throws Exception {
        BlendEffects a = open(BlendEffects.class);
        a.findViewById(R.id.save).performClick();
        // Save's handoff is read after 600 ms of main-looper time, by which point the toast has
        // been shown and the share screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Image saved to gallery!", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), started.getComponent().getClassName());
        Uri uri = Uri.parse(started.getStringExtra("shareImage"));
        // RELATIVE_PATH is the MediaStore column holding the item's folder within shared storage;
        // the saved picture is expected under Pictures/PhotoVisual/.
        String[] path = {MediaColumns.RELATIVE_PATH};
        try (Cursor row = context.getContentResolver().query(uri, path, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/PhotoVisual/", row.getString(0));
        }
        Bitmap saved = read(uri);
        assertEquals(a.findViewById(R.id.parent_layout).getWidth(), saved.getWidth());
        // the photo, enlarged 1.1 times, covers the area
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() - 5, saved.getHeight() - 5));
    }

    @Test
    public void shareSendsTheEditingAreaThroughAChooser() throws Exception {
        ImageEditor a = open(ImageEditor.class);
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; the picture's URI is in
        // that intent's EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Bitmap sent = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // the background, and the cut-out at 0.6 in the middle
        assertEquals(colour(R.drawable.blend_bg_1), sent.getPixel(2, 2));
        // 20 px right of and below the centre falls in the cut-out's white quarter.
        assertEquals(Color.WHITE, sent.getPixel(sent.getWidth() / 2 + 20, sent.getHeight() / 2 + 20));
    }

    @Test
    public void backClosesTheAdLayoutFirstThenFinishesTheScreen() throws Exception {
        Blend_Backgrounds a = open(Blend_Backgrounds.class);
        View ad = a.findViewById(R.id.admob_nativead_layout);
        ad.setVisibility(View.VISIBLE);
        a.findViewById(R.id.back).performClick();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        ImageEditor b = open(ImageEditor.class);
        b.onBackPressed(); // the system Back
        assertTrue(b.isFinishing());
    }

    @Test
    public void theResizerFitsWideTallAndSmallPicturesAndPassesNull() {
        BitmapResizer resizer = new BitmapResizer();
        Bitmap up = resizer.resize(TestSupport.quarters(40, 60), 1080, 1920);
        // Each fit takes the smaller ratio: 40x20 into 100x100 uses min(2.5, 5) = 2.5, giving
        // 100x50; 20x40 gives 50x100; 40x60 into 1080x1920 uses min(27, 32) = 27, giving
        // 1080x1620, a scale up.
        assertEquals("100x50 50x100 1080x1620", size(resizer.resize(TestSupport.quarters(40, 20), 100, 100))
                + " " + size(resizer.resize(TestSupport.quarters(20, 40), 100, 100)) + " " + size(up));
        assertEquals(Color.WHITE, up.getPixel(1079, 1619));
        assertNull(resizer.resize(null, 100, 100));
    }

    @Test
    public void theTurnIsNegativeClockwiseAndWrapsAt180() {
        RotateGestureDetector detector = new RotateGestureDetector(context, new RotateGestureDetector.RotateGestureListener());
        // the second finger left of the first, just below its line, then above: clockwise over 180
        float step = (float) Math.toDegrees(2 * Math.atan(0.01));
        // The detector gets a second-finger down directly, with no prior ACTION_DOWN; the second
        // finger starts at (0, 101), 100 px left of the first.
        detector.onTouchEvent(TestSupport.touch(SECOND_DOWN, 100, 100, 0, 101));
        detector.onTouchEvent(TestSupport.touch(ACTION_MOVE, 100, 100, 0, 99));
        // The two vectors, (-100, 1) and (-100, -1), have atan2 angles of about +179.4 and -179.4
        // degrees; without wrapping, their difference would be about 358.9 rather than step, about
        // 1.146, and the clockwise move must come out negative.
        assertEquals(-step, detector.getRotationDelta(), 0.001f);
        detector.onTouchEvent(TestSupport.touch(ACTION_MOVE, 100, 100, 0, 101));
        assertEquals(step, detector.getRotationDelta(), 0.001f);
    }
}
