package base.util;

import android.content.Context;

public class ViewUtil {
	/**
	 * Density-independent pixels to pixels, rounded: 160 dp is 320 px at density 2.0.
	 */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
