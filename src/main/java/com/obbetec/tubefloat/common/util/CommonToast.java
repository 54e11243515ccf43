/*
 * Shows toasts through one shared Toast, so a new call replaces the text and duration of the
 * current toast instead of queuing another; every toast sits near the top of the screen.
 */
package com.obbetec.tubefloat.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CommonToast {
    private static Toast toast = null;

    public static void show(Context context, String text, int duration) {
        if (context == null || text == null)
            return;

        if (toast != null) {
            toast.setText(text);
            toast.setDuration(duration);
        } else {
            // Built from the application context, so the static toast holds no activity.
            toast = Toast.makeText(context.getApplicationContext(), text, duration);
        }

        // 120 dp is converted to pixels so the offset looks the same across screen densities.
        toast.setGravity(Gravity.TOP, 0, DataUtil.dpToPx(context, 120));

        toast.show();
    }

    public static void show(Context context, int id, int duration) {
        if (context == null)
            return;

        show(context, context.getResources().getString(id), duration);

    }

    public static void show(Context context, int id) {
        show(context, id, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }
}
