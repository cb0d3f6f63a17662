/*
 * Stand-in for the native library NativeImageProcessor that ImageFilters loads with
 * System.loadLibrary. The filters run in Java, so the library exports nothing.
 */
