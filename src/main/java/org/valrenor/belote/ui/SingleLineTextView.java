/*
 * Text view that every constructor sets to a single line with an ellipsis at the end. onMeasure
 * then uses that ellipsis as a signal that the text overflows, and it lowers the font size until
 * the text fits the width.
 */
package org.valrenor.belote.ui;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineTextView extends AppCompatTextView {

  public SingleLineTextView(Context context) {
    super(context);
    setSingleLine();
    setEllipsize(TruncateAt.END);
  }

  public SingleLineTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSingleLine();
    setEllipsize(TruncateAt.END);
  }

  public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setSingleLine();
    setEllipsize(TruncateAt.END);
	}

	// shrinks the text until it is no longer ellipsized
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Layout layout = getLayout();
		if (layout != null){
			int ls = layout.getLineCount();
			if(ls > 0){
				// The loop checks the last line of the first layout, then lowers the size by one
				// pixel, measures again and reads the new layout, so each pass tests the latest
				// layout.
				while(layout.getEllipsisCount(ls-1) > 0){
					setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() - 1);
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					layout = getLayout();
				}
			}
		}
	}
}
