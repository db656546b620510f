/*
 * Shows a full-screen start menu whose background image is scaled to the display, with buttons to
 * resume, start a new game set, open options or share the app. Resuming is offered only while a
 * game set is still undecided, and backing out of the menu finishes the whole activity.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;

import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class GameStartDialog extends Dialog {

	public GameStartDialog(BeloteActivity context, GameLoop gameLoop, long gameCt) {
		super(context);
		setContentView(R.layout.entry_point);

		Display disp = context.getWindowManager().getDefaultDisplay();
		Point dispSize = new Point();
		disp.getSize(dispSize);

		Bitmap im = Utils.getResizedBitmap(context, R.drawable.joueurs_cartes, dispSize.x, dispSize.y);
		getWindow().setLayout(dispSize.x, dispSize.y);
		getWindow().setBackgroundDrawable(new BitmapDrawable(im));

		// Continue stays disabled when there is no current game, no game set, or the set already
		// has a winner, so only an unfinished set can be resumed.
		if (gameLoop.currentGame() == null || gameLoop.getGameSet() == null || gameLoop.getGameSet().winner() != null) {
			findViewById(R.id.bEntryCont).setEnabled(false);
		}

		findViewById(R.id.bEntryCont).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		findViewById(R.id.bEntryNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A fresh set is started in the loop before the menu closes; the options and share
				// buttons leave the menu open.
				gameLoop.nextGameSet();
				dismiss();
			}
		});
		findViewById(R.id.bEntryOption).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.openOption();
			}
		});
		findViewById(R.id.bShareApplication).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.shareApp();
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Runs each time the menu appears; a positive answer for this game count opens the
				// rating prompt with its share button visible.
				if (context.shouldAskNotationOrShare(gameCt) > 0) {
					new PleaseShareDialog(context, false).show();
				}
			}
		});
		setCancelable(true);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface oDialogInterface) {
				context.finish();
			}
		});
	}
}
