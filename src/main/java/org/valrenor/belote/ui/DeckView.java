/*
 * Paints the player's hand, message boxes and a resized background onto a SurfaceView.
 * surfaceChanged derives card sizes, margins, the eight hand slots and the background bitmap from
 * the surface size, and draw paints that background. setCards and setMsg update the shownCards and
 * msgs arrays. The draw methods then lock the holder's canvas and paint the background, the cards
 * and the messages in that order. Messages 0 to 3 sit at the bottom, right, top and left, and one
 * starting with "H:" is drawn as rows of card images instead of text.
 */
package org.valrenor.belote.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.valrenor.belote.Annonce;
import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.game.GameLoop;

public class DeckView extends SurfaceView implements SurfaceHolder.Callback2 {
	
	/**
	 * Tilt in degrees: the first four hand slots get -10 and the last four get +10.
	 */
	private static final int rotation = 10;

	final GameLoop gm;

	private final TextPaint msgPaint = new TextPaint();
	protected final Paint backPaint = new Paint();
	
	// x, y and rotation of each card of the hand
	final int[][] positions = new int[8][3];
	/**
	 * Cards of hand 0 in sorted order; slots past the hand's end hold null and are skipped when
	 * drawing.
	 */
	final Card[] shownCards = new Card[8];
	
	/**
	 * One message per index 0 to 3, matching the placements in getBounds; null means no box is
	 * drawn.
	 */
	private String[] msgs = new String[4];

	private int mCardHeight;
	private int mCardWidth;
	
	private Bitmap background;

	protected final BeloteActivity context;

	protected volatile int width;

	protected volatile int height;

	protected enum CardState { HAND, BOARD, LAST, HISTORY, ANNONCE };
	private float wMargin;
	private float hMargin;

	
	public DeckView(BeloteActivity aContext, GameLoop aGameLoop) {
		super(aContext);
		context = aContext;
		
		msgPaint.setColor(Color.WHITE);
		msgPaint.setTextAlign(Paint.Align.LEFT);
		backPaint.setColor(getContext().getResources().getColor(R.color.gray60));
		
		getHolder().addCallback(this);
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		gm = aGameLoop;

		setCards();
	}
	
	
	/**
	 * Rotates the canvas around a pivot inside the drawable's bounds, draws, then restores, so the
	 * rotation does not affect later draws. With pivots of 0.5, a 100x150 card at (20, 40) turns
	 * around (70, 115).
	 */
	private void draw(Drawable aDrawable, RotateState aState, Canvas canvas) {
        Rect bounds = aDrawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        //Draw is center by default
        float px = aState.mPivotXRel ? (w * aState.mPivotX) : aState.mPivotX;
        float py = aState.mPivotYRel ? (h * aState.mPivotY) : aState.mPivotY;
        int saveCount = canvas.save();
		canvas.rotate(aState.mCurrentDegrees, px + bounds.left, py + bounds.top);
		
		aDrawable.draw(canvas);
	
		canvas.restoreToCount(saveCount);
	}
	
    /**
     * Pivot values are fractions of the width and height when the Rel flags are true, otherwise
     * pixel offsets from the bounds' corner.
     */
    static final class RotateState {
      	float mCurrentDegrees = 0;
        boolean mPivotXRel = true;
        float mPivotX = 0.5f;
        boolean mPivotYRel = true;
        float mPivotY = 0.5f;
    	
		RotateState(float aDegrees) {
			mCurrentDegrees = aDegrees;
		}
    }

    /**
     * Places the card at its precomputed slot at HAND size, tilted by that slot's angle.
     */
    private void drawCard(Card aCard, int aRound, int aIndex, Canvas aCanvas) {
		int x = positions[aIndex][0];
		int y = positions[aIndex][1];
		int angle = positions[aIndex][2];

		Drawable d = CardDeck.getDrawable(aCard, getContext());
		if( null != d ) {
			d.setBounds(x, y, x + cardWidth(CardState.HAND), y + cardHeight(CardState.HAND));
	
	        RotateState state = new RotateState(angle);
			draw(d, state, aCanvas);
		}
	}
	
	
	/**
	 * Box for content of size aSize plus the margins on every side. Index 0 sits above the hand
	 * and is centred across. Index 2 sits below a band of 1.2 LAST heights and is also centred
	 * across. Indexes 1 and 3 hug the right and left edges, each a fifth of a LAST width in. Any
	 * other index throws.
	 */
	private RectF getBounds(Rect aSize, int aIndex, float wMargin, float hMargin) {
		
		float contentBoundsWidth = aSize.width() + wMargin*2;
		float contentBoundsHeight = aSize.height() + hMargin*2;
		float x1, y1, x2;
		
		// Height left after one HAND and one LAST card height, used to centre the side boxes
		// vertically. At width 1000 and height 1600 this is 1600 - (405 + 202) = 993.
		int heightFree = height - (cardHeight(CardState.HAND) + cardHeight(CardState.LAST));
		switch( aIndex ) {
			case 0:
				y1 = height - ((int) (cardHeight(CardState.HAND)*1.2f) + aSize.height());
				x1 = width/2 - contentBoundsWidth/2;
				x2 = x1 + contentBoundsWidth;
				break;
			case 1:
				y1 = heightFree/2 - contentBoundsHeight/2 + cardHeight(CardState.LAST);
				x1 = width - (contentBoundsWidth + cardWidth(CardState.LAST)/5);
				x2 = x1 + contentBoundsWidth;
				break;
			case 2:
				y1 = (int) (cardHeight(CardState.LAST)*1.2);
				x1 = width/2 - contentBoundsWidth/2;
				x2 = x1 + contentBoundsWidth;
				break;
			case 3:
				y1 = heightFree/2 - contentBoundsHeight/2 + cardHeight(CardState.LAST);
				x1 = cardWidth(CardState.LAST)/5;
				x2 = x1 + contentBoundsWidth;
				break;
			default:
				throw new IllegalStateException();
		}
		
		return new RectF(x1, y1, x2, y1 + contentBoundsHeight);
	}

	/**
	 * Sizes scale from HAND with integer truncation: BOARD 80%, LAST and HISTORY half, ANNONCE a
	 * third.
	 */
	int cardHeight(CardState aCardState) {
		switch( aCardState ) {
			case HAND:
				return mCardHeight;
			case ANNONCE:
				return mCardHeight/3;
			case BOARD:
				return (int) (mCardHeight * 0.8f);
			case HISTORY:
			case LAST:
				return mCardHeight/2;
			default:
				throw new IllegalStateException();
		}
	}
	
	protected int cardWidth(CardState aCardState) {
		switch( aCardState ) {
			case HAND:
				return mCardWidth;
			case ANNONCE:
				return mCardWidth/3;
			case BOARD:
				return (int) (mCardWidth * 0.8f);
			case HISTORY:
			case LAST:
				return mCardWidth/2;
			default:
				throw new IllegalStateException();
		}
	}
	
	/**
	 * Clears all four messages. A UI-thread redraw is scheduled only when aIsPost is true and at
	 * least one message was set.
	 */
	protected void clearMsgs(boolean aIsPost) {
		boolean isUpdate = false;
		for( int i=0; i<4; i++ ) {
			if( null != msgs[i] ) 
				isUpdate = true;
			msgs[i] = null;
		}
		if( aIsPost && isUpdate ) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					draw(getHolder(), null);
				}
			});
		}
	}
	
	/**
	 * Draws the hand slots, then the messages over them; the caller paints the background first.
	 */
	protected void draw(SurfaceHolder aHolder, int aRound, Canvas aCanvas) {
		for( int i=0; i<8; i++ ) {
			if( null != shownCards[i] ) {
				drawCard(shownCards[i], aRound, i, aCanvas);
			}
		}
		drawMsgs(aCanvas);
	}
	
	/**
	 * Does nothing if the surface is invalid or no canvas is returned. A null aRound falls back to
	 * the current game's round. With no current game, only the background is posted.
	 */
	void draw(SurfaceHolder aHolder, Integer aRound) {
		if( aHolder.getSurface().isValid() ) {
			Canvas c = aHolder.lockCanvas();
			if( null != c ) {
				c.drawBitmap(background, 0, 0, null);
				if( null != gm.currentGame() )
					draw(aHolder, aRound != null ? aRound : gm.currentGame().currentRound, c);
				aHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * Draws a rounded box with 20px corners. It then shifts the origin by the margins so the
	 * layout lands inside the box's padding.
	 */
	protected void drawTextBox(Layout aLayout, int aIndex, Canvas aCanvas) {
		
		RectF rbounds = getBounds(new Rect(0, 0, aLayout.getWidth(), aLayout.getHeight()), aIndex, wMargin, hMargin);
		aCanvas.drawRoundRect(rbounds.left, rbounds.top, rbounds.right, rbounds.bottom, 20, 20, backPaint);
		
		int saveCount = aCanvas.save();
		aCanvas.translate(rbounds.left + wMargin, rbounds.top + hMargin);
		aLayout.draw(aCanvas);
		aCanvas.restoreToCount(saveCount);
	}


	/**
	 * Each Integer in aHand is treated as a bit set of cards forming one row. The box is as wide
	 * as the longest row and one card height tall per row. For example, rows of 3 and 5 bits at
	 * card width 135 give a width of 675.
	 */
	protected void drawHand(List<Integer> aHand, int aCardWidth, int aCardHeight, int aIndex, Canvas c) {
		int colMax = 0;
		for( int suite : aHand ) {
			int count = Integer.bitCount(suite);
			if( count > colMax )
				colMax = count;
		}
		int heightSuite = aCardHeight*aHand.size();
		RectF rbounds = getBounds(new Rect(0, 0, colMax*aCardWidth, heightSuite), aIndex, wMargin, hMargin);
		c.drawRoundRect(rbounds.left, rbounds.top, rbounds.right, rbounds.bottom, 20, 20, backPaint);
		
		int y = (int) (rbounds.top + hMargin);
		for( Integer suite2Draw : aHand ) {
			int x = (int) (rbounds.left + wMargin);
			for( Card card : Card.order(suite2Draw, Card.classicSortComparator()) ) {
				Drawable d = CardDeck.getDrawable(card, getContext());
				d.setBounds(x, y, x + aCardWidth, y + aCardHeight);
				d.draw(c);
				x += aCardWidth;
			}
			y += aCardHeight;
		}
	}
	
	/**
	 * In an "H:" message, each line starting with "H:" goes through Annonce.load(line, 2) and
	 * becomes one row of cards, and any other line is skipped. Otherwise the box width is the
	 * widest line as measured by msgPaint.
	 */
	protected void drawMsg(String aMsg, int aIndex, Canvas aCanvas) {
		if( aMsg.startsWith("H:") ) {
			List<Integer> hand = new ArrayList<>();
			for( String line : aMsg.split("\n") ) {
				if( line.startsWith("H:") ) {
					Annonce value = Annonce.load(line, 2);
					hand.add(value.cards);
				}
			}
			drawHand(hand, cardWidth(CardState.HISTORY), cardHeight(CardState.HISTORY), aIndex, aCanvas);
		}
		else {
			int maxWidth = 0;
			String[] lines = aMsg.split("\n");
			for( String line : lines ) {
				int len = (int) msgPaint.measureText(line, 0, line.length());
				if( len > maxWidth )
					maxWidth = len;
			}
			SpannableString value = Utils.getSpannableString(context, aMsg);
			drawTextBox(new StaticLayout(value, msgPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false), aIndex, aCanvas);
		}
	}

	protected void drawMsgs(Canvas aCanvas) {
		for( int i=0; i<4; i++ ) {
			if( null != msgs[i] ) {
				drawMsg(msgs[i], i, aCanvas);
			}
		}
	}
	
	/**
	 * Returns without drawing when there is no current game. The hand is sorted with the trump
	 * only once a best bid exists. The eight slots are then refilled and the view redrawn.
	 */
	public void setCards() {
		Game game = gm.currentGame();
		if( null == game)
			return;
		int i=0;
		Iterator<Card> iterator = Card.sortedHand(game.bestBid() != null ? game.trump() : null, game.hand(0)).iterator();
		while ( i < 8 ) {
			shownCards[i++] = iterator.hasNext() ? iterator.next() : null;
		}
		draw(getHolder(), null);
	}


	/**
	 * Stores the message. With aIsPost it redraws on the UI thread for the given round, where null
	 * means the current round.
	 */
	public synchronized void setMsg(int index, String aMsg, Integer round, boolean aIsPost) {
		msgs[index] = aMsg;
		if( aIsPost ) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					draw(getHolder(), round);
				}
			});
		}
	}

	/**
	 * Card width is width/3.7 and card height is 1.5 times that. At width 1000 this gives 270x405,
	 * so the margins are 135/5 = 27 and 202/5 = 40.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int w, int h) {
		width = w;
		height = h;
		
		mCardWidth = (int) (width / 3.7f);
		mCardHeight = (int) (mCardWidth * 1.5);
		
		wMargin = cardWidth(CardState.LAST)/5;
		hMargin = cardHeight(CardState.LAST)/5;
		
		int cx = width/2;
		// The hand's top edge is at 80% of the height.
		int cy = height * 8 / 10;

		// Slots step by 0.4 card widths, starting 1.6 widths plus a fifth of a width left of
		// centre. At width 1000 this is 500 - 432 - 54 = 14, then 122, 230 and so on up to 770.
		int xStart = (int) (cx - cardWidth(CardState.HAND)*0.4f*4 - cardWidth(CardState.HAND)/5.0f);
		for( int i=0; i<8; i++ ) {
			positions[i][0] = xStart;
			positions[i][1] = cy;
			positions[i][2] = i<4 ? -rotation : rotation;
			xStart += cardWidth(CardState.HAND)*0.4f;
		}
		background = Utils.getResizedBitmap(context, R.drawable.tapis, width, height);
		// Message text is a third of a LAST card's height.
		msgPaint.setTextSize(cardHeight(CardState.LAST)/3);
	}

	
	@Override
	public final void surfaceCreated(SurfaceHolder aHolder) {
	}
	
	@Override
	public final void surfaceDestroyed(SurfaceHolder aHolder) {
		
	}
	
	/**
	 * Repaints using the current game's round.
	 */
	@Override
	public final void surfaceRedrawNeeded(SurfaceHolder aHolder) {
		draw(aHolder, null);
	}

}
