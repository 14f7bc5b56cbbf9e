package com.lanbetra.gamebooster_plug_in.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ZoomDrawable {
	/**
	 * Every icon zoomDrawable scaled since the caller last cleared it; CreatOnlyBitmap1 composes
	 * them.
	 */
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Draws the drawable into a w x h bitmap, keeps that bitmap in bitmaps and returns it as a
	 * Drawable. The drawable's own bounds are restored, since the grid still shows it.
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		bitmaps.add(bitmap);
		return new BitmapDrawable(null, bitmap);
	}

	/**
	 * One launcher-icon sized bitmap with the first four kept bitmaps side by side, two by two:
	 * top left, top right, bottom left, bottom right.
	 */
	public static Bitmap CreatOnlyBitmap1(Context context) {
		int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		int cell = size / 2;
		for (int i = 0; i < bitmaps.size() && i < 4; i++) {
			int left = (i % 2) * cell;
			int top = (i / 2) * cell;
			canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, top, left + cell, top + cell), null);
		}
		return icon;
	}
}
