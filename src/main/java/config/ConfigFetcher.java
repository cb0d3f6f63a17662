package config;

import android.content.Context;
import android.os.Handler;

import app.setup.Preconditions;
import lifecycle.ComponentRegistry;

/**
 * Would fetch the ad network's settings. That network is not rebuilt here, so this fetches
 * nothing; it only keeps what setup hands it.
 */
public final class ConfigFetcher {

    public Handler handler;
    public Context context;
    public Preconditions preconditions;
    public ComponentRegistry registry;

    /**
     * Only stores the four references. No work starts here, and nothing is checked for null.
     */
    public ConfigFetcher(Handler handler, Context context, Preconditions preconditions, ComponentRegistry registry) {
        this.handler = handler;
        this.context = context;
        this.preconditions = preconditions;
        this.registry = registry;
    }

}
