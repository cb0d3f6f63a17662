package lifecycle;

import config.ConfigFetcher;

/**
 * The one registry of the SDK's shared components.
 */
public final class ComponentRegistry {

    private static final ComponentRegistry instance = new ComponentRegistry();

    public ConfigFetcher configFetcher;

    /**
     * Always returns the same object, whose configFetcher is null until assigned.
     */
    public static ComponentRegistry getInstance() {
        return instance;
    }

}
