/*
 * Draws a deal as a grid on a transparent surface stacked over its window: one row per round, one
 * column per player's card, an arrow over the player who led, and the winning team's running total
 * beside the row. surfaceChanged sets the sizes that surfaceRedrawNeeded and onTouch then rely on,
 * so the surface must be sized before either runs. Lifting a finger on a card can open
 * BadGameDialog for that round and player.
 */
package org.valrenor.belote.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.valrenor.belote.Card;
import org.valrenor.belote.Game;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.CardDeck;
import org.valrenor.belote.ui.R;

class AllRoundsSurfaceView extends SurfaceView implements SurfaceHolder.Callback2, View.OnTouchListener {

	final Game game;
	final GameLoop gm;
	/**
	 * Pixel sizes set in surfaceChanged, with card height one eighth of the surface so that eight
	 * rows fill it.
	 */
	int width, cardWidth, cardHeight;
	Paint linePaint;
	Paint scorePaint;
	Paint logoPaint;

	AllRoundsSurfaceView(Context context, GameLoop gm) {
		super(context);
		setOnTouchListener(this);
		this.game = gm.currentGame();
		this.gm = gm;
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().addCallback(this);
	}

	/**
	 * Rows go top to bottom, y moving down one card height per round. Cards are centred: with
	 * width 800 and cardWidth 100, mid is 400 − 200 = 200, so player i spans 200 + 100i to 300 +
	 * 100i. The first empty slot ends drawing at once, so a partly played deal shows only whole
	 * rounds and no final arrow.
	 */
	public void myDraw(Canvas p_canvas, int topleftx) {
		int x, y = 0, points0 = 0, points1 = 0;
	    
	    final int mid = topleftx + (width/2) - (2*cardWidth);
	    final Drawable arrow = getResources().getDrawable(R.drawable.arrow_down);
	    for (int j = 0; j < 8; j++) {
			for (int i = 0; i < 4; i++) {
				if (game.rounds[j][i] == null) {
					return;
				}
				Drawable cardDrawable = CardDeck.getDrawable(game.rounds[j][i], getContext());
				cardDrawable.setBounds(mid + i * cardWidth, y, mid + (i * cardWidth) + cardWidth, y + cardHeight);
				cardDrawable.draw(p_canvas);
			}
			// arrow on top of the row points at the player who leads this round
			int leader = (j == 0) ? game.initialFirstPlayer() :game.winners[j - 1]; 
			x = mid + leader * cardWidth;
			arrow.setBounds((int)(x + 0.25f * cardWidth), (int)(y - cardHeight * 0.2f), (int)(x + 0.75f * cardWidth), (int)(y + cardHeight * 0.3f));
			arrow.draw(p_canvas);
			y += cardHeight;
			
			// Only the round's winning team gains points: an even winner index adds to team 0,
			// printed on the left, and an odd one adds to team 1, shifted right by fromX past the
			// card block.
			int winnerTeam = game.winners[j] % 2;
			int addPoints = game.score(j);
			String score = null;
			int fromX = 0;
			if (winnerTeam == 0) {
				points0 += addPoints;
				score = "" + points0;
			} else {
				points1 += addPoints;
				score = "" + points1;
				fromX = 4 * cardWidth + (width - 4 * cardWidth) / 2;
			}
			score += " pts";
	        Rect clipBounds = new Rect();
			p_canvas.getClipBounds(clipBounds);
			Rect bounds = new Rect();
	        scorePaint.getTextBounds(score, 0, score.length(), bounds);
			// The text is centred horizontally in the strip beside the cards, and vertically in
			// the row just drawn, since y has already moved below it.
			p_canvas.drawText(score, topleftx + (clipBounds.width() - topleftx - 4*cardWidth)/4.0f - (bounds.width()/2.0f) + fromX, y - (cardHeight - bounds.height()) / 2.0f, scorePaint);
		}
		
		// After all eight rounds, one more arrow sits on the bottom edge over the player who won
		// the last round.
		int winner = game.winners[7];
		x = mid + winner * cardWidth;
		arrow.setBounds((int)(x + 0.25f * cardWidth), (int)(y - cardHeight * 0.2f), (int)(x + 0.75f * cardWidth), (int)(y + cardHeight * 0.3f));
		arrow.draw(p_canvas);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			int x = (int) event.getX();
			int y = (int) event.getY();		
			// Maps the touch onto myDraw's grid with topleftx 0: the row is y over card height,
			// and the column is x minus the left margin, over card width; with width 800 and
			// cardWidth 100, x 350 gives 150 and column 1.
			int round = y / cardHeight;
			x -= (width - 4*cardWidth) / 2;
			int player = x / cardWidth;
			if (gm.settings.reportBadMoves && player > 0 && round < 7 && player <= 3) {
				boolean bad = (player == 1 && gm.settings.player1Level.equals("s"))
						|| (player == 2 && gm.settings.player2Level.equals("s"))
						|| (player == 3 && gm.settings.player3Level.equals("s"));
				if (bad) {
					new BadGameDialog(getContext(), round, player, gm).show();
				} else {
					new InfoDialog(getContext(), "", "Seuls les coups d'un joueur de niveau 3 peuvent être signalés comme mal joués").show();
				}
			}
			break;
		}

		return false;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int W, int H) {
		Drawable card = CardDeck.getDrawable(Card.getById(1), getContext());
		cardHeight = H / 8;
		double scale = (double)cardHeight / card.getIntrinsicHeight();
		cardWidth = (int) (card.getIntrinsicWidth() * scale);
		width = W;
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.green));
		linePaint.setStrokeWidth(5.f);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setAntiAlias(true);

		scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTextAlign(Paint.Align.LEFT);
		scorePaint.setTextSize(cardHeight / 5);
		scorePaint.setStyle(Paint.Style.FILL_AND_STROKE);

		logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		logoPaint.setColor(Color.WHITE);
		logoPaint.setTextAlign(Paint.Align.LEFT);
		logoPaint.setTextSize(cardHeight / 7);
		logoPaint.setStyle(Paint.Style.FILL_AND_STROKE);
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
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		myDraw(canvas, 0);
		holder.unlockCanvasAndPost(canvas);
	}
	
}
