package base.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
	/**
	 * A toast has only two lengths, so anything above LENGTH_SHORT's 2000 ms shows long.
	 */
	public static void show(Context context, int resId, int durationMs) {
		Toast.makeText(context, resId, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
