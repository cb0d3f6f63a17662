package app.setup;

/**
 * Whether the SDK has been activated.
 */
public final class InitState {

    /**
     * A plain field with no synchronisation. It starts false.
     */
    public boolean initialized;

}
