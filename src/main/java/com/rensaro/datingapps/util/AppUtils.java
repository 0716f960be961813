/*
 * Two small helpers: one checks a password's characters, the other picks a grid column count from
 * the screen width.
 */
package com.rensaro.datingapps.util;

import android.content.Context;

public class AppUtils {

    public AppUtils(Context context) {
    }

    // Passwords are letters, digits and underscores.
    public boolean isValidPassword(String password) {
        // The whole string must match, so an empty string fails, and "pass word" fails on the
        // space.
        return password.matches("[a-zA-Z0-9_]+");
    }

    // One column for every 360 dp of screen width, at least one.
    public static int getGridSpanCount(Context context) {
        // Integer division: 720 dp gives 2, 1079 dp also gives 2, and 300 dp gives 0, which is
        // raised to 1.
        return Math.max(1, context.getResources().getConfiguration().screenWidthDp / 360);
    }
}
