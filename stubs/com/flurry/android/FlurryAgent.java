/*
 * Stand-in for the Flurry analytics agent, which no served release offers with these members.
 * It records and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }
}
