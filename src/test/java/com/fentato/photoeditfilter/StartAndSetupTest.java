/*
 * Checks the home screen's picture picking, the share screen and the start-up of the SDK classes
 * under Robolectric. The home tests press a button, answer the picker it starts with a result, and
 * inspect the screen started next with the picture in "resultUri". The SDK tests read static
 * state: the init flag, the registry's config fetcher, the tracker's current activity, display
 * values and the context holder. Because that state is static, every test starts from a new
 * InitState and no fetcher.
 */
package com.fentato.photoeditfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.setup.ErrorReporter;
import app.setup.InitState;
import app.setup.SdkInitializer;
import config.ConfigFetcher;
import display.DisplayState;
import lifecycle.ActivityTracker;
import lifecycle.ComponentRegistry;
import lifecycle.ContextProvider;

@RunWith(RobolectricTestRunner.class)
public class StartAndSetupTest {

    /**
     * Without this reset a test would find initialize() already done by an earlier test, and its
     * own call would change nothing.
     */
    @Before
    public void freshSdk() {
        // the SDK's state is static and outlives a test
        SdkInitializer.state = new InitState();
        ComponentRegistry.getInstance().configFetcher = null;
    }

    /** Clicks a home button, hands a picture back to the picker and returns what it started. */
    private Intent pick(int buttonId, Uri picture) {
        // A fresh home screen per call, taken through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // The same launch also sits in the plain started queue; taking it here leaves that queue
        // holding only what the result handler starts.
        shadow.getNextStartedActivity(); // the picker itself
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // No picture means the picker was cancelled: RESULT_CANCELED with no data intent.
        shadow.receiveResult(picker.intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
        // Null when the result started nothing.
        return shadow.getNextStartedActivity();
    }

    @Test
    public void eachHomeButtonOpensItsScreenWithThePickedPicture() {
        Uri picture = Uri.parse("content://media/external/images/media/7");
        int[] buttons = {R.id.filters_button, R.id.blend_button, R.id.backgrounds_button, R.id.blend_backgrounds_button};
        Class<?>[] screens = {ImageFilters.class, BlendEffects.class, DrawCropActivity.class, DrawCropActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent started = pick(buttons[i], picture);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(picture.toString(), started.getStringExtra("resultUri"));
            // Backgrounds and blend-backgrounds both open DrawCropActivity and differ only in the
            // static flag, so order matters: the blend-backgrounds press must clear the true left
            // by the backgrounds press.
            if (i == 2) {
                assertTrue(MainActivity.isCLickedBackgrounds);
            } else if (i == 3) {
                assertFalse(MainActivity.isCLickedBackgrounds);
            }
        }
    }

    @Test
    public void aCancelledPickerStartsNothing() {
        assertNull(pick(R.id.filters_button, null));
    }

    @Test
    public void shareScreenShowsThePictureAndSendsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri picture = TestSupport.picture(context, 40, 60);
        ShareScreen screen = Robolectric.buildActivity(ShareScreen.class,
                new Intent(context, ShareScreen.class).putExtra("shareImage", picture.toString())).setup().get();
        // Shown at its own width of 40, so (35, 55) is compared one to one, as a pixel of the
        // white bottom-right quarter.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(TestSupport.quarters(40, 60).getPixel(35, 55), shown.getPixel(35, 55));
        screen.findViewById(R.id.share_button).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT is a send intent carrying the same URI
        // as its stream.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(picture, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void openingAScreenActivatesTheSdkOnce() {
        Application application = RuntimeEnvironment.getApplication();
        // Setting up the home screen alone must initialize the SDK.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(SdkInitializer.state.initialized);
        ConfigFetcher fetcher = ComponentRegistry.getInstance().configFetcher;
        // The fetcher holds the application, not the activity.
        assertSame(application, fetcher.context);
        // the tracker was registered: it follows the resumed screen
        assertSame(activity, ActivityTracker.instance.current);
        assertEquals(application.getResources().getDisplayMetrics().density, DisplayState.density, 0);
        assertNotNull(DisplayState.windowManager);
        assertSame(application, ContextProvider.instance.context);
        // A second call while initialized must keep the existing fetcher rather than build
        // another.
        SdkInitializer.initialize(activity);
        assertSame(fetcher, ComponentRegistry.getInstance().configFetcher);
    }

    @Test
    public void aFailedActivationThrowsAndLeavesTheSdkOffForALaterCall() throws Exception {
        // A context whose application context is null, which makes initialize() fail before it
        // sets anything.
        Context orphan = new ContextWrapper(null) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        try {
            SdkInitializer.initialize(orphan);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Application Context cannot be null", e.getMessage());
        }
        // A failed call leaves the flag false, so a later call tries again.
        assertFalse(SdkInitializer.state.initialized);
        // a thread without a Looper can't make the SDK's Handler
        RuntimeException[] thrown = new RuntimeException[1];
        Thread worker = new Thread(() -> {
            try {
                SdkInitializer.initialize(RuntimeEnvironment.getApplication());
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
        });
        worker.start();
        // join() waits for the thread and makes its write to thrown visible here.
        worker.join();
        assertNotNull(thrown[0]);
        assertFalse(SdkInitializer.state.initialized);
        // On the main thread, which has a Looper, the retry succeeds and builds the fetcher.
        SdkInitializer.initialize(RuntimeEnvironment.getApplication());
        assertTrue(SdkInitializer.state.initialized);
        assertNotNull(ComponentRegistry.getInstance().configFetcher);
    }

    @Test
    public void theTrackerKeepsTheScreenInFront() {
        // Built without setup, so no lifecycle callback reaches the tracker and the test drives it
        // by hand.
        Activity first = Robolectric.buildActivity(MainActivity.class).get();
        Activity second = Robolectric.buildActivity(MainActivity.class).get();
        ActivityTracker tracker = ActivityTracker.instance;
        tracker.onActivityResumed(first);
        tracker.onActivityResumed(second);
        // a late pause of the first leaves the second in front
        tracker.onActivityPaused(first);
        assertSame(second, tracker.current);
        // Pausing the activity in front clears current to null.
        tracker.onActivityPaused(second);
        assertNull(tracker.current);
    }

    @Test
    public void reportErrorLogsTheThrowable() {
        Throwable error = new IllegalStateException("boom");
        ErrorReporter.reportError(error, RuntimeEnvironment.getApplication());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Identity, not message, decides: the log must hold this very throwable object.
            logged |= item.throwable == error;
        }
        assertTrue(logged);
    }
}
