package org.valrenor.belote.ui;

import static org.robolectric.shadow.api.Shadow.extract;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The host's part, on the test side (registered in robolectric.properties): Robolectric's legacy
 * graphics draw one bitmap into another only when the target keeps its pixels as ints, which an
 * RGB_565 bitmap does not, nor a copy of one. A device draws into any mutable bitmap; here the copy
 * of an RGB_565 bitmap keeps its pixels as ints, whatever config it reports.
 */
@Implements(Bitmap.class)
public class HostBitmap extends ShadowLegacyBitmap {

	@Implementation
	@Override
	protected Bitmap copy(Bitmap.Config config, boolean mutable) {
		Bitmap copy = super.copy(config, mutable);
		if (getConfig() != Bitmap.Config.RGB_565) {
			return copy;
		}
		int w = copy.getWidth();
		int h = copy.getHeight();
		int[] pixels = new int[w * h];
		copy.getPixels(pixels, 0, w, 0, 0, w, h);
		Bitmap ints = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ints.setPixels(pixels, 0, w, 0, 0, w, h);
		ints.setConfig(config);
		((ShadowLegacyBitmap) extract(ints)).setMutable(mutable);
		return ints;
	}
}
