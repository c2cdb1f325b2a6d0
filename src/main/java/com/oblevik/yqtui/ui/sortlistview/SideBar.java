/*
 * Draws 27 index letters evenly down the full view height and turns the finger's vertical position
 * into one of them. The touched letter is kept in iChoose, drawn bold and blue, and sent to the
 * listener only when it changes. Lifting or cancelling clears both the highlight and the dimmed
 * background.
 */
package com.oblevik.yqtui.ui.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：A-Z 和 #，手指按到哪个字母就回调哪个。
 */
public class SideBar extends View {
	private static String[] strLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int iChoose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int iHeight = getHeight();
		int iWidth = getWidth();
		float fSingleHeight = iHeight / (float) strLetters.length;
		for (int i = 0; i < strLetters.length; i++) {
			paint.setColor(i == iChoose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == iChoose);
			float fX = iWidth / 2f - paint.measureText(strLetters[i]) / 2f;
			// Each letter is centred in its own slot. A 540px view gives 20px slots, so letter 3
			// is centred at 70px, with the baseline lowered by half of ascent plus descent.
			float fY = fSingleHeight * i + fSingleHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(strLetters[i], fX, fY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: in a 540px view, a finger at y 100 gives 100 / 540 * 27 = 5, the letter "F";
		// indices outside 0 to 26 are ignored below.
		int iIndex = (int) (event.getY() / getHeight() * strLetters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			iChoose = -1;
			invalidate();
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Comparing with iChoose stops a slide within one letter from firing again and again.
			// Lifting resets iChoose to -1, so touching the same letter later fires again.
			if (iIndex != iChoose && iIndex >= 0 && iIndex < strLetters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(strLetters[iIndex]);
				}
				iChoose = iIndex;
				invalidate();
			}
			break;
		}
		// Returning true keeps move events coming for the rest of the gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
