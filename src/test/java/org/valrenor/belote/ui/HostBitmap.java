package org.valrenor.belote.ui;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The host's part, on the test side (registered in robolectric.properties): Robolectric's legacy
 * copy of a decoded or scaled RGB_565 bitmap keeps its 16-bit raster, which Robolectric's own
 * Canvas cannot draw on (ClassCastException in drawBitmap). As on a device, such a copy here can
 * be drawn on: it holds the same pixels in the raster Robolectric's createBitmap makes.
 */
@Implements(Bitmap.class)
public class HostBitmap extends ShadowLegacyBitmap {

	@Implementation
	@Override
	protected Bitmap copy(Bitmap.Config config, boolean isMutable) {
		if (getConfig() != Bitmap.Config.RGB_565) {
			return super.copy(config, isMutable);
		}
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap copy = Bitmap.createBitmap(width, height, config);
		copy.setPixels(pixels, 0, width, 0, 0, width, height);
		((ShadowLegacyBitmap) Shadow.extract(copy)).setMutable(isMutable);
		return copy;
	}
}
