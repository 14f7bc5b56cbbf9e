/*
 * Chooses a screen orientation from a resource flag and a stored preference and requests it on an
 * activity. getOrientationValue produces an int, and both checkOrientation overloads map 1 to
 * portrait, 0 to landscape and anything else to unspecified.
 */
package base.util;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.pm.ActivityInfo;

import toolbox.plugin.baseresources.R;

public class Orientation {

    public static void checkOrientation(Activity activity) {
        int mOrientation = getOrientationValue(activity);
        if (mOrientation == 1) { //竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mOrientation == 0) { //横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void checkOrientation(ActivityGroup activity) {
        int mOrientation = getOrientationValue(activity);
        if (mOrientation == 1) { //竖屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mOrientation == 0) { //横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * 获取横竖屏选项
     *
     * @param context
     * @return 0 表示横屏，1表示竖屏，其它表示自动
     */
    public static int getOrientationValue(Context context) {
        // A zero orientation_value dimension disables landscape support, so the method returns 1
        // (portrait) without reading the preference.
        boolean supportLand = context.getResources().getDimensionPixelOffset(R.dimen.orientation_value) != 0;
        int mOrientation = 1; //默认为竖屏
        if (supportLand) {

            try {
                // The stored string is parsed as an int, with "0" passed as its fallback; for
                // example "2" gives 2, which checkOrientation turns into unspecified, while a
                // non-numeric value throws and leaves 1 in place.
                mOrientation = Integer.parseInt(PreferenceDefault.getString(context, "sp_key_orientation", "0"));
            } catch (Exception e) {

            }
        }
        return mOrientation;
    }
}
