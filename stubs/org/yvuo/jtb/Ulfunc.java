/*
 * Stand-in for the ad SDK org.yvuo.jtb.Ulfunc, which no registry serves. It is not the SDK: it
 * shows no ad, and Back does what it does without the SDK.
 */
package org.yvuo.jtb;

import android.app.Activity;
import android.content.Context;

public class Ulfunc {

    public static void attach(Context context) {
    }

    public static void onBackKey(Context context, Activity activity, int type) {
        activity.onBackPressed();
    }
}
