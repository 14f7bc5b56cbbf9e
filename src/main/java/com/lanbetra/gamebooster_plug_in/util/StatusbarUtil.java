/*
 * Updates a shared progress and status-bar layout found by fixed view ids, and tints the window's
 * system status bar. Each Activity overload finds a container view in the activity and hands it to
 * the matching View overload, which searches that view's subtree for the target id. The View
 * overloads swallow any exception, so a missing view or a view of the wrong type silently leaves
 * the screen unchanged. setWindowStatusBarColor acts only on devices that support a status bar
 * color.
 */
package com.lanbetra.gamebooster_plug_in.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbetra.gamebooster_plug_in.R;

public class StatusbarUtil {
    private static final String TAG = StatusbarUtil.class.getSimpleName();

    /**
     * 设置progressbar_ll是否显示
     *
     * @param activity
     * @param visible
     */
    public static void setProgressbarVisible(Activity activity, boolean visible) {
        // The container is found first. View.findViewById also matches the view itself, so passing
        // progressbar_fl still finds progressbar_fl.
        setProgressbarVisible(activity.findViewById(R.id.progressbar_fl), visible);
    }

    /**
     * 设置progressbar_ll是否显示
     *
     * @param view
     * @param visible
     */
    public static void setProgressbarVisible(View view, boolean visible) {
        try {
            // If the id is absent the result is null and setVisibility throws, which is caught. A
            // view of another type throws ClassCastException, which is caught the same way.
            FrameLayout progressbar_ll = (FrameLayout) view.findViewById(R.id.progressbar_fl);
            if (visible) {
                progressbar_ll.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the layout space, so surrounding views close the gap.
                progressbar_ll.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置progressbar_circle_pb是否显示
     *
     * @param activity
     * @param visible
     */
    public static void setProgressWheelVisible(Activity activity, boolean visible) {
        // The circle is looked up inside progressbar_fl, so it must be a descendant of that
        // container.
        setProgressWheelVisible(activity.findViewById(R.id.progressbar_fl), visible);
    }

    /**
     * 设置progressbar_circle_pb是否显示
     *
     * @param view
     * @param visible
     */
    public static void setProgressWheelVisible(View view, boolean visible) {
        try {
            ProgressBar progressbar_circle_pb = (ProgressBar) view.findViewById(R.id.progressbar_circle_pb);
            if (visible) {
                progressbar_circle_pb.setVisibility(View.VISIBLE);
            } else {
                progressbar_circle_pb.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public static void setProgressbarText(View view, String text) {
        try {
            TextView progressbar_tv = (TextView) view.findViewById(R.id.progressbar_tv);
            if (progressbar_tv != null) {
                progressbar_tv.setText(text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * set ProgressbarProgress
     *
     * @param activity
     * @param progress
     */
    public static void setProgressbarProgress(Activity activity, int progress, int max) {
        // The bar itself is passed on, and the View overload finds it by matching its own id.
        setProgressbarProgress(activity.findViewById(R.id.progressbar_horizontal_pb), progress, max);
    }

    /**
     * set ProgressbarProgress
     *
     * @param view
     * @param progress
     */
    public static void setProgressbarProgress(View view, int progress, int max) {
        try {
            ProgressBar progressbar_horizontal_pb = (ProgressBar) view.findViewById(R.id.progressbar_horizontal_pb);
            if (progressbar_horizontal_pb != null) {
                // max first, so progress is not clamped to the old max
                progressbar_horizontal_pb.setMax(max);
                progressbar_horizontal_pb.setProgress(progress);
            }
        } catch (Exception e) {
        }
    }

    public static void setStatusbarLeftText(Activity activity, String text) {
        // The left text view is looked up inside statusbar_ll.
        setStatusbarLeftText(activity.findViewById(R.id.statusbar_ll), text);
    }

    /**
     * 设置statusbar左边文字
     *
     * @param view
     * @param text
     */
    public static void setStatusbarLeftText(View view, String text) {
        try {
            TextView statusbar_left_tv = (TextView) view.findViewById(R.id.statusbar_left_tv);
            if (statusbar_left_tv != null) {
                // Made visible on every call, so a view hidden in the layout appears once text is
                // set.
                statusbar_left_tv.setVisibility(View.VISIBLE);
                statusbar_left_tv.setText(text);
            }
        } catch (Exception e) {
        }
    }

    public static void setWindowStatusBarColor(Activity activity){
        // setStatusBarColor exists only from API 21 on; older devices are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The color is drawn only when the window paints system bar backgrounds and is not
            // translucent, hence this flag swap before setting it.
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#498dfc"));
        }
    }
}
