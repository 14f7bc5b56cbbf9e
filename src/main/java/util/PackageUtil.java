package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class PackageUtil {
    /**
     * The app's label, or the package name itself when it is not installed.
     */
    public static String getApplicationNameByPackageName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return pkgName;
        }
    }

    /**
     * The app's icon drawn at its own size, or null when it is not installed.
     */
    public static Bitmap loadAppIcon(Context context, String pkgName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(pkgName);
            Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            icon.draw(new Canvas(bitmap));
            return bitmap;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
