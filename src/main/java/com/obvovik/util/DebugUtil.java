/*
 * Thin wrappers around Log that prefix every tag with a shared marker so all app logs can be
 * filtered together, plus short-duration toast helpers.
 */
package com.obvovik.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugUtil {

    /**
     * For example, d("Main", text) logs under the tag "dev-->Main".
     */
    public static final String t = "dev-->";

    public static void v(String tag, String logText) {
        Log.v(t + tag, logText);
    }

    public static void d(String tag, String logText) {
        Log.d(t + tag, logText);
    }

    public static void i(String tag, String logText) {
        Log.i(t + tag, logText);
    }

    public static void w(String tag, String logText) {
        Log.w(t + tag, logText);
    }

    public static void e(String tag, String logText) {
        Log.e(t + tag, logText);
    }

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * The resource ID is resolved by Toast, so it must name a string resource.
     */
    public static void ShowToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
