/*
 * Bitmap and text helpers for the user interface. They decode and scale a resource image, clip a
 * bitmap to rounded corners and give suit symbols in text their own font and colour. They also
 * write a bitmap as a JPEG into a cache subfolder.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.valrenor.belote.Card;

public class Utils {
	public static Bitmap getResizedBitmap(Context context, int imageId, int newWidth, int newHeight) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap theBitmap = BitmapFactory.decodeResource(context.getResources(), imageId, options);
		theBitmap = Bitmap.createScaledBitmap(theBitmap, newWidth, newHeight, true);
		System.gc();
		return theBitmap;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 60;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws an opaque rounded mask with a fixed 60-pixel corner radius, whatever the bitmap's
		// size; only the mask's alpha affects the result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the source bitmap's pixels only where the mask was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public static SpannableString getSpannableString(Context context, String txt) {
		SpannableString spanner = new SpannableString(txt);
		Typeface tf = null;
		// Scans the text for every occurrence of each suit's display character. The suit font is
		// loaded only when at least one occurrence is found.
		for (char suit : Card.suits) {
			char niceSuit = Card.niceChar(suit);
			int st = txt.indexOf(niceSuit, 0);
			while (st >= 0) {
				if (tf == null) {
					tf = Typeface.create(ResourcesCompat.getFont(context, R.font.cardsuits), Typeface.NORMAL);
				}
				// Each span covers a single character and gives it the suit font and that suit's
				// colour.
				spanner.setSpan(new CustomTypefaceSpan(tf, getSuitColor(suit)), st, st + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				++st;
				// The search resumes after the match; when the match was the last character, the
				// loop ends without searching past the end.
				if (st < txt.length()) {
					st = txt.indexOf(niceSuit, st);
				} else {
					st = -1;
				}
			}
		}
		return spanner;
	}

	/**
	 * 'c' and 's' map to opaque black and 'd' and 'h' to opaque red; any other character throws,
	 * so Card.suits must contain only these four.
	 */
	private static int getSuitColor(char suit) {
		switch (suit) {
		case 'c':
		case 's':
			return 0xFF000000;
		case 'd':
		case 'h':
			return 0xFFFF0000;
		default:
			throw new IllegalStateException();
		}
	}
	
	/**
	 * Applies the colour and typeface both when the text is measured and when it is drawn, so
	 * widths are computed with the suit font.
	 */
	static class CustomTypefaceSpan extends MetricAffectingSpan {
		private final Typeface typeface;
		private final int color;

		public CustomTypefaceSpan(Typeface typeface, int color) {
			this.typeface = typeface;
			this.color = color;
		}

		private void apply(Paint paint) {
			paint.setColor(color);
			paint.setTypeface(typeface);
		}

		@Override
		public void updateDrawState(TextPaint paint) {
			apply(paint);
		}

		@Override
		public void updateMeasureState(TextPaint paint) {
			apply(paint);
		}
	}
	
	public static File saveJpgInTmp(Context context, Bitmap bm, String imageFileName) throws IOException {
		// mkdir's result is ignored, so a folder that already exists is simply reused.
		File dirTmp = new File(context.getCacheDir(), "snapshots"); // this is private to our app
		dirTmp.mkdir();
		File imageFile = new File(dirTmp, imageFileName);
		// FileOutputStream truncates any existing file with the same name, so a later snapshot
		// replaces an earlier one.
		OutputStream fOut = new FileOutputStream(imageFile);
		// Writes the image as a JPEG at quality 95 out of 100.
		bm.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
		fOut.close();
		return imageFile;
	}
}
