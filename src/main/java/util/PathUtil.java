package util;

/**
 * Path pieces for the saved pictures.
 */
public class PathUtil {

    // The parts are joined as they stand: the callers bring their own separators.
    public static String join(String first, String second) {
        // join("a/", "b.png") gives "a/b.png", while join("a", "b.png") gives "ab.png".
        return first + second;
    }
}
