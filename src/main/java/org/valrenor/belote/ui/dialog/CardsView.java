/*
 * Draws a given set of cards in one centred row on a transparent surface stacked over its window,
 * each card at a fixed size. The cards come from Card.order with the classic sort, and the surface
 * buffer is fixed to exactly the width of that row.
 */
package org.valrenor.belote.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import org.valrenor.belote.Card;
import org.valrenor.belote.ui.CardDeck;

public class CardsView extends SurfaceView implements SurfaceHolder.Callback2 {

	final int cardWidth, cardHeight;
	final List<Card> cards;
	int width;

	public CardsView(Context context, int W, int H, int cardOrder) {
		super(context);
		cardWidth = W;
		cardHeight = H;
		this.cards = Card.order(cardOrder, Card.classicSortComparator());
		this.setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
		getHolder().setFixedSize(W * cards.size(), H);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int W, int H) {
		width = W;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		if (!holder.getSurface().isValid()) {
			return;
		}
		Canvas p_canvas = holder.lockCanvas();
		if (p_canvas == null)
			return;
		// mid centres the row in the width from surfaceChanged; when that width equals the fixed
		// buffer width it is 0, and it goes negative if the width is smaller than the row.
		int mid = (width - cardWidth * cards.size()) / 2;
		int i = 0;
		for (Card card : cards) {
			Drawable cardDrawable = CardDeck.getDrawable(card, getContext());
			cardDrawable.setBounds(i * cardWidth + mid, 0, i * cardWidth + mid + cardWidth, cardHeight);
			cardDrawable.draw(p_canvas);
			i++;
		}
		holder.unlockCanvasAndPost(p_canvas);
	}

}
