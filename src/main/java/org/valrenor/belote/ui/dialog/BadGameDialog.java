/*
 * Asks the user to confirm that one card play was a mistake and, on yes, opens a mail composer
 * carrying the user's note, the round and player, the serialized game and a JPEG picture. The card
 * is looked up by row and player index in the current game, the same indices AllRoundsSurfaceView
 * derives from a touch.
 */
package org.valrenor.belote.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.Card;
import org.valrenor.belote.game.GameLoop;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class BadGameDialog extends AlertDialog {

	private final String DEST = "reports@cardgame.example";

	BadGameDialog(final Context ctx, final int row, final int player, final GameLoop gm) {
        super(ctx);
        final Card bad = gm.currentGame().rounds[row][player];
        // posInRound comes from positionAtRound(row, player) and is written into the reference
        // line of the message.
        final int posInRound = gm.currentGame().positionAtRound(row, player);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.round_dialog_dark);
        
    	LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.badgame, null);
        setView(view);
        setTitle("Coup mal joué?");
        TextView tBadGame = (TextView)view.findViewById(R.id.tBadGame);
        
        tBadGame.setText(Utils.getSpannableString(ctx, "Signaler que ce coup (" + BeloteDescriptions.describeCard(bad) + " par " + BeloteDescriptions.describePlayer(player) + ") a été mal joué."));

        final EditText input = (EditText) view.findViewById(R.id.eBadGame);
        
        setButton(BUTTON_POSITIVE, ctx.getString(android.R.string.yes), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The message puts the user's note first, then a reference line built from row and
            	// position, the player and the card's short name, and last the whole game from
            	// saveAsString.
            	String msg = input.getText().toString() + "\n\n"
            			+ "bg_002." + row + "." + posInRound + ".txt"
            			+ "   joueur:" + player + ", carte:" + bad.shortName + "\n\n"
            			+ "Version: 79\n"
            			+ gm.currentGame().saveAsString();
                try {
                	Intent t = new Intent(Intent.ACTION_SEND);
                	t.setType("message/rfc822");  // ne lance mail que si choix message/rfc822 et pas *.*
                	// createJpeg may throw IOException; it is caught below and shown in an
                	// InfoDialog, and no mail is started.
                	File fileImg = GameEndDialog.createJpeg(ctx, gm);
                	// FileProvider shares the file as a content URI, which works only if this
                	// authority matches the provider declared for the app.
                	t.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "com.valrenor.belote", fileImg));
                	t.putExtra(Intent.EXTRA_TEXT, msg);
                	t.putExtra(Intent.EXTRA_SUBJECT, "coup mal joué");
					t.putExtra(Intent.EXTRA_EMAIL, new String[] {DEST});
					ctx.startActivity(t);
                } catch (IOException e) {
                	new InfoDialog(getContext(), "Erreur", "Impossible de signaler le coup mal joué, le message d'erreur reçu est: " + e.getMessage()).show();
                }
            }
        });
        // No has an empty listener; AlertDialog closes itself after any button press, so no only
        // dismisses.
        setButton(BUTTON_NEGATIVE, ctx.getString(android.R.string.no), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
	    setIcon(android.R.drawable.ic_dialog_info);
	}

}
