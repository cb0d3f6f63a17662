/*
 * Robolectric tests drive DrawCropActivity the way a user would: open loads a 160x160 quarters
 * picture through the resultUri extra, and loop feeds a closed or open ring of touch events to the
 * crop view. The assertions then read the output image view, the crop view's bitmap and the next
 * started activity. Each test opens its own activity. MainActivity.isCLickedBackgrounds is a
 * static field set here before Done is pressed, so its value outlives the test that set it.
 */
package com.fentato.photoeditfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawCropTest {

    /** The screen as the app opens it, with a 160x160 quarters picture (shown at 320x320). */
    private static DrawCropActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, DrawCropActivity.class)
                .putExtra("resultUri", TestSupport.picture(context, 160, 160).toString());
        DrawCropActivity activity = Robolectric.buildActivity(DrawCropActivity.class, intent).setup().get();
        // Running the main looper's pending tasks lets anything the activity posted while starting
        // finish before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Draws a loop of the given points on a circle of radius 100 around the picture's middle,
     * starting at (260, 160), and lifts the finger gap pixels below its start.
     */
    private static void loop(DrawCropActivity activity, int points, float gap) {
        View view = activity.findViewById(R.id.draw_crop);
        for (int i = 0; i < points; i++) {
            // Points are a full turn divided by points apart; with 12 they sit every 30 degrees,
            // the last at 330 degrees, about (246.6, 110), and a gap of 0 puts the lift back on
            // the first point.
            double angle = 2 * Math.PI * i / points;
            view.dispatchTouchEvent(TestSupport.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (float) (160 + 100 * Math.cos(angle)), (float) (160 + 100 * Math.sin(angle))));
        }
        // Only the lift's y moves with gap: the tests show a gap of 100 still closes the loop and
        // 101 does not.
        view.dispatchTouchEvent(TestSupport.touch(MotionEvent.ACTION_UP, 260, 160 + gap));
    }

    private static boolean outputShown(DrawCropActivity activity) {
        return activity.findViewById(R.id.out_put_layout).getVisibility() == View.VISIBLE;
    }

    private static Bitmap output(DrawCropActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.outPut_imageView)).getDrawable()).getBitmap();
    }

    /** Inside the loop the photo's four quarters; outside it nothing. */
    private static void assertCutOut(Bitmap cut) {
        assertEquals(320, cut.getWidth());
        assertEquals(320, cut.getHeight());
        // The four probes lie about 57 px from the centre, inside the radius of 100, one in each
        // quarter of the picture.
        assertEquals(Color.RED, cut.getPixel(120, 120));
        assertEquals(Color.GREEN, cut.getPixel(200, 120));
        assertEquals(Color.BLUE, cut.getPixel(120, 200));
        assertEquals(Color.WHITE, cut.getPixel(200, 200));
        // These three points, (20, 20), (300, 300) and (160, 30), are all more than 100 px from
        // the centre, so only their alpha is checked, not their colour.
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
        assertEquals(0, Color.alpha(cut.getPixel(300, 300)));
        assertEquals(0, Color.alpha(cut.getPixel(160, 30)));
    }

    /** Pixels neither clear nor solid: the soft edge. */
    private static int softPixels(Bitmap bitmap) {
        int soft = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int alpha = Color.alpha(bitmap.getPixel(x, y));
                soft += alpha > 0 && alpha < 255 ? 1 : 0;
            }
        }
        return soft;
    }

    @Test
    public void aDrawnLoopIsCutOutShownAndHandedToTheNextEditor() throws Exception {
        DrawCropActivity activity = open();
        View help = activity.findViewById(R.id.help_crop);
        assertEquals(View.VISIBLE, help.getVisibility());
        activity.findViewById(R.id.help_crop_textView).performClick();
        assertEquals(View.INVISIBLE, help.getVisibility());
        // The help is shown again so the second way of dismissing it, the image, is tested from
        // the same starting state.
        help.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.help_crop_imageView).performClick();
        assertEquals(View.INVISIBLE, help.getVisibility());

        assertFalse(outputShown(activity));
        loop(activity, 12, 0);
        assertTrue(outputShown(activity));
        assertCutOut(output(activity));

        // Done is pressed once for each value of the static flag: true must lead to ImageEditor
        // and false to Blend_Backgrounds, each checked by class name.
        for (boolean backgrounds : new boolean[]{true, false}) {
            MainActivity.isCLickedBackgrounds = backgrounds;
            activity.findViewById(R.id.done).performClick();
            // Advancing the main looper clock by 600 ms lets delayed work posted by Done run
            // before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals((backgrounds ? ImageEditor.class : Blend_Backgrounds.class).getName(),
                    next.getComponent().getClassName());
            // The image extra carries a folder, not a file; the saved cut-out is profile.png
            // inside it.
            File saved = new File(next.getStringExtra("image"), "profile.png");
            assertCutOut(BitmapFactory.decodeFile(saved.getPath()));
            assertTrue(saved.delete()); // so the next round reads its own save
        }
    }

    @Test
    public void aLoopTooShortOrEndingTooFarFromItsStartGivesNoCutOut() throws Exception {
        DrawCropActivity activity = open();
        // Eleven points, one fewer than in the working case, give no cut-out even with the lift on
        // the start point.
        loop(activity, 11, 0);
        assertFalse(outputShown(activity));
        // The crop view is read through the activity's cropView field, so null here means no
        // bitmap was kept, not only that the output is hidden.
        assertNull(activity.cropView.getCroppedBitmap());
        loop(activity, 12, 101);
        assertFalse(outputShown(activity));
        assertNull(activity.cropView.getCroppedBitmap());
        MainActivity.isCLickedBackgrounds = true;
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // just at the closing distance the loop closes
        loop(activity, 12, 100);
        assertTrue(outputShown(activity));
    }

    @Test
    public void aLargerEdgeValueSoftensMorePixels() throws Exception {
        DrawCropActivity activity = open();
        loop(activity, 12, 0);
        SeekBar edge = activity.findViewById(R.id.opacity_seekbar);
        // The count at progress 0 is the baseline; the assertion needs more than five times it at
        // 40 and does not need the baseline to be zero.
        edge.setProgress(0);
        int sharp = softPixels(output(activity));
        edge.setProgress(40);
        int soft = softPixels(output(activity));
        assertTrue(sharp + " then " + soft, soft > 5 * sharp);
        // 40 px in from the edge: the photo's red, partly clear
        int inside = output(activity).getPixel(120, 120);
        // Masking off the alpha byte compares only the RGB bits, so the colour is checked apart
        // from the partial transparency asserted next.
        assertEquals(Color.RED & 0xFFFFFF, inside & 0xFFFFFF);
        assertTrue(Color.alpha(inside) < 255);
    }

    @Test
    public void resetClearsTheLoopAndHidesTheOutput() throws Exception {
        DrawCropActivity activity = open();
        loop(activity, 12, 0);
        activity.findViewById(R.id.reset).performClick();
        assertFalse(outputShown(activity));
        assertNull(activity.cropView.getCroppedBitmap());
        // Done after Reset hands on nothing
        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backHidesTheOutputFirstThenLeaves() throws Exception {
        DrawCropActivity activity = open();
        loop(activity, 12, 0);
        // The first Back only hides the output and keeps the screen; the second one finishes it.
        activity.onBackPressed();
        assertFalse(outputShown(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
