/*
 * Tells whether the current resource configuration is portrait; landscape and undefined
 * orientations both give false.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.res.Configuration;

public class Util {

    /**
     * Whether the current configuration is portrait.
     */
    public static boolean isScreenPORTRAIT(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
