package lifecycle;

import android.content.Context;

/**
 * Holds the application context set during SDK setup.
 */
public final class ContextProvider {

    public static final ContextProvider instance = new ContextProvider();

    /**
     * null until assigned.
     */
    public Context context;

}
