package app.setup;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;

import config.ConfigFetcher;
import display.DisplayState;
import lifecycle.ActivityTracker;
import lifecycle.ComponentRegistry;
import lifecycle.ContextProvider;

/**
 * Activates the SDK once, using the application context.
 */
public final class SdkInitializer {

    public static InitState state = new InitState();

    /**
     * Activates the SDK. Calls after the first one have no effect.
     *
     * @param context Any context; its application context is used.
     */
    public static void initialize(Context context) {
        InitState state = SdkInitializer.state;
        // The null check runs before the flag is set, so a failed call leaves the SDK
        // uninitialized and a later call can retry.
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext, "Application Context cannot be null");
        if (!state.initialized) {
            ComponentRegistry registry = ComponentRegistry.getInstance();
            Preconditions preconditions = new Preconditions();
            // A no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one or it throws.
            Handler handler = new Handler();
            registry.configFetcher = new ConfigFetcher(handler, applicationContext, preconditions, registry);
            ActivityTracker tracker = ActivityTracker.instance;
            // Only an Application can register lifecycle callbacks; any other context leaves the
            // tracker unregistered.
            if (applicationContext instanceof Application) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(tracker);
            }
            DisplayState.density = applicationContext.getResources().getDisplayMetrics().density;
            DisplayState.windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
            ContextProvider.instance.context = applicationContext.getApplicationContext();
            // The flag is set after setup, so if a step throws, a later call can retry.
            state.initialized = true;
        }
    }

}
