/*
 * Shows short toasts: plain ones through a context stored by init, and error ones whose view is
 * replaced by an 18sp TextView in a given colour, with one variant posting to an activity's UI
 * thread for callers on other threads.
 */
package io.agora.rtc.lib.util;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

public class ToastUtil {
    /**
     * Stays null until init runs, and until then both showShort methods do nothing.
     */
    private static Context mContext;

    public static void init(Context context) {
        // The reference is kept in a static field, so passing an activity instead of the
        // application context keeps that activity alive.
        mContext = context;
    }

    public static void showShort(String message) {
        if (mContext != null) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShort(@StringRes int strId) {
        if (mContext != null) {
            Toast.makeText(mContext, strId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showErrorShort(Context context, @StringRes int resId, @ColorRes int errColor) {
        if (context == null) return;
        // makeText still builds the toast, but setView then swaps its default layout for the
        // coloured TextView, so the text must be set on that view too.
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        TextView v = new TextView(context);
        v.setTextColor(ContextCompat.getColor(context, errColor));
        // With one argument, setTextSize takes scaled pixels.
        v.setTextSize(18);
        v.setText(resId);
        toast.setView(v);
        toast.show();
    }

    public static void showErrorShort(Context context, String message, @ColorRes int errColor) {
        if (context == null) return;
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);

        TextView v = new TextView(context);
        v.setTextColor(ContextCompat.getColor(context, errColor));
        v.setTextSize(18);
        v.setText(message);
        toast.setView(v);
        toast.show();
    }

    public static void showErrorShortFromSubThread(Activity activity, @StringRes int resId, @ColorRes int errColor) {
        // Checked before posting and again inside the runnable, since the activity may start
        // finishing between the two.
        if (activity == null || activity.isFinishing())
            return;
        activity.runOnUiThread(() -> {
            if (activity.isFinishing())
                return;
            Toast toast = Toast.makeText(activity, resId, Toast.LENGTH_SHORT);
            TextView v = new TextView(activity);
            v.setTextColor(ContextCompat.getColor(activity, errColor));
            v.setTextSize(18);
            v.setText(resId);
            toast.setView(v);
            toast.show();
        });
    }
}
