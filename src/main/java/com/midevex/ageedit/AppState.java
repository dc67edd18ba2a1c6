package com.midevex.ageedit;

/**
 * Static, so the path is only there while the app's process lives.
 */
public class AppState {
    /** Path of the last saved image, handed to the share screen. */
    public static String finalImagePath;
}
