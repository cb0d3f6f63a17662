package base;

import android.app.Activity;

/**
 * The activity the app's screens extend.
 */
public class BaseActivity extends Activity {

    // Screens override onBackPressed and end it with backPressedDispatcher.onBackPressed(), which
    // does the platform's back (finishing the screen) without calling their override again.
    public BackPressedDispatcher backPressedDispatcher = new BackPressedDispatcher();

    public class BackPressedDispatcher {

        public void onBackPressed() {
            // The qualified super call reaches Activity's own onBackPressed and skips the screen's
            // override, so it cannot recurse.
            BaseActivity.super.onBackPressed();
        }
    }

}
