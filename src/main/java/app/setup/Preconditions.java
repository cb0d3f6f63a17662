package app.setup;

/**
 * Argument checks used during setup.
 */
public final class Preconditions {

    /**
     * Throws a NullPointerException with the given message when the object is null.
     */
    public static void checkNotNull(Object object, String message) {
        // Only null throws, with the message passed through as given.
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

}
