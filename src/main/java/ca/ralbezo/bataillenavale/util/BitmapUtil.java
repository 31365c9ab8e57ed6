package ca.ralbezo.bataillenavale.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the drawable resId and scales it to width x height.
	 */
	public static Bitmap bitmapLoader(int resId, Context context, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
