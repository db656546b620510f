/*
 * Builds a dialog listing a game's bids and its known announcements as two titled, scrollable text
 * sections, sized to 90% of the screen width and 80% of its height. The constructor sets the
 * layout, wires the close button, then adds the view from createEncheresView into the layout's
 * container.
 */
package org.valrenor.belote.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.valrenor.belote.BeloteDescriptions;
import org.valrenor.belote.Game;
import org.valrenor.belote.ui.BeloteActivity;
import org.valrenor.belote.ui.R;
import org.valrenor.belote.ui.Utils;

public class AnnoncesDialog extends Dialog {

	private final BeloteActivity ba;

	public AnnoncesDialog(final BeloteActivity ba, Game game) {
        super(ba);
        this.ba = ba;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.annonces);

		getWindow().setBackgroundDrawableResource(R.drawable.roundeddialog);
        DisplayMetrics displayMetrics = ba.getResources().getDisplayMetrics();
        int width = (int)(displayMetrics.widthPixels * 0.9);
        int height = (int)(displayMetrics.heightPixels * 0.8);
        getWindow().setLayout(width, height);
        findViewById(R.id.bAnnonces).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        // The generated view is added to a container in the layout rather than replacing the
        // content.
        View v = createEncheresView(ba, game);
        LinearLayout sa = (LinearLayout) findViewById(R.id.lSAnnonces);
        sa.addView(v);
	}
	
	/**
	 * Returns a ScrollView around a vertical layout of four TextViews: a heading and a text for
	 * the bids, then a heading and a text for the announcements, both texts passed through
	 * Utils.getSpannableString.
	 */
	private static View createEncheresView(Context context, Game game) {
		ScrollView scrollView = new ScrollView(context);
		final LinearLayout encheresLayout = new LinearLayout(context);
		scrollView.addView(encheresLayout);
		encheresLayout.setOrientation(LinearLayout.VERTICAL);

		TextView enText = new TextView(encheresLayout.getContext());
		enText.setTextAppearance(R.style.StatsTV);
		enText.setText("Enchères");
		enText.setPadding(0, 15, 0, 5);
		enText.setGravity(Gravity.START);
		// getTextSize is read after setTextAppearance, so headings are 1.2 times the style's size
		// in pixels; in the other order they would scale the default size.
		enText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(enText.getTextSize() * 1.2));
		encheresLayout.addView(enText);
		
		enText = new TextView(encheresLayout.getContext());
		enText.setTextAppearance(R.style.StatsTV);
		enText.setText(Utils.getSpannableString(context, BeloteDescriptions.describeBidActions(game)));
		enText.setGravity(Gravity.START);
		encheresLayout.addView(enText);

		enText = new TextView(encheresLayout.getContext());
		enText.setTextAppearance(R.style.StatsTV);
		enText.setText("Annonces");
		enText.setPadding(0, 15, 0, 5);
		enText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(enText.getTextSize() * 1.2));
		enText.setGravity(Gravity.START);
		encheresLayout.addView(enText);
		
		enText = new TextView(encheresLayout.getContext());
		enText.setTextAppearance(R.style.StatsTV);
		enText.setText(Utils.getSpannableString(context, BeloteDescriptions.describeKnownAnnonces(game)));
		enText.setGravity(Gravity.START);
		encheresLayout.addView(enText);

		return scrollView;
	}


}
